/*
 * Runs the main scoreboard screen. onCreate builds one or two tabs (games, and classification when
 * the selected championship has it), links the TabLayout and ViewPager through GamesPagerAdapter,
 * and sends bottom-bar taps to other activities. It also loads a banner ad and an interstitial ad,
 * and signs in anonymously with Firebase when no user is signed in. Between onResume and onPause,
 * a connectivity receiver turns network changes into status strings. showConnectionSnackbar then
 * shows a message only when the state flips between offline and online.
 */
package br.com.dortedor.PlacarFI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.mygames.FavoritesActivity;
import br.com.dortedor.PlacarFI.news.NewsActivity;
import br.com.dortedor.PlacarFI.radio.RadioActivity;
import br.com.dortedor.PlacarFI.settings.Settings;
import br.com.dortedor.PlacarFI.utils.AppConfig;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener
{
    /**
     * These fields are filled by ButterKnife.bind after setContentView, so they must not be
     * touched earlier in onCreate.
     */
    @BindView(R.id.bottomBar) BottomBar mBottomBar;
    @BindView(R.id.tab_layout) TabLayout mtabLayout;
    @BindView(R.id.pager) ViewPager viewPager;
    @BindView(R.id.adView) AdView adView;
    @BindView(R.id.main_layout) CoordinatorLayout coordinatorLayout;


    /**
     * Firebase authentication
     */
    private FirebaseAuth auth;
    /**
     * Created in onCreate with an empty callback, added in onResume and removed in onPause, so it
     * is attached only while the activity is in the foreground.
     */
    private FirebaseAuth.AuthStateListener authListener;

    /**
     * Network snackbar
     */
    private boolean showOfflineSnackbar = true;
    /**
     * Registered in onResume and unregistered in onPause. Each broadcast is mapped to a status
     * string and handed to showConnectionSnackbar, which decides whether anything is shown.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = getConnectionStatus(context);
            showConnectionSnackbar(status);
        }
    };

    /**
     * AdView
     */
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Stays true when the query finds no row or returns null, so an unknown championship gets
        // both tabs.
        Boolean showClassificationTab = true;
        // Must be non-null, because equals is called on it below.
        String championship = PreferencesHelper.getChampionship(this);

        super.onCreate(savedInstanceState);

        /* Remove shadow from toolbar */
        getSupportActionBar().setElevation(0);

        /* InterstitialAd */
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        /* Create an empty ad request. */
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        // showInterstitialAd only shows the ad when interstitialAd.isLoaded() returns true, so calling it
        // from this callback does nothing while the ad is not ready.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                MainActivity.this.showInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {

            }
        });

        /* Load the ad. */
        interstitialAd.loadAd(adRequest);

        /* Firebase */
        auth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

            }
        };

        /* Activity view */
        setContentView(R.layout.activity_main);
        // Must come after setContentView, since binding looks the views up in the layout just set
        // and every bound field is used right after.
        ButterKnife.bind(this);

        mBottomBar.setDefaultTab(R.id.tab_score);

        // The score tab starts nothing. Each other tab starts its activity without finishing this
        // one, so MainActivity stays underneath.
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (tabId == R.id.tab_favorites) {
                    Intent intent = new Intent(MainActivity.this, FavoritesActivity.class);
                    startActivity(intent);
                }
                if (tabId == R.id.tab_news) {
                    Intent intent = new Intent(MainActivity.this, NewsActivity.class);
                    startActivity(intent);
                }
                if (tabId == R.id.tab_radio) {
                    Intent intent = new Intent(MainActivity.this, RadioActivity.class);
                    startActivity(intent);
                }
                if (tabId == R.id.tab_settings) {
                    Intent intent = new Intent(MainActivity.this, Settings.class);
                    startActivity(intent);
                }
            }
        });

        GamesPagerAdapter mGamesPagerAdapter;

        // Either of these two preference values selects the single-page today layout, and no
        // database query is made.
        if (championship.equals("hoje") || championship.equals("agora")) {
            /* If today games is activated, hide classification tab */
            mtabLayout.addTab(mtabLayout.newTab().setText(R.string.tab_games));
            mtabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

            // getTabCount() is 1 at this point, so the adapter takes its single-page branch and,
            // with true, shows GamesFragmentToday.
            mGamesPagerAdapter = new GamesPagerAdapter(getSupportFragmentManager(), mtabLayout.getTabCount(), true);

            viewPager.setAdapter(mGamesPagerAdapter);
            mtabLayout.addOnTabSelectedListener(this);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mtabLayout));
        }
        else {
            // The stored championship value is matched against the year column of the championship
            // table.
            String[] selectionArgs = {championship};

            Cursor cursor = getContentResolver().query(
                    PlacarFIContract.ChampionshipEntry.CONTENT_URI,
                    AppConfig.championshipColumns,
                    "year == ?",
                    selectionArgs,
                    null
            );

            // moveToFirst returns false for an empty result. Both paths close a non-null cursor
            // before the tabs are built.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();

                // If classification status is different than 0 it has classification available
                showClassificationTab = !cursor.getString(5).equals("0");

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            // Example: a row whose sixth column is "0" gives one games tab backed by
            // GamesFragment. Any other value, or no row, gives games and classification tabs, and
            // page 1 becomes ScoreboardFragment.
            if (showClassificationTab) {
                mtabLayout.addTab(mtabLayout.newTab().setText(R.string.tab_games));
                mtabLayout.addTab(mtabLayout.newTab().setText(R.string.tab_classification));
                mtabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

                // Two tabs were added just above, so the adapter uses its two-page branch and
                // ignores the false flag.
                mGamesPagerAdapter = new GamesPagerAdapter(getSupportFragmentManager(), mtabLayout.getTabCount(), false);

                viewPager.setAdapter(mGamesPagerAdapter);
                mtabLayout.addOnTabSelectedListener(this);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mtabLayout));
            }
            else {
                mtabLayout.addTab(mtabLayout.newTab().setText(R.string.tab_games));
                mtabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

                mGamesPagerAdapter = new GamesPagerAdapter(getSupportFragmentManager(), mtabLayout.getTabCount(), false);

                viewPager.setAdapter(mGamesPagerAdapter);
                mtabLayout.addOnTabSelectedListener(this);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mtabLayout));
            }
        }

        // Every branch above assigns mGamesPagerAdapter, so it is always set by this point.
        viewPager.setAdapter(mGamesPagerAdapter);
        mtabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mtabLayout));

        /* AdView */
        com.google.android.gms.ads.AdRequest adRequestBanner = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequestBanner);

        /* Firebase */
        if (auth != null && auth.getCurrentUser() == null) {
            auth.signInAnonymously().addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {

                }
            });
        }

        setTitle(PreferencesHelper.getChampionshipName(this));
    }

    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager when a tab is tapped. The TabLayoutOnPageChangeListener added in
        // onCreate covers the other direction, moving the tab when the pager is swiped.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        registerConnectivityReceiver();
        // Repeated on every resume, not only in onCreate, because bottom-bar taps start other
        // activities and the user later returns here.
        mBottomBar.setDefaultTab(R.id.tab_score);

        // Pairs with removeAuthStateListener in onPause. auth is set in onCreate, which always
        // runs before onResume.
        auth.addAuthStateListener(authListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with registerConnectivityReceiver in onResume, so the receiver is active only
        // while the activity is resumed.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    /**
     * Register receiver
     */
    private void registerConnectivityReceiver() {
        // Both Wi-Fi state and general connectivity actions are watched, so one network change can
        // arrive more than once. The flag in showConnectionSnackbar keeps such repeats from
        // showing twice.
        IntentFilter filter = new IntentFilter();

        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Get current connection status
     *
     * @param context App application context
     * @return connection type
     */
    private static int getConnectivityType(Context context) {
        // Maps the active network to a code: 1 for Wi-Fi, 2 for mobile, and 0 when there is no
        // active network or it is of any other type.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return 1;

            if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                return 2;
        }

        return 0;
    }

    /**
     * Return connection status string
     *
     * @param context App application context
     * @return status message
     */
    private static String getConnectionStatus(Context context) {
        // getConnectivityType returns only 0, 1 or 2, and each has a message below, so the
        // returned status is never null.
        String status = null;
        int conn = getConnectivityType(context);

        if (conn == 1)
            status = "Wifi enabled";
        else if (conn == 2)
            status = "Mobile data enabled";
        else if (conn == 0)
            status = "Not connected to Internet";

        return status;
    }

    /**
     * Show network information snackbar
     *
     * @param status Connection status string
     */
    private void showConnectionSnackbar(String status) {
        String message;
        Snackbar snackbar;

        // These literals must match the strings built in getConnectionStatus. Any status that
        // matches neither one is treated as offline.
        if (status.equalsIgnoreCase("Wifi enabled")
                || status.equalsIgnoreCase("Mobile data enabled")) {

            message = "Internet restabelecida, tente sincronizar novamente.";

            snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        }
        else {
            message = "Sem conexão com a internet";

            snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        }

        snackbar.setActionTextColor(Color.YELLOW);

        // changing snackbar text color
        View sbView = snackbar.getView();
        // Looks up the snackbar's own message view by its design-library id so the text can be
        // drawn in white.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // showOfflineSnackbar starts true. The first offline broadcast shows the message and
        // clears the flag, and later offline ones stay silent. The next online broadcast shows its
        // message and sets the flag again. An online broadcast before any offline one shows
        // nothing.
        if (message.equalsIgnoreCase("Sem conexão com a internet")) {
            if (showOfflineSnackbar) {
                snackbar.show();
                showOfflineSnackbar = false;
            }
        }
        else {
            if (!showOfflineSnackbar) {
                showOfflineSnackbar = true;
                snackbar.show();
            }
        }
    }

}
