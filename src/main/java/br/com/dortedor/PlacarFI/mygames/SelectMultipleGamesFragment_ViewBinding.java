package br.com.dortedor.PlacarFI.mygames;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectMultipleGamesFragment_ViewBinding<T extends SelectMultipleGamesFragment> implements Unbinder {
  protected T target;

  /**
   * Binds the games list, its empty stub, the round row with its button and the championship
   * name. A missing id or a view of another type throws.
   */
  public SelectMultipleGamesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.table_select_my_games, "field 'mListView'", ExpandableListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_list_games, "field 'emptyView'", ViewStub.class);
    target.roundLayout = Utils.findRequiredViewAsType(source, R.id.rodada, "field 'roundLayout'", LinearLayout.class);
    target.championshipText = Utils.findRequiredViewAsType(source, R.id.my_games_championship_selection, "field 'championshipText'", TextView.class);
    target.roundsButton = Utils.findRequiredViewAsType(source, R.id.rounds_spinner, "field 'roundsButton'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws. The cleared fields mean the fragment keeps no views after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.emptyView = null;
    target.roundLayout = null;
    target.championshipText = null;
    target.roundsButton = null;

    this.target = null;
  }
}
