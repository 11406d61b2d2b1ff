/*
 * Drives SelectMultipleGamesActivity under Robolectric through the AppRun rule, which starts
 * screens, idles until a condition holds, reads the content provider and records what reaches
 * run.api. The setup starts SplashActivity to sign in and choose the default championship, drops
 * the teams chooser it queues, and stores two phases in the rounds table so the rounds spinner has
 * entries. Each test then taps game rows and the add action. It checks the stored games, the
 * posted list, the messaging topics and the reminder alarms, then the ten-game limit, and finally
 * how failed or late loads end.
 */
package br.com.dortedor.PlacarFI.mygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.NotificationPublisher;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.SplashActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyGamesEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.RoundsEntry;

/** Choosing games to follow from a championship's rounds. */
@RunWith(RobolectricTestRunner.class)
public class SelectMultipleGamesActivityTest {

    /**
     * The rule is an instance field, so JUnit builds a new AppRun for every test method.
     */
    @Rule
    public final AppRun run = new AppRun();

    /** Signed in with the default championship (2017) chosen, and its phases stored as the score screen does. */
    @Before
    public void startTheApp() {
        run.start(SplashActivity.class);
        // getNextStartedActivity also removes the intent, so the later peek for a started activity
        // sees only what the add action starts.
        shadowOf(run.app).getNextStartedActivity(); // the first run's teams chooser, not opened here
        // Each row is step, step name and round count; the count is parsed to an int while the
        // step stays a string.
        String[][] phases = {{"1", "Fase de Grupos", "3"}, {"2", "Final", "1"}};
        for (String[] phase : phases) {
            ContentValues rounds = new ContentValues();
            rounds.put("year", 2017);
            rounds.put("step", phase[0]);
            rounds.put("stepName", phase[1]);
            rounds.put("rounds_count", Integer.parseInt(phase[2]));
            // Stored before any test opens the selection screen, so its rounds spinner can list
            // both phases.
            run.app.getContentResolver().insert(RoundsEntry.CONTENT_URI, rounds);
        }
    }

    @Test
    public void savesGamesPickedFromTwoRoundsWithTheirTopicsAndReminders() throws Exception {
        Activity select = run.start(SelectMultipleGamesActivity.class);
        // The games load asynchronously from run.api; the test keeps idling until the club's name
        // is on screen.
        run.idleUntil(() -> AppRun.find(select, "Operário Central") != null);
        assertTrue(AppRun.texts(select).containsAll(Arrays.asList("Copa das Cidades", "3ª Rodada", "Grupo A", "Grupo B")));
        // AppRun.row is used so the click lands on the whole row rather than only on the club's
        // name.
        AppRun.row(AppRun.find(select, "Operário Central")).performClick(); // 1006

        // The spinner opens a dialog listing the current round and then each stored phase, so
        // position 2 is Final.
        select.findViewById(R.id.rounds_spinner).performClick();
        pick(2); // of "Rodada Atual", "Fase de Grupos", "Final"
        // Choosing a phase opens a second dialog of its rounds; Final's count of 1 leaves only 1ª
        // Rodada, at position 0.
        pick(0); // "1ª Rodada"
        // The Final heading shows once that round's games load; the 1006 pick from the other round
        // must survive the switch, as the stored list below checks.
        run.idleUntil(() -> AppRun.find(select, "Final") != null);
        AppRun.row(AppRun.find(select, "Atlético Serrano")).performClick(); // 1007
        run.idle();
        // The add action is tapped once, after two games have been picked from two rounds.
        AppRun.find(select, run.app.getString(R.string.action_add)).performClick();

        // Saving is asynchronous, so the test waits until the next activity is queued before
        // reading it.
        run.idleUntil(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        Intent next = shadowOf(run.app).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), next.getComponent().getClassName());
        // tabNum 1 selects the games tab; the teams screen test expects 0 for the teams tab.
        assertEquals(1, next.getIntExtra("tabNum", -1));
        // The stored column must equal exactly this list, in this order.
        assertEquals(Arrays.asList("1006", "1007"), run.column(MyGamesEntry.CONTENT_URI, "nameGroup"));
        // run.get returns what was sent to this path on run.api, which is keyed by the signed-in
        // user's uid.
        String posted = run.get("/v1/meus-jogos/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(posted.contains("\"id\":\"1006\"") && posted.contains("\"id\":\"1007\""));
        // Only one topic per game is checked, so other kinds may be subscribed as well.
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(Arrays.asList(
                "notifications_start_match_jogo_1006", "notifications_goals_jogo_1007")));

        // A reminder 30 minutes before each kick-off still ahead this year, each under its own id:
        // 1006 kicks off today at 21:30, 1007 in 7 days at 16:00.
        ZonedDateTime now = ZonedDateTime.now();
        // Maps each notification title to the kick-off its reminder must precede; each matching
        // alarm removes its entry.
        Map<String, ZonedDateTime> reminders = new HashMap<>();
        ZonedDateTime kickOff = LocalDate.now().atTime(21, 30).atZone(now.getZone());
        // A reminder whose time has already passed today is not expected; for example, at 21:10
        // the 21:00 reminder is past, so no alarm for 1006 is expected.
        if (now.isBefore(kickOff.minusMinutes(30))) reminders.put("Operário Central X Real Planalto", kickOff);
        kickOff = LocalDate.now().plusDays(7).atTime(16, 0).atZone(now.getZone());
        // Seven days ahead can fall in the next year during the year's last week, and then no
        // reminder is expected for 1007.
        if (kickOff.getYear() == now.getYear()) reminders.put("Atlético Serrano X Operário Central", kickOff);
        Set<Integer> ids = new HashSet<>();
        AlarmManager alarms = (AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm must match an expected title; an unknown title leaves kickOff
        // null, so the next step throws and the test fails.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent reminder = shadowOf(alarm.operation).getSavedIntent();
            Notification notification = reminder.getParcelableExtra(NotificationPublisher.NOTIFICATION_EXTRA);
            kickOff = reminders.remove(notification.extras.getString(Notification.EXTRA_TITLE));
            // The trigger is compared as a delay on the elapsed-realtime clock, within one minute,
            // because the test's now and the app's scheduling moment differ slightly.
            assertEquals(Duration.between(now, kickOff.minusMinutes(30)).toMillis(),
                    alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 60000);
            ids.add(reminder.getIntExtra(NotificationPublisher.NOTIFICATION_ID_EXTRA, 0));
        }
        // All expected reminders were found, no alarm carries the default id 0, and since the set
        // is as large as the alarm list no two alarms share an id.
        assertTrue(reminders.isEmpty());
        assertFalse(ids.contains(0));
        assertEquals(shadowOf(alarms).getScheduledAlarms().size(), ids.size());
    }

    @Test
    public void todaysGamesCanBePickedFromTheChooserUpToTheLimit() throws Exception {
        // Ten games are already followed, which fills the limit, so any further pick must be
        // refused.
        run.insert(MyGamesEntry.CONTENT_URI, "nameGroup", "1001", "1002", "1003", "1004", "1006", "1007", "2001", "2002", "2003", "1601");
        Activity select = run.start(SelectMultipleGamesActivity.class);
        // The championships menu opens a chooser that lists Hoje and Agora after the two
        // championships.
        shadowOf(select).clickMenuItem(R.id.action_championships);
        Activity championships = run.startNext();
        ListView list = championships.findViewById(R.id.championships_list);
        run.idleUntil(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("Copa das Cidades", "Torneio da Amizade", "Hoje", "Agora"), AppRun.texts(list));

        // Position 2 is Hoje; its screen lists today's games across championships and hides the
        // rounds spinner.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Activity other = run.startNext();
        run.idleUntil(() -> AppRun.find(other, "Parcial") != null);
        assertTrue(AppRun.texts(other).containsAll(Arrays.asList("Hoje", "Copa das Cidades", "Esporte Clube Vale", "Agendado")));
        assertFalse(other.findViewById(R.id.rounds_spinner).isShown());
        AppRun.row(AppRun.find(other, "Parcial")).performClick(); // 1005, an eleventh game
        run.idle();
        // The refused pick shows the limit toast and leaves nothing selected, so the add action
        // never appears.
        assertEquals("Limite de jogos atingido", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.find(other, run.app.getString(R.string.action_add)));
    }

    @Test
    public void failedLoadsAndSavesEndWithAMessageAndALateAnswerIsDropped() throws Exception {
        // Built through a controller rather than run.start so the test can pause, stop and destroy
        // it at a chosen moment.
        ActivityController<SelectMultipleGamesActivity> left = Robolectric.buildActivity(SelectMultipleGamesActivity.class).setup();
        run.idleUntil(() -> AppRun.find(left.get(), "Operário Central") != null);
        // run.api.fail makes the path answer with that status; the later call with 0 lets it
        // answer normally again.
        run.api.fail("/v1/placar", 500);
        left.get().findViewById(R.id.rounds_spinner).performClick();
        pick(2);
        // While run.api's lock is held, the round request stays unanswered until the screen is
        // destroyed, so its failed answer reaches a dead activity and must be dropped.
        synchronized (run.api) { // the stand-in answers once the screen is gone
            pick(0);
            left.pause().stop().destroy();
        }

        Activity failed = run.start(SelectMultipleGamesActivity.class);
        // With the score path still failing, a fresh screen ends with no groups instead of
        // crashing.
        assertEquals(0, ((ExpandableListView) failed.findViewById(R.id.table_select_my_games)).getExpandableListAdapter().getGroupCount());

        run.api.fail("/v1/placar", 0);
        run.api.fail("/v1/meus-jogos", 500);
        Activity select = run.start(SelectMultipleGamesActivity.class);
        run.idleUntil(() -> AppRun.find(select, "Operário Central") != null);
        AppRun.row(AppRun.find(select, "Operário Central")).performClick();
        run.idle();
        AppRun.find(select, run.app.getString(R.string.action_add)).performClick();
        run.idle();
        // After the failed save the progress dialog is closed and the internet error toast is
        // shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(run.app.getString(R.string.msg_error_internet), ShadowToast.getTextOfLatestToast());
    }

    /** Picks the item at the position in the list of the dialog shown last. */
    private static void pick(int position) {
        // The latest dialog is read on each call, so two picks in a row address the phase list
        // first and then the rounds list it opens.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View item = items.getAdapter().getView(position, null, items);
        items.performItemClick(item, position, items.getAdapter().getItemId(position));
    }
}
