/*
 * Checks that SectionedCursorAdapter interleaves section headers with cursor rows. The anonymous
 * subclass records each header bound as "[name]" and each row by its name column. Binding every
 * position in order therefore yields the flat sequence, and view types tell headers from rows.
 */
package br.com.dortedor.PlacarFI.viewhelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.dortedor.PlacarFI.viewhelpers.SectionedCursorAdapter.Section;

@RunWith(RobolectricTestRunner.class)
public class SectionedCursorAdapterTest {

    @Test
    public void putsEachSectionsHeaderBeforeItsRows() {
        final List<String> bound = new ArrayList<>();
        // Built with a null cursor and no sections, so it starts with zero items; the holder
        // factories return null because the test only binds.
        SectionedCursorAdapter<RecyclerView.ViewHolder> adapter =
                new SectionedCursorAdapter<RecyclerView.ViewHolder>(null, new ArrayList<Section>()) {
            @Override
            public void bindSectionHeader(RecyclerView.ViewHolder holder, String section) {
                bound.add("[" + section + "]");
            }

            @Override
            public void bindItemView(RecyclerView.ViewHolder holder, Cursor cursor) {
                bound.add(cursor.getString(1));
            }

            @Override
            public RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent) {
                return null;
            }

            @Override
            public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
                return null;
            }
        };
        assertEquals(0, adapter.getItemCount());

        // The _id of each row is the row count before it is added, so ids run 0 to 5.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        for (String name : new String[]{"a1", "a2", "b1", "b2", "b3", "no group"}) {
            cursor.addRow(new Object[]{cursor.getCount(), name});
        }
        // Each Section is read as a count of rows and a title: two rows under "Grupo A", the next
        // three under "Grupo B", and the sixth row with no header, giving 6 rows plus 2 headers, 8
        // positions.
        adapter.changeCursor(cursor, Arrays.asList(new Section(2, "Grupo A"), new Section(3, "Grupo B")));
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // A null holder is passed because the overridden bind methods ignore it.
            adapter.onBindViewHolder(null, position);
        }

        assertEquals(Arrays.asList("[Grupo A]", "a1", "a2", "[Grupo B]", "b1", "b2", "b3", "no group"), bound);
        // Positions 0 and 3 are the two headers and must share a type, while position 4 is the row
        // "b1".
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(3));
        assertNotEquals(adapter.getItemViewType(3), adapter.getItemViewType(4));
    }
}
