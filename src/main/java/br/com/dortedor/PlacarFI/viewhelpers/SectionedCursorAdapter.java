/*
 * Flattens section headers and cursor rows into one run of positions. sectionAt decides whether a
 * position holds a header, and rowAt maps every other position back to a cursor row. The view
 * type, the holder creation and the binding all follow from those two. The item count adds one
 * header per section to the cursor's count. changeCursor replaces the cursor and the sections
 * together, updateSections replaces the sections alone, and both redraw the whole list.
 */
package br.com.dortedor.PlacarFI.viewhelpers;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows cursor rows under section headers: each section's header is followed by its count of rows,
 * taken from the cursor in order. Rows past the sections' counts follow without a header.
 */
public abstract class SectionedCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    private Cursor cursor;
    private List<Section> sections;

    public static class Section {
        final int count;
        final String name;

        public Section(int count, String name) {
            this.count = count;
            this.name = name;
        }
    }

    /**
     * No cursor is set until changeCursor, so the count stays zero until then. Once a cursor is
     * set, sections must not be null, because every position walks the list.
     */
    public SectionedCursorAdapter(Context context, List<Section> sections) {
        this.sections = sections;
    }

    public abstract void bindSectionHeader(VH holder, String section);

    public abstract void bindItemView(VH holder, Cursor cursor);

    public abstract VH createSectionViewHolder(ViewGroup parent);

    public abstract VH createItemViewHolder(ViewGroup parent);

    /**
     * The section whose header stands at position, or null when a row stands there.
     */
    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (position == 0) return section;
            // Skips this section's header and rows. With counts 2 and 3, position 3 becomes 3 - 3
            // = 0 and so is the second header. Position 1 becomes -2 and so is a row.
            position -= 1 + section.count;
            if (position < 0) return null;
        }
        return null;
    }

    /**
     * The cursor row shown at position (not a header): the rows of the sections before it, then
     * its place after its own header.
     */
    private int rowAt(int position) {
        int rows = 0;
        for (Section section : sections) {
            // Here position is the offset past this section's header, 1 to count for its rows.
            // With counts 2 and 3, position 5 becomes 2 after the first section, which gives row 2
            // + 2 - 1 = 3.
            if (position <= section.count) return rows + position - 1;
            position -= 1 + section.count;
            rows += section.count;
        }
        // These are rows past every section. With counts 2 and 3 and a 7-row cursor, position 8
        // leaves 8 - 3 - 4 = 1, so it shows row 5 + 1 = 6.
        return rows + position;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) != null ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_SECTION ? createSectionViewHolder(parent) : createItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Section section = sectionAt(position);
        if (section != null) {
            bindSectionHeader(holder, section.name);
        } else {
            cursor.moveToPosition(rowAt(position));
            bindItemView(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        // Every section adds a header, even one whose count is zero.
        return cursor == null ? 0 : cursor.getCount() + sections.size();
    }

    public void updateSections(List<Section> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    /**
     * Shows newCursor under the given sections and closes the cursor it replaces.
     */
    public void changeCursor(Cursor newCursor, List<Section> sections) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        this.sections = sections;
        // The old cursor is closed only when it differs from the new one, so passing the same
        // cursor again keeps it open.
        if (oldCursor != null && oldCursor != newCursor) oldCursor.close();
        notifyDataSetChanged();
    }
}
