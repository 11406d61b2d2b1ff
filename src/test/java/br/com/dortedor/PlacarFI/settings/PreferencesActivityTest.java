package br.com.dortedor.PlacarFI.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;

/** The notification switches, opened from the settings menu's "Notificações". */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    private String uid;

    @Before
    public void followATeamAndAGame() {
        follow(run.app, "262", "5001");
        FirebaseAuth.getInstance().signInAnonymously();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Stores a followed team and game, as the my-teams and my-games screens do. */
    public static void follow(Context context, String teamId, String gameId) {
        ContentValues team = new ContentValues();
        team.put("id", teamId);
        context.getContentResolver().insert(PlacarFIContract.MyTeamsEntry.CONTENT_URI, team);
        ContentValues game = new ContentValues();
        game.put("nameGroup", gameId);
        context.getContentResolver().insert(PlacarFIContract.MyGamesEntry.CONTENT_URI, game);
    }

    static DatabaseReference notifications(String uid) {
        return FirebaseDatabase.getInstance().getReference().child("users/" + uid + "/notifications");
    }

    /** The value stored at the reference, as a listener hears it. */
    public static Object read(DatabaseReference ref) {
        Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        ref.addValueEventListener(listener);
        ref.removeEventListener(listener);
        return value[0];
    }

    /** Taps the switch of the key, as the user does in the list. */
    static SwitchPreference toggle(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        SwitchPreference pref = (SwitchPreference) fragment.findPreference(key);
        int position = pref.getOrder();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return pref;
    }

    @Test
    public void switchingAKindFollowsItsTopicsAndStoresIt() {
        PreferencesActivity screen = run.start(PreferencesActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.fragment);
        Set<String> topics = Set.of("notifications_goals_time_262", "notifications_goals_jogo_5001");

        assertFalse(toggle(fragment, "notifications_goals").isChecked());
        assertFalse(FirebaseMessaging.getSubscribedTopics().containsAll(topics));
        assertEquals(false, read(notifications(uid).child("notifications_goals")));

        assertTrue(toggle(fragment, "notifications_goals").isChecked());
        assertTrue(FirebaseMessaging.getSubscribedTopics().containsAll(topics));
        assertEquals(true, read(notifications(uid).child("notifications_goals")));
    }

    @Test
    public void storedValuesComeBackIntoTheSwitches() {
        notifications(uid).child("notifications_penaltis").setValue(false);
        run.start(PreferencesActivity.class);
        PreferencesActivity again = run.start(PreferencesActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) again.getFragmentManager().findFragmentById(R.id.fragment);
        assertFalse(((SwitchPreference) fragment.findPreference("notifications_penaltis")).isChecked());
        assertTrue(((SwitchPreference) fragment.findPreference("notifications_goals")).isChecked());
    }
}
