/*
 * Wires a GamesFragment to its layout. The constructor resolves five views by id in the supplied
 * root view and writes them directly into the fragment's fields. unbind then nulls those fields so
 * the fragment stops referencing the views, and it may be called only once per binding.
 */
package br.com.dortedor.PlacarFI.games;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GamesFragment_ViewBinding<T extends GamesFragment> implements Unbinder {
    protected T target;

    public GamesFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from source or if the view found is not of the
        // requested class. The quoted field name is used in that error message.
        target.roundsButton = Utils.findRequiredViewAsType(source, R.id.rounds_spinner, "field 'roundsButton'", Button.class);
        target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.rodada, "field 'mLinearLayout'", LinearLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.table_games, "field 'mListView'", ExpandableListView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_placar, "field 'emptyView'", ViewStub.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_games, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.roundsButton = null;
            target.mLinearLayout = null;
            target.mListView = null;
            target.emptyView = null;
            target.swipeRefreshLayout = null;

        // Clearing target last makes any further unbind call hit the IllegalStateException above.
        this.target = null;
    }
}
