/*
 * Connects ScoreboardFragment's two RecyclerView fields to views found by id in the inflated
 * layout, and clears them again on unbind. The constructor fails if either view is missing or of
 * the wrong type. unbind works only once; a second call throws IllegalStateException.
 */
package br.com.dortedor.PlacarFI.scoreboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScoreboardFragment_ViewBinding<T extends ScoreboardFragment> implements Unbinder {
  protected T target;

  public ScoreboardFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.table_scoreboard, "field 'mRecyclerView'", RecyclerView.class);
    target.mSubtitleRecyclerView = Utils.findRequiredViewAsType(source, R.id.subtitle_scoreboard, "field 'mSubtitleRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mSubtitleRecyclerView = null;

    this.target = null;
  }
}
