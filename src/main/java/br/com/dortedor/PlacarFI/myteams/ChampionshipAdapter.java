/*
 * Binds rows of a championship cursor into list items. newView inflates the item layout once and
 * keeps its title view in a holder stored as the view's tag. bindView reads that holder back to
 * set the title text and color for the current row.
 */
package br.com.dortedor.PlacarFI.myteams;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

class ChampionshipAdapter extends CursorAdapter {

    public ChampionshipAdapter(Context context) {
        // Starts with no cursor and no flags, so the adapter shows nothing until a cursor is given
        // to it.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.championship_item, parent, false);

        // The holder is kept as the tag so that bindView, which runs for every row and for
        // recycled views, skips the findViewById lookup.
        ChampionshipViewHolder viewHolder = new ChampionshipViewHolder(view);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ChampionshipViewHolder viewHolder = (ChampionshipViewHolder) view.getTag();

        // Column 1 is the title and column 3 is an optional color string. A null color restores the
        // view's first text color, and a string Color.parseColor cannot read throws.
        viewHolder.titleView.setText(cursor.getString(1));

        String colorString = cursor.getString(3);
        if (colorString != null) {
            viewHolder.titleView.setTextColor(Color.parseColor(colorString));
        } else {
            viewHolder.titleView.setTextColor(viewHolder.defaultColors);
        }
    }

    static class ChampionshipViewHolder {
        final TextView titleView;
        final ColorStateList defaultColors;

        public ChampionshipViewHolder(View view) {
            titleView = view.findViewById(R.id.championship_text);
            // Captures the layout's own text colors before any row recolors the view, so a
            // recycled view can return to them when a row has no color.
            defaultColors = titleView.getTextColors();
        }
    }
}
