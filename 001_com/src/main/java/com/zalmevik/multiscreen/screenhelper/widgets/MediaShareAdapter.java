/*
 * Serves a fixed list of prepared page views to a ViewPager. instantiateItem attaches the view for
 * a position, destroyItem detaches it, and setPrimaryItem records the page being shown so
 * getPrimaryItem can return it. Views are reused rather than created, so each one lives in the
 * list across attach and detach.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the media-share guide: one prepared view per page. The page the pager shows is kept, so
 * the activity can reach its buttons.
 */
public class MediaShareAdapter extends PagerAdapter {

    private final List<View> mViews;
    /**
     * Null until the pager first calls setPrimaryItem, so getPrimaryItem returns null before that.
     */
    private View mPrimaryItem;

    public MediaShareAdapter(List<View> views) {
        mViews = views;
    }

    public View getPrimaryItem() {
        return mPrimaryItem;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        // addView throws for a view that already has a parent, so a view still attached elsewhere
        // is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        mPrimaryItem = (View) object;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
