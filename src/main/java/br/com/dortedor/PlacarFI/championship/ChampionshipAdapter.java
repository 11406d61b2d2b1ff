/*
 * Turns rows of a championship cursor into list rows that show a title, optionally tinted. newView
 * inflates the row layout and stores a ViewHolder in the view's tag. bindView runs for each row,
 * including recycled views; it reads that holder back, sets the text from column 1 and picks the
 * text color from column 6.
 */
package br.com.dortedor.PlacarFI.championship;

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
        // Starts with no cursor and no flags, so rows appear only after a cursor is swapped in.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.championship_item, parent, false);
        ChampionshipAdapter.ViewHolder holder = new ChampionshipAdapter.ViewHolder(view);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ChampionshipAdapter.ViewHolder holder = (ChampionshipAdapter.ViewHolder) view.getTag();
        holder.titleView.setText(cursor.getString(1));

        // Column 6 holds an optional color, stored without '#'. When it is null, the view's first
        // text color is restored.
        String colorString = cursor.getString(6);

        if(null != colorString){
            // For example "FF0000" becomes "#FF0000"; a value that parseColor cannot read throws
            // an IllegalArgumentException.
            holder.titleView.setTextColor(Color.parseColor("#" + colorString));
        } else {
            holder.titleView.setTextColor(holder.defaultColors);
        }

    }

    static class ViewHolder {
        final TextView titleView;
        final ColorStateList defaultColors;
        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.championship_text);
            // Captured when the row is created, before bindView ever tints the text, so a recycled
            // row that had a custom color can be reset to the layout's own color.
            defaultColors = titleView.getTextColors();
        }
    }
}
