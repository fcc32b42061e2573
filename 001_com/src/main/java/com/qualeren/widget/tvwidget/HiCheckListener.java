/*
 * Callback that reports a view's checked state together with its new value.
 */
package com.qualeren.widget.tvwidget;

import android.view.View;

public interface HiCheckListener {
    void notifyCheckedData(View view , boolean isChecked );
}
