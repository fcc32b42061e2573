/*
 * RelativeLayout subclass that adds no behavior. Its three constructors match the framework's, so
 * it can be built in code or inflated from XML, with or without a default style.
 */
package com.zalmevik.multiscreen.devicemanagerlib.utilis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MySubItem extends RelativeLayout {
    public MySubItem(Context context) {
        super(context);
    }

    public MySubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySubItem(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }
}
