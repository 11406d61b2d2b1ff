/*
 * Binds MainActivity's five view fields to views found under a root view, and clears them on
 * unbind. If a view id is missing or the view has another type, findRequiredViewAsType throws in
 * the constructor. unbind nulls the fields and then the target, so a second call throws
 * IllegalStateException.
 */
package br.com.dortedor.PlacarFI;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.roughike.bottombar.BottomBar;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The text passed with each id names the field in the error raised when that view cannot be
    // found.
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'mBottomBar'", BottomBar.class);
    target.mtabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mtabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBottomBar = null;
    target.mtabLayout = null;
    target.viewPager = null;
    target.adView = null;
    target.coordinatorLayout = null;

    this.target = null;
  }
}
