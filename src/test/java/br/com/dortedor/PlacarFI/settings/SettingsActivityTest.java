/*
 * Robolectric tests of SettingsActivity, the screen of preference headers. Before each test a
 * followed team (id 262) and a followed game (nameGroup 5001) go into the app's provider, and an
 * anonymous Firebase user is signed in. Two tests click header rows and read the intent the
 * application started next. The others write flags under notifications(uid) while the screen is
 * open or closed, then check the topics FirebaseMessaging reports as subscribed.
 */
package br.com.dortedor.PlacarFI.settings;

import static br.com.dortedor.PlacarFI.AppRun.value;
import static br.com.dortedor.PlacarFI.settings.PreferencesActivityTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.auth.ActivityProfile;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyGamesEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyTeamsEntry;

/** The settings screen of preference headers (declared in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    /**
     * The anonymous user's uid, read once signed in; notifications(uid) points every test at that
     * user's stored notification flags.
     */
    private String uid;

    @Before
    public void followATeamAndAGame() {
        // The topic names asserted below are built from these two values, e.g.
        // "notifications_goals_time_262" for the team and "notifications_goals_jogo_5001" for the
        // game.
        run.insert(MyTeamsEntry.CONTENT_URI, "id", "262");
        run.insert(MyGamesEntry.CONTENT_URI, "nameGroup", "5001");
        // getCurrentUser is read on the next line, so the sign-in has to come first.
        FirebaseAuth.getInstance().signInAnonymously();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Clicks the row at position with the view its adapter builds, then takes the next activity
     * intent the application started. Robolectric consumes that intent, so successive clicks each
     * see only their own, and a click that starts nothing gives null.
     */
    private Intent clickHeader(SettingsActivity screen, int position) {
        ListView list = screen.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(run.app).getNextStartedActivity();
    }

    @Test
    public void headersOpenProfileShareAndRate() {
        // Header positions: 0 is notifications (tested separately), 1 is the profile, 2 shares and
        // 3 rates.
        SettingsActivity screen = run.start(SettingsActivity.class);
        assertEquals(ActivityProfile.class.getName(), clickHeader(screen, 1).getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, clickHeader(screen, 2).getAction());
        assertEquals("market://details?id=br.com.dortedor.PlacarFI", clickHeader(screen, 3).getDataString());
    }

    @Test
    public void notificationsHeaderOpensTheSwitches() {
        SettingsActivity screen = run.start(SettingsActivity.class);
        clickHeader(screen, 0);
        // Clicking header 0 shows a fragment through pending main-looper work, and idling runs it
        // so getFragments has that fragment at index 0.
        run.idle();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
        // The assertions below expect the switch to end on after these two toggles: both topics
        // subscribed and true stored for the user.
        PreferencesActivityTest.toggle(fragment, "notifications_goals");
        PreferencesActivityTest.toggle(fragment, "notifications_goals");
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(Set.of("notifications_goals_time_262", "notifications_goals_jogo_5001")));
        assertEquals(true, value(notifications(uid).child("notifications_goals")));
    }

    @Test
    public void storedChangesFollowTheTopicsOfTeamsAndGames() {
        run.start(SettingsActivity.class);
        // another device of the user turns a kind on
        notifications(uid).child("notifications_start_match").setValue(true);
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(Set.of("notifications_start_match_time_262", "notifications_start_match_jogo_5001")));
    }

    @Test
    public void aClosedScreenNoLongerFollowsStoredChanges() {
        // After leave, a change written to the stored flags must no longer reach the
        // subscriptions.
        run.leave(run.start(SettingsActivity.class));
        notifications(uid).child("notifications_start_match").setValue(true);
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("notifications_start_match_time_262"));
    }

    @Test
    public void goalSoundsTurnedOffDropTheTeamTopicsTurnedOn() {
        run.start(SettingsActivity.class);
        // Goal sounds use topics without the "notifications_" prefix, and only the team topic is
        // checked, both for turning on and for turning off.
        notifications(uid).child("notifications_goal_sounds").setValue(true);
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains("goal_sounds_time_262"));
        notifications(uid).child("notifications_goal_sounds").setValue(false);
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("goal_sounds_time_262"));
    }
}
