/*
 * An image view that enlarges while focused, using the same ViewProxy wiring as the other hover
 * views.
 */
package com.gallemex.hoverlibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.vt.psychic.widget.XImageView;

public class HoverImageView extends XImageView {

    private ViewProxy mViewProxy;

    public HoverImageView(Context context) {
        super(context);
        init(null);
    }

    public HoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing attrs lets a layout set scaleNumber per view; without that attribute the scale
        // is 1.1.
        init(attrs);
    }

    public HoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mViewProxy = new ViewProxy();
        mViewProxy.init(this, attrs);
    }

    /**
     * Callers add their own focus callback through the returned proxy, and it runs after the
     * resize.
     */
    public ViewProxy getViewProxy() {
        return mViewProxy;
    }
}
