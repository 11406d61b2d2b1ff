package br.com.dortedor.PlacarFI.myteams;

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

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;

/**
 * Chooser of the championship whose teams the user wants to follow, shown on the first run and
 * from the "add teams" action. Lists every championship the sync stored in championshipAll; a tap
 * opens SelectTeamsActivity on that championship.
 */
public class ChampionshipsMyTeams extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * ChampionshipAdapter reads column 1 as the name and column 3 as the color; column 2 is the
     * year handed to SelectTeamsActivity.
     */
    private static final String[] CHAMPIONSHIP_ALL_COLUMNS = {"_id", "name", "year", "color"};

    private ChampionshipAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_championship);

        adapter = new ChampionshipAdapter(this);
        ListView listView = findViewById(R.id.championships_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                Intent intent = new Intent(ChampionshipsMyTeams.this, SelectTeamsActivity.class);
                intent.putExtra("championship", cursor.getString(2));
                startActivity(intent);
            }
        });

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                PlacarFIContract.ChampionshipAllEntry.buildUriWithId(System.currentTimeMillis()),
                CHAMPIONSHIP_ALL_COLUMNS, null, null, null);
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
