/*
 * Fixes the orientation to vertical, so callers need only a context to get row dividers.
 */
package br.com.dortedor.PlacarFI.viewhelpers;

import android.content.Context;

/**
 * The support library's divider (the theme's listDivider) between the rows of a vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
