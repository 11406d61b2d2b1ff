/*
 * Exercises the favourites screen: the starting tab, the welcome dialog, navigation to the other
 * screens, and how notification settings stored under the user are copied into default preferences
 * and messaging topics. It also covers how my teams and my games load, refresh and remove items,
 * keeping the server list from run.api, the local content provider and the topic subscriptions in
 * step. Every test first signs in anonymously and keeps the uid, because the server lists and the
 * settings node are keyed by it. The helpers read started activities, parse ids from server
 * replies, build the expected topic sets, format kick-off texts relative to today and find a
 * page's fragment.
 */
package br.com.dortedor.PlacarFI.mygames;

import static br.com.dortedor.PlacarFI.AppRun.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyGamesEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyTeamsEntry;
import br.com.dortedor.PlacarFI.myteams.ChampionshipsMyTeams;
import br.com.dortedor.PlacarFI.myteams.MyTeamsFragment;
import br.com.dortedor.PlacarFI.news.NewsActivity;
import br.com.dortedor.PlacarFI.radio.RadioActivity;
import br.com.dortedor.PlacarFI.settings.Settings;

/** The favourites screen with its two pages, my teams and my games; tall, to show whole lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FavoritesActivityTest {

    /**
     * Gives each test a fresh app, run.api, provider access and idle loop.
     */
    @Rule
    public final AppRun run = new AppRun();

    /**
     * Set before every test; used to read the per-user server paths and the user's node under
     * "users".
     */
    private String uid;

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signInAnonymously();
        // Sign-in comes first, or there is no current user to take the uid from.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void opensOnTheTabAskedForWelcomesUntilToldNotToAndLeadsToTheOtherScreens() {
        // The "tabNum" extra of 1 opens on the my-games page.
        FavoritesActivity screen = run.start(FavoritesActivity.class, new Intent(run.app, FavoritesActivity.class).putExtra("tabNum", 1));
        ViewPager pager = screen.findViewById(R.id.pager);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        // Selecting a tab moves the pager with it.
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());

        // The welcome dialog shows on the first start; ticking its checkbox and confirming stops
        // it from showing on the next start.
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(welcome.getWindow().getDecorView()).contains(run.app.getString(R.string.msg_favorites)));
        welcome.findViewById(R.id.chbx_message_placar).performClick();
        ((AlertDialog) welcome).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();

        // The two arrays pair each bottom tab with the screen it starts, so they must stay the
        // same length and order.
        int[] tabIds = {R.id.tab_score, R.id.tab_news, R.id.tab_radio, R.id.tab_settings};
        Class<?>[] opened = {MainActivity.class, NewsActivity.class, RadioActivity.class, Settings.class};
        for (int i = 0; i < tabIds.length; i++) {
            screen.findViewById(tabIds[i]).performClick();
            assertEquals(opened[i].getName(), next());
        }
        screen.findViewById(R.id.tab_favorites).performClick();
        // The favourites tab leads to its own screen, so it starts nothing.
        assertNull(shadowOf(run.app).getNextStartedActivity());
        shadowOf(screen).clickMenuItem(R.id.action_more_games);
        assertEquals(SelectMultipleGamesActivity.class.getName(), next());

        FavoritesActivity again = run.start(FavoritesActivity.class);
        // The latest dialog is still the first welcome, so the second start showed none; without
        // the extra the pager starts on page 0.
        assertSame(welcome, ShadowDialog.getLatestDialog());
        assertEquals(0, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void mirrorsTheNotificationSettingsIntoPreferencesAndTopicsAndStoresTheDeviceToken() {
        // One stored team (4) and one stored game (1006), each subscribed to its goals topic, let
        // the test see the topics follow the settings.
        run.insert(MyTeamsEntry.CONTENT_URI, "id", "4");
        run.insert(MyGamesEntry.CONTENT_URI, "nameGroup", "1006");
        FirebaseMessaging.getInstance().subscribeToTopic("notifications_goals_time_4");
        FirebaseMessaging.getInstance().subscribeToTopic("notifications_goals_jogo_1006");
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
        Map<String, Object> settings = new HashMap<>();
        settings.put("notifications_goals", false);
        settings.put("notifications_30min_before", false);
        user.child("notifications").setValue(settings);

        FavoritesActivity screen = run.start(FavoritesActivity.class);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(run.app);
        // The defaults passed are true, so false proves the settings were copied from the user's
        // node.
        assertFalse(preferences.getBoolean("notifications_goals", true));
        assertFalse(preferences.getBoolean("notifications_30min_before", true));
        String token = FirebaseInstanceId.getInstance().getToken();
        // The device token is stored under the user both as a child key and as that child's value.
        assertEquals(token, value(user.child("token").child(token)));

        // Once the stored teams and games are read, a change of the settings reaches their topics.
        run.idleUntil(() -> !(Boolean) ReflectionHelpers.callInstanceMethod(screen.getLoaderManager(), "hasRunningLoaders"));
        // Only after the loaders finish are the stored ids known; turning on start_match then
        // subscribes both, and the expected set also leaves out the earlier goals topics because
        // goals are off.
        user.child("notifications").child("notifications_start_match").setValue(true);
        assertEquals(new TreeSet<>(Arrays.asList("notifications_start_match_jogo_1006", "notifications_start_match_time_4")),
                FirebaseMessaging.getSubscribedTopics());
        assertTrue(preferences.getBoolean("notifications_start_match", false));
    }

    @Test
    public void myTeamsShowsAndStoresTheUsersTeamsAndRefreshes() throws Exception {
        // Seeds the server's team list with clubs 1 and 3 before the screen loads it.
        run.post("/v1/meus-times", "id_clube[]", "1", "3");
        FavoritesActivity screen = run.start(FavoritesActivity.class);
        ListView list = screen.findViewById(R.id.table_my_teams);
        run.idleUntil(() -> list.getCount() == 2);
        assertEquals(Arrays.asList("Atlético Serrano", "União Praiana"), AppRun.texts(list));
        assertEquals(Arrays.asList("1", "3"), run.column(MyTeamsEntry.CONTENT_URI, "id"));

        run.post("/v1/meus-times", "id_clube[]", "1", "3", "4");
        // Calling the fragment's onRefresh does what a swipe does and reloads the list from the
        // server; here the server has added team 4.
        page(screen, MyTeamsFragment.class).onRefresh();
        run.idleUntil(() -> list.getCount() == 3);
        assertEquals(Arrays.asList("1", "3", "4"), run.column(MyTeamsEntry.CONTENT_URI, "id"));
    }

    @Test
    public void myTeamsRemovesTheSelectedTeamsOrAllWithTheirTopicsAndAddsMore() throws Exception {
        run.post("/v1/meus-times", "id_clube[]", "1", "2", "3");
        // Only team 2 is subscribed at first, so the later topic checks show the remaining teams'
        // topics being set up.
        FirebaseMessaging.getInstance().subscribeToTopic("notifications_goals_time_2");
        FavoritesActivity screen = run.start(FavoritesActivity.class);
        ListView list = screen.findViewById(R.id.table_my_teams);
        run.idleUntil(() -> list.getCount() == 3);

        // Checking position 1 selects team 2, which turns on the remove action.
        list.setItemChecked(1, true); // as a long press does
        run.idle();
        AppRun.find(screen, run.app.getString(R.string.action_remove)).performClick();
        run.idleUntil(() -> list.getCount() == 2);
        assertEquals(Arrays.asList("Atlético Serrano", "União Praiana"), AppRun.texts(list));
        assertEquals(Arrays.asList("1", "3"), ids("/v1/meus-times/" + uid));
        assertEquals(Arrays.asList("1", "3"), run.column(MyTeamsEntry.CONTENT_URI, "id"));
        // Each remaining team gets all seven topics, 14 in all, and team 2's goals topic is gone.
        assertEquals(topics("time", "1", "3"), FirebaseMessaging.getSubscribedTopics());

        shadowOf(screen).clickMenuItem(R.id.action_remove_all_teams);
        run.idleUntil(() -> list.getCount() == 0);
        // The empty message belongs to the page, not the list, so the test searches from the root
        // view.
        assertTrue(AppRun.texts(screen.findViewById(R.id.swipe_refresh_my_teams).getRootView())
                .contains(run.app.getString(R.string.msg_no_teams)));
        assertEquals(Arrays.asList(), ids("/v1/meus-times/" + uid));
        assertEquals(Arrays.asList(), run.column(MyTeamsEntry.CONTENT_URI, "id"));
        assertEquals(new TreeSet<>(), FirebaseMessaging.getSubscribedTopics());

        shadowOf(screen).clickMenuItem(R.id.action_add_teams);
        assertEquals(ChampionshipsMyTeams.class.getName(), next());
    }

    @Test
    public void myGamesShowsTheGamesByChampionshipPhaseAndRoundWithTheirGoalsAndRefreshes() throws Exception {
        // The server list holds three games across two championships; refresh starts at 1 so that
        // a later change reloads.
        run.post("/v1/meus-jogos", "id_tabela[]", "1001", "1005", "2001");
        DatabaseReference refresh = FirebaseDatabase.getInstance().getReference().child("refresh").child("placar");
        refresh.setValue(1);
        FavoritesActivity screen = run.start(FavoritesActivity.class, new Intent(run.app, FavoritesActivity.class).putExtra("tabNum", 1));
        ExpandableListView list = screen.findViewById(R.id.table_my_games);
        run.idleUntil(() -> AppRun.texts(list).contains("Torneio da Amizade"));
        // The texts come flattened in list order: championship, group and round headers, then each
        // game's kick-off, status, home team, scores and away team.
        assertEquals(Arrays.asList("Copa das Cidades", "Grupo A",
                "1ª Rodada", on(-14, "16:00"), "Finalizado", "Atlético Serrano", "2", "x", "1", "Esporte Clube Vale",
                "3ª Rodada", on(0, "16:00"), "Parcial", "Esporte Clube Vale", "1", "x", "0", "União Praiana",
                "Torneio da Amizade", "1ª Rodada", on(-3, "20:00"), "Finalizado",
                "Independente da Ilha", "3", "1", "1", "x", "1", "1", "4", "Atlético Serrano"), AppRun.texts(list));
        // Loading also stores the game ids locally, in the server's order.
        assertEquals(Arrays.asList("1001", "1005", "2001"), run.column(MyGamesEntry.CONTENT_URI, "nameGroup"));

        // The kick-off text identifies the first game's row; clicking it expands the goals, and
        // each scorer lands under its side's view.
        View row = AppRun.row(AppRun.find(list, on(-14, "16:00")));
        ((ExpandableListView) row.getParent()).performItemClick(row, 0, 0);
        run.idle();
        assertEquals(R.id.gol_mandante, AppRun.find(list, "Rafael").getId());
        assertEquals(R.id.gol_visitante, AppRun.find(list, "Diego").getId());

        // A manual refresh picks up game 1002, which brings a "Grupo B" header.
        run.post("/v1/meus-jogos", "id_tabela[]", "1001", "1002", "1005", "2001");
        page(screen, MyGamesFragment.class).onRefresh();
        run.idleUntil(() -> AppRun.texts(list).contains("Grupo B"));
        run.post("/v1/meus-jogos", "id_tabela[]", "1001");
        // Changing the refresh node reloads with no user action, and the shrunken server list
        // drops the second championship.
        refresh.setValue(2);
        run.idleUntil(() -> !AppRun.texts(list).contains("Torneio da Amizade"));
    }

    @Test
    public void myGamesRemovesTheSelectedTheFinishedOrAllGamesWithTheirTopics() throws Exception {
        run.post("/v1/meus-jogos", "id_tabela[]", "1001", "1005", "1007", "2001");
        // Game 1005 is the one in progress, and the only one subscribed before removal.
        FirebaseMessaging.getInstance().subscribeToTopic("notifications_goals_jogo_1005");
        FavoritesActivity screen = run.start(FavoritesActivity.class, new Intent(run.app, FavoritesActivity.class).putExtra("tabNum", 1));
        ExpandableListView list = screen.findViewById(R.id.table_my_games);
        run.idleUntil(() -> AppRun.texts(list).contains("Parcial"));

        // A long press on the in-progress row selects that game for the remove action.
        AppRun.row(AppRun.find(list, "Parcial")).performLongClick();
        run.idle();
        AppRun.find(screen, run.app.getString(R.string.action_remove)).performClick();
        run.idleUntil(() -> !AppRun.texts(list).contains("Parcial"));
        assertEquals(Arrays.asList("1001", "1007", "2001"), ids("/v1/meus-jogos/" + uid));
        assertEquals(Arrays.asList("1001", "1007", "2001"), run.column(MyGamesEntry.CONTENT_URI, "nameGroup"));
        // Each remaining game ends up with all seven topics, and 1005's are gone.
        assertEquals(topics("jogo", "1001", "1007", "2001"), FirebaseMessaging.getSubscribedTopics());

        // This keeps only 1007, the game not yet finished, on the server, in the table and in the
        // topics.
        shadowOf(screen).clickMenuItem(R.id.action_remove_all_finished_games);
        run.idleUntil(() -> !AppRun.texts(list).contains("Finalizado"));
        assertEquals(Arrays.asList("1007"), ids("/v1/meus-jogos/" + uid));
        assertEquals(Arrays.asList("1007"), run.column(MyGamesEntry.CONTENT_URI, "nameGroup"));
        assertEquals(topics("jogo", "1007"), FirebaseMessaging.getSubscribedTopics());

        shadowOf(screen).clickMenuItem(R.id.action_remove_all_games);
        run.idleUntil(() -> AppRun.texts(list.getRootView()).contains(run.app.getString(R.string.msg_no_games)));
        // After removing everything, even the scheduled game's row is gone.
        assertNull(AppRun.find(list, "Agendado"));
        assertEquals(Arrays.asList(), ids("/v1/meus-jogos/" + uid));
        assertEquals(Arrays.asList(), run.column(MyGamesEntry.CONTENT_URI, "nameGroup"));
        assertEquals(new TreeSet<>(), FirebaseMessaging.getSubscribedTopics());
    }

    @Test
    public void myTeamsEndsItsSpinnerAndDialogWithAMessageWhenTheServerAnswersAnError() {
        // Every request for my teams now gets a 500 answer.
        run.api.fail("/v1/meus-times", 500);
        FavoritesActivity screen = run.start(FavoritesActivity.class);
        // The failed first load must still stop the spinner and show the network error.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_my_teams)).isRefreshing());
        assertEquals(run.app.getString(R.string.msg_error_internet), ShadowToast.getTextOfLatestToast());

        // Clearing toasts makes sure the next assertion sees a toast from the remove-all action,
        // not the earlier one.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_remove_all_teams);
        run.idle();
        // The remove-all progress dialog is dismissed when the server answers with the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(run.app.getString(R.string.msg_error_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myGamesReloadsOncePerRefreshAndEndsItsSpinnerAndDialogWithAMessageOnAnError() {
        DatabaseReference refresh = FirebaseDatabase.getInstance().getReference().child("refresh").child("placar");
        refresh.setValue(1);
        FavoritesActivity screen = run.start(FavoritesActivity.class, new Intent(run.app, FavoritesActivity.class).putExtra("tabNum", 1));
        // Counts the per-user game loads made by the start, so the next step can check that one
        // change of the node adds exactly one.
        long loads = run.api.requests().stream().filter(path -> path.startsWith("/v1/meus-jogos/")).count();
        refresh.setValue(2);
        run.idle();
        assertEquals(loads + 1, run.api.requests().stream().filter(path -> path.startsWith("/v1/meus-jogos/")).count());

        // From here on, loading and removing games both fail, and each failure must stop the
        // spinner or close the dialog and show the toast.
        run.api.fail("/v1/meus-jogos", 500);
        page(screen, MyGamesFragment.class).onRefresh();
        run.idle();
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_my_games)).isRefreshing());
        assertEquals(run.app.getString(R.string.msg_error_internet), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_remove_all_games);
        run.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(run.app.getString(R.string.msg_error_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenLeftWhileItsListsLoadIgnoresThemAndLaterRefreshes() {
        DatabaseReference refresh = FirebaseDatabase.getInstance().getReference().child("refresh").child("placar");
        refresh.setValue(1);
        // Built through a controller so the test can pause, stop and destroy the activity itself.
        ActivityController<FavoritesActivity> left = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(run.app, FavoritesActivity.class).putExtra("tabNum", 1)).setup();
        run.idle();
        // The refreshes are issued and the activity destroyed before the block releases the lock
        // on run.api.
        synchronized (run.api) { // the stand-in answers once the screen is gone
            page(left.get(), MyTeamsFragment.class).onRefresh();
            page(left.get(), MyGamesFragment.class).onRefresh();
            left.pause().stop().destroy();
        }
        // Delivers the delayed answers to the destroyed screen, which must not fail.
        run.idle();
        FirebaseAuth.getInstance().signOut();
        refresh.setValue(2);
        run.idle();
        // Only two per-user game loads are expected over the whole test, so the change of the node
        // after the screen is destroyed and the user signed out adds none.
        assertEquals(2, run.api.requests().stream().filter(path -> path.startsWith("/v1/meus-jogos/")).count());
    }

    /** The class of the activity the app asked for last. */
    private String next() {
        // Each call takes one launch from the queue, so calls must match launches; with none
        // queued this fails on the null intent.
        return shadowOf(run.app).getNextStartedActivity().getComponent().getClassName();
    }

    /** The ids of the clubs or games in the API stand-in's reply. */
    private List<String> ids(String path) throws Exception {
        List<String> ids = new ArrayList<>();
        // Matches both "id" and "id_clube" keys, and group 2 is the quoted value; for example,
        // "id_clube":"3" gives "3".
        Matcher id = Pattern.compile("\"id(_clube)?\":\"([^\"]+)\"").matcher(run.get(path));
        while (id.find()) ids.add(id.group(2));
        return ids;
    }

    /** The seven notification topics of each team ("time") or game ("jogo"). */
    private static TreeSet<String> topics(String kind, String... ids) {
        // A TreeSet compares equal to the subscribed-topic set whatever its order; for example,
        // topics("time", "1") gives seven names such as notifications_goals_time_1.
        TreeSet<String> topics = new TreeSet<>();
        for (String id : ids) {
            for (String event : new String[]{"start_match", "end_first_round", "start_second_round", "end_game",
                    "start_end_prorrogacao", "goals", "penaltis"}) {
                topics.add("notifications_" + event + "_" + kind + "_" + id);
            }
        }
        return topics;
    }

    /** A kick-off as the stand-in gives it: days from today and the time. */
    private static String on(int days, String time) {
        // Kick-offs are relative to today, so the expected text stays right on any run: on(-14,
        // "16:00") is the day and month two weeks back followed by " 16:00".
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM")) + " " + time;
    }

    /**
     * Returns the first attached fragment of the given type, letting tests call onRefresh as a
     * swipe would; a page the pager has not created fails the test.
     */
    private static <T extends Fragment> T page(FavoritesActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
