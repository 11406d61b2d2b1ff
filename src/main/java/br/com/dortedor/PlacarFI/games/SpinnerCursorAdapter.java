package br.com.dortedor.PlacarFI.games;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

/**
 * Starts with no cursor, so it shows no rows until a cursor is swapped in.
 */
public class SpinnerCursorAdapter extends CursorAdapter {

    public SpinnerCursorAdapter(Context context) {
        // Flags 0 means no automatic requery and no content observer.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Use a layout inflater to get a row view
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.spinner_item, parent, false);

        // Cache row views in the view holder
        SpinnerViewHolder viewHolder = new SpinnerViewHolder();
        // The TextView is looked up once per inflated row and reused by bindView through the tag.
        viewHolder.textView = view.findViewById(R.id.spinText);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Get views from view holder
        SpinnerViewHolder holder = (SpinnerViewHolder) view.getTag();
        // Get data from cursor
        String stepName = cursor.getString(3);
        // Set the data on the views
        holder.textView.setText(stepName);
    }

    class SpinnerViewHolder {
        TextView textView;
    }
}
