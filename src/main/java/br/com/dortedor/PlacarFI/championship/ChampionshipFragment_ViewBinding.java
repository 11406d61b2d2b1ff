/*
 * Wires the fragment's mListView field to the view with id championships_list, then clears it on
 * unbind. The constructor does the lookup, failing if the view is absent, and unbind nulls both
 * the field and the stored target.
 */
package br.com.dortedor.PlacarFI.championship;

import android.view.View;
import android.widget.ListView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChampionshipFragment_ViewBinding<T extends ChampionshipFragment> implements Unbinder {
  protected T target;

  public ChampionshipFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.championships_list, "field 'mListView'", ListView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;

    this.target = null;
  }
}
