/*
 * A horizontal Leanback grid of tabs: HiTabInfo items sit in an ArrayObjectAdapter, bridged to the
 * RecyclerView by an ItemBridgeAdapter and rendered by one HiTabPresenter. Construction wires
 * spacing, presenter and adapters, then asks for focus; addAll replaces the tabs and passes the
 * count to the presenter, and the style and listener setters forward to that presenter.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HiTabGridView extends HorizontalGridView {
    private static final int DELAY_TIME = 100;
    /**
     * Item count after the last addAll, mirrored into the presenter.
     */
    private int mItemCount;
    private int mHorizontalSpacing;
    private ArrayObjectAdapter mArrayObjectAdapter;
    private ItemBridgeAdapter mItemBridgeAdapter;
    private HiTabPresenter mHiTabPresenter;

    public HiTabGridView(Context context) {
        super(context);
        initView(context, null);
    }

    public HiTabGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HiTabGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // Marks every item changed so each tab is rebound after the enabled state changes; with 5
        // tabs this is start 0, count 5.
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null){
            adapter.notifyItemRangeChanged(0,adapter.getItemCount());
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        mHorizontalSpacing = getResources().getDimensionPixelSize(R.dimen.hitv_tab_item_interval);
        setHorizontalSpacing(mHorizontalSpacing);

        // One presenter, given this grid, is shared by the adapter and every setter below.
        mHiTabPresenter = new HiTabPresenter(getContext(), this);
        mArrayObjectAdapter = new ArrayObjectAdapter(mHiTabPresenter);
        mItemBridgeAdapter = new ItemBridgeAdapter(mArrayObjectAdapter);
        setAdapter(mItemBridgeAdapter);
        requestFocus();
        requestFocusFromTouch();
    }

    public void addAll(List<HiTabInfo> datas) {
        if (datas != null) {
            // Clearing first makes this a replace; a null list keeps the current tabs, while an
            // empty list clears them and sets the count to 0.
            mArrayObjectAdapter.clear();
            mArrayObjectAdapter.addAll(0, datas);
            mItemCount = mItemBridgeAdapter.getItemCount();
            mHiTabPresenter.setItemCount(mItemCount);
        }
    }


    public void setTextActivatedColor(int colorSelect, int colorUnderLine) {
        mHiTabPresenter.setTextActivatedColor(colorSelect, colorUnderLine);
    }

    public void setTextNormalColor(int colorNormal) {
        mHiTabPresenter.setTextNormalColor(colorNormal);
    }

    public void setTextFocusColor(int colorFocus) {
        mHiTabPresenter.setTextFocusColor(colorFocus);
    }

    public void setTextBackGround(int bgId) {
        mHiTabPresenter.setTextBackGround(bgId);
    }

    public void setUnderLineBackGround(int bgId) {
        mHiTabPresenter.setUnderLineBackGround(bgId);
    }

    public void setNotifyTabListener(HiTabPresenter.NotifyTabListener notifyTabListener) {
        mHiTabPresenter.setNotifyTabListener(notifyTabListener);
    }


}
