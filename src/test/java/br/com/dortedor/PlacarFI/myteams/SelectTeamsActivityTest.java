/*
 * Checks SelectTeamsActivity through AppRun. On a first run the splash screen requests a sync and
 * queues the championships chooser; a championship then opens its clubs grid, and the checked
 * clubs are saved through the add action. The saved ids go to the teams table, to run.api's teams
 * path for the signed-in user and to the messaging topics, after which FavoritesActivity opens on
 * tab 0 and the first-run flag is cleared. The second test fills the table from another
 * championship to show that the team limit counts every saved team.
 */
package br.com.dortedor.PlacarFI.myteams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.SplashActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyTeamsEntry;
import br.com.dortedor.PlacarFI.mygames.FavoritesActivity;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

/** Choosing teams: a championship from the chooser, then its clubs. */
@RunWith(RobolectricTestRunner.class)
public class SelectTeamsActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void firstRunSavesTheTeamsChosenFromAChampionshipAndOpensMyTeams() throws Exception {
        run.start(SplashActivity.class);
        // Performs the sync the splash screen requested, whose data the chooser then lists.
        run.runRequestedSync();
        Activity chooser = run.startNext();
        ListView championships = chooser.findViewById(R.id.championships_list);
        run.idleUntil(() -> championships.getChildCount() == 3);
        assertEquals(Arrays.asList("Copa das Cidades", "Torneio da Amizade", "Liga dos Bairros"), AppRun.texts(championships));

        // Copa das Cidades at position 0 opens its six clubs, expected in exactly this order.
        championships.performItemClick(championships.getChildAt(0), 0, 0);
        Activity select = run.startNext();
        GridView clubs = select.findViewById(R.id.list_teams);
        run.idleUntil(() -> clubs.getChildCount() == 6);
        assertEquals(Arrays.asList("Atlético Serrano", "Esporte Clube Vale", "Ferroviário do Norte",
                "Operário Central", "Real Planalto", "União Praiana"), AppRun.texts(clubs));
        // Club 0 is checked directly and position 2 is tapped, picking Atlético Serrano and
        // Ferroviário do Norte, which are stored as ids 1 and 4.
        clubs.setItemChecked(0, true); // as a long press does
        clubs.performItemClick(clubs.getChildAt(2), 2, 0);
        run.idle();
        AppRun.find(select, run.app.getString(R.string.action_add)).performClick();

        run.idleUntil(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        Intent next = shadowOf(run.app).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("tabNum", -1));
        assertFalse(PreferencesHelper.isFirstRun(run.app));
        assertEquals(Arrays.asList("1", "4"), run.column(MyTeamsEntry.CONTENT_URI, "id"));
        assertTrue(run.get("/v1/meus-times/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .matches(".*\"id_clube\":\"1\".*\"id_clube\":\"4\".*"));
        // Each kind of alert has its own topic per team, so only these three are checked out of
        // all the subscriptions made.
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(Arrays.asList(
                "notifications_start_match_time_1", "notifications_goals_time_1", "notifications_penaltis_time_4")));
    }

    @Test
    public void teamsSavedFromOtherChampionshipsCountTowardsTheLimit() {
        // Nine saved teams, ids 201 to 209, leave room for just one more.
        for (int id = 201; id <= 209; id++) {
            run.insert(MyTeamsEntry.CONTENT_URI, "id", String.valueOf(id));
        }
        // The championship extra opens 2018 directly, skipping the chooser; its grid shows four
        // clubs.
        Activity select = run.start(SelectTeamsActivity.class,
                new Intent(run.app, SelectTeamsActivity.class).putExtra("championship", "2018"));
        GridView clubs = select.findViewById(R.id.list_teams);
        run.idleUntil(() -> clubs.getChildCount() == 4);

        // The first check brings the count to ten, so the tap on position 1 is refused: one item
        // stays checked and the limit text shows in the screen.
        clubs.setItemChecked(0, true);
        clubs.performItemClick(clubs.getChildAt(1), 1, 0);
        run.idle();
        assertEquals(1, clubs.getCheckedItemCount());
        assertNotNull(AppRun.find(select, "Limite de times atingido"));
    }
}
