/*
 * A button that grows when it gains focus and shrinks back when it loses it; each constructor
 * hands itself to init, which attaches one ViewProxy that does the scaling.
 */
package com.gallemex.hoverlibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.vt.psychic.widget.XButton;

/**
 *
 * 类描述：按钮自定义控件，带有焦点的变化(放大効果)
 */
public class HoverButton extends XButton{

    private ViewProxy mViewProxy;

    public HoverButton(Context context) {
        super(context);
        // Built from code there are no XML attributes, so the proxy keeps its 1.1 default scale.
        init(null);
    }

    public HoverButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HoverButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
