/*
 * Each test opens MainActivity on a championship through ScoreScreen.open and checks what the
 * screen builds or does. It covers the tabs and fragments for a championship key, the activity
 * each bottom bar item starts, and the snackbar messages as the connection goes down and comes
 * back. The connection changes are driven by fake network info and connectivity broadcasts.
 */
package br.com.dortedor.PlacarFI;

import static br.com.dortedor.PlacarFI.ScoreScreen.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import br.com.dortedor.PlacarFI.mygames.FavoritesActivity;
import br.com.dortedor.PlacarFI.news.NewsActivity;
import br.com.dortedor.PlacarFI.radio.RadioActivity;
import br.com.dortedor.PlacarFI.settings.Settings;

/** The score screen's frame: its tabs by championship, the bottom bar and the connection messages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    /** The tab count and the kinds of fragment the screen shows, such as "1 GamesFragmentToday". */
    private String tabs(MainActivity main) {
        List<String> kinds = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only the app's own fragments count, so those the support library adds are left out
            // by their package.
            if (fragment.getClass().getName().startsWith("br.com")) kinds.add(fragment.getClass().getSimpleName());
        }
        // The fragment names follow the count in the manager's order.
        return ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() + " " + String.join(" ", kinds);
    }

    @Test
    public void todayAndLiveGamesHaveOneTodayTabAndAChampionshipWithoutStandingsOneGamesTab() {
        // Each open starts a new MainActivity, and all of them stay alive until the rule's
        // cleanup.
        assertEquals("1 GamesFragmentToday", tabs(ScoreScreen.open(run, "hoje")));
        assertEquals("1 GamesFragmentToday", tabs(ScoreScreen.open(run, "agora")));
        assertEquals("1 GamesFragment", tabs(ScoreScreen.open(run, "2018")));
    }

    @Test
    public void theBottomBarOpensFavouritesNewsRadioAndSettings() {
        MainActivity main = ScoreScreen.open(run, "2017");
        int[] tabs = {R.id.tab_favorites, R.id.tab_news, R.id.tab_radio, R.id.tab_settings};
        Class<?>[] screens = {FavoritesActivity.class, NewsActivity.class, RadioActivity.class, Settings.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start.
            assertEquals(screens[i].getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void goingOfflineIsToldOnceAndBackOnlineOnlyAfterIt() {
        MainActivity main = ScoreScreen.open(run, "2017");
        View screen = main.findViewById(R.id.main_layout);
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, used here to mean online.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        String offline = "Sem conexão com a internet", online = "Internet restabelecida, tente sincronizar novamente.";

        // Starts online, and a broadcast while connected shows no message.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.idle();
        // texts reads only shown views, so an empty list means no snackbar is on screen.
        assertTrue(texts(screen, R.id.snackbar_text).isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.idle();
        assertEquals(asList(offline), texts(screen, R.id.snackbar_text));
        // Waits for the offline snackbar to go away. A second broadcast while still offline must
        // not show it again.
        run.idleUntil(() -> texts(screen, R.id.snackbar_text).isEmpty());
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.idle();
        assertTrue(texts(screen, R.id.snackbar_text).isEmpty());

        // Coming back online after being offline is the only step that shows the restored message.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.idle();
        assertEquals(asList(online), texts(screen, R.id.snackbar_text));
    }
}
