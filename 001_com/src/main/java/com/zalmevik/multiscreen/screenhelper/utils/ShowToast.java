/*
 * Builds a custom toast once in the constructor, using the toast_left_right layout, and keeps its
 * image and text views. ShowToastInfo then sets the icon and text and shows it, so reusing one
 * instance shows the same Toast each time with new content.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.multiscreen.screenhelper.R;

public class ShowToast {
    private static final int TOP_SHADOW_SIZE = 70;
    private static final int TOP_SIZE = 96;
    private Toast mToast;
    private ImageView mImageView;
    private TextView mTextView;

    public  ShowToast (Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.toast_left_right, null);
        findViewById(view);
        // The Toast is created on the application context, while its view is inflated with the
        // context that was passed in.
        mToast = new Toast(mContext.getApplicationContext());
        // Anchored at the bottom center, with a y offset of 26 pixels from the bottom.
        mToast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0 , 26);
        mToast.setView(view);
    }

    private void findViewById(View view) {
        mImageView = (ImageView) view.findViewById(R.id.toast_left_right_img);
        mTextView = (TextView) view.findViewById(R.id.toast_left_right_text);
    }



    /**
     * The duration goes straight to Toast.setDuration, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG; each call sets the icon back to ic_toast_info.
     */
    public void ShowToastInfo(String info , int duration) {
        mImageView.setBackgroundResource(R.drawable.ic_toast_info);
        mTextView.setText(info);
        mToast.setDuration(duration);
        mToast.show();
    }
}
