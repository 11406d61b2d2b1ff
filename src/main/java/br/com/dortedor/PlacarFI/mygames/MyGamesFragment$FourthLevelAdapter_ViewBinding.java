/*
 * Connects a FourthLevelAdapter's twelve view fields to the views of one inflated game row, and
 * later releases them. The constructor looks up each view by id under the given source view and
 * stores it straight into the target's fields. The adapter must therefore bind, through
 * ButterKnife.bind, after inflating the row and before it touches any field. unbind nulls the same
 * fields and the stored target, so it can run only once per binding.
 */
package br.com.dortedor.PlacarFI.mygames;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyGamesFragment$FourthLevelAdapter_ViewBinding<T extends MyGamesFragment.FourthLevelAdapter> implements Unbinder {
  protected T target;

  public MyGamesFragment$FourthLevelAdapter_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent under
    // source or the view has another type, so a row layout missing any of these ids cannot be
    // bound.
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
    // A second unbind finds the target already null and throws instead of silently doing nothing.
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

    // Dropping the target last is what lets the check above catch a repeated call.
    this.target = null;
  }
}
