/*
 * Runs the app's content provider through the resolver alone, with no activity involved. It covers
 * bulk insert and query of championships, update of a team, an insert that replaces a game with
 * the same key, deletes, and refusal of a path the provider does not know. championship builds a
 * complete championship row, and count returns how many rows a query gives.
 */
package br.com.dortedor.PlacarFI.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.dortedor.PlacarFI.data.PlacarFIContract.ChampionshipEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyGamesEntry;
import br.com.dortedor.PlacarFI.data.PlacarFIContract.MyTeamsEntry;

@RunWith(RobolectricTestRunner.class)
public class PlacarFIProviderTest {

    /**
     * Taken from the Robolectric application, so every call reaches the app's own provider.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Every column except name and year gets a fixed value, and the tests tell rows apart by those
     * two.
     */
    private static ContentValues championship(String name, String year) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("year", year);
        values.put("step", "1");
        values.put("color", "#00ff00");
        values.put("orderChamp", 1);
        values.put("def", 0);
        values.put("hasClassification", 1);
        return values;
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor after counting, so repeated counts leave no open
        // cursors.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void storesChampionshipsTeamsAndGamesThroughTheResolver() {
        // bulkInsert returns the number of rows written, two here.
        assertEquals(2, resolver.bulkInsert(ChampionshipEntry.CONTENT_URI, new ContentValues[]{
                championship("Brasileirão", "2017"), championship("Copa", "2018")}));
        // the loaders' path/<id> form reaches the same table
        try (Cursor cursor = resolver.query(ChampionshipEntry.buildUriWithId(5),
                new String[]{"name"}, "year == ?", new String[]{"2018"}, null)) {
            // moveToFirst is false on an empty cursor, so this also checks that the selection
            // matched a row.
            assertTrue(cursor.moveToFirst());
            assertEquals("Copa", cursor.getString(0));
        }

        ContentValues team = new ContentValues();
        team.put("id", "262");
        team.put("name", "Flamengo");
        resolver.insert(MyTeamsEntry.CONTENT_URI, team);
        ContentValues renamed = new ContentValues();
        renamed.put("name", "Fla");
        // update returns how many rows changed, and matching on the id column changes exactly the
        // one team.
        assertEquals(1, resolver.update(MyTeamsEntry.CONTENT_URI, renamed, "id = ?", new String[]{"262"}));
        try (Cursor cursor = resolver.query(MyTeamsEntry.CONTENT_URI, new String[]{"name"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Fla", cursor.getString(0));
        }

        ContentValues game = new ContentValues();
        game.put("nameGroup", "1001");
        resolver.insert(MyGamesEntry.CONTENT_URI, game);
        resolver.insert(MyGamesEntry.CONTENT_URI, game); // unique: replaced, not doubled
        // Inserting the same nameGroup twice still leaves one row.
        assertEquals(1, count(MyGamesEntry.CONTENT_URI));

        // a null selection deletes every row
        assertEquals(2, resolver.delete(ChampionshipEntry.CONTENT_URI, null, null));
        assertEquals(0, count(ChampionshipEntry.CONTENT_URI));
        // A selection with arguments deletes only the matching rows and returns their count.
        assertEquals(1, resolver.delete(MyGamesEntry.CONTENT_URI, "nameGroup = ?", new String[]{"1001"}));
    }

    @Test
    public void refusesAnUnknownUri() {
        // players is under the provider's own authority but is not a path it matches.
        Uri unknown = Uri.parse("content://" + PlacarFIContract.CONTENT_AUTHORITY + "/players");
        try {
            resolver.query(unknown, null, null, null, null);
            // fail is reached only if query returns without throwing, and the empty catch accepts
            // the expected exception.
            fail("query of an unknown uri");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Insert must refuse the unknown uri as well as query.
            resolver.insert(unknown, new ContentValues());
            fail("insert into an unknown uri");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
