/*
 * A Robolectric harness that drives the app the way a device would. installProviders clears
 * process-wide state left by an earlier test in the same JVM, then creates every content provider
 * the manifest declares; call it before any activity starts. start and launch build an activity
 * through its whole lifecycle, make it current, add its name to screens and hand its surface views
 * their surfaces. runUntil walks the chain of activities the app starts on its own. waitFor,
 * clickPopupItem and shot are helpers the flow tests use between steps.
 */
package valberel.glitchvideoeditor.glitchvideoeffect;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as Android would: installs the manifest's content providers,
 * starts the launcher activity, advances the clock and follows each activity the app starts.
 */
public class AppRunner {
    /**
     * Simple class names of every activity opened through start, in order; runUntil puts them in
     * its failure message.
     */
    public final List<String> screens = new ArrayList<>();
    /**
     * The activity opened last through start; shot draws it and runUntil returns it.
     */
    public Activity current;

    /**
     * The class name read from the manifest is cast to a provider class without a check.
     */
    @SuppressWarnings("unchecked")
    public AppRunner installProviders() throws Exception {
        // the native graphics runtime looks up its NIO classes on first use: on this thread, not
        // on an image loader's
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16));
        // a new process: the lifecycle owner forgets the activities of an earlier run in this JVM
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        // Both counts at zero and both "sent" flags true describe an owner with no activity
        // started, so this run's first activity counts from scratch.
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        // and the file provider forgets the storage roots of an earlier run
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // as on a device, the public folders (DCIM...) lie in the external storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // and it has room to save videos: 400 MB free
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // The installed package is asked for its providers (GET_PROVIDERS), so the list is what
        // the manifest declares.
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // create(info) gives the provider its manifest info, authority included, so resolver
            // calls to that authority reach this instance.
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        }
        // Returning this allows the form new AppRunner().installProviders().
        return this;
    }

    /**
     * Resolves the MAIN/LAUNCHER activity of the app's own package and opens it through start.
     */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        // The class comes from the intent's explicit component; an implicit intent has none and
        // would fail here, which is why runUntil skips such intents.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and makes the window visible, so the
        // views are laid out when this returns.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        screens.add(type.getSimpleName());
        // the device hands each surface view its surface
        for (android.view.SurfaceView view : surfaceViews(current.getWindow().getDecorView(), new ArrayList<>())) {
            // Only callbacks registered during setup get surfaceCreated; a callback added later
            // gets no call.
            for (android.view.SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(view.getHolder());
            }
        }
        return current;
    }

    /**
     * Depth-first walk that adds each SurfaceView, nested ones included, to found and returns that
     * same list.
     */
    private static List<android.view.SurfaceView> surfaceViews(View view, List<android.view.SurfaceView> found) {
        if (view instanceof android.view.SurfaceView) found.add((android.view.SurfaceView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                surfaceViews(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Advances the clock a second at a time until the app starts an activity of the given type,
     * which is then started; gives up after the given seconds.
     */
    public Activity runUntil(Class<? extends Activity> type, int seconds) throws Exception {
        // Each round moves the main looper's clock forward one second, which runs delayed posts
        // that fall due. With seconds = 5 it gives up after five seconds of looper time.
        for (int i = 0; i < seconds; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component (market links, for example) cannot be started by
                // class, so they are dropped.
                if (next.getComponent() == null) continue;
                // Every activity in the chain is opened, wanted or not; what it starts during
                // setup is taken by the same inner loop, so A then B then C is walked in one
                // round.
                start(next);
                if (type.isInstance(current)) return current;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not reached; screens: " + screens);
    }

    /**
     * Lets the main looper and the app's background threads run until the condition holds.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // the main looper's clock keeps pace with the real time that background threads take
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // 20 ms of real sleep followed by 20 ms of looper time keeps the two clocks in step;
            // 500 rounds of 20 ms give the 10 s in the message.
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked again because the loop stops on its count before testing the condition a last
        // time.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in 10 s");
    }

    /**
     * Taps the item at the given position of the popup menu that shows last.
     */
    public static void clickPopupItem(int position) {
        // Each shown window has a view root name; the last name is taken as the window added most
        // recently, which right after a popup opens is the popup.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        View popup = windows.getRootView(names[names.length - 1]);
        // The popup's items are found as the first ListView in a depth-first walk.
        android.widget.ListView items = find(popup);
        // getChildAt counts only laid-out rows, so position must be one of the rows shown from the
        // top of the list.
        items.performItemClick(items.getChildAt(position), position, items.getItemIdAtPosition(position));
    }

    private static android.widget.ListView find(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Writes a PNG of the current screen, and of a dialog over it, under target/screens.
     */
    public void shot(String name) throws Exception {
        // Pending layout and posted updates run before drawing, so the image matches the state the
        // test has reached.
        ShadowLooper.idleMainLooper();
        save(current.getWindow().getDecorView(), name);
        // A dialog draws in its own window, outside the activity's decor view, so it is saved
        // apart, and only while it is still showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void save(View view, String name) throws Exception {
        File dir = new File("target/screens");
        // The folder is relative to the working directory; mkdirs does nothing if it already
        // exists.
        dir.mkdirs();
        // createBitmap rejects a zero size, which a view that was never laid out has; such a view
        // gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
