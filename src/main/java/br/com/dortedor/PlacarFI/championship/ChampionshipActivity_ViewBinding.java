/*
 * Wires the activity's toolbar field to the view with id toolbar, then clears it on unbind. The
 * constructor does the lookup, failing if the view is absent, and unbind nulls both the field and
 * the stored target.
 */
package br.com.dortedor.PlacarFI.championship;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChampionshipActivity_ViewBinding<T extends ChampionshipActivity> implements Unbinder {
  protected T target;

  public ChampionshipActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}
