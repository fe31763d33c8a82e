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
}
