package com.rd.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads of the app's work.
 */
public class ThreadPoolUtils {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    /**
     * Runs a task that may be dropped: one that fails only logs.
     */
    public static void executeEx(final Runnable task) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    com.rd.xpk.editor.utils.LogUtils.e("ThreadPoolUtils", "task failed", e);
                }
            }
        });
    }
}
