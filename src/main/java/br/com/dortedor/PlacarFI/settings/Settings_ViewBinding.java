/*
 * ButterKnife binder: finds the bottom bar and ad view in a Settings view, assigns them to its
 * fields, and clears them again on unbind.
 */
package br.com.dortedor.PlacarFI.settings;

import android.view.View;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.roughike.bottombar.BottomBar;

public class Settings_ViewBinding<T extends Settings> implements Unbinder {
  protected T target;

  public Settings_ViewBinding(T target, View source) {
    this.target = target;

    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'mBottomBar'", BottomBar.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBottomBar = null;
    target.adView = null;

    this.target = null;
  }
}
