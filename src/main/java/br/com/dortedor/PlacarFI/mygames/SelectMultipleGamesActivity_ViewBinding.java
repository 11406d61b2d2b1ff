/*
 * Assigns SelectMultipleGamesActivity's toolbar and ad view from the given root view. If an id is
 * missing or has the wrong type, it throws an exception naming the field. unbind sets both fields
 * and the target to null, so a second call throws.
 */
package br.com.dortedor.PlacarFI.mygames;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class SelectMultipleGamesActivity_ViewBinding<T extends SelectMultipleGamesActivity> implements Unbinder {
  protected T target;

  public SelectMultipleGamesActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.adView = null;

    this.target = null;
  }
}
