/*
 * Focus-driven scaling for the hover views: init reads the enlarged scale from XML and registers
 * this object as the view's focus listener, then each focus change scales the view through
 * ViewProxyHelper and is passed on to an optional outside listener.
 */
package com.gallemex.hoverlibrary;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.gallemex.hoverlibrary.util.Log;
import com.vt.psychic.widget.IView;

public class ViewProxy implements IView.OnFocusChangePsychicListener{

    private static final String TAG = "ViewProxy";
    private static final float DEFAULT_SCALE = 1.1f;

    private ViewProxyHelper mViewProxyHelper;
    /**
     * Public so the helper can read it on every focus gain; changing it alters the next
     * enlargement.
     */
    public float mBigScale = DEFAULT_SCALE;
    public IView.OnFocusChangePsychicListener mListener = null;

    public void init(View view, AttributeSet attrs) {
        mViewProxyHelper = new ViewProxyHelper(this);
        ((IView) view).setOnFocusChangePsychicListener(this);
        if (attrs != null) {
            // The typed array is recycled right after the single read so the pooled array can be
            // reused.
            final TypedArray t = view.getContext().obtainStyledAttributes(attrs, R.styleable.HoverView);
            mBigScale = t.getFloat(R.styleable.HoverView_scaleNumber, DEFAULT_SCALE);
            t.recycle();
        }
    }

    public void setOnFocusChangePsychicListener(IView.OnFocusChangePsychicListener l) {
        this.mListener = l;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus, IView.FocusAction action) {
        Log.i(TAG, "onFocusChange view hasFocus = " + hasFocus);
        if (hasFocus) {
            mViewProxyHelper.bigView(v);
        } else {
            mViewProxyHelper.smallView(v);
        }
        // Scaling happens first, so an outside listener sees the view already at its new size.
        if (mListener != null) {
            mListener.onFocusChange(v, hasFocus, action);
        }
    }
}
