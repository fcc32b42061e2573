package com.zalmevik.multiscreen.screenhelper.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView for the remote: it remembers the selected position (the row focus reached) and can
 * scroll to a row and give it focus.
 */
public class TvRecyclerView extends RecyclerView {

    private int mSelectedPosition = 0;

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /** The adapter's row count, 0 without an adapter. */
    public int getItemCount() {
        Adapter<?> adapter = getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Records the position that focus reached, without moving it. */
    public void setSelectionInner(int position) {
        mSelectedPosition = position;
    }

    /** Selects a position and gives its row focus. */
    public void setSelection(int position) {
        scrollToPosition(position, true);
    }

    public void scrollToPosition(int position, boolean select) {
        scrollToPosition(position);
        if (!select) {
            return;
        }
        mSelectedPosition = position;
        post(() -> {
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.requestFocus();
            }
        });
    }
}
