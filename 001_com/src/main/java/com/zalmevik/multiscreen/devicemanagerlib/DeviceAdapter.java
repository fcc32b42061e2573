/*
 * Backs a RecyclerView list of DeviceInfo entries and picks one of three row layouts from each
 * entry's itemType: category rows, device rows, and a fallback layout for every other type.
 * Clicking a device row opens a DevOperationDialog whose texts and buttons depend on the entry's
 * blackWhiteType. A focused device row shows an indicator image. The open dialog is kept in the
 * static sNetDialog. A newly built adapter finds it there in dealReShowDialog, dismisses it and
 * shows a copy on its own context. Row spacing depends on the orientation read once in the
 * constructor.
 */
package com.zalmevik.multiscreen.devicemanagerlib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.devicemanagerlib.utilis.DevOperationDialog;
import com.zalmevik.multiscreen.devicemanagerlib.utilis.DeviceInfo;
import com.gallemex.hoverlibrary.HoverRelativeLayout;
import com.gallemex.hoverlibrary.HoverTextView;
import com.pelvalor.ru.screenhelper.R;
import com.vt.psychic.widget.IView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 设备列表
 */
public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DeviceAdapter";
    /**
     * itemType values read by getItemViewType; only 1 and 2 have their own layouts, so
     * TYPE_DEVICE_NOT and any other value get the fallback layout.
     */
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_DEVICE = 2;
    public static final int TYPE_DEVICE_NOT = 3;
    /**
     * blackWhiteType values accepted by showDialog; any other value makes it return without a
     * dialog.
     */
    public static final int BLACK_DEVICE_TYPE = 1;
    public static final int WHITE_DEVICE_TYPE = 0;
    /**
     * Shared by every adapter instance and outlives any one of them. It is cleared by the dismiss
     * listeners unless the owning adapter's mFlag is set at that moment.
     */
    public static DevOperationDialog sNetDialog = null;
    /**
     * Assigned in onAttachedToRecyclerView; the focus listeners, the key handler and requestFocus
     * scroll or search this view.
     */
    private RecyclerView recyclerView;
    private final Context context;
    private List<DeviceInfo> itemList;
    private final Handler baseHandler;
    /**
     * True only for portrait; landscape and any other orientation value leave it false and get the
     * wider spacing.
     */
    private boolean isPort = false;
    /**
     * Set only while dealReShowDialog dismisses the old dialog, so dismiss listeners bound to this
     * adapter leave sNetDialog alone during that step.
     */
    private boolean mFlag;

    /**
     * List sizes at which the wrap-around key handler skips its scroll and only moves focus: 8 in
     * both directions, and also 7 when wrapping down.
     */
    private static final int FULL_SCREEN_ITEM_SIZE = 8;
    private static final int FULL_SCREEN_ITEM_SIZE_CRITICAL = 7;
    /**
     * Milliseconds requestFocus waits before looking up the target row, giving a preceding scroll
     * time to lay it out.
     */
    private static final long DELAY_TIME = 100;
    /**
     * POSITION_TOP is the row scrolled to when wrapping down. POSITION_TOP_FOCUS is the first row
     * that takes focus, and it is also subtracted from the item count to get the last index.
     */
    public static final int POSITION_TOP = 0;
    public static final int POSITION_TOP_FOCUS = 1;

    /**
     * context must be assigned before dealReShowDialog runs, because the replacement dialog is
     * built with it.
     */
    public DeviceAdapter(Context context, List<DeviceInfo> itemList, Handler baseHandler) {
        this.context = context;
        this.itemList = itemList;
        this.baseHandler = baseHandler;
        // Runs before any row is bound, so a dialog left open by an earlier adapter reappears as
        // soon as this one is created.
        dealReShowDialog();
        // Read once; the spacing does not follow a later configuration change unless a new adapter
        // is built.
        final int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.isPort = true;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.isPort = false;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

    }

    /**
     * Returns the entry's itemType unchanged; onCreateViewHolder maps 1 and 2 to their layouts and
     * everything else to the third.
     */
    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).itemType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_CATEGORY:
                view = inflater.inflate(R.layout.rv_item_of_devicemanager_1, parent, false);
                viewHolder = new ViewHolderTypeOne(view);
                break;
            case TYPE_DEVICE:
                view = inflater.inflate(R.layout.rv_item_of_devicemanager_2, parent, false);
                viewHolder = new ViewHolderTypeTwo(view);
                break;
            default:
                view = inflater.inflate(R.layout.rv_item_of_devicemanager_3, parent, false);
                viewHolder = new ViewHolderTypeThree(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Margins are reassigned on every bind because holders are recycled: a holder that was
        // once the last row must lose its larger margin. The last row gets 6dp in portrait or 12dp
        // in landscape; other rows get 3dp or 6dp. RecyclerView's layout params extend
        // MarginLayoutParams, so the cast holds.
        if (position == itemList.size() - 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if (isPort) {
                params.bottomMargin = context.getResources().getDimensionPixelSize(com.zalmevik.baselibrary.R.dimen.d6dp);
            } else {
                params.bottomMargin = context.getResources().getDimensionPixelSize(com.zalmevik.baselibrary.R.dimen.d12dp);
            }

            holder.itemView.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if (isPort) {
                params.bottomMargin = context.getResources().getDimensionPixelSize(com.zalmevik.baselibrary.R.dimen.d3dp);
            } else {
                params.bottomMargin = context.getResources().getDimensionPixelSize(com.zalmevik.baselibrary.R.dimen.d6dp);
            }

            holder.itemView.setLayoutParams(params);
        }
        // The listeners set below capture the bind-time position and read itemList at that index
        // when they fire.
        if (holder instanceof ViewHolderTypeOne) {
            ((ViewHolderTypeOne) holder).deviceName.setText(itemList.get(position).DeviceName);

        } else if (holder instanceof ViewHolderTypeTwo) {
            ((ViewHolderTypeTwo) holder).deviceName.setText(itemList.get(position).DeviceName);

            ((ViewHolderTypeTwo) holder).rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the operation dialog for this entry; its blackWhiteType picks the
                    // blacklist or whitelist variant.
                    DeviceAdapter.this.showDialog(context, itemList.get(position).blackWhiteType, itemList.get(position));
                }
            });

            ((ViewHolderTypeTwo) holder).rlContainer.getViewProxy().setOnFocusChangePsychicListener(new IView.OnFocusChangePsychicListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus, IView.FocusAction action) {
                    // The indicator image is visible only while the row has focus; INVISIBLE keeps
                    // its space, so the row does not change size.
                    ImageView imageView = view.findViewById(R.id.item_imageview);
                    Log.i(TAG, "onViewStateChange " + position + "; hasFocus = " + hasFocus);
                    if (hasFocus) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    // Scrolls to the row only when focus arrives without a hover, so a hovered row
                    // does not move the list.
                    if (hasFocus &&
                            !view.isHovered()) {
                        recyclerView.scrollToPosition(position);
                    }
                }
            });
        } else if (holder instanceof ViewHolderTypeThree) {
            ((ViewHolderTypeThree) holder).deviceName.setText(itemList.get(position).DeviceName);

            ((ViewHolderTypeThree) holder).deviceName.getViewProxy().setOnFocusChangePsychicListener(new IView.OnFocusChangePsychicListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus, IView.FocusAction action) {
                    // Same scroll rule as device rows, but with no indicator image.
                    Log.i(TAG, "setOnFocusChangePsychicListener " + position + "; hasFocus = " + hasFocus);
                    if (hasFocus &&
                            !view.isHovered()) {
                        recyclerView.scrollToPosition(position);
                    }
                }
            });
        }
    }

    /**
     * Makes the list wrap around with the D-pad. At POSITION_TOP_FOCUS (index 1), Up jumps to the
     * last index; at the last index, Down jumps back to index 1. Example with 10 items: Up at
     * index 1 scrolls to 9 and focuses 9, and Down at index 9 scrolls to 0 and then focuses 1.
     * Returning true consumes the key; other keys and positions return false so default handling
     * runs.
     */
    private void dealCircularScrollingFocus(View view, final RecyclerView.ViewHolder holder) {
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                Log.i(TAG, "keyCode = " + keyCode + "; event = " + event.getAction());
                // Uses the holder's adapter position at the moment the key arrives, not a value
                // captured at bind time.
                if (holder.getAdapterPosition() == POSITION_TOP_FOCUS) {
                    // Only the press (ACTION_DOWN) is handled; the matching release falls through
                    // and returns false.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // With exactly 8 items the scroll is skipped and only the focus moves.
                        if (itemList.size() != FULL_SCREEN_ITEM_SIZE) {
                            recyclerView.scrollToPosition(getItemCount() - POSITION_TOP_FOCUS);
                        }
                        requestFocus(baseHandler, getItemCount() - POSITION_TOP_FOCUS, recyclerView);
                        return true;
                    }
                } else if (holder.getAdapterPosition() == itemList.size() - POSITION_TOP_FOCUS) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // With 7 or 8 items the scroll to the top is skipped.
                        if (itemList.size() != FULL_SCREEN_ITEM_SIZE && itemList.size() != FULL_SCREEN_ITEM_SIZE_CRITICAL) {
                            recyclerView.scrollToPosition(POSITION_TOP);
                        }
                        // The list is scrolled to index 0 so the top row shows, but focus goes to
                        // index 1.
                        requestFocus(baseHandler, POSITION_TOP_FOCUS, recyclerView);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Posts the focus request on baseHandler DELAY_TIME ms later, so a preceding scrollToPosition
     * has laid the row out. If the row is still not attached, findViewByPosition returns null and
     * nothing is focused. recyclerView needs a LayoutManager when the task runs.
     */
    public static void requestFocus(Handler baseHandler, final int position, final RecyclerView recyclerView) {
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "requestFocus postDelayed");
                final View view = recyclerView.getLayoutManager().findViewByPosition(position);
                if (view != null) {
                    Log.i(TAG, "requestFocus postDelayed requestFocus " + position);
                    view.requestFocus();
                }
            }
        }, DELAY_TIME);
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so callers need a notify call
     * for the rows to refresh. Afterwards every method reads the given list directly.
     */
    public void setData(ArrayList<DeviceInfo> data) {
        this.itemList = data;
    }

    /**
     * Category row: only the name text is bound, with no click or focus listener.
     */
    static class ViewHolderTypeOne extends RecyclerView.ViewHolder {
        private final TextView deviceName;

        public ViewHolderTypeOne(@NonNull View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.deviceName);
        }
    }

    /**
     * Device row; rlContainer carries both the click listener and the focus listener.
     */
    static class ViewHolderTypeTwo extends RecyclerView.ViewHolder {
        private final TextView deviceName;
        private final HoverRelativeLayout rlContainer;

        public ViewHolderTypeTwo(@NonNull View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.deviceName);
            rlContainer = itemView.findViewById(R.id.rlContainer);
        }
    }

    /**
     * Fallback row; the name view is a HoverTextView and carries the focus listener itself.
     */
    static class ViewHolderTypeThree extends RecyclerView.ViewHolder {
        private final HoverTextView deviceName;

        public ViewHolderTypeThree(@NonNull View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.deviceName);
        }
    }

    /**
     * Builds the dialog from the device type. Blacklist (1): the message comes from
     * str_is_cancel_black with the name, the cancel text becomes str_move_for_black, the right
     * button is str_hold_black, and there is no middle button. Whitelist (0): the message comes
     * from str_confirm_remove, the cancel text is the default, the middle button is str_move, and
     * the right button is str_add_black. Any other type returns with no dialog and leaves
     * sNetDialog untouched.
     */
    private void showDialog(Context context, int type, final DeviceInfo mDevice) {
        String mDeviceName = null;
        String mCancelText = context.getString(com.zalmevik.baselibrary.R.string.str_cancel);
        String mRightText = null;
        String mMiddleText = null;
        int dialogType = DevOperationDialog.DIALOG_TYPE_WHITELIST_OP;
        if (BLACK_DEVICE_TYPE == type) { // blackList
            dialogType = DevOperationDialog.DIALOG_TYPE_BLACKLIST_OP;
            mRightText = context.getString(com.zalmevik.baselibrary.R.string.str_hold_black);
            mDeviceName = String.format(context.getString(com.zalmevik.baselibrary.R.string.str_is_cancel_black), mDevice.DeviceName);

            mCancelText = context.getString(com.zalmevik.baselibrary.R.string.str_move_for_black);
            dialogType = DevOperationDialog.DIALOG_TYPE_BLACKLIST_OP;
        } else if (WHITE_DEVICE_TYPE == type) {// whiteList
            mRightText = context.getString(com.zalmevik.baselibrary.R.string.str_add_black);
            mMiddleText = context.getString(com.zalmevik.baselibrary.R.string.str_move);
            mDeviceName = String.format(context.getString(com.zalmevik.baselibrary.R.string.str_confirm_remove), mDevice.DeviceName);
        } else {
            return;
        }

        // The WifiP2pDevice carries only the MAC address and name into the dialog; its other
        // fields keep their defaults.
        WifiP2pDevice mP2pDevice = new WifiP2pDevice();
        mP2pDevice.deviceAddress = mDevice.DeviceMac;
        mP2pDevice.deviceName = mDevice.DeviceName;

        // The null argument fills the slot that dealReShowDialog later reads back as mTextMessage.
        sNetDialog = new DevOperationDialog(context, dialogType,
                com.zalmevik.baselibrary.R.style.Dialog_Fullscreen, mDeviceName, null, mCancelText, mMiddleText, mRightText,
                mP2pDevice);
        sNetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the shared reference when the dialog closes, unless this adapter is in
                // its reshow step.
                if (!mFlag) {
                    sNetDialog = null;
                }
            }
        });
        sNetDialog.show();
    }

    /**
     * 重新展示弹窗
     */
    private void dealReShowDialog() {
        // A dialog is left over only if an earlier adapter showed one and it has not been
        // dismissed through a listener that cleared it.
        if (sNetDialog != null) {
            Log.d(TAG, "sun_SubItemAdapter reShowDialog");
            mFlag = true;
            // The old listener is removed before dismissing, so the dismissal cannot null
            // sNetDialog before its fields are copied; mFlag guards the same way for listeners
            // bound to this adapter.
            sNetDialog.setOnDismissListener(null);
            sNetDialog.dismiss();
            mFlag = false;
            // Java evaluates every argument before the assignment, so all fields are read from the
            // old dialog before sNetDialog points to the new one built on this adapter's context.
            sNetDialog = new DevOperationDialog(context, sNetDialog.mDialogtype,
                    com.zalmevik.baselibrary.R.style.Dialog_Fullscreen, sNetDialog.mTextTitle, sNetDialog.mTextMessage,
                    sNetDialog.mTextCancel, sNetDialog.mMiddleTextConfirm, sNetDialog.mRightTextConfirm,
                    sNetDialog.mP2pDevice);
            sNetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!mFlag) {
                        sNetDialog = null;
                    }
                }
            });
            sNetDialog.show();
        }
    }

}
