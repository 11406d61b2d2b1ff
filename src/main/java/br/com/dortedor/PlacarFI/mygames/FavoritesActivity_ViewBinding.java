/*
 * Assigns FavoritesActivity's tab layout, pager, ad view and bottom bar from the given root view.
 * If an id is missing or has the wrong type, it throws an exception naming the field. unbind sets
 * those fields and the target to null, so a second unbind throws IllegalStateException.
 */
package br.com.dortedor.PlacarFI.mygames;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.roughike.bottombar.BottomBar;

public class FavoritesActivity_ViewBinding<T extends FavoritesActivity> implements Unbinder {
  protected T target;

  public FavoritesActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mtabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mtabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'mBottomBar'", BottomBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mtabLayout = null;
    target.viewPager = null;
    target.adView = null;
    target.mBottomBar = null;

    this.target = null;
  }
}
