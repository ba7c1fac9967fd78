/*
 * Base RecyclerView adapter backed by a database Cursor. It holds the current cursor, optionally
 * keeps a DataSetObserver registered on whichever cursor is current, and reports the cursor's row
 * count as the item count. Rows are bound when a holder is attached to the window: the cursor is
 * moved to the holder's position and handed to the subclass's abstract onBindViewHolder.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerViewAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    private boolean mDataValid;

    private Cursor mCursor;

    private DataSetObserver mDataSetObserver;

    public CursorRecyclerViewAdapter(Cursor cursor) {
        this(cursor, null);
    }

    public CursorRecyclerViewAdapter(Cursor c, DataSetObserver dataSetObserver) {
        mCursor = c;
        mDataValid = c != null;
        mDataSetObserver = dataSetObserver;
        if (mCursor != null && dataSetObserver != null) {
            mCursor.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * Called from {@link #onViewAttachedToWindow(RecyclerView.ViewHolder)} once the cursor
     * has been moved to the holder's position.
     *
     * @param holder The {@link RecyclerView.ViewHolder} to bind data.
     * @param cursor The data at the current position of this {@link Cursor}.
     */
    public abstract void onBindViewHolder(V holder, Cursor cursor);

    /**
     * Swaps in the new cursor and closes the one it replaced; nothing is closed when the current
     * cursor is passed again.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        int c = 0;
        if (mDataValid && mCursor != null) {
            c += mCursor.getCount();
        }
        return c;
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        // Binding is done in onViewAttachedToWindow.
    }

    /**
     * Throws if there is no cursor, skips binding when the cursor has been closed, and throws if
     * the holder's position cannot be reached in the cursor.
     */
    @Override
    public void onViewAttachedToWindow(V holder) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        int position = holder.getAdapterPosition();
        if (mCursor.isClosed()) {
            return;
        }

        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolder(holder, mCursor);
    }

    /**
     * Moves the observer from the old cursor to the new one and returns the old cursor for the
     * caller to close; passing the current cursor returns null. A null cursor marks the data
     * invalid, so getItemCount drops to zero.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null && mDataSetObserver != null) {
            mCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mDataSetObserver != null) {
                mCursor.registerDataSetObserver(mDataSetObserver);
            }
            mDataValid = true;
        } else {
            mDataValid = false;
        }
        return oldCursor;
    }
}
