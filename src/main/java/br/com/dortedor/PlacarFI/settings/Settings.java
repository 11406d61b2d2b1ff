/*
 * Shows the settings menu: a four-entry list that opens the notification preferences, the profile
 * screen, a share intent or the app's store page, plus a bottom tab bar that starts the other main
 * screens and a banner ad. Store and share intents build a details URI from a base string and the
 * package name. When no activity handles the market scheme, they fall back to a web base.
 */
package br.com.dortedor.PlacarFI.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.auth.ActivityProfile;
import br.com.dortedor.PlacarFI.mygames.FavoritesActivity;
import br.com.dortedor.PlacarFI.news.NewsActivity;
import br.com.dortedor.PlacarFI.radio.RadioActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class Settings extends DelegatingPreferenceActivity {

    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.bottomBar)
    BottomBar mBottomBar;
    /**
     * Adapter over the four labels. List positions 0 to 3 map to the click branches below, so
     * reordering the labels means reordering those branches too.
     */
    private SettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // Binding must follow setContentView so that adView and mBottomBar resolve against the
        // inflated layout.
        ButterKnife.bind(this);
        setupBottomBar();

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Looked up by the platform id android.R.id.list, which the settings layout must contain.
        ListView mylistView = this.findViewById(android.R.id.list);
        String[] values = new String[]{
                "Notificações",
                "Minha Conta",
                "Convidar amigos",
                "Avalie-nos"
        };
        adapter = new SettingsAdapter(this, values);
        mylistView.setAdapter(adapter);
        mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position checks are independent, and each position matches at most one
                // branch.
                if (position == 0) {
                    Intent intent = new Intent(Settings.this, PreferencesActivity.class);
                    startActivity(intent);
                }
                if (position == 1) {
                    Intent intent = new Intent(Settings.this, ActivityProfile.class);
                    startActivity(intent);
                }
                if (position == 2) {
                    shareApp();
                }
                if (position == 3) {
                    rateApp();
                }
            }
        });
    }

    private void setupBottomBar() {
        mBottomBar.setDefaultTab(R.id.tab_settings);
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // The settings tab has no branch, so selecting it starts nothing; every other tab
                // starts its screen without finishing this one.
                if (tabId == R.id.tab_favorites) {
                    Intent intent = new Intent(Settings.this, FavoritesActivity.class);
                    startActivity(intent);
                }
                if (tabId == R.id.tab_score) {
                    Intent intent = new Intent(Settings.this, MainActivity.class);
                    startActivity(intent);
                }
                if (tabId == R.id.tab_news) {
                    Intent intent = new Intent(Settings.this, NewsActivity.class);
                    startActivity(intent);
                }
                if (tabId == R.id.tab_radio) {
                    Intent intent = new Intent(Settings.this, RadioActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void shareApp() {
        String MARKET_SHARE_URI = "market://details";
        try {
            // If no activity handles the send intent, the fallback opens a view intent on the web
            // base instead of sharing.
            startActivity(createShareIntent(MARKET_SHARE_URI));
        } catch (android.content.ActivityNotFoundException anfe) {
            String SHARE_URI = "http://play.google.com/store/apps/details";
            startActivity(buildViewIntent(SHARE_URI));
        }
    }

    private Intent createShareIntent(String SHARE_URI) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND,
                Uri.parse(String.format("%s?id=%s", SHARE_URI, getPackageName())));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Acompanhe o melhor do futebol no seu celular : https://play.google.com/store/apps/details?id=br.com.dortedor.PlacarFI");
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    public void rateApp() {
        String MARKET_URI = "market://details";
        try {
            startActivity(buildViewIntent(MARKET_URI));
        } catch (android.content.ActivityNotFoundException anfe) {
            String WEB_URI = "http://play.google.com/store/apps/details";
            startActivity(buildViewIntent(WEB_URI));
        }
    }

    private Intent buildViewIntent(String URI) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", URI, getPackageName())));
        // Open the store page outside of this app's back stack
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // FLAG_ACTIVITY_NEW_DOCUMENT exists from API 21; older releases use CLEAR_WHEN_TASK_RESET,
        // which that flag supersedes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-marks the settings tab as the default on each resume, including after returning from
        // another tab's screen.
        mBottomBar.setDefaultTab(R.id.tab_settings);
    }
}
