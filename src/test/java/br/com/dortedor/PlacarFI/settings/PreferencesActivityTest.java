/*
 * Checks PreferencesActivity's notification switches against the messaging topics and the realtime
 * database. Setup follows team 262 and game 5001 and signs in anonymously. Each switch therefore
 * maps to one topic per followed team and game: notifications_goals, for example, gives
 * notifications_goals_time_262 and notifications_goals_jogo_5001, while the uid names the database
 * node users/uid/notifications. Tests toggle a switch, store values before opening, and close the
 * screen to show that later database changes no longer reach the topics.
 */
package br.com.dortedor.PlacarFI.settings;

import static br.com.dortedor.PlacarFI.AppRun.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyGamesEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyTeamsEntry;

/** The notification switches, opened from the settings menu's "Notificações". */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    /**
     * Set after the anonymous sign-in, so it names the node the screen writes to.
     */
    private String uid;

    @Before
    public void followATeamAndAGame() {
        run.insert(MyTeamsEntry.CONTENT_URI, "id", "262");
        run.insert(MyGamesEntry.CONTENT_URI, "nameGroup", "5001");
        FirebaseAuth.getInstance().signInAnonymously();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static DatabaseReference notifications(String uid) {
        // Each switch is stored as a child of this node named by its key.
        return FirebaseDatabase.getInstance().getReference().child("users/" + uid + "/notifications");
    }

    /** Taps the switch of the key, as the user does in the list. */
    static SwitchPreference toggle(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        SwitchPreference pref = (SwitchPreference) fragment.findPreference(key);
        // The switch's order serves as both its list position and its item id.
        int position = pref.getOrder();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return pref;
    }

    @Test
    public void switchingAKindFollowsItsTopicsAndStoresIt() {
        PreferencesActivity screen = run.start(PreferencesActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.fragment);
        Set<String> topics = Set.of("notifications_goals_time_262", "notifications_goals_jogo_5001");

        // Switches start on, so the first tap turns goals off, drops both topics and stores false;
        // the second tap restores all three.
        assertFalse(toggle(fragment, "notifications_goals").isChecked());
        assertFalse(FirebaseMessaging.getSubscribedTopics().containsAll(topics));
        assertEquals(false, value(notifications(uid).child("notifications_goals")));

        assertTrue(toggle(fragment, "notifications_goals").isChecked());
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(topics));
        assertEquals(true, value(notifications(uid).child("notifications_goals")));
    }

    @Test
    public void openingKeepsWhatAnotherDeviceStoredAndStoresTheRest() {
        // A value stored before opening wins over the switch default, and a key with nothing
        // stored gets true written.
        notifications(uid).child("notifications_goals").setValue(false);
        run.start(PreferencesActivity.class);
        assertEquals(false, value(notifications(uid).child("notifications_goals")));
        assertEquals(true, value(notifications(uid).child("notifications_start_match")));
    }

    @Test
    public void aClosedScreenNoLongerFollowsStoredChanges() {
        // run.leave finishes the screen, so a change stored afterwards must not subscribe the
        // end-of-first-round topic for team 262.
        run.leave(run.start(PreferencesActivity.class));
        notifications(uid).child("notifications_end_first_round").setValue(true);
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains("notifications_end_first_round_time_262"));
    }

    @Test
    public void storedValuesComeBackIntoTheSwitches() {
        notifications(uid).child("notifications_penaltis").setValue(false);
        run.start(PreferencesActivity.class);
        // The second screen reads what the first kept: penaltis comes back off and the untouched
        // keys stay on.
        PreferencesActivity again = run.start(PreferencesActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) again.getFragmentManager().findFragmentById(R.id.fragment);
        assertFalse(((SwitchPreference) fragment.findPreference("notifications_penaltis")).isChecked());
        assertTrue(((SwitchPreference) fragment.findPreference("notifications_goals")).isChecked());
    }
}
