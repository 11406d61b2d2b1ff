/*
 * Checks the full-screen ad that the splash screen shows once a sync has stored that ads are on.
 * relaunchWithAdsOn prepares every test with a first launch, a sync run by hand and then a second
 * launch. The tests then follow the ad's image request, its timed hand-off to the teams chooser or
 * the score screen, and what happens when the user leaves the ad first.
 */
package br.com.dortedor.PlacarFI.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.SplashActivity;
import br.com.dortedor.PlacarFI.myteams.ChampionshipsMyTeams;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    /** A first run whose sync stores that ads are on, then the app launched again. */
    private void relaunchWithAdsOn() {
        run.start(SplashActivity.class);
        run.runRequestedSync();
        // Drains every activity the first launch queued, so the next startNext sees only what the
        // second launch starts.
        while (shadowOf(run.app).getNextStartedActivity() != null) {
            // the first run's screen is not opened
        }
        run.start(SplashActivity.class);
    }

    @Test
    public void showsTheAdForTheScreenFullScreenThenTheTeamsChooser() throws Exception {
        relaunchWithAdsOn();
        // Uptime is read just before the ad starts, so the later check can measure how long the ad
        // stayed up on the looper clock.
        long shown = SystemClock.uptimeMillis();
        Activity ad = run.startNext();
        assertTrue(ad instanceof AdActivity);

        ImageView image = ad.findViewById(R.id.fullscreen_content);
        run.idleUntil(() -> image.getDrawable() != null);
        DisplayMetrics screen = new DisplayMetrics();
        ad.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        // The request carries the display's real size in pixels, including system bars, so the
        // image is asked for at full-screen size.
        assertTrue(run.api.requests().contains("/v1/anuncio?id_tipo=1&width=" + screen.widthPixels + "&height=" + screen.heightPixels));
        // Nothing is started while the image shows, because the next screen waits for the ad's
        // delay.
        assertNull(shadowOf(run.app).peekNextStartedActivity());

        run.idleUntil(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        // At least three seconds of looper time pass between the ad starting and the next screen
        // being queued.
        assertTrue(SystemClock.uptimeMillis() - shown >= 3000);
        assertTrue(run.startNext() instanceof ChampionshipsMyTeams);
        // The ad finishes itself as it hands over, so going back does not return to it.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void leavingTheAdOpensNoOtherScreen() throws Exception {
        relaunchWithAdsOn();
        run.leave(run.startNext());
        // Idling four seconds, past the three-second delay, must still queue no screen once the ad
        // has been left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(run.app).peekNextStartedActivity());
    }

    @Test
    public void laterRunGoesOnToTheScoreScreen() throws Exception {
        // The flag is cleared before any launch, so both launches take the returning path and the
        // ad hands over to MainActivity.
        PreferencesHelper.resetBoolean(run.app, run.app.getString(R.string.pref_first_run_key));
        relaunchWithAdsOn();
        // This start is the ad itself, and its own follow-up is awaited next.
        run.startNext();
        run.idleUntil(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        assertTrue(run.startNext() instanceof MainActivity);
    }
}
