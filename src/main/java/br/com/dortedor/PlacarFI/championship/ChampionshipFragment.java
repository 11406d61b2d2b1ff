/*
 * Lists championships from the content provider and, on a tap, stores the chosen one and restarts
 * the main screen. onCreateView binds the views and sets up the adapter. onActivityCreated starts
 * loader 0, whose CursorLoader queries the championship URI sorted by orderChamp, and
 * onLoadFinished swaps the result into the adapter. The click listener writes columns 4, 3 and 1
 * of the tapped row to preferences, copies column 4 into AppConfig.championshipKey and starts
 * MainActivity in a new, cleared task.
 */
package br.com.dortedor.PlacarFI.championship;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.utils.AppConfig;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Exibe uma lista de campeonatos
 */
public class ChampionshipFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ChampionshipAdapter adapter;
    /**
     * Recorded on each tap so a later load can scroll back to that row; INVALID_POSITION means no
     * row has been tapped yet.
     */
    private int selectedPosition = ListView.INVALID_POSITION;
    private Cursor selectedCursor;

    @BindView(R.id.championships_list)
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_championship, container, false);

        // Must run before initList, which uses mListView as filled in by this bind.
        ButterKnife.bind(this, rootView);
        initList();

        return rootView;
    }

    private void initList(){
        adapter = new ChampionshipAdapter(getContext());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the adapter's cursor moved to this position, so the column reads
                // below all come from the tapped row.
                selectedCursor = (Cursor) parent.getItemAtPosition(position);

                PreferencesHelper.putString(getContext(), getContext().getString(R.string.pref_championship_key), String.valueOf(selectedCursor.getString(4)));
                PreferencesHelper.putString(getContext(), getContext().getString(R.string.pref_championship_fase), String.valueOf(selectedCursor.getString(3)));
                PreferencesHelper.putString(getContext(), getContext().getString(R.string.pref_championship_name_key), String.valueOf(selectedCursor.getString(1)));

                Intent intent = new Intent(getContext(), MainActivity.class);

                // Together these flags drop the existing task and start MainActivity as the root
                // of a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Set from the same column 4 value as the preference above, so both hold the same
                // key.
                AppConfig.championshipKey = String.valueOf(selectedCursor.getString(4));

                startActivity(intent);
                selectedPosition = position;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 0 is the only loader this fragment uses; initLoader reuses an existing loader with
        // that id, for example after a configuration change, instead of starting a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Passes the current time as the id argument, so each newly created loader builds its URI
        // from a different value.
        Uri championshipUri = PlacarFIContract.ChampionshipEntry.buildUriWithId(System.currentTimeMillis());

        return new CursorLoader( /*Context*/ getContext(),
                championshipUri,
                /*String[]*/ AppConfig.championshipColumns,
                /*Selection*/ null,
                /*SelectionArgs Strings*/ null,
                /*SortOrder*/ "orderChamp ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);

        if (selectedPosition != ListView.INVALID_POSITION) {
            mListView.smoothScrollToPosition(selectedPosition);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

}
