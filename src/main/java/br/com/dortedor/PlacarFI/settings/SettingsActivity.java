/*
 * Runs the settings screen: a header list, shown beside its content on extra-large screens, whose
 * notification page keeps push-notification topic subscriptions, the default SharedPreferences and
 * the signed-in user's users/<uid>/notifications node in the Realtime Database in step. The
 * activity and its nested fragment each load two id lists from the content provider: teams through
 * loader 0 and games through loader 1. They build one topic per list entry and notification key.
 * While a user is signed in, database changes flow into preferences and topics, and the fragment
 * sends preference changes to topics and back into the database. The static database reference is
 * set in the activity's onCreate and reused by the fragment.
 */
package br.com.dortedor.PlacarFI.settings;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.auth.ActivityProfile;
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

public class SettingsActivity extends DelegatingPreferenceActivity implements LoaderManager.LoaderCallbacks {
    private SharedPreferences preferences;
    /**
     * Static so the nested static SettingsFragment can write through it; it is only assigned in
     * SettingsActivity.onCreate, so saveNotification relies on that having run first.
     */
    private static DatabaseReference database;
    private FirebaseAuth.AuthStateListener authListener;
    private FirebaseAuth auth;
    private FirebaseUser currentUser;
    /** The notifications listener attached last, and where; replaced on each sign-in callback. */
    private DatabaseReference notificationsRef;
    private ValueEventListener notificationsListener;
    /**
     * Values of column 1 from loader 0's cursor, used as topic suffixes and replaced wholesale on
     * each load; empty until the first load finishes, so settings applied earlier change no
     * per-team topics.
     */
    private List<String> teams = new ArrayList<>();
    /**
     * Values of column 1 from loader 1's cursor, used as game topic suffixes; like teams, replaced
     * by a new list on every load and empty before the first one.
     */
    private List<String> games = new ArrayList<>();

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        readCursor(loader, (Cursor) data);
    }

    /**
     * Masks out the size bits of screenLayout and compares them with XLARGE; the size constants
     * rise with size, so XLARGE and any larger bucket count as extra-large.
     */
    private static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == 0) {
            Uri uri = PlacarFIContract.MyTeamsEntry.buildUriWithId(System.currentTimeMillis());
            cursorLoader = new CursorLoader(this, uri, AppConfig.teamsColumns, null, null, null);
        } else if (id == 1) {
            Uri uri = PlacarFIContract.MyGamesEntry.buildUriWithId(System.currentTimeMillis());
            cursorLoader = new CursorLoader(this, uri, AppConfig.myGamesColumns, null, null, null);
        }
        return cursorLoader;
    }

    /**
     * Rebuilds the list for the loader's id from column index 1 of every row, in cursor order; an
     * empty cursor has count 0, so the loop reads nothing and the list ends empty, while a
     * three-row cursor yields three strings.
     */
    public void readCursor(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 0) {
            teams = new ArrayList<>();
            // A freshly loaded cursor sits before the first row, so moveToFirst is needed before
            // the first getString; the loop then counts rows instead of testing moveToNext's
            // result.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                teams.add(cursor.getString(1));
                cursor.moveToNext();
            }
        }
        if (loader.getId() == 1) {
            games = new ArrayList<>();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                games.add(cursor.getString(1));
                cursor.moveToNext();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Order matters: database and preferences must be assigned before authListener can fire, which
     * first happens when onStart registers it; the listener reads both fields and the two lists.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loaders report to this activity, so their results land in readCursor and fill teams
        // and games.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        database = FirebaseDatabase.getInstance().getReference();
        updateHomeButton();
        auth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {

            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                currentUser = firebaseAuth.getCurrentUser();
                if (currentUser != null) {
                    // Removing the old listener first keeps one database listener alive, since
                    // every add in onStart and onResume fires this callback again;
                    // notificationsRef is set in the same callback that set notificationsListener,
                    // so it is non-null here.
                    if (notificationsListener != null) {
                        notificationsRef.removeEventListener(notificationsListener);
                    }
                    //Set Notifications based on firebase database notifications
                    notificationsListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A node with child keys comes back as a Map, and a missing node as
                            // null, which applyNotificationSettings ignores; a node holding a
                            // single plain value fails the Map cast.
                            Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();
                            applyNotificationSettings(value, preferences);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    };
                    // Same users/<uid>/notifications node that saveNotification writes, so the
                    // fragment's writes come back through this listener; addValueEventListener
                    // fires once with the current data and again on every change.
                    notificationsRef = database.child("users").child(currentUserId()).child("notifications");
                    notificationsRef.addValueEventListener(notificationsListener);
                }
            }
        };
    }
    /**
     * Copies each known flag into the preferences and calls subscribeToTopic for every team and
     * game topic when it is true, unsubscribeFromTopic when it is false. Keys absent from the map
     * keep their stored preference. With a null map nothing is written, because apply sits inside
     * the null check. Each present value must be a Boolean; any other type fails the cast.
     */
    private void applyNotificationSettings(Map<String, Object> notifications, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        boolean booleanValue;
        if(notifications!=null) {
        if (notifications.containsKey("notifications_goal_sounds")) {
            booleanValue = (boolean) notifications.get("notifications_goal_sounds");
            editor.putBoolean("notifications_goal_sounds", booleanValue);
            // With true, teams ["3"] and games ["8"] subscribe goal_sounds_time_3 and
            // notifications_goal_sounds_jogo_8 besides the fixed team-1 topic; with false the same
            // per-entry names are unsubscribed, and goal_sounds_time_1 only if "1" is in teams.
            if (booleanValue) {
                FirebaseMessaging.getInstance().subscribeToTopic("goal_sounds_time_1"); //Team 1's goal sounds topic is always subscribed
                for (String it : teams) {
                    String topic = "goal_sounds_time_" + it;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
                for (String it : games) {
                    String topic = "notifications_goal_sounds_jogo_" + it;
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } else {
                for (String it : teams) {
                    String topic = "goal_sounds_time_" + it;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
                for (String it : games) {
                    String topic = "notifications_goal_sounds_jogo_" + it;
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
        }
        // This and the following blocks share one pattern: key K set to true subscribes K +
        // "_time_" + team and K + "_jogo_" + game, false unsubscribes them;
        // notifications_30min_before with team "3" gives notifications_30min_before_time_3, the
        // same name the fragment builds from that preference key.
        if (notifications.containsKey("notifications_30min_before")) {
                        booleanValue = (boolean) notifications.get("notifications_30min_before");
                        editor.putBoolean("notifications_30min_before", booleanValue);
                        if (booleanValue) {
                            for (String it : teams) {
                                String topic = "notifications_30min_before_time_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_30min_before_jogo_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                        } else {
                            for (String it : teams) {
                                String topic = "notifications_30min_before_time_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_30min_before_jogo_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                        }
                    }
                    // Each key is handled on its own: one key's value never changes another key's
                    // topics or stored preference, and the order of these blocks doesn't affect
                    // the result.
                    if (notifications.containsKey("notifications_start_match")) {
                        booleanValue = (boolean) notifications.get("notifications_start_match");
                        editor.putBoolean("notifications_start_match", booleanValue);
                        if (booleanValue) {
                            for (String it : teams) {
                                String topic = "notifications_start_match_time_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_start_match_jogo_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                        } else {
                            for (String it : teams) {
                                String topic = "notifications_start_match_time_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_start_match_jogo_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                        }
                    }
                    if (notifications.containsKey("notifications_end_first_round")) {
                        booleanValue = (boolean) notifications.get("notifications_end_first_round");
                        editor.putBoolean("notifications_end_first_round", booleanValue);
                        if (booleanValue) {
                            for (String it : teams) {
                                String topic = "notifications_end_first_round_time_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_end_first_round_jogo_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                        } else {
                            for (String it : teams) {
                                String topic = "notifications_end_first_round_time_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_end_first_round_jogo_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                        }
                    }
                    if (notifications.containsKey("notifications_start_second_round")) {
                        booleanValue = (boolean) notifications.get("notifications_start_second_round");
                        editor.putBoolean("notifications_start_second_round", booleanValue);
                        if (booleanValue) {
                            for (String it : teams) {
                                String topic = "notifications_start_second_round_time_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_start_second_round_jogo_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                        } else {
                            for (String it : teams) {
                                String topic = "notifications_start_second_round_time_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_start_second_round_jogo_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                        }
                    }
                    if (notifications.containsKey("notifications_end_game")) {
                        booleanValue = (boolean) notifications.get("notifications_end_game");
                        editor.putBoolean("notifications_end_game", booleanValue);
                        if (booleanValue) {
                            for (String it : teams) {
                                String topic = "notifications_end_game_time_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_end_game_jogo_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                        } else {
                            for (String it : teams) {
                                String topic = "notifications_end_game_time_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_end_game_jogo_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                        }
                    }
                    if (notifications.containsKey("notifications_goals")) {
                        booleanValue = (boolean) notifications.get("notifications_goals");
                        editor.putBoolean("notifications_goals", booleanValue);
                        if (booleanValue) {
                            for (String it : teams) {
                                String topic = "notifications_goals_time_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_goals_jogo_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                        } else {
                            for (String it : teams) {
                                String topic = "notifications_goals_time_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_goals_jogo_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                        }
                    }
                    if (notifications.containsKey("notifications_penaltis")) {
                        booleanValue = (boolean) notifications.get("notifications_penaltis");
                        editor.putBoolean("notifications_penaltis", booleanValue);
                        if (booleanValue) {
                            for (String it : teams) {
                                String topic = "notifications_penaltis_time_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_penaltis_jogo_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                        } else {
                            for (String it : teams) {
                                String topic = "notifications_penaltis_time_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_penaltis_jogo_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                        }
                    }
                    if (notifications.containsKey("notifications_start_end_prorrogacao")) {
                        booleanValue = (boolean) notifications.get("notifications_start_end_prorrogacao");
                        editor.putBoolean("notifications_start_end_prorrogacao", booleanValue);
                        if (booleanValue) {
                            for (String it : teams) {
                                String topic = "notifications_start_end_prorrogacao_time_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_start_end_prorrogacao_jogo_" + it;
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            }
                        } else {
                            for (String it : teams) {
                                String topic = "notifications_start_end_prorrogacao_time_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                            for (String it : games) {
                                String topic = "notifications_start_end_prorrogacao_jogo_" + it;
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                        }
                    }
                    // Runs after every topic call and saves asynchronously; listeners registered
                    // on these preferences, such as a live SettingsFragment's preferenceListener,
                    // are told about keys whose values changed, so that fragment may repeat the
                    // topic calls and write those values back to this node.
                    editor.apply();
                }
    }
    @Override protected void onResume() {
        super.onResume();

        // Registering makes FirebaseAuth call the listener with the current state, which
        // reattaches the database listener when a user is signed in.
        auth.addAuthStateListener(authListener);
    }

    /**
     * Stops auth callbacks while the screen is paused; the database listener is not touched here
     * and keeps writing incoming values into preferences.
     */
    @Override protected void onPause() {
        super.onPause();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // Returning true makes the menu_settings items show.
        return true;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
        // Detaches the listener last attached in onAuthStateChanged, so database changes stop
        // reaching this destroyed activity's preferences and topic calls.
        if (notificationsListener != null) {
            notificationsRef.removeEventListener(notificationsListener);
        }
    }

    /**
     * Hides the Up arrow when the action bar title equals the literal below exactly and shows it
     * for any other title; without an action bar it does nothing. It runs once from onCreate, so
     * later title changes don't update it.
     */
    private void updateHomeButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.getTitle().equals("Configurações")) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    /**
     * onStart and onResume both pass authListener to auth.addAuthStateListener; onPause, onStop and
     * onDestroy pass it to auth.removeAuthStateListener, and onDestroy detaches the notifications
     * listener too.
     */
    @Override protected void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    /**
     * PreferenceActivity only builds a fragment named in a header or intent when this returns
     * true; any class name other than these two is refused.
     */
    @Override protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName) ||
                SettingsActivity.SettingsFragment.class.getName().equals(fragmentName);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // Headers come from R.xml.pref_headers; onHeaderClick adds actions for three of their ids.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public boolean onIsMultiPane() {
        // True on extra-large screens, so the header list and the selected page show side by side;
        // otherwise one pane shows at a time.
        return isXLargeScreen(this);
    }

    @Override public void onHeaderClick(Header header, int position) {
        // super runs first, so a header that also names a fragment or intent keeps its default
        // handling; the three id checks below are independent and only add an action.
        super.onHeaderClick(header, position);
        if (header.id == R.id.pref_header_profile) {
            Intent intent = new Intent(this, ActivityProfile.class);
            startActivity(intent);
        }
        if (header.id == R.id.pref_header_share) {
            shareApp();
        }
        if (header.id == R.id.pref_header_rate) {
            rateApp();
        }
    }

    private void shareApp() {
        // If no app accepts the send intent, startActivity throws ActivityNotFoundException and a
        // view intent for the web store page opens instead.
        try {
            startActivity(buildShareIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildViewIntent("http://play.google.com/store/apps/details"));
        }
    }

    private Intent buildShareIntent(String uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND,
                Uri.parse(String.format("%s?id=%s", uri, getPackageName())));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "Acompanhe o melhor do futebol no seu celular : https://play.google.com/store/apps/details?id=br.com.dortedor.PlacarFI");
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    public void rateApp() {
        try {
            // Opens the store listing through the market scheme; when no app handles that scheme,
            // the catch opens the web page with the same id.
            startActivity(buildViewIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildViewIntent("http://play.google.com/store/apps/details"));
        }
    }

    private Intent buildViewIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", uri, getPackageName())));
        // NO_HISTORY keeps the store screen out of this back stack once left; NEW_DOCUMENT
        // together with MULTIPLE_TASK opens it as a separate task each time.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }
    private String currentUserId() {
        // Uid of the signed-in user, or an empty string when nobody is signed in; the auth
        // callback only calls it after seeing a non-null user.
        return FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getUid() : "";
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment implements LoaderManager.LoaderCallbacks{
        private List<String> teams = new ArrayList<>();
        private List<String> games = new ArrayList<>();
        private SharedPreferences preferences;

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            readCursor(loader, (Cursor) data);
        }

        @Override public void onActivityCreated(Bundle savedInstanceState) {
                    super.onActivityCreated(savedInstanceState);
            // Until these loads finish, teams and games are empty, so a preference change made
            // before then only saves the value to the database.
            getLoaderManager().initLoader(0, null, this);
            getLoaderManager().initLoader(1, null, this);
        }

        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences from pref_notification persist to the default SharedPreferences,
            // which is the instance the listener below watches.
            addPreferencesFromResource(R.xml.pref_notification);
            setHasOptionsMenu(true);
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Registered in onCreate and unregistered in onDestroy, so changes are handled for the
            // fragment's whole life, including writes made by the activity's
            // applyNotificationSettings.
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }

        @Override public void onDestroy() {
            super.onDestroy();
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }

        @Override public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                // Home leads to Settings through NavUtils.navigateUpTo instead of the default
                // handling.
                NavUtils.navigateUpTo(getActivity(), new Intent(getActivity(), Settings.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        /**
         * Adds the notifications to the firebase database
         */

        private void saveNotification(String notification, boolean value) {
            // Writes one boolean at users/<uid>/notifications/<key> through the activity's static
            // reference; the activity's value listener then receives the whole node back.
            database.child("users").child(currentUserId()).child("notifications").child(notification).setValue(value);
        }
        /**
         * Kept in a final field because SharedPreferences holds its listeners only weakly; an
         * anonymous instance passed straight to register could be collected and stop firing.
         */
        final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        // With nobody signed in, nothing happens: no topic changes and no database
                        // write.
                        if (currentUserId().isEmpty() || sharedPreferences == null) { return; }
                        if (AppConfig.notificationKeys.contains(key)) {
                            // Only keys in AppConfig.notificationKeys are handled; a missing value
                            // reads as false and takes the unsubscribe branch.
                            boolean value = sharedPreferences.getBoolean(key, false);
                            // Example: key notifications_goals set to true with teams ["12"] and
                            // games ["7"] subscribes notifications_goals_time_12 and
                            // notifications_goals_jogo_7; false unsubscribes both.
                            if (value) {
                                for (String it : teams) {
                                    String topic = key + "_time_" + it;
                                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                }
                                for (String it : games) {
                                    String topic = key + "_jogo_" + it;
                                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                }
                            } else {
                                for (String it : teams) {
                                    String topic = key + "_time_" + it;
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                                }
                                for (String it : games) {
                                    String topic = key + "_jogo_" + it;
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                                }
                            }
                            // Saved after the topic calls, to the node the activity listens on, so
                            // that listener receives the new value.
                            saveNotification(key, value);
                        }
                    }
                };

        public String currentUserId() {
            // Same lookup as the activity's private helper; an empty string here makes the
            // preference listener return early.
            return FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getUid() : "";
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;
            if (id == 0) {
                Uri uri = PlacarFIContract.MyTeamsEntry.buildUriWithId(System.currentTimeMillis());
                cursorLoader = new CursorLoader(getActivity(), uri, AppConfig.teamsColumns, null, null, null);
            } else if (id == 1) {
                Uri uri = PlacarFIContract.MyGamesEntry.buildUriWithId(System.currentTimeMillis());
                cursorLoader = new CursorLoader(getActivity(), uri, AppConfig.myGamesColumns, null, null, null);
            }
            return cursorLoader;
        }

        public void readCursor(Loader<Cursor> loader, Cursor cursor) {
            // Same rebuild as SettingsActivity.readCursor, but into this fragment's own lists,
            // which the preference listener iterates.
            if (loader.getId() == 0) {
                teams = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    teams.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            }
            if (loader.getId() == 1) {
                games = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    games.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }
}
