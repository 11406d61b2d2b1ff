/*
 * Fills the target activity's toolbar field with the view found by id in the source, and fails if
 * that view is absent or has another type. unbind clears that field and the target, and a second
 * unbind throws.
 */
package br.com.dortedor.PlacarFI.myteams;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectTeamsActivity_ViewBinding<T extends SelectTeamsActivity> implements Unbinder {
  protected T target;
  public SelectTeamsActivity_ViewBinding(T target, View source) {
    this.target = target;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}
