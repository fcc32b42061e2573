/*
 * A relative layout that enlarges on focus and returns to full size (scale 1.0) when focus leaves,
 * through a ViewProxy built in init.
 */
package com.gallemex.hoverlibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.vt.psychic.widget.XRelativeLayout;

/**
 *
 * 类描述：自定义控件，带有焦点的变化(放大効果)
 */
public class HoverRelativeLayout extends XRelativeLayout {

    private ViewProxy mViewProxy;

    public HoverRelativeLayout(Context context) {
        super(context);
        // With no attributes the enlarged scale is the 1.1 default, so a 200-pixel-wide layout
        // draws 220 pixels wide when focused.
        init(null);
    }

    public HoverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HoverRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mViewProxy = new ViewProxy();
        mViewProxy.init(this, attrs);
    }

    public ViewProxy getViewProxy() {
        return mViewProxy;
    }
}
