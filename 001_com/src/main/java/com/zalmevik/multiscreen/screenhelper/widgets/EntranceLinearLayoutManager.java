/*
 * Makes left and right focus moves in a RecyclerView list scroll the target item into view before
 * the normal hover focus search, and logs index errors during layout instead of letting them
 * escape.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.baselibrary.utils.Log;
import com.gallemex.hoverlibrary.HoverLinearLayoutManager;

public class EntranceLinearLayoutManager extends HoverLinearLayoutManager {

    private static final String TAG = "EntranceLinearLayoutManager";

    private Context mContext;
    private Object mCaller;

    public EntranceLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public View onInterceptFocusSearch(View v, int direction) {
        // Left or right shifts the index by one, and other directions keep it. A target that is in
        // range but past the last visible item is scrolled to first, so it is laid out. For
        // example, with 10 items, moving right from item 9 gives 10, which is out of range, so v
        // is returned and focus stays.
        int count = getItemCount();

        int index = getPosition(v);

        int lastItem = findLastVisibleItemPosition();
        int newindex = index;
        switch (direction) {
            case View.FOCUS_LEFT:
                index--;
                newindex = index;
                break;
            case View.FOCUS_RIGHT:
                index++;
                newindex = index;
                break;
            default:
                break;
        }
        if (newindex >= 0 && newindex < count) {
            if (newindex > lastItem) {
                scrollToPosition(newindex);
            }
            v = super.onInterceptFocusSearch(v, direction);
        }
        return v;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
