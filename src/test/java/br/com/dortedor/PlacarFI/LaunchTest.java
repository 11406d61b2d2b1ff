package br.com.dortedor.PlacarFI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.dortedor.PlacarFI.myteams.ChampionshipsMyTeams;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void firstRunReachesTheTeamsChooser() throws Exception {
        run.start(SplashActivity.class);
        assertTrue(run.startNext() instanceof ChampionshipsMyTeams);
    }

    @Test
    public void laterRunShowsTheDefaultChampionshipsGamesAndStandings() throws Exception {
        run.start(SplashActivity.class);
        run.runRequestedSync();
        run.startNext();
        run.app.getSharedPreferences(run.app.getPackageName() + "_preferences", 0).edit()
                .putBoolean(run.app.getString(R.string.pref_first_run_key), false).commit();

        run.start(SplashActivity.class);
        Activity next = run.startNext();
        while (!(next instanceof MainActivity)) {
            run.idleUntil(() -> org.robolectric.Shadows.shadowOf(run.app).peekNextStartedActivity() != null);
            next = run.startNext();
        }
        TabLayout tabs = next.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Copa das Cidades", next.getTitle().toString());
    }
}
