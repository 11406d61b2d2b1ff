/*
 * Static helpers for the score screen tests, all built on AppRun. open brings the app to
 * MainActivity by way of the splash screen. views walks the shown view tree by id, and the text,
 * row and dialog helpers build on it. The action helpers drive the screen and then wait through
 * AppRun until it shows the expected state.
 */
package br.com.dortedor.PlacarFI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import br.com.dortedor.PlacarFI.data.PlacarFIContract;

/**
 * Steps shared by the score screen's tests: the screen opened on a championship as a user reaches
 * it, what it shows (texts by view id, game rows, colours, dialog items) and what the user does on
 * it (picks, refreshes, the goal sound).
 */
public final class ScoreScreen {

    /**
     * The splash screen stores the championships, the user's championship is the one given, and
     * MainActivity opens on it (the one-time tip dialog already dismissed for good).
     */
    public static MainActivity open(AppRun run, String championship) {
        run.start(SplashActivity.class);
        // Waits until the splash screen's sync has stored at least one championship row, so
        // MainActivity finds the championships when it starts.
        run.idleUntil(() -> run.column(PlacarFIContract.ChampionshipEntry.CONTENT_URI, "_id").size() > 0);
        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString(run.app.getString(R.string.pref_championship_key), championship)
                .putBoolean(run.app.getString(R.string.pref_msg_score_key), false).commit();
        return run.start(MainActivity.class);
    }

    /** The shown views with this id under root, in screen order. */
    @SuppressWarnings("unchecked")
    public static <T extends View> List<T> views(View root, int id) {
        List<T> found = new ArrayList<>();
        // A hidden view cuts off its whole subtree, because isShown also checks every ancestor.
        if (!root.isShown()) return found;
        // The root itself can match, and nested matches are all kept, in depth-first order.
        if (root.getId() == id) found.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root, id)) {
            // Views with the id that are not TextViews are skipped, so this list can be shorter
            // than the one views returns.
            if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The shown text view with this id and text under root, or null. */
    public static TextView view(View root, int id, String text) {
        for (View view : views(root, id)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        }
        return null;
    }

    /** The text of each row of a list dialog. */
    public static List<String> items(Dialog dialog) {
        ListView list = ((AlertDialog) dialog).getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view must be a TextView, as in a plain list dialog. Passing no view to
            // convert makes a new view for every row.
            items.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return items;
    }

    /** Taps the row of a list dialog that shows this text. */
    public static void pick(Dialog dialog, String item) {
        ListView list = ((AlertDialog) dialog).getListView();
        int position = items(dialog).indexOf(item);
        // The failure lists the texts actually shown.
        if (position < 0) throw new AssertionError(item + " not in " + items(dialog));
        // Clicks through the list's item listener, as a tap does, with the row's adapter id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** The game row under the list whose home team is this one. */
    public static View game(View list, String home) {
        // The row is two levels up from the home-team text. A shown text equal to home must exist,
        // or the lookup returns null and this throws.
        return (View) view(list, R.id.jogo_mandante, home).getParent().getParent();
    }

    /**
     * Each way the screen refreshes (a pull on its refresh view, the menu's refresh item, a change
     * under refresh/placar, which the test set to 1 before opening) shows a home goal scored just
     * before in the game on that row of the list: its home score reads score + 1, + 2, then + 3.
     */
    public static void goalsShowOnEachRefresh(AppRun run, MainActivity main, int refresh, View list, String game, int row, int score) {
        // In order: the refresh view's listener is called directly, as a pull would call it, after
        // reflection reads it from the mListener field; then the menu item is clicked; then 2 is
        // written at refresh/placar.
        Runnable[] refreshes = {
                () -> ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(main.findViewById(refresh), "mListener")).onRefresh(),
                () -> shadowOf(main).clickMenuItem(R.id.action_refresh),
                () -> FirebaseDatabase.getInstance().getReference().child("refresh/placar").setValue(2L)};
        for (int i = 0; i < refreshes.length; i++) {
            // One goal is scored on the server before each refresh, so each refresh has exactly
            // one more goal to show.
            run.api.goal(game, "m", "Diego");
            refreshes[i].run();
            // With score 0, the three passes wait for 1, 2 and then 3.
            String expected = String.valueOf(score + i + 1);
            // row indexes the shown home-score texts under the list in screen order. The wait
            // fails after 10 s if the row never reads the expected value.
            run.idleUntil(() -> texts(list, R.id.jogo_gols_mandante).get(row).equals(expected));
        }
    }

    /** The colour resource's value. */
    public static int color(int id) {
        // Lets tests compare a view's colour with the resource's value instead of its id.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * Taps the goal sound item of the menu: its toast, title and icon tell that the sound is now on
     * (or off), and the user's setting in the database says the same.
     */
    public static void toggleSound(AppRun run, MainActivity main, boolean on) {
        ActionMenuItemView sound = main.findViewById(R.id.action_sound);
        // The view was found before the click, and its item data is read after it, so the title
        // and icon show the state the click left.
        shadowOf(main).clickMenuItem(R.id.action_sound);
        assertEquals(run.app.getString(on ? R.string.sound_notification_enabled : R.string.sound_notification_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(run.app.getString(on ? R.string.volume_info_enabled : R.string.volume_info_disabled), sound.getItemData().getTitle());
        // The icon is checked by the drawable resource it was created from.
        assertEquals(on ? R.drawable.ic_volume_on_white_24dp : R.drawable.ic_volume_off_white_24dp, shadowOf(sound.getItemData().getIcon()).getCreatedFromResId());
        // The stored setting is read once through AppRun.value, at a path built from the signed-in
        // user's uid.
        assertEquals(on, AppRun.value(FirebaseDatabase.getInstance().getReference().child("users/"
                + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/notifications/notifications_goal_sounds")));
    }
}
