/*
 * Shows a centered dialog for one Wi-Fi P2P device with an optional title and message and up to
 * three buttons: cancel, middle and right. What a button does depends on mDialogtype: it adds,
 * deletes or rewrites the device's row through the static DeviceListDataBaseHelper methods, then
 * posts a list change. Some type and button pairs write nothing. Every button ends the same way:
 * it clears DeviceAdapter.sNetDialog and dismisses the dialog. All text and the device are stored
 * by the constructor and applied only when onCreate builds the views.
 */
package com.zalmevik.multiscreen.devicemanagerlib.utilis;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.devicemanagerlib.DeviceAdapter;
import com.gallemex.hoverlibrary.HoverTextView;
import com.pelvalor.ru.screenhelper.R;

public class DevOperationDialog extends Dialog {
    private static final String TAG = "DevOperationDialog";
    private final Context mContext;
    /**
     * Stays -1 only until the constructor stores the caller's type; the handlers compare it with
     * the three type constants, so any other value makes every button just close the dialog.
     */
    public int mDialogtype = -1;
    /**
     * The values 0, 1 and 2 decide which buttons act and what they write; they are plain static
     * ints, not final.
     */
    public static int DIALOG_TYPE_FIRST_CONNECT = 0;
    public static int DIALOG_TYPE_WHITELIST_OP = 1;
    public static int DIALOG_TYPE_BLACKLIST_OP = 2;
    public String mTextTitle;
    public String mTextMessage;
    public String mTextCancel;
    public String mRightTextConfirm;
    public String mMiddleTextConfirm;
    /**
     * Supplies deviceName and deviceAddress to the list writes, so it must be non-null whenever
     * the current type makes a button write.
     */
    public WifiP2pDevice mP2pDevice;


    /**
     * btn1 labels the left cancel button, btn2 the middle button and rightbtn the right button.
     */
    public DevOperationDialog(Context context,int dialogtype,int theme,String title,String msg
            , String btn1, String btn2,String rightbtn,final  WifiP2pDevice P2pDevice) {
        super(context, theme);

        mContext = context;
        mTextTitle = title;
        mTextMessage = msg;
        mTextCancel = btn1;
        mRightTextConfirm = rightbtn;
        mMiddleTextConfirm = btn2;
        mP2pDevice = P2pDevice;
        mDialogtype = dialogtype;
    }

    /**
     * Back closes the dialog through the default path, which writes nothing to the list and leaves
     * DeviceAdapter.sNetDialog unchanged.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the content view is set below, since Android rejects window feature
        // requests once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window dlgwindow = getWindow();
        // Transparent window background so only the inflated layout's own shapes show.
        dlgwindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = dlgwindow.getAttributes();
        params.gravity = Gravity.CENTER;
        dlgwindow.setAttributes(params);

        View dialogview = LayoutInflater.from(mContext).inflate(R.layout.cast_dialog, null);
        dlgwindow.setContentView(dialogview);

        TextView titleTextView = (TextView) findViewById(androidx.media.R.id.title);
        TextView messageTextView = (TextView) findViewById(com.airbnb.lottie.R.id.message);
        // A null message or title hides its view instead of showing empty text; an empty string is
        // still shown.
        if(mTextMessage==null) {
            messageTextView.setVisibility(View.GONE); //gone message
        } else {
            messageTextView.setText(mTextMessage);
        }
        if(mTextTitle==null) {
            titleTextView.setVisibility(View.GONE);//gone title
        } else {
            titleTextView.setText(mTextTitle);
        }

        HoverTextView DialogBtnCancel = (HoverTextView)findViewById(R.id.cancel);
        DialogBtnCancel.setText(mTextCancel);
        HoverTextView DialogBtnConfirm = (HoverTextView)findViewById(R.id.middle_confirm);
        DialogBtnConfirm.setText(mMiddleTextConfirm);
        // The blacklist dialog offers only cancel and right; the middle button stays for the other
        // types.
        if(mDialogtype==DIALOG_TYPE_BLACKLIST_OP) {
            DialogBtnConfirm.setVisibility(View.GONE);
        }

        HoverTextView DialogBtnRight = (HoverTextView)findViewById(R.id.right_confirm);
        DialogBtnRight.setText(mRightTextConfirm);

        DialogBtnCancel.setTextColor(mContext.getResources().getColorStateList(R.drawable.button_for_lastertv_txt));
        DialogBtnConfirm.setTextColor(mContext.getResources().getColorStateList(R.drawable.button_for_lastertv_txt));
        DialogBtnRight.setTextColor(mContext.getResources().getColorStateList(R.drawable.button_for_lastertv_txt));

        DialogBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.v(TAG,"mLeftCancelBtn");
                // First connect: cancel stores the device with iswhite 'false', which puts it on
                // the black list, and posts a change with arg1 2.
                if(mDialogtype == DIALOG_TYPE_FIRST_CONNECT) {
                    DeviceListDataBaseHelper.AddToList(false, mP2pDevice.deviceName, mP2pDevice.deviceAddress);
                    DeviceListDataBaseHelper.NotifyUiChange(false, 0);
                } else if(mDialogtype == DIALOG_TYPE_WHITELIST_OP) {

                } else if(mDialogtype == DIALOG_TYPE_BLACKLIST_OP) {
                    // Blacklist dialog: cancel deletes the row only if both address and name
                    // match.
                    DeviceListDataBaseHelper.RemoveFromList(false, mP2pDevice.deviceName, mP2pDevice.deviceAddress);
                    DeviceListDataBaseHelper.NotifyUiChange(false, 0);
                }


                // Every button path clears the adapter's static dialog reference before
                // dismissing, whatever the type did.
                DeviceAdapter.sNetDialog = null;
                dismiss();
            }
        });

        DialogBtnConfirm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.v(TAG,"mMiddleConfirmBtn");
                // Middle writes only for the whitelist type, deleting the device's row; first
                // connect does nothing here, and the blacklist type hides this button.
                if(mDialogtype == DIALOG_TYPE_FIRST_CONNECT) {

                } else if(mDialogtype == DIALOG_TYPE_WHITELIST_OP) {
                    DeviceListDataBaseHelper.RemoveFromList(true, mP2pDevice.deviceName, mP2pDevice.deviceAddress);
                    DeviceListDataBaseHelper.NotifyUiChange(true, 0);
                } else if(mDialogtype == DIALOG_TYPE_BLACKLIST_OP) {

                }

                DeviceAdapter.sNetDialog = null;
                dismiss();
           }
        });

        DialogBtnRight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.v(TAG,"mRightConfirmBtn");
                // First connect: right stores the device as white. Whitelist dialog: right
                // rewrites the row with iswhite 'false', moving it to the black list, and posts
                // the change with arg1 1.
                if(mDialogtype == DIALOG_TYPE_FIRST_CONNECT) {
                    DeviceListDataBaseHelper.AddToList(true, mP2pDevice.deviceName, mP2pDevice.deviceAddress);
                    DeviceListDataBaseHelper.NotifyUiChange(true, 0);
                } else if(mDialogtype == DIALOG_TYPE_WHITELIST_OP) {
                    DeviceListDataBaseHelper.UpdateFromList(false, mP2pDevice.deviceName, mP2pDevice.deviceAddress);
                    DeviceListDataBaseHelper.NotifyUiChange(true, 0);
                } else if(mDialogtype == DIALOG_TYPE_BLACKLIST_OP) {

                }

                DeviceAdapter.sNetDialog = null;
                dismiss();
            }
        });
    }
}
