package br.com.dortedor.PlacarFI.games;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;

import java.util.List;

/**
 * Shows each round label as plain text in rounds_item rows.
 */
public class RoundsAdapter extends ArrayAdapter<String> {

    public RoundsAdapter(Context context, List<String> rounds) {
        // The layout resource is 0 because getView inflates rounds_item itself.
        super(context, 0, rounds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String roundLabel = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the list attaches the row itself; parent only supplies
            // the layout params.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.rounds_item, parent, false);
        }

        // Lookup view for data population
        TextView tvName = convertView.findViewById(R.id.round_number);

        // Populate the data into the template view using the data object
        tvName.setText(roundLabel);

        // Return the completed view to render on screen
        return convertView;
    }
}
