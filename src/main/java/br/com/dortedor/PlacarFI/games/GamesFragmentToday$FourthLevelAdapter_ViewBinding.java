/*
 * Wires the twelve score-row views of a game row into a FourthLevelAdapter and later clears them.
 * The constructor looks up each id in source and stores the cast view in the matching adapter
 * field. unbind nulls those same fields and then drops the target, so a second unbind throws.
 * Because the adapter itself is the target, each new binding overwrites the fields that the
 * previous row set.
 */
package br.com.dortedor.PlacarFI.games;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GamesFragmentToday$FourthLevelAdapter_ViewBinding<T extends GamesFragmentToday.FourthLevelAdapter> implements Unbinder {
  protected T target;

  public GamesFragmentToday$FourthLevelAdapter_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from source or the view is not of the
    // given class, and the quoted field name is what that error reports. A layout that drops any
    // of these ids therefore breaks every game row.
    target.escudoMandante = Utils.findRequiredViewAsType(source, R.id.jogo_escudo_mandante, "field 'escudoMandante'", ImageView.class);
    target.mandante = Utils.findRequiredViewAsType(source, R.id.jogo_mandante, "field 'mandante'", TextView.class);
    target.jogoInicio = Utils.findRequiredViewAsType(source, R.id.jogo_inicio, "field 'jogoInicio'", TextView.class);
    target.penMandante = Utils.findRequiredViewAsType(source, R.id.jogo_pen_mandante, "field 'penMandante'", TextView.class);
    target.proMandante = Utils.findRequiredViewAsType(source, R.id.jogo_prog_mandante, "field 'proMandante'", TextView.class);
    target.golsMandante = Utils.findRequiredViewAsType(source, R.id.jogo_gols_mandante, "field 'golsMandante'", TextView.class);
    target.golsVisitante = Utils.findRequiredViewAsType(source, R.id.jogo_gols_visitante, "field 'golsVisitante'", TextView.class);
    target.proVisitante = Utils.findRequiredViewAsType(source, R.id.jogo_prog_visitante, "field 'proVisitante'", TextView.class);
    target.penVisitante = Utils.findRequiredViewAsType(source, R.id.jogo_pen_visitante, "field 'penVisitante'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.jogo_status, "field 'status'", TextView.class);
    target.escudoVisitante = Utils.findRequiredViewAsType(source, R.id.jogo_escudo_visitante, "field 'escudoVisitante'", ImageView.class);
    target.visitante = Utils.findRequiredViewAsType(source, R.id.jogo_visitante, "field 'visitante'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the already-unbound flag. It is nulled at the end of this method, so a
    // second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.escudoMandante = null;
    target.mandante = null;
    target.jogoInicio = null;
    target.penMandante = null;
    target.proMandante = null;
    target.golsMandante = null;
    target.golsVisitante = null;
    target.proVisitante = null;
    target.penVisitante = null;
    target.status = null;
    target.escudoVisitante = null;
    target.visitante = null;

    this.target = null;
  }
}
