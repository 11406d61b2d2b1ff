/*
 * Binds six views of a profile layout to fields of an ActivityProfile and later releases them. The
 * constructor looks up each view by resource id in source and writes it into the target. unbind
 * nulls the same fields and then the stored target, so it works only once.
 */
package br.com.dortedor.PlacarFI.auth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityProfile_ViewBinding<T extends ActivityProfile> implements Unbinder {
  protected T target;

  public ActivityProfile_ViewBinding(T target, View source) {
    this.target = target;

    // Every id must already be present in source, so the layout has to be inflated before this
    // binding is built.
    target.mImageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'mImageProfile'", ImageView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", TextView.class);
    target.btnSignOut = Utils.findRequiredViewAsType(source, R.id.sign_out, "field 'btnSignOut'", Button.class);
    target.mRelativeLayoutName = Utils.findRequiredViewAsType(source, R.id.relativeLayoutName, "field 'mRelativeLayoutName'", RelativeLayout.class);
    target.mRelativeLayoutEmail = Utils.findRequiredViewAsType(source, R.id.relativeLayoutEmail, "field 'mRelativeLayoutEmail'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImageProfile = null;
    target.txtName = null;
    target.txtEmail = null;
    target.btnSignOut = null;
    target.mRelativeLayoutName = null;
    target.mRelativeLayoutEmail = null;

    this.target = null;
  }
}
