/*
 * A linear layout that scales up on focus and resets when focus leaves; init creates its
 * ViewProxy, which reads the scale from XML and listens for focus changes.
 */
package com.gallemex.hoverlibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.vt.psychic.widget.XLinearLayout;

/**
 *
 * 类描述：自定义控件，带有焦点的变化(放大効果)
 */
public class HoverLinearLayout extends XLinearLayout {

    private ViewProxy mViewProxy;

    public HoverLinearLayout(Context context) {
        super(context);
        init(null);
    }

    public HoverLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HoverLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mViewProxy = new ViewProxy();
        mViewProxy.init(this, attrs);
    }

    /**
     * The same proxy instance lives for the view's whole life, so its public scale field can be
     * changed later and takes effect on the next focus gain.
     */
    public ViewProxy getViewProxy() {
        return mViewProxy;
    }
}
