/*
 * Gives a ThirdLevelAdapter its headerText from the round-text view of each inflated row,
 * overwriting whichever row was bound before. unbind releases the view and the target, and the
 * null check on target makes a second unbind throw instead of doing nothing.
 */
package br.com.dortedor.PlacarFI.games;

import android.view.View;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds headerText to my_games_round_text, the same id SecondLevelAdapter uses, because both
 * adapters inflate my_games_round.
 */
public class GamesFragmentToday$ThirdLevelAdapter_ViewBinding<T extends GamesFragmentToday.ThirdLevelAdapter> implements Unbinder {
  protected T target;

  public GamesFragmentToday$ThirdLevelAdapter_ViewBinding(T target, View source) {
    this.target = target;

    target.headerText = Utils.findRequiredViewAsType(source, R.id.my_games_round_text, "field 'headerText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerText = null;

    this.target = null;
  }
}
