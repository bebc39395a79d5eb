package com.jalvanex.qiyubrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app the way a user starts it: the launcher intent to SplashActivity, then the activity
 * it starts. Background work (AsyncTask, threads) runs for real; the main looper is idled while
 * waiting for it.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Idles the main looper, advancing its clock, until the condition holds or ten seconds pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is on the wall clock, not the looper clock, because background threads run
        // for real and only real time lets them finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Moving the looper clock 50 ms runs posted and delayed tasks that have come due. The
            // short sleep then gives the real threads time to post more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and an interrupted wait counts as
                // a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Runs whatever the finished background work posted, so callers see its results on the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The launcher intent, as the home screen sends it. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts SplashActivity from the launcher and returns the intent it starts next. */
    public static Intent runSplash() {
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand the intent out. The intent must be kept as soon
        // as it is read, because getNextStartedActivity removes it from the shadow's queue.
        waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        if (next[0] == null) {
            throw new AssertionError("SplashActivity started nothing");
        }
        return next[0];
    }

    /** Starts the activity that an intent names, as the system would, and idles it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, or getComponent() returns null and this throws. The
        // cast is unchecked, so a wrong T only fails where the caller uses the activity.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The whole start: launcher → SplashActivity → MainActivity. */
    public static ActivityController<MainActivity> start() throws ClassNotFoundException {
        return follow(runSplash());
    }

    /** Closes the running start, if there is one, and starts the app again from the launcher. */
    public static ActivityController<MainActivity> restart(ActivityController<MainActivity> running)
            throws ClassNotFoundException {
        if (running != null) {
            // The steps follow the real lifecycle order, so the old MainActivity is gone before
            // the new start builds another.
            running.pause().stop().destroy();
        }
        return start();
    }
}
