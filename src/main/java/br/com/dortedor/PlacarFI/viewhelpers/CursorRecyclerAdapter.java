/*
 * Adapts a cursor to RecyclerView. The count comes from the cursor, and binding moves the cursor
 * to the position before handing it to the subclass. swapCursor replaces the cursor and redraws
 * the whole list.
 */
package br.com.dortedor.PlacarFI.viewhelpers;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter with one item per cursor row. The cursor belongs to its loader, so a
 * swapped-out cursor is not closed here.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;

    /**
     * A null cursor is allowed and gives an empty list.
     */
    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Binds the row the cursor is moved to.
     */
    public abstract void bindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Subclasses read the current row, so the move must come before the bind.
        cursor.moveToPosition(position);
        bindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        // The old cursor is handed back for its owner to deal with.
        notifyDataSetChanged();
        return oldCursor;
    }
}
