/*
 * Ties a ParentLevel adapter's headerText to the championship title view of a freshly inflated
 * group row, and clears that link on unbind. A second unbind throws because the stored target is
 * already null.
 */
package br.com.dortedor.PlacarFI.mygames;

import android.view.View;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyGamesFragment$ParentLevel_ViewBinding<T extends MyGamesFragment.ParentLevel> implements Unbinder {
  protected T target;

  public MyGamesFragment$ParentLevel_ViewBinding(T target, View source) {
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
