package br.com.dortedor.PlacarFI;

import android.app.Dialog;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import br.com.dortedor.PlacarFI.data.PlacarFIContract;

/**
 * Steps shared by the score screen's tests: the screen opened on a championship as a user reaches
 * it, what it shows (texts by view id, dialog items) and what it stored.
 */
public final class ScoreScreen {

    /**
     * The splash screen stores the championships, the user's championship is the one given, and
     * MainActivity opens on it (the one-time tip dialog already dismissed for good).
     */
    public static MainActivity open(AppRun run, String championship) {
        run.start(SplashActivity.class);
        run.idleUntil(() -> rows(run, PlacarFIContract.ChampionshipEntry.CONTENT_URI) > 0);
        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString(run.app.getString(R.string.pref_championship_key), championship)
                .putBoolean(run.app.getString(R.string.pref_msg_score_key), false).commit();
        return run.start(MainActivity.class);
    }

    public static int rows(AppRun run, Uri uri) {
        try (android.database.Cursor cursor = run.app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The shown views with this id under root, in screen order. */
    @SuppressWarnings("unchecked")
    public static <T extends View> List<T> views(View root, int id) {
        List<T> found = new ArrayList<>();
        if (!root.isShown()) return found;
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
            items.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return items;
    }

    /** Taps the row of a list dialog that shows this text. */
    public static void pick(Dialog dialog, String item) {
        ListView list = ((AlertDialog) dialog).getListView();
        int position = items(dialog).indexOf(item);
        if (position < 0) throw new AssertionError(item + " not in " + items(dialog));
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** The value stored at this path of the database. */
    public static Object value(String path) {
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(path);
        reference.addValueEventListener(listener);
        reference.removeEventListener(listener);
        return value[0];
    }
}
