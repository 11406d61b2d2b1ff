/*
 * Drives the splash screen through three kinds of launch and checks what ends up in the content
 * provider and the default shared preferences, and which screen opens next. The first is a first
 * launch, the second a launch whose championship list has no default or comes back empty, and the
 * third a later launch. Every call goes through the AppRun rule, so start, startNext, idleUntil
 * and column all act on the same application and its stored tables. championshipPreferences reads
 * the three championship preferences in a fixed order, so one list comparison covers name, year
 * and phase.
 */
package br.com.dortedor.PlacarFI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.myteams.ChampionshipsMyTeams;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void firstRunSignsInStoresTheChampionshipsSyncsAndOpensTheTeamsChooser() throws Exception {
        run.start(SplashActivity.class);
        // The signed-in user has no linked providers, which shows the first launch signed in
        // anonymously before startNext runs.
        assertEquals(List.of(), FirebaseAuth.getInstance().getCurrentUser().getProviders()); // anonymous
        assertTrue(run.startNext() instanceof ChampionshipsMyTeams);

        // The championships are stored asynchronously, so the test idles until all four rows
        // exist; reading the years earlier could see a partly written table.
        run.idleUntil(() -> run.column(PlacarFIContract.ChampionshipEntry.CONTENT_URI, "name").size() == 4);
        // The extra orderChamp argument orders the rows, so this checks the stored order as well
        // as the years.
        assertEquals(List.of("2017", "2018", "hoje", "agora"), run.column(PlacarFIContract.ChampionshipEntry.CONTENT_URI, "year", "orderChamp"));
        // The championship chosen here comes from the stored list, and its name, year and phase
        // reach preferences in the order championshipPreferences reads them.
        assertEquals(List.of("Copa das Cidades", "2017", "1"), championshipPreferences());

        // The sync the splash asked for is run here by hand, and only after it do the full
        // championship list and the news rows exist.
        run.runRequestedSync();
        // Ordered by name, the full list holds three championships, a different table from the
        // four rows the splash stored.
        assertEquals(List.of("Copa das Cidades", "Liga dos Bairros", "Torneio da Amizade"),
                run.column(PlacarFIContract.ChampionshipAllEntry.CONTENT_URI, "name", "name"));
        assertEquals(3, run.column(PlacarFIContract.NewsEntry.CONTENT_URI, "title").size());
    }

    @Test
    public void withoutADefaultTheFirstChampionshipIsSelectedAndAnEmptyListChangesNothing() throws Exception {
        // Both championships in the answer have padrao 0, so no default exists and the selection
        // must fall back to one of them.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"_embedded\":{\"campeonato\":["
                + "{\"id_fase\":\"4\",\"nome\":\"Taça\",\"padrao\":\"0\",\"ordem\":\"1\",\"id_ano\":\"2019\",\"exibe_classificacao\":\"0\"},"
                + "{\"id_fase\":\"2\",\"nome\":\"Liga\",\"padrao\":\"0\",\"ordem\":\"2\",\"id_ano\":\"2020\",\"exibe_classificacao\":\"0\"}]}}"));
        // The trailing slash is stripped so the base URL has none when request paths are appended
        // to it.
        SyncAdapter.baseUrl = server.url("").toString().replaceAll("/$", "");
        try {
            run.start(SplashActivity.class);
            run.idleUntil(() -> run.column(PlacarFIContract.ChampionshipEntry.CONTENT_URI, "name").size() == 2);
            // Taça has ordem 1, so it is picked: its nome becomes the name, id_ano 2019 the year
            // and id_fase 4 the phase.
            assertEquals(List.of("Taça", "2019", "4"), championshipPreferences());

            server.enqueue(new MockResponse().setBody("{\"_embedded\":{\"campeonato\":[]}}"));
            run.start(SplashActivity.class);
            // Waiting for the second request shows the relaunch asked for the list, and the extra
            // idle lets the handling of the empty answer finish before the checks.
            run.idleUntil(() -> server.getRequestCount() == 2);
            run.idle();
            // An empty array neither clears the two stored rows nor changes the selection made by
            // the first launch.
            assertEquals(2, run.column(PlacarFIContract.ChampionshipEntry.CONTENT_URI, "name").size());
            assertEquals(List.of("Taça", "2019", "4"), championshipPreferences());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void laterRunKeepsTheUserAndOpensTheDefaultChampionshipsScores() throws Exception {
        run.start(SplashActivity.class);
        run.idleUntil(() -> run.column(PlacarFIContract.ChampionshipEntry.CONTENT_URI, "name").size() == 4);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Clearing the first-run flag after the first launch has stored its championships makes
        // the next launch take the returning-user path.
        PreferencesHelper.resetBoolean(run.app, run.app.getString(R.string.pref_first_run_key));

        run.start(SplashActivity.class);
        Activity main = run.startNext();
        // An unchanged uid shows the later launch reused the existing user instead of signing in
        // again.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Two tabs and the default championship's name as title show that the score screen opened
        // on the championship stored by the first launch.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Copa das Cidades", main.getTitle().toString());
    }

    /**
     * Reads the name, year and phase preferences in that order. Any key not yet written comes back
     * as null, so the tests compare all three with one list.
     */
    private List<String> championshipPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(run.app);
        List<String> values = new ArrayList<>();
        for (int key : new int[]{R.string.pref_championship_name_key, R.string.pref_championship_key, R.string.pref_championship_fase}) {
            values.add(preferences.getString(run.app.getString(key), null));
        }
        return values;
    }
}
