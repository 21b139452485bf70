/*
 * Gives the tests and AppLauncher one way to run the app as Android would. It advances the main
 * looper while background work catches up in real time, collects the intents the app starts, and
 * builds and runs those activities. launch goes from Splash to MainActivity against the
 * StaticServer backend.
 */
package com.mirevel.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.StaticServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Does the host's part for the start and the tests: runs the main looper, starts activities. */
class Host {

    /** Runs the main looper, its clock going on, until done holds or ten seconds pass. */
    static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        return runUntil(done, 10);
    }

    static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // Each pass moves the looper's clock 100 ms and runs what is due, then checks done. With
        // 10 seconds that is 200 passes: 20 s of looper time and about 10 s of real sleep. Since
        // done is checked after idling, runUntil(() -> true) runs exactly one pass.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            // The real sleep gives work on other threads, such as HTTP requests, time to post its
            // results to the looper.
            Thread.sleep(50);
        }
        return false;
    }

    /** The intent of the next activity that the app asked for, once it asks. */
    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it took;
        // getNextStartedActivity removes it, so each intent is returned once. The result is null
        // if nothing starts within ten seconds.
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity of intent, as Android would. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from Splash against stubs/backend, as far as MainActivity. */
    static MainActivity launch() throws Exception {
        Splash.configUrl = StaticServer.startBackend();
        Robolectric.buildActivity(Splash.class).setup();
        // The cast throws if Splash starts something other than MainActivity, such as
        // NetworkError.
        return (MainActivity) start(nextStarted());
    }

    /** Clicks the view of activity that shows text. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view found; if no view shows text, get(0) throws.
        found.get(0).performClick();
    }
}
