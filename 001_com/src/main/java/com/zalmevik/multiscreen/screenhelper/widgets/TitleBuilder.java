/*
 * Looks up the title bar's views in an activity and sets their text, visibility and network icon.
 * The constructor fills the device-name caption once; setNextwork and setDevicename return this so
 * calls can be chained, and the visibility methods toggle the four text views together.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.multiscreen.screenhelper.R;

/**
 * Helper class for creating tittle-bar used by current activity.<br>
 * Each activity should call <code> getmTitle</code> method to get object of this class
 * for convenience of setting its text on tittle-bar.
 */
public class TitleBuilder {

    /**
     * Bound by findViewById and null if the layout lacks the id; only the caption in the
     * constructor and mIvNet are null-checked before use.
     */
    TextView mText_Network_Title;
    TextView mText_Network, mText_Devicename_Title, mText_Devicename;
    ImageView mIvNet;
    private final Activity mContext;

    public TitleBuilder(Activity context) {
        mContext = context;
        mText_Network_Title = (TextView) context.findViewById(R.id.text_network_title);
        mText_Network = (TextView) context.findViewById(R.id.text_network);
        mIvNet =  (ImageView) context.findViewById(R.id.iv_net);
        mText_Devicename = (TextView) context.findViewById(R.id.text_devicename);
        mText_Devicename_Title = (TextView) context.findViewById(R.id.title_devicename);
        if (mText_Devicename_Title != null) {
            mText_Devicename_Title.setText(context.getResources().getString(
                    R.string.device_name2));
        }
    }

    public TitleBuilder setNextwork(String wifi) {
        mText_Network.setText(wifi);
        if(mIvNet != null) {
            // The icon is chosen by comparing the text to resource strings: the
            // current_network_eth text shows ic_net, the unknown text shows ic_wifi_failed_48, and
            // anything else, such as a Wi-Fi name or PPPOE, shows ic_wifi_48.
            if (mContext.getResources().getString(R.string.current_network_eth).equals(wifi)) {
                mIvNet.setImageResource(R.drawable.ic_net);
            } else if (mContext.getResources().getString(R.string.current_network_unknown).equals(wifi)) {
                mIvNet.setImageResource(R.drawable.ic_wifi_failed_48);
            } else {
                mIvNet.setImageResource(R.drawable.ic_wifi_48);
            }
        }
        return this;
    }

    public TitleBuilder setDevicename(String devicename) {
        // Setting a name also makes the view visible, even after setInvisible.
        mText_Devicename.setVisibility(View.VISIBLE);
        mText_Devicename.setText(devicename);
        return this;
    }

    /**
     * The network icon is left as is by this method and by setVisible.
     */
    public void setInvisible() {
        mText_Network.setVisibility(View.INVISIBLE);
        mText_Devicename.setVisibility(View.INVISIBLE);
        mText_Devicename_Title.setVisibility(View.INVISIBLE);
        mText_Network_Title.setVisibility(View.INVISIBLE);
    }

    public void setVisible() {
        mText_Network.setVisibility(View.VISIBLE);
        mText_Devicename.setVisibility(View.VISIBLE);
        mText_Devicename_Title.setVisibility(View.VISIBLE);
        mText_Network_Title.setVisibility(View.VISIBLE);
    }

}
