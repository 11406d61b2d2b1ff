/*
 * Assigns MyTeamsFragment's three bound views by id from the inflated root, requiring each to
 * exist with the expected type, and unbind sets them back to null. The constructor runs from
 * ButterKnife.bind in onCreateView.
 */
package br.com.dortedor.PlacarFI.myteams;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyTeamsFragment_ViewBinding<T extends MyTeamsFragment> implements Unbinder {
    protected T target;

    public MyTeamsFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view's type differs; the string names the
        // field in that error.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.table_my_teams, "field 'mListView'", ListView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_my_teams, "field 'emptyView'", ViewStub.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_my_teams, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because the target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.emptyView = null;
        target.swipeRefreshLayout = null;

        this.target = null;
    }
}
