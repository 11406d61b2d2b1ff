/*
 * Callback that receives a tapped row's view and its list position.
 */
package br.com.dortedor.PlacarFI.radio;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
}
