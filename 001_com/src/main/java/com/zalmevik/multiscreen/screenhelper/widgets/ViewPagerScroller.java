package com.zalmevik.multiscreen.screenhelper.widgets;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.zalmevik.baselibrary.utils.Log;

import java.lang.reflect.Field;

/**
 * A Scroller that runs every page scroll for a fixed duration (0 jumps at once). ViewPager keeps its
 * scroller in a private field, so initViewPagerScroll swaps this one in by reflection.
 */
public class ViewPagerScroller extends Scroller {

    private static final String TAG = "ViewPagerScroller";
    private int mScrollDuration = 0;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "initViewPagerScroll " + e.getMessage());
        }
    }
}
