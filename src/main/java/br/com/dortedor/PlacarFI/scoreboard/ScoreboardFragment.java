/*
 * Shows a championship standings table split into group sections, plus a colour legend list, each
 * filled from its own content-provider query. onCreateView builds both RecyclerViews and their
 * adapters, and onActivityCreated then starts loader 0 (standings) and loader 1 (legend).
 * onCreateLoader turns each id into a CursorLoader filtered by the championship value saved in
 * preferences. onLoadFinished routes each result by loader id: standings rows are counted per
 * group into Section objects before the cursor reaches StandingsAdapter, while legend rows go
 * straight to SubtitleAdapter. The options menu opens the championship picker or an external web
 * page for the saved championship.
 */
package br.com.dortedor.PlacarFI.scoreboard;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.championship.ChampionshipActivity;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.utils.AppConfig;
import br.com.dortedor.PlacarFI.utils.NaturalOrderComparator;
import br.com.dortedor.PlacarFI.utils.PreferencesHelper;
import br.com.dortedor.PlacarFI.viewhelpers.DividerItemDecoration;
import br.com.dortedor.PlacarFI.viewhelpers.SectionedCursorAdapter.Section;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ScoreboardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @BindView(R.id.table_scoreboard)
    RecyclerView mRecyclerView;
    @BindView(R.id.subtitle_scoreboard)
    RecyclerView mSubtitleRecyclerView;

    /**
     * Group sections for the standings table. onLoadFinished replaces this field with a new list
     * on each standings load, so StandingsAdapter learns about new sections only through
     * updateSections and changeCursor, not through the list it was given at construction.
     */
    private List<Section> items = new ArrayList<>();
    private StandingsAdapter tableAdapter;
    private SubtitleAdapter subtitleAdapter;
    /**
     * Read again from preferences on each menu selection other than the championship picker, so
     * the page opened always matches the current choice.
     */
    private String championshipUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework does not call onCreateOptionsMenu or
        // onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Drops any items already in the menu, so only the entries from this fragment's menu
        // resource are shown.
        menu.clear();
        menuInflater.inflate(R.menu.menu_classificacao, menu);

        // The picker entry is forced visible in case the inflated resource or other code hid it; a
        // missing item is simply skipped.
        MenuItem item = menu.findItem(R.id.action_championships);
        if(item != null) {
            if(!item.isVisible()) {
                item.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_championships) {
            Intent intent = new Intent(getContext(), ChampionshipActivity.class);
            startActivity(intent);
            return true;
        }

        // Read only after the picker check, because that branch does not need the saved
        // championship.
        championshipUrl = PreferencesHelper.getChampionshipUrl(getContext());

        if(id == R.id.action_info) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The saved championship path is appended to a fixed base address, and ACTION_VIEW
            // hands the result to whatever app can display it.
            intent.setData(Uri.parse("http://m.sports-news.example/futebol/" + championshipUrl));
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_scoreboard, container, false);
        ButterKnife.bind(this, rootView);
        // Lets the RecyclerView skip re-measuring its own size when the adapter contents change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        mSubtitleRecyclerView.setHasFixedSize(true);
        mSubtitleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //Initialize adapters
        tableAdapter = new StandingsAdapter(getContext(),items);
        subtitleAdapter = new SubtitleAdapter(getContext());

        // Both adapters start with no cursor; rows appear only after the loaders deliver their
        // results in onLoadFinished.
        mSubtitleRecyclerView.setAdapter(subtitleAdapter);
        mRecyclerView.setAdapter(tableAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ids 0 and 1 must match the cases in onCreateLoader and onLoadFinished. initLoader
        // reconnects to an existing loader with that id, for example after rotation, instead of
        // creating a new one.
        getLoaderManager().initLoader(0,null,this);
        getLoaderManager().initLoader(1,null,this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The same saved championship value is bound to the "year == ?" placeholder in both
        // queries.
        String championship = PreferencesHelper.getChampionship(getContext());
        String[] selectionArgs = new String[] {championship} ;
        Loader<Cursor> loader = null;

        switch (id) {
            case 0: {
                // The uri is built from the current time in milliseconds, so each loader created
                // here gets a different uri value.
                Uri uri = PlacarFIContract.ClassificationEntry.buildUriWithId(System.currentTimeMillis());

                // Rows come back in ascending _id order, which is the order StandingsAdapter walks
                // them.
                return new CursorLoader(getContext(),
                        uri,
                        AppConfig.classificationColumns,
                        "year == ?",
                        selectionArgs,
                        "_id ASC");
            }
            case 1: {
                Uri uri = PlacarFIContract.SubtitleChampionshipEntry.buildUriWithId(System.currentTimeMillis());

                return new CursorLoader(getContext(),
                        uri,
                        AppConfig.subtitleColumns,
                        "year == ?",
                        selectionArgs,
                        "orderSub ASC");
            }
            // Any other id leaves loader as null, and null is returned.
            default:
                // An invalid id was passed in
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case 0: {
                // A fresh list on each load means sections from an earlier load are never kept. A
                // null or empty cursor leaves the list empty, and the adapter still receives that
                // cursor.
                items = new ArrayList<>();

                if (cursor != null && cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    // Collects the group value of every row, duplicates included, so that
                    // Collections.frequency below can count rows per group.
                    List<String> sectionArray = new ArrayList<>();
                    while (!cursor.isAfterLast()) {
                        sectionArray.add(cursor.getString(9));// Grupo
                        cursor.moveToNext();
                    }
                    // The HashSet keeps one copy of each group name, but its iteration order is
                    // arbitrary; the sort fixes the header order.
                    HashSet uniqueSections = new HashSet(sectionArray);
                    // Add HashSet elements inside a new ArrayList, keeping the full list for counting
                    List<String> sortedSections = new ArrayList(uniqueSections);
                    Collections.sort(sortedSections, new NaturalOrderComparator());
                        for (String sectionName : sortedSections) {
                            if (sectionName != null && !sectionName.isEmpty() && !sectionName.equals("")) {
                                // Example: group values A, B, A, A give sorted names [A, B], which
                                // produce Section(3, "A") and Section(1, "B"). Rows with a null or
                                // empty group produce no section and are not counted in any
                                // section.
                                items.add(new Section(Collections.frequency(sectionArray, sectionName),sectionName));
                            }
                        }
                    }

                // The adapter receives the new section list first, then the new cursor together
                // with the same list.
                tableAdapter.updateSections(items);
                tableAdapter.changeCursor(cursor, items);

                break;
            }
            case 1: {
                // Legend rows need no preprocessing, so the cursor is handed to the adapter as it
                // arrives.
                subtitleAdapter.swapCursor(cursor);

                break;
            }
        }
    }

    /**
     * Does nothing; each adapter keeps the last cursor it received.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
