package br.com.dortedor.PlacarFI.mygames;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.utils.AppConfig;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

/**
 * Chooser of the championship whose games SelectMultipleGamesActivity offers. Lists the same rows
 * as the championship picker; a tap stores that championship as the current one and reopens the
 * game selection on it.
 */
public class ChampionshipsMyGames extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_championship);

        adapter = new SimpleCursorAdapter(this, R.layout.championship_item, null,
                new String[]{"name"}, new int[]{R.id.championship_text}, 0);
        ListView listView = findViewById(R.id.championships_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                // The same preferences as the championship picker, by the indexes of
                // AppConfig.championshipColumns: 4 is the key, 3 the phase and 1 the name.
                PreferencesHelper.putString(ChampionshipsMyGames.this, getString(R.string.pref_championship_key), String.valueOf(cursor.getString(4)));
                PreferencesHelper.putString(ChampionshipsMyGames.this, getString(R.string.pref_championship_fase), String.valueOf(cursor.getString(3)));
                PreferencesHelper.putString(ChampionshipsMyGames.this, getString(R.string.pref_championship_name_key), String.valueOf(cursor.getString(1)));
                AppConfig.championshipKey = String.valueOf(cursor.getString(4));

                // CLEAR_TOP closes this chooser and the selection below it, and a new selection
                // reads the stored championship.
                Intent intent = new Intent(ChampionshipsMyGames.this, SelectMultipleGamesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                PlacarFIContract.ChampionshipEntry.buildUriWithId(System.currentTimeMillis()),
                AppConfig.championshipColumns, null, null, "orderChamp ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
