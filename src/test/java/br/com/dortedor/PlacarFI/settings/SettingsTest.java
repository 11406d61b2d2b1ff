/*
 * Robolectric tests of the Settings list screen, reached from the bottom bar. Its four rows open
 * notifications, the account, an invite share and the rate link. Each clickRow call starts a fresh
 * Settings and returns the intent the application started next. The rate test then turns on
 * Robolectric's activity checks, so that the store intent can fail and the web-page fallback is
 * used instead.
 */
package br.com.dortedor.PlacarFI.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.auth.ActivityProfile;
import br.com.dortedor.PlacarFI.mygames.FavoritesActivity;
import br.com.dortedor.PlacarFI.news.NewsActivity;
import br.com.dortedor.PlacarFI.radio.RadioActivity;

/** The settings menu, opened from the bottom bar's settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The invite text must end with this web link; the rate fallback uses the http form of the
     * same page.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=br.com.dortedor.PlacarFI";

    @Rule
    public final AppRun run = new AppRun();

    /**
     * A new Settings is started on every call, so one test can click several rows in a row;
     * getNextStartedActivity consumes each intent.
     */
    private Intent clickRow(int position) {
        Settings settings = run.start(Settings.class);
        ListView list = settings.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(run.app).getNextStartedActivity();
    }

    @Test
    public void rowsOpenNotificationsAndAccount() {
        ListView list = run.start(Settings.class).findViewById(android.R.id.list);
        // Four rows, with the rate row's label "Avalie-nos" at position 3.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Avalie-nos", list.getAdapter().getItem(3));
        assertEquals(PreferencesActivity.class.getName(), clickRow(0).getComponent().getClassName());
        assertEquals(ActivityProfile.class.getName(), clickRow(1).getComponent().getClassName());
    }

    @Test
    public void inviteSharesTheStoreLink() {
        Intent share = clickRow(2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_LINK));
    }

    @Test
    public void rateOpensTheStoreOrElseItsWebPage() {
        // Robolectric does not check by default that an activity answers, so the first click keeps
        // the market: intent.
        assertEquals("market://details?id=br.com.dortedor.PlacarFI", clickRow(3).getDataString());

        // No store app on the device: only a browser answers.
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=br.com.dortedor.PlacarFI"));
        // Registers a browser for exactly this http intent, so it is the only thing that resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, starting an intent no activity answers throws, so the market:
        // intent fails and the screen has to start the web intent instead.
        shadowOf(run.app).checkActivities(true);
        assertEquals(web.getDataString(), clickRow(3).getDataString());
    }

    @Test
    public void bottomBarOpensTheOtherTabs() {
        Settings settings = run.start(Settings.class);
        // The bar on this screen marks its own tab as selected.
        assertTrue(settings.findViewById(R.id.tab_settings).isSelected());
        // The two arrays are paired by index: each tab click must start the screen at the same
        // position.
        int[] tabs = {R.id.tab_favorites, R.id.tab_score, R.id.tab_news, R.id.tab_radio};
        Class<?>[] screens = {FavoritesActivity.class, MainActivity.class, NewsActivity.class, RadioActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            settings.findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
