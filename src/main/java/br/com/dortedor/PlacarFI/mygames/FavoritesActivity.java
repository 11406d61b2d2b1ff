/*
 * Shows the favorites screen: a two-tab pager for teams and games, an ad banner, and a bottom bar
 * that opens the other screens. It also keeps push topic subscriptions in line with the signed-in
 * user's notification settings in Firebase Realtime Database. Cursor loaders 0 and 1 fill teamKeys
 * and gameKeys. While a user is signed in, a value listener on users/<uid>/notifications copies
 * each flag into default SharedPreferences and subscribes or unsubscribes one topic per loaded
 * key. The auth listener is added in onResume and removed in onPause together with the database
 * listener, so syncing runs only while the activity is in the foreground. Syncing reads whatever
 * key lists the loaders have produced so far; keys that arrive later are not acted on until the
 * database listener fires again.
 */
package br.com.dortedor.PlacarFI.mygames;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.MainPagerAdapter;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.news.NewsActivity;
import br.com.dortedor.PlacarFI.radio.RadioActivity;
import br.com.dortedor.PlacarFI.settings.Settings;
import br.com.dortedor.PlacarFI.utils.AppConfig;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The raw LoaderCallbacks type lets one set of callbacks serve both cursor loaders, with
 * onLoadFinished casting the result back to Cursor.
 */
public class FavoritesActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    private final String logTag = FavoritesActivity.class.getSimpleName();
    private MainPagerAdapter pagerAdapter;
    /**
     * Pager page shown first: 0 unless the launching intent carries a "tabNum" extra.
     */
    private int selectedTab;
    /**
     * Default shared preferences that syncNotificationPrefs writes the notification flags into.
     */
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;

    @BindView(R.id.tab_layout)
    TabLayout mtabLayout;

    @BindView(R.id.pager)
    ViewPager viewPager;

    @BindView(R.id.adView)
    AdView adView;

    @BindView(R.id.bottomBar)
    BottomBar mBottomBar;

    /**
     * Non-null only while registered on notificationsRef; detachListeners uses null to mean
     * nothing is attached.
     */
    private ValueEventListener notificationsListener;

    private FirebaseAuth auth;
    private FirebaseDatabase database;
    /**
     * Built per user in subscribeUser, so both references point at the last user the auth listener
     * reported.
     */
    private DatabaseReference notificationsRef;
    private DatabaseReference tokenRef;

    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Last user reported by the auth listener; storeToken writes only while this is non-null.
     */
    private FirebaseUser user;
    /**
     * Column 1 of each row from loader 0; syncNotificationPrefs turns each entry into a "_time_"
     * topic suffix.
     */
    private List<String> teamKeys = new ArrayList<>();
    /**
     * Column 1 of each row from loader 1; syncNotificationPrefs turns each entry into a "_jogo_"
     * topic suffix.
     */
    private List<String> gameKeys = new ArrayList<>();

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast holds because both loaders created in onCreateLoader are CursorLoaders.
        loadKeys(loader, (Cursor) data);
    }

    /**
     * Id 0 queries the teams entry with AppConfig.teamsColumns and id 1 queries the games entry
     * with AppConfig.myGamesColumns; any other id returns null. The current time in milliseconds
     * is passed to buildUriWithId. Selection, arguments and sort order are all null, so the
     * provider decides which rows come back and in what order.
     */
    @Override
    public android.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //choosing first query or second query
        CursorLoader cursorLoader = null;
        Uri uri;
        if (id == 0) {
            uri = PlacarFIContract.MyTeamsEntry.buildUriWithId(System.currentTimeMillis());
            cursorLoader = new CursorLoader(this,
                    uri,
                    AppConfig.teamsColumns,
                    null,
                    null,
                    null/*sortOrder*/);
        } else if (id == 1) {
            uri = PlacarFIContract.MyGamesEntry.buildUriWithId(System.currentTimeMillis());
            cursorLoader = new CursorLoader(this,
                    uri,
                    AppConfig.myGamesColumns,
                    null,
                    null,
                    null/*sortOrder*/);
        }
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(android.content.Loader loader) {

    }

    /**
     * Rebuilds the list for the loader's id from scratch, so rows gone from the table also drop
     * out of the keys. For example, a three-row cursor from loader 0 yields a three-element
     * teamKeys list in cursor order. Which column index 1 holds depends on the projection set in
     * onCreateLoader.
     */
    public void loadKeys(android.content.Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 0) {
            teamKeys = new ArrayList<>();
            // Rewinds first, because the position may have been moved by an earlier pass over the
            // same cursor.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                teamKeys.add(cursor.getString(1));
                cursor.moveToNext();
            }
        }
        if (loader.getId() == 1) {
            gameKeys = new ArrayList<>();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                gameKeys.add(cursor.getString(1));
                cursor.moveToNext();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loads run asynchronously and report through onLoadFinished; the key lists stay
        // empty until each one finishes.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        setContentView(R.layout.activity_favorites);
        // Must run before setupTabs, setupBottomBar and setupAds, which all use the bound views.
        ButterKnife.bind(this);

        getSupportActionBar().setElevation(0);

        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();

        // The dialog's checkbox is what lets the user stop this message from appearing.
        if (PreferencesHelper.isFavoritesMessageEnabled(this))
            showWelcomeDialog();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        // setupTabs runs setupViewPager, which sizes the adapter from the tab count, so the tabs
        // have to be added first.
        setupTabs();
        setupBottomBar();
        setupAds();

        // FirebaseAuth also calls this listener when it is registered, so every onResume
        // re-subscribes a signed-in user: it rebuilds the references, rewrites the token and
        // attaches a new notifications listener.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth auth) {
                user = auth.getCurrentUser();
                if (user != null) {
                    subscribeUser(user);
                } else {
                    onUserSignedOut();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        auth.addAuthStateListener(authListener);
        // Puts the highlight back on favorites, since tapping another bottom tab selects that tab
        // before it starts the other activity.
        mBottomBar.setDefaultTab(R.id.tab_favorites);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
        // The database listener goes away together with the auth listener; on resume, the auth
        // callback attaches it again.
        detachListeners();
    }

    /**
     * Needs notificationsRef to be set, which subscribeUser does before calling this. Firebase
     * delivers the current value once on registration and then again on every change below the
     * node.
     */
    private void attachListeners() {
        notificationsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when the node does not exist, and syncNotificationPrefs
                // then writes nothing. The cast expects the node to hold named children.
                Map<String, Object> notificationsMap = (Map<String, Object>) dataSnapshot.getValue();
                syncNotificationPrefs(notificationsMap, preferences);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        notificationsRef.addValueEventListener(notificationsListener);
    }

    /**
     * Clearing the field means a second call skips removeEventListener. invalidateOptionsMenu
     * always runs, so onCreateOptionsMenu checks the sign-in state again and shows or hides the
     * logged-in menu.
     */
    private void detachListeners() {
        if (notificationsListener != null) {
            notificationsRef.removeEventListener(notificationsListener);
            notificationsListener = null;
        }

        invalidateOptionsMenu();
    }

    private void storeToken(String refreshedToken) {
        if (user != null) {
            tokenRef.setValue(refreshedToken);
        }
    }

    /**
     * The token is used both as the last path segment and as the value written, giving
     * users/<uid>/token/<token> = <token>.
     */
    private void subscribeUser(FirebaseUser firebaseUser) {
        notificationsRef = database.getReference().child("users").child(firebaseUser.getUid()).child("notifications");
        tokenRef = database.getReference().child("users").child(firebaseUser.getUid()).child("token").child(FirebaseInstanceId.getInstance().getToken());

        storeToken(FirebaseInstanceId.getInstance().getToken());
        // Attached only after notificationsRef has been built for this user.
        attachListeners();
    }

    /**
     * Only stops listening: preferences already written and topics already subscribed stay as they
     * are.
     */
    private void onUserSignedOut() {
        detachListeners();
    }

    /**
     * The adapter gets the tab count (two after setupTabs). The page listener moves the tab strip
     * when the user swipes.
     */
    private void setupViewPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), mtabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mtabLayout));
        viewPager.setCurrentItem(selectedTab);
        // Sets the page again in a posted runnable so it also takes effect once the pager has been
        // laid out, after the direct call above.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(selectedTab);
            }
        });
    }

    /**
     * Adds the My Teams tab at position 0 and My Games at 1, then reads the starting page from the
     * intent before building the pager. getInt returns 0 when extras exist but have no "tabNum";
     * for example, tabNum=1 opens on My Games.
     */
    private void setupTabs() {
        selectedTab = 0;

        mtabLayout.addTab(mtabLayout.newTab().setText(R.string.tab_my_teams), 0);
        mtabLayout.addTab(mtabLayout.newTab().setText(R.string.tab_my_games), 1);

        mtabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white)); //botei cor branca nessa bolinha
        mtabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        Bundle extras = getIntent().getExtras();

        if (extras != null)
            selectedTab = extras.getInt("tabNum");

        setupViewPager();

        // Tab taps move the pager; together with the page listener in setupViewPager, the tabs and
        // pager follow each other both ways.
        mtabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupAds() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Each bottom tab other than favorites starts its own activity. Selecting favorites matches
     * none of the ids, so it does nothing.
     */
    private void setupBottomBar() {
        mBottomBar.setDefaultTab(R.id.tab_favorites);
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (tabId == R.id.tab_score) {
                    startActivity(new Intent(FavoritesActivity.this, MainActivity.class));
                }
                if (tabId == R.id.tab_news)
                    startActivity(new Intent(FavoritesActivity.this, NewsActivity.class));

                if (tabId == R.id.tab_radio)
                    startActivity(new Intent(FavoritesActivity.this, RadioActivity.class));

                if (tabId == R.id.tab_settings)
                    startActivity(new Intent(FavoritesActivity.this, Settings.class));
            }
        });
    }

    /**
     * The layout is inflated without a parent because the AlertDialog supplies the container. The
     * checkbox is final so the OK handler can read it. Only OK with the box checked calls
     * PreferencesHelper.resetBoolean on the favorites message key; closing the dialog any other
     * way leaves the preference unchanged.
     */
    private void showWelcomeDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.message_elements, null, false);
        TextView text = layout.findViewById(R.id.txt_msg_alert);
        text.setText(getResources().getString(R.string.msg_favorites));

        final CheckBox checkBox = layout.findViewById(R.id.chbx_message_placar);

        new AlertDialog.Builder(this).setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (checkBox.isChecked()) {
                            PreferencesHelper.resetBoolean(FavoritesActivity.this, getString(R.string.pref_msg_favorites_key));
                        }
                    }
                })
                .show();
    }

    /**
     * Handles nine flags, and only those present in the map are touched. goal_sounds and
     * 30min_before are only stored. The other seven are stored and also switch one topic per key,
     * named flag + "_time_" + team key or flag + "_jogo_" + game key. For example,
     * notifications_start_match=true with teamKeys ["42"] and gameKeys ["7"] subscribes
     * notifications_start_match_time_42 and notifications_start_match_jogo_7. A non-Boolean value
     * makes its cast throw.
     */
    private void syncNotificationPrefs(Map<String, Object> notificationsMap, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();

        if (notificationsMap != null) {
            // These two flags are only copied into preferences; no topics depend on them.
            if (notificationsMap.containsKey("notifications_goal_sounds"))
                editor.putBoolean("notifications_goal_sounds",
                        (Boolean) notificationsMap.get("notifications_goal_sounds"));
            if (notificationsMap.containsKey("notifications_30min_before"))
                editor.putBoolean("notifications_30min_before",
                        (Boolean) notificationsMap.get("notifications_30min_before"));
            if (notificationsMap.containsKey("notifications_start_match")) {
                boolean startMatch = (Boolean) notificationsMap.get("notifications_start_match");
                editor.putBoolean("notifications_start_match", startMatch);
                // True subscribes every current team and game topic for this flag; false below
                // unsubscribes the same names.
                if (startMatch) {
                    for (String key : teamKeys) {
                        String topic = "notifications_start_match_time_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_start_match_jogo_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                } else {
                    for (String key : teamKeys) {
                        String topic = "notifications_start_match_time_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_start_match_jogo_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                }
            }
            if (notificationsMap.containsKey("notifications_end_first_round")) {
                boolean endFirstRound = (Boolean) notificationsMap.get("notifications_end_first_round");
                editor.putBoolean("notifications_end_first_round", endFirstRound);
                if (endFirstRound) {
                    for (String key : teamKeys) {
                        String topic = "notifications_end_first_round_time_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_end_first_round_jogo_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                } else {
                    for (String key : teamKeys) {
                        String topic = "notifications_end_first_round_time_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_end_first_round_jogo_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                }
            }
            if (notificationsMap.containsKey("notifications_start_second_round")) {
                boolean startSecondRound = (Boolean) notificationsMap.get("notifications_start_second_round");
                editor.putBoolean("notifications_start_second_round", startSecondRound);
                if (startSecondRound) {
                    for (String key : teamKeys) {
                        String topic = "notifications_start_second_round_time_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_start_second_round_jogo_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                } else {
                    for (String key : teamKeys) {
                        String topic = "notifications_start_second_round_time_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_start_second_round_jogo_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                }
            }
            if (notificationsMap.containsKey("notifications_end_game")) {
                boolean endGame = (Boolean) notificationsMap.get("notifications_end_game");
                editor.putBoolean("notifications_end_game", endGame);
                if (endGame) {
                    for (String key : teamKeys) {
                        String topic = "notifications_end_game_time_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_end_game_jogo_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                } else {
                    for (String key : teamKeys) {
                        String topic = "notifications_end_game_time_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_end_game_jogo_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                }
            }
            if (notificationsMap.containsKey("notifications_goals")) {
                boolean goals = (Boolean) notificationsMap.get("notifications_goals");
                editor.putBoolean("notifications_goals", goals);
                if (goals) {
                    for (String key : teamKeys) {
                        String topic = "notifications_goals_time_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_goals_jogo_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                } else {
                    for (String key : teamKeys) {
                        String topic = "notifications_goals_time_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_goals_jogo_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                }
            }
            if (notificationsMap.containsKey("notifications_penaltis")) {
                boolean penaltis = (Boolean) notificationsMap.get("notifications_penaltis");
                editor.putBoolean("notifications_penaltis", penaltis);
                if (penaltis) {
                    for (String key : teamKeys) {
                        String topic = "notifications_penaltis_time_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_penaltis_jogo_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                } else {
                    for (String key : teamKeys) {
                        String topic = "notifications_penaltis_time_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_penaltis_jogo_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                }
            }
            if (notificationsMap.containsKey("notifications_start_end_prorrogacao")) {
                boolean overtime = (Boolean) notificationsMap.get("notifications_start_end_prorrogacao");
                editor.putBoolean("notifications_start_end_prorrogacao", overtime);
                if (overtime) {
                    for (String key : teamKeys) {
                        String topic = "notifications_start_end_prorrogacao_time_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_start_end_prorrogacao_jogo_" + key;
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                } else {
                    for (String key : teamKeys) {
                        String topic = "notifications_start_end_prorrogacao_time_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                    for (String key : gameKeys) {
                        String topic = "notifications_start_end_prorrogacao_jogo_" + key;
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                }
            }
            // All the flag changes are written in a single asynchronous commit; a null map skips
            // this entirely.
            editor.apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logged-in menu appears only with a signed-in user. Otherwise the menu is empty, but
        // returning true still lets it be shown later.
        if (auth.getCurrentUser() != null) {
            getMenuInflater().inflate(R.menu.menu_settings_logged, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // Opens the game selection screen; every other item goes to the default handling.
        if (itemId == R.id.action_more_games) {
            startActivity(new Intent(this, SelectMultipleGamesActivity.class));
            handled = true;
        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }
}
