/*
 * Binds and releases AdActivity's one view. The constructor finds fullscreen_content in source and
 * assigns it to mContentView, failing if it is missing or not an ImageView. unbind clears the
 * field and may run only once.
 */
package br.com.dortedor.PlacarFI.advertising;

import android.view.View;
import android.widget.ImageView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdActivity_ViewBinding<T extends AdActivity> implements Unbinder {
  protected T target;

  public AdActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mContentView = Utils.findRequiredViewAsType(source, R.id.fullscreen_content, "field 'mContentView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentView = null;

    this.target = null;
  }
}
