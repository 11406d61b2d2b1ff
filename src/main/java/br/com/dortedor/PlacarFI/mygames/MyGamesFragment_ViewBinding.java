/*
 * Assigns MyGamesFragment's expandable list, swipe-refresh layout and empty-state ViewStub from
 * the given root view. If an id is missing or has the wrong type, it throws an exception naming
 * the field. unbind sets those fields and the target to null, so a second call throws.
 */
package br.com.dortedor.PlacarFI.mygames;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ExpandableListView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyGamesFragment_ViewBinding<T extends MyGamesFragment> implements Unbinder {
  protected T target;

  public MyGamesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.table_my_games, "field 'mListView'", ExpandableListView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_my_games, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_my_games, "field 'emptyView'", ViewStub.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.swipeRefreshLayout = null;
    target.emptyView = null;

    this.target = null;
  }
}
