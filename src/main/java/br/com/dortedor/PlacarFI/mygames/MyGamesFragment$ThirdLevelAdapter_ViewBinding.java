/*
 * Gives a ThirdLevelAdapter its headerText from a newly inflated round header row, looking the
 * view up under the source view passed in. unbind clears that field and the target reference, and
 * a repeated call throws because the target is already null.
 */
package br.com.dortedor.PlacarFI.mygames;

import android.view.View;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds my_games_round_text to headerText, the round header text.
 */
public class MyGamesFragment$ThirdLevelAdapter_ViewBinding<T extends MyGamesFragment.ThirdLevelAdapter> implements Unbinder {
  protected T target;

  public MyGamesFragment$ThirdLevelAdapter_ViewBinding(T target, View source) {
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
