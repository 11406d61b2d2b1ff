/*
 * Looks up each of RadioFragment's six bound views by id in the given root view and assigns it to
 * the matching field. Utils fails, naming the field, if a required view is missing or has the
 * wrong type. unbind sets those same fields to null and then drops the target.
 */
package br.com.dortedor.PlacarFI.radio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.utils.RecyclerViewEmptySupport;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RadioFragment_ViewBinding<T extends RadioFragment> implements Unbinder {
  protected T target;

  public RadioFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.start_stop = Utils.findRequiredViewAsType(source, R.id.fab_control_radio, "field 'start_stop'", ImageView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_radio_list, "field 'emptyView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.table_games_radio, "field 'mRecyclerView'", RecyclerViewEmptySupport.class);
    target.text_games_list = Utils.findRequiredViewAsType(source, R.id.games_list_text, "field 'text_games_list'", TextView.class);
    target.teamHome = Utils.findRequiredViewAsType(source, R.id.team_home, "field 'teamHome'", ImageView.class);
    target.teamVisitor = Utils.findRequiredViewAsType(source, R.id.team_visitor, "field 'teamVisitor'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind, so a second call throws instead of nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.start_stop = null;
    target.emptyView = null;
    target.mRecyclerView = null;
    target.text_games_list = null;
    target.teamHome = null;
    target.teamVisitor = null;

    this.target = null;
  }
}
