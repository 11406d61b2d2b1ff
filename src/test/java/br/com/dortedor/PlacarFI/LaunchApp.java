/*
 * Two tests that print the app's screens instead of asserting. Each follows SplashActivity through
 * every screen it starts, running requested syncs and waiting on each screen, and prints the
 * class, title and visible texts. laterRun first plays an earlier run to store data and mark the
 * first run done, and discards the screens that run opened.
 */
package br.com.dortedor.PlacarFI;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, outside the test run: SplashActivity launched as the launcher does, against the
 * API stand-in, printing each screen reached with its title and visible texts. A first run, then a
 * later one (after an earlier run has stored the championships and the first run is done).
 *
 *     mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void firstRun() throws Exception {
        follow(run.start(SplashActivity.class));
    }

    @Test
    public void laterRun() throws Exception {
        run.start(SplashActivity.class);
        run.runRequestedSync();
        // Writes the default preferences file, package name plus _preferences, so the app reads
        // the first run as done. commit() writes it before the next screen starts.
        run.app.getSharedPreferences(run.app.getPackageName() + "_preferences", 0).edit()
                .putBoolean(run.app.getString(R.string.pref_first_run_key), false).commit();
        while (run.startNext() != null) {
            // the earlier run's screens are not shown
        }
        follow(run.start(SplashActivity.class));
    }

    /** Prints each screen and starts the next one it asks for, waiting for timed screens. */
    private void follow(Activity screen) throws Exception {
        while (screen != null) {
            run.runRequestedSync();
            // Waits up to 4 s but leaves as soon as the screen asks for another one.
            // peekNextStartedActivity leaves that intent queued for startNext.
            long until = System.currentTimeMillis() + 4000;
            run.idleUntil(() -> System.currentTimeMillis() > until
                    || org.robolectric.Shadows.shadowOf(run.app).peekNextStartedActivity() != null);
            StringBuilder texts = new StringBuilder();
            for (String text : AppRun.texts(screen)) texts.append("\n  ").append(text);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle() + texts);
            // Null when the screen started nothing, which ends the loop.
            screen = run.startNext();
        }
    }
}
