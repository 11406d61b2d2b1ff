/*
 * Starts NewsActivity with no news, requests and runs the sync that fills the news table, and
 * waits for three rows. The newest item comes first, with its title, summary and section read from
 * the row views, and the oldest comes last. Tapping a row fires an ACTION_VIEW intent for that
 * item's link.
 */
package br.com.dortedor.PlacarFI.news;

import static br.com.dortedor.PlacarFI.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.dortedor.PlacarFI.AppRun;
import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.sync.SyncAdapter;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void showsTheSyncedNewsNewestFirstAndOpensTheTappedOne() {
        ListView list = (ListView) run.start(NewsActivity.class).findViewById(R.id.news_list);
        // Before any sync the table holds no news, so the list has no items.
        assertEquals(0, list.getCount());

        SyncAdapter.requestSync(run.app);
        // requestSync only queues the sync; runRequestedSync performs it, and the test then waits
        // for the stored rows to show.
        run.runRequestedSync();
        run.idleUntil(() -> list.getChildCount() == 3);

        View row = list.getChildAt(0);
        assertEquals("Torneio da Amizade", text(row, R.id.news_title));
        assertEquals("Atlético Serrano e Ferroviário do Norte fazem a final.", text(row, R.id.news_summary));
        assertEquals("futebol", text(row, R.id.news_section));
        assertEquals("Copa das Cidades", text(list.getChildAt(2), R.id.news_title));

        // The tap passes the row's adapter id, as a real list tap does.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Intent opened = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://m.sports-news.example/futebol/noticia/torneio-final-previa", opened.getDataString());
    }
}
