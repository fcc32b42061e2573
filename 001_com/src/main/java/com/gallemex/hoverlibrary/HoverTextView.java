/*
 * A text view that scales up while it has focus, sharing the ViewProxy setup used by the other
 * hover views in this package.
 */
package com.gallemex.hoverlibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.vt.psychic.widget.XTextView;

public class HoverTextView extends XTextView {

    private ViewProxy mViewProxy;

    public HoverTextView(Context context) {
        super(context);
        init(null);
    }

    public HoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HoverTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mViewProxy = new ViewProxy();
        // A fresh proxy per instance keeps each view's scale and extra listener separate from
        // every other view.
        mViewProxy.init(this, attrs);
    }

    public ViewProxy getViewProxy() {
        return mViewProxy;
    }
}
