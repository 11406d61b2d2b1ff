/*
 * Checks the championship chooser after a splash launch has stored the championships. The chooser
 * lists them with their stored colours. Tapping one writes its year, name and phase to preferences
 * and restarts the score screen on it in a fresh task, titled with its name.
 */
package br.com.dortedor.PlacarFI.championship;

import static br.com.dortedor.PlacarFI.ScoreScreen.texts;
import static br.com.dortedor.PlacarFI.ScoreScreen.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.SplashActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class ChampionshipActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void listsTheChampionshipsInTheirColoursAndATapReopensTheScoreScreenOnIt() throws Exception {
        run.start(SplashActivity.class);
        // The chooser reads the stored championships, so the splash launch must have written at
        // least one row first.
        run.idleUntil(() -> run.column(PlacarFIContract.ChampionshipEntry.CONTENT_URI, "_id").size() > 0);
        Activity chooser = run.start(ChampionshipActivity.class);
        ListView list = chooser.findViewById(R.id.fragment); // the fragment's list, under the id of its tag
        // Rows are drawn asynchronously, and waiting for four children lets the text and colour
        // reads below see every row.
        run.idleUntil(() -> list.getChildCount() == 4);

        assertEquals(asList("Copa das Cidades", "Torneio da Amizade", "Hoje", "Agora"), texts(list, R.id.championship_text));
        List<TextView> names = views(list, R.id.championship_text);
        // Each name takes the colour stored for its championship, which is why the first two rows
        // differ.
        assertEquals(0xFF1565C0, names.get(0).getCurrentTextColor());
        assertEquals(0xFF2E7D32, names.get(1).getCurrentTextColor());

        // Position 1 is the second row; the checks below show its year 2018, its name and phase 1
        // stored in preferences.
        list.performItemClick(names.get(1), 1, list.getItemIdAtPosition(1));
        assertEquals("2018", PreferencesHelper.getChampionship(run.app));
        assertEquals("Torneio da Amizade", PreferencesHelper.getChampionshipName(run.app));
        // The file named after the package with a _preferences suffix is the app's default shared
        // preferences, where the phase is kept.
        assertEquals("1", run.app.getSharedPreferences(run.app.getPackageName() + "_preferences", 0)
                .getString(run.app.getString(R.string.pref_championship_fase), null));
        Intent next = shadowOf(run.app).peekNextStartedActivity();
        // The clear-task flag makes the new score screen replace the old task instead of stacking
        // on it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity main = run.startNext();
        assertTrue(main instanceof MainActivity);
        assertEquals("Torneio da Amizade", main.getTitle().toString());
    }
}
