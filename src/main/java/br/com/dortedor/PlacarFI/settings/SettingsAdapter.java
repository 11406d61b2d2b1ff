package br.com.dortedor.PlacarFI.settings;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of the settings menu, one plain text row per label, in the order given.
 */
class SettingsAdapter extends ArrayAdapter<String> {

    SettingsAdapter(Context context, String[] values) {
        super(context, android.R.layout.simple_list_item_1, values);
    }
}
