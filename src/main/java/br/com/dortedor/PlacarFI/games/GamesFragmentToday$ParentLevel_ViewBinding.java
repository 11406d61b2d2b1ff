/*
 * Binds the championship header TextView of a ParentLevel row, and unbind nulls it and the target,
 * so a repeat unbind throws IllegalStateException. Each construction points headerText at the
 * latest row's view.
 */
package br.com.dortedor.PlacarFI.games;

import android.view.View;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GamesFragmentToday$ParentLevel_ViewBinding<T extends GamesFragmentToday.ParentLevel> implements Unbinder {
  protected T target;

  public GamesFragmentToday$ParentLevel_ViewBinding(T target, View source) {
    this.target = target;

    target.headerText = Utils.findRequiredViewAsType(source, R.id.my_games_championship_text, "field 'headerText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerText = null;

    this.target = null;
  }
}
