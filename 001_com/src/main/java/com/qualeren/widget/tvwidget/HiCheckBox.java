/*
 * Turns a checkbox into a background-only view. The background drawable comes from the theme's
 * checkboxStyle style, can be overridden by the XML tag's attribute, and falls back to a built-in
 * drawable. The standard check mark is removed, so only that background shows.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.qualeren.widget.tvwidget.utils.StyleController;

public class HiCheckBox extends AppCompatCheckBox {
    private static final String TAG = "HiCheckBox";
    public HiCheckBox(Context context) {
        super(context);
        initView(context,null);
    }

    public HiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public HiCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }


    private void initView(Context context ,AttributeSet attrs){
        TypedValue typedValue = new TypedValue();
        Context themeContext = StyleController.getThemeContext(getContext());
        themeContext.getTheme().resolveAttribute(R.attr.checkboxStyle, typedValue, true);

        int defaultStyleId = typedValue.resourceId;

        TypedArray typedArray = getContext().obtainStyledAttributes(defaultStyleId, R.styleable.HiCheckBox);
        // Fallback used when the default style gives no checkbox_background value.
        int reBg = typedArray.getResourceId(R.styleable.HiCheckBox_checkbox_background,R.drawable.hi_checkbox_bg_selector);
        //recycle释放typedArray，typedArray保存了attrs的内容，对于复杂的视图和列表来用，重复利用typedArray效率更高，在视图处理完成以后才能调用。
        typedArray.recycle();

        // The one-argument constructor passes null, so there is nothing to read and the style or
        // fallback drawable stays.
        if (attrs != null) {
            TypedArray temp = context.obtainStyledAttributes(attrs, R.styleable.HiCheckBox);
            reBg = temp.getResourceId(R.styleable.HiCheckBox_checkbox_background, reBg);
            temp.recycle();
        }
        setBackgroundResource(reBg);
        // Clearing the button drawable removes the usual check mark.
        setButtonDrawable(null);
    }
}
