package br.com.dortedor.PlacarFI.news;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import br.com.dortedor.PlacarFI.MainActivity;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.data.PlacarFIContract;
import br.com.dortedor.PlacarFI.mygames.FavoritesActivity;
import br.com.dortedor.PlacarFI.radio.RadioActivity;
import br.com.dortedor.PlacarFI.settings.Settings;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

/**
 * News screen: the rows the sync stores in the news table, newest first, each with its title,
 * summary and section. A tap opens the item's link; the bottom bar opens the other screens.
 */
public class NewsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Index 4, the link, is read on a tap.
     */
    private static final String[] NEWS_COLUMNS = {"_id", "title", "subtitle", "editoria", "link"};

    @BindView(R.id.bottomBar) BottomBar mBottomBar;
    @BindView(R.id.news_list) ListView mListView;

    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        ButterKnife.bind(this);

        adapter = new SimpleCursorAdapter(this, R.layout.news_item, null,
                new String[] {"title", "subtitle", "editoria"},
                new int[] {R.id.news_title, R.id.news_summary, R.id.news_section}, 0);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the adapter's cursor, already moved to the clicked row.
                String link = ((Cursor) parent.getItemAtPosition(position)).getString(4);

                if (link != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_site_jogo) + link)));
                }
            }
        });

        mBottomBar.setDefaultTab(R.id.tab_news);
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (tabId == R.id.tab_score) {
                    startActivity(new Intent(NewsActivity.this, MainActivity.class));
                }
                if (tabId == R.id.tab_favorites) {
                    startActivity(new Intent(NewsActivity.this, FavoritesActivity.class));
                }
                if (tabId == R.id.tab_radio) {
                    startActivity(new Intent(NewsActivity.this, RadioActivity.class));
                }
                if (tabId == R.id.tab_settings) {
                    startActivity(new Intent(NewsActivity.this, Settings.class));
                }
            }
        });

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selects the news tab again when the user comes back from a screen the bar opened.
        mBottomBar.setDefaultTab(R.id.tab_news);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The highest _id is the row stored last.
        return new CursorLoader(this,
                PlacarFIContract.NewsEntry.buildUriWithId(System.currentTimeMillis()),
                NEWS_COLUMNS,
                null,
                null,
                "_id DESC");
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
