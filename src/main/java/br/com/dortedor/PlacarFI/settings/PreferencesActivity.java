/*
 * Keeps the user's notification switches in step across three places: the device's default shared
 * preferences, a per-user notifications node in the Firebase Realtime Database, and Firebase Cloud
 * Messaging topic subscriptions. The activity and its nested fragment each load team names (loader
 * 0) and match names (loader 1), and build topic names from a setting key plus one of those names.
 * The activity listens to the signed-in user's remote node, copies it into preferences, and
 * subscribes or unsubscribes topics. The fragment reacts to local preference changes, updates
 * topics the same way, and writes the value back remotely through the static databaseRef that the
 * activity assigns.
 */
package br.com.dortedor.PlacarFI.settings;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.utils.AppConfig;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity side: owns the Firebase auth listener and the remote notifications listener, and keeps
 * its own team and match name lists, which are used when remote values arrive.
 */
public class PreferencesActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Held for the activity's lifetime; the auth state listener is added to and removed from this
     * same instance across the lifecycle callbacks.
     */
    private FirebaseAuth auth;
    /**
     * Last user reported by the auth listener; null before the first callback or after sign-out.
     */
    private FirebaseUser user;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Database root. It is static so the nested fragment can build users/<uid>/notifications paths
     * from it; it is assigned in onCreate, and the fragment's remote methods need it set first.
     */
    private static DatabaseReference databaseRef;
    /**
     * Default shared preferences: the local copy that remote values are written into.
     */
    private SharedPreferences preferences;
    /** The notifications listener attached last, and where; replaced on each sign-in callback. */
    private DatabaseReference notificationsRef;
    /**
     * Handle returned by addValueEventListener, kept so it can be detached from notificationsRef
     * on a later sign-in callback and in onDestroy.
     */
    private ValueEventListener notificationsListener;
    /**
     * Names from column 1 of the teams cursor. The list stays empty until loader 0 delivers, so
     * remote values that arrive earlier change no team topics.
     */
    private List<String> teamNames = new ArrayList<>();
    /**
     * Same as teamNames, filled from the games cursor of loader 1.
     */
    private List<String> matchNames = new ArrayList<>();

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // Both loaders report here; loadNames tells them apart by loader id.
        loadNames(loader, c);
    }

    /**
     * Fragment side, where settings are edited: it turns local preference changes into topic calls
     * and remote writes, using its own name lists separate from the activity's.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment implements LoaderManager.LoaderCallbacks<Cursor> {

        private SharedPreferences preferences;
        /**
         * The fragment's own team names from its loader 0; these, not the activity's, decide which
         * topics a local toggle touches.
         */
        private List<String> teamNames = new ArrayList<>();
        private List<String> matchNames = new ArrayList<>();

        /**
         * Kept in a field because shared preferences hold their change listeners only weakly; an
         * inline listener could be collected and stop firing.
         */
        final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                // With no signed-in user, getUserId returns an empty string, so nothing is
                // subscribed or written.
                if (getUserId().isEmpty()) return;
                if (preferences == null) return;
                // Keys missing from AppConfig.notificationKeys are ignored, so a setting must be
                // listed there before it can reach topics or the remote node.
                if (AppConfig.notificationKeys.contains(key)) {
                    // The default false only applies when the key is absent, so a removed key is
                    // treated as switched off.
                    boolean value = preferences.getBoolean(key, false);
                    if (value) {
                        for (String team : teamNames) {
                            // Topic is the key, then "_time_", then the team name; for key
                            // notifications_goals and team name A this gives
                            // notifications_goals_time_A.
                            String topic = key + "_time_" + team;
                            FirebaseMessaging.getInstance().subscribeToTopic(topic);
                        }
                        for (String jogo : matchNames) {
                            // Match topics use "_jogo_" where team topics use "_time_".
                            String topic = key + "_jogo_" + jogo;
                            FirebaseMessaging.getInstance().subscribeToTopic(topic);
                        }
                    } else {
                        // Switching off unsubscribes exactly the names that switching on
                        // subscribed, since both branches build them the same way.
                        for (String team : teamNames) {
                            String topic = key + "_time_" + team;
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                        }
                        for (String jogo : matchNames) {
                            String topic = key + "_jogo_" + jogo;
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                        }
                    }
                    // The remote write comes after the topic calls; any value listener attached to
                    // this user's notifications node, such as the activity's, then sees the new
                    // value as well.
                    updateRemoteNotification(key, value);
                }
            }
        };

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            loadNames(loader, c);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Ids 0 and 1 select teams and games in onCreateLoader; until each load finishes, its
            // name list stays empty.
            getLoaderManager().initLoader(0, null, this);
            getLoaderManager().initLoader(1, null, this);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Builds the preference screen from the pref_notification XML resource.
            addPreferencesFromResource(R.xml.pref_notification);
            setHasOptionsMenu(true);
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Registered in onCreate and unregistered in onDestroy, so the listener stays active
            // for the fragment's whole lifetime, not only while it is visible.
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
            // Each time the fragment is created while a user is signed in, these four local values
            // are pushed to the remote copy where it holds none yet. A key never set locally is
            // sent as false.
            if (preferences != null && !getUserId().isEmpty()) {
                // Each key is seeded only if AppConfig.notificationKeys lists it, the same gate
                // the change listener uses; a key never set locally is seeded as false.
                if (AppConfig.notificationKeys.contains("notifications_30min_before")) {
                    boolean value = preferences.getBoolean("notifications_30min_before", false);
                    seedRemoteNotification("notifications_30min_before", value);
                }
                if (AppConfig.notificationKeys.contains("notifications_start_match")) {
                    boolean value = preferences.getBoolean("notifications_start_match", false);
                    seedRemoteNotification("notifications_start_match", value);
                }
                if (AppConfig.notificationKeys.contains("notifications_goals")) {
                    boolean value = preferences.getBoolean("notifications_goals", false);
                    seedRemoteNotification("notifications_goals", value);
                }
                if (AppConfig.notificationKeys.contains("notifications_end_game")) {
                    boolean value = preferences.getBoolean("notifications_end_game", false);
                    seedRemoteNotification("notifications_end_game", value);
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregisters the same instance that was registered; a newly created listener would
            // not match.
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up navigation targets Settings explicitly, and returning true marks the item as
                // handled.
                Intent intent = new Intent(getActivity(), Settings.class);
                NavUtils.navigateUpTo(getActivity(), intent);
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        private void updateRemoteNotification(String key, boolean value) {
            // Overwrites users/<uid>/notifications/<key> unconditionally, unlike
            // seedRemoteNotification, and relies on the static databaseRef set by the activity.
            databaseRef.child("users")
                    .child(getUserId())
                    .child("notifications")
                    .child(key)
                    .setValue(value);
        }

        /**
         * Writes the value at users/<uid>/notifications/<key> only when nothing is stored there, so
         * a value saved from another device stays for the activity's sync to read.
         */
        private void seedRemoteNotification(String key, final boolean value) {
            final DatabaseReference remote = databaseRef.child("users").child(getUserId()).child("notifications").child(key);
            remote.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Detaching on the first callback turns this into a single read, so later
                    // changes to the node cause no further writes.
                    remote.removeEventListener(this);
                    // A stored false is not null, so it is kept; only a missing node receives the
                    // local value.
                    if (snapshot.getValue() == null) remote.setValue(value);
                }

                // On a cancelled read, nothing is written.
                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }

        public String getUserId() {
            // Returns an empty string, never null, when signed out; callers check isEmpty before
            // building paths with it.
            return FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getUid() : "";
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;
            if (id == 0) {
                // The URI id is the current time in milliseconds, so each loader creation requests
                // a new URI; the projection is AppConfig.teamsColumns.
                Uri uri = PlacarFIContract.MyTeamsEntry.buildUriWithId(System.currentTimeMillis());
                loader = new CursorLoader(getContext(),
                        uri,
                        AppConfig.teamsColumns,
                        null,
                        null,
                        null
                );
            } else if (id == 1) {
                // Same as loader 0 but with the games entry and AppConfig.myGamesColumns; any
                // other id returns a null loader.
                Uri uri = PlacarFIContract.MyGamesEntry.buildUriWithId(System.currentTimeMillis());
                loader = new CursorLoader(getContext(),
                        uri,
                        AppConfig.myGamesColumns,
                        null,
                        null,
                        null
                );
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        /**
         * Column 1 of each row becomes a name. The column order comes from the projection in
         * onCreateLoader, so reordering AppConfig.teamsColumns or myGamesColumns changes which
         * value is read.
         */
        public void loadNames(Loader<Cursor> cLoader, Cursor c) {
            if (cLoader.getId() == 0) {
                // A fresh list replaces the old one, so a reload does not duplicate names; an
                // empty cursor yields an empty list.
                teamNames = new ArrayList<>();
                // moveToFirst positions the cursor on the first row before the count-bounded walk,
                // since a delivered cursor can start before it.
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    String teamName = c.getString(1);
                    teamNames.add(teamName);
                    c.moveToNext();
                }
            }
            if (cLoader.getId() == 1) {
                matchNames = new ArrayList<>();
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    String matchName = c.getString(1);
                    matchNames.add(matchName);
                    c.moveToNext();
                }
            }
        }
    }

    /**
     * Mirrors the fragment's onCreateLoader with the activity as context; ids 0 and 1 must match
     * the checks in loadNames.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (id == 0) {
            Uri uri = PlacarFIContract.MyTeamsEntry.buildUriWithId(System.currentTimeMillis());
            loader = new CursorLoader(this,
                    uri,
                    AppConfig.teamsColumns,
                    null,
                    null,
                    null
            );
        } else if (id == 1) {
            Uri uri = PlacarFIContract.MyGamesEntry.buildUriWithId(System.currentTimeMillis());
            loader = new CursorLoader(this,
                    uri,
                    AppConfig.myGamesColumns,
                    null,
                    null,
                    null
            );
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Same reading as the fragment's loadNames, but it fills the activity's lists, which
     * syncNotificationPreferences iterates.
     */
    public void loadNames(Loader<Cursor> cLoader, Cursor c) {
        if (cLoader.getId() == 0) {
            teamNames = new ArrayList<>();
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String teamName = c.getString(1);
                teamNames.add(teamName);
                c.moveToNext();
            }
        }
        if (cLoader.getId() == 1) {
            matchNames = new ArrayList<>();
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String matchName = c.getString(1);
                matchNames.add(matchName);
                c.moveToNext();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaders start before the auth listener exists, so whichever finishes first decides
        // whether an early remote sync sees names or empty lists.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Assigned before setContentView, so anything created while the layout is inflated already
        // sees a non-null root.
        databaseRef = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // Runs when the listener is added and on each sign-in or sign-out. When user is
                // null, the current remote listener stays attached.
                user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // Detaching first keeps at most one remote listener, so a repeated callback or
                    // a switch of account does not apply remote values twice.
                    if (notificationsListener != null) {
                        notificationsRef.removeEventListener(notificationsListener);
                    }
                    // Path users/<uid>/notifications; each child is a setting key holding a
                    // boolean.
                    notificationsRef = databaseRef.child("users").child(user.getUid()).child("notifications");
                    notificationsListener = notificationsRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // The node arrives as a map from setting key to value; it is null when
                            // the node does not exist.
                            Map<String, Object> notifications = (Map<String, Object>) snapshot.getValue();
                            // Each remote change rewrites local preferences and repeats the topic
                            // calls for the keys present.
                            syncNotificationPreferences(notifications, preferences);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }
            }
        };
        setContentView(R.layout.activity_preferences);
    }

    // Copies the stored notification settings into the local preferences and
    // subscribes or unsubscribes the topics of every team and match accordingly.
    private void syncNotificationPreferences(Map<String, Object> notifications, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        // A missing remote node leaves both preferences and subscriptions untouched.
        if (notifications == null) return;
        // notifications_goal_sounds and notifications_30min_before only update preferences; no
        // topics are built for them here.
        if (notifications.containsKey("notifications_goal_sounds")) {
            // The cast requires each stored value to be a boolean; a value of another type, or an
            // explicit null, makes it throw.
            boolean value = (boolean) notifications.get("notifications_goal_sounds");
            editor.putBoolean("notifications_goal_sounds", value);
        }
        if (notifications.containsKey("notifications_30min_before")) {
            boolean value = (boolean) notifications.get("notifications_30min_before");
            editor.putBoolean("notifications_30min_before", value);
        }
        if (notifications.containsKey("notifications_start_match")) {
            boolean value = (boolean) notifications.get("notifications_start_match");
            editor.putBoolean("notifications_start_match", value);
            // Each block below uses the same scheme: the key plus "_time_" and a team name, or
            // "_jogo_" and a match name. These are the names the fragment builds, so either side
            // can undo what the other subscribed.
            if (value) {
                for (String team : teamNames) {
                    String topic = "notifications_start_match_time_" + team;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_start_match_jogo_" + jogo;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } else {
                for (String team : teamNames) {
                    String topic = "notifications_start_match_time_" + team;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_start_match_jogo_" + jogo;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
        }
        // This key, notifications_start_second_round, notifications_penaltis and
        // notifications_start_end_prorrogacao reach the remote node only through the fragment's
        // change listener, since its onCreate seeds just four keys.
        if (notifications.containsKey("notifications_end_first_round")) {
            boolean value = (boolean) notifications.get("notifications_end_first_round");
            editor.putBoolean("notifications_end_first_round", value);
            if (value) {
                for (String team : teamNames) {
                    String topic = "notifications_end_first_round_time_" + team;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_end_first_round_jogo_" + jogo;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } else {
                for (String team : teamNames) {
                    String topic = "notifications_end_first_round_time_" + team;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_end_first_round_jogo_" + jogo;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
        }
        if (notifications.containsKey("notifications_start_second_round")) {
            boolean value = (boolean) notifications.get("notifications_start_second_round");
            editor.putBoolean("notifications_start_second_round", value);
            if (value) {
                for (String team : teamNames) {
                    String topic = "notifications_start_second_round_time_" + team;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_start_second_round_jogo_" + jogo;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } else {
                for (String team : teamNames) {
                    String topic = "notifications_start_second_round_time_" + team;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_start_second_round_jogo_" + jogo;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
        }
        if (notifications.containsKey("notifications_end_game")) {
            boolean value = (boolean) notifications.get("notifications_end_game");
            editor.putBoolean("notifications_end_game", value);
            if (value) {
                for (String team : teamNames) {
                    String topic = "notifications_end_game_time_" + team;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_end_game_jogo_" + jogo;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } else {
                for (String team : teamNames) {
                    String topic = "notifications_end_game_time_" + team;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_end_game_jogo_" + jogo;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
        }
        if (notifications.containsKey("notifications_goals")) {
            boolean value = (boolean) notifications.get("notifications_goals");
            editor.putBoolean("notifications_goals", value);
            if (value) {
                for (String team : teamNames) {
                    String topic = "notifications_goals_time_" + team;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_goals_jogo_" + jogo;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } else {
                for (String team : teamNames) {
                    String topic = "notifications_goals_time_" + team;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_goals_jogo_" + jogo;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
        }
        if (notifications.containsKey("notifications_penaltis")) {
            boolean value = (boolean) notifications.get("notifications_penaltis");
            editor.putBoolean("notifications_penaltis", value);
            if (value) {
                for (String team : teamNames) {
                    String topic = "notifications_penaltis_time_" + team;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_penaltis_jogo_" + jogo;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } else {
                for (String team : teamNames) {
                    String topic = "notifications_penaltis_time_" + team;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_penaltis_jogo_" + jogo;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
        }
        if (notifications.containsKey("notifications_start_end_prorrogacao")) {
            boolean value = (boolean) notifications.get("notifications_start_end_prorrogacao");
            editor.putBoolean("notifications_start_end_prorrogacao", value);
            if (value) {
                for (String team : teamNames) {
                    String topic = "notifications_start_end_prorrogacao_time_" + team;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_start_end_prorrogacao_jogo_" + jogo;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } else {
                for (String team : teamNames) {
                    String topic = "notifications_start_end_prorrogacao_time_" + team;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
                for (String jogo : matchNames) {
                    String topic = "notifications_start_end_prorrogacao_jogo_" + jogo;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
        }
        // apply saves asynchronously. Preference listeners are told about changed keys, so the
        // fragment's listener, if registered, repeats the topic calls and writes the value back
        // remotely.
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adding the listener triggers a callback with the current user, which attaches the remote
        // listener if someone is signed in.
        auth.addAuthStateListener(authListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
        // The remote listener survives pause and stop and is detached only here, so remote changes
        // keep updating preferences while the activity is in the background.
        if (notificationsListener != null) {
            notificationsRef.removeEventListener(notificationsListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added in onStart and onResume and removed in onPause, onStop and onDestroy, so the auth
        // listener is active from start until pause.
        auth.addAuthStateListener(authListener);
    }
}
