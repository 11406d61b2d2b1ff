/*
 * Connects a GamesFragmentToday instance to its layout. The constructor looks up the list, the
 * refresh layout and the empty-state stub in the given root view and writes them straight into the
 * fragment's fields, and unbind clears those fields again. The binding is built from an existing
 * view, and unbind may run only once.
 */
package br.com.dortedor.PlacarFI.games;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ExpandableListView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GamesFragmentToday_ViewBinding<T extends GamesFragmentToday> implements Unbinder {
    protected T target;

    public GamesFragmentToday_ViewBinding(T target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.table_my_games, "field 'mListView'", ExpandableListView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_my_games, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_games_today, "field 'emptyView'", ViewStub.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.swipeRefreshLayout = null;
        target.emptyView = null;

        this.target = null;
    }
}
