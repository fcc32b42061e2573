/*
 * Shows a list of strings as rows in a RecyclerView. Each row is inflated from item_drop_down and
 * wrapped in a DropDownHolder that also receives the RecyclerView given to setRecyclerView. The
 * row's background depends on its position: the first row has rounded top corners, the last row
 * has rounded bottom corners, and the rows between are square. Once a focused-end color is set,
 * these backgrounds are built in code from the color fields; otherwise a selector drawable
 * resource is used. A click passes the row's text and position to the DropDownListener.
 */
package com.qualeren.widget.tvwidget;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeren.widget.tvwidget.centerfocused.HiSecondFocusedHolder;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ObsoleteSdkInt")
public class HiDropDownAdapter extends RecyclerView.Adapter<HiDropDownAdapter.DropDownHolder> {

    private static final String TAG = "DropDownAdapter";

    /**
     * 当前选中的项
     *
     */
    private int mSelectedPosition = -1;

    /**
     * 获取当前选中的项
     *
     * @return 选中的位置
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * 设置当前选中的项
     *
     * @param selectedPosition 选中的位置
     */
    public void setSelectedPosition(int selectedPosition) {
        // For a new value other than -1, the previously selected row is refreshed first and then
        // the new one, so both are redrawn. Refreshing only rebinds the rows; it does not change
        // how they look based on selection.
        if (selectedPosition != -1) {
            notifyItemChanged(mSelectedPosition);
        }
        this.mSelectedPosition = selectedPosition;
        notifyItemChanged(this.mSelectedPosition);
    }
    //drop down点击事件监听器
    private DropDownListener mDropDownListener;
    //获取当前drop down 点击事件监听器
    public DropDownListener getListener() {
        return mDropDownListener;
    }
    //设置当前drop down 点击事件监听器
    public void setListener(DropDownListener dropDownListener) {
        this.mDropDownListener = dropDownListener;
    }
    /**
     * Must be called before any rows are created, because onCreateViewHolder passes mRecyclerView
     * into every new holder.
     */
    void setRecyclerView(RecyclerView recyclerView){
        this.mRecyclerView=recyclerView;
    }
    protected RecyclerView mRecyclerView;


    private boolean isTouch;//判断是否可以校动点击

    public void setTouch(boolean touch) {
        isTouch = touch;
    }

    /**
     * Receives the text of the clicked row and the position captured when that row was bound.
     */
    interface DropDownListener{
        void onDropClick(String data, int position);
    }


    /**
     * -1 marks a field as unset. Only mFocusedEndAdapterBgColor decides whether backgrounds are
     * built in code. As an ARGB int, -1 is opaque white, so that color also counts as unset.
     */
    private int mFocusedStartAdapterBgColor = -1;
    private int mFocusedEndAdapterBgColor = -1;
    private int mPressedAdapterBgColor = -1;
    private int mNormalAdapterBgColor = -1;
    private int mAdapterRadius = -1;


    public HiDropDownAdapter() {

    }

    /**
     * 该构造器已废弃，请直接使用空构造器
     *
     * @param focusedStartAdapterBgColor Adapter Item Focused Start Color
     * @param focusedEndAdapterBgColor   Adapter Item Focused End Color
     * @param pressedAdapterBgColor      Adapter Item Pressed Color
     * @param normalAdapterBgColor       Adapter Item Normal Color
     * @param adapterRadius              Adapter Item Radius
     */
    @Deprecated
    public HiDropDownAdapter(int focusedStartAdapterBgColor, int focusedEndAdapterBgColor, int pressedAdapterBgColor, int normalAdapterBgColor, int adapterRadius) {
        this.mFocusedStartAdapterBgColor = focusedStartAdapterBgColor;
        this.mFocusedEndAdapterBgColor = focusedEndAdapterBgColor;
        this.mPressedAdapterBgColor = pressedAdapterBgColor;
        this.mNormalAdapterBgColor = normalAdapterBgColor;
        this.mAdapterRadius = adapterRadius;
    }

    /**
     * The list is held by reference. Changes made to it later reach the RecyclerView only through
     * setData or a notify call.
     */
    public ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        // Every row is rebound, because a row's corner shape depends on its position relative to
        // the new first and last items.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DropDownHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate( R.layout.item_drop_down,parent, false);
        return new DropDownHolder(mRecyclerView, inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull DropDownHolder holder, int position, @NonNull List<Object> payloads) {
        // The payloads are passed to super, which calls the two-argument version below. Any
        // payload therefore causes a full rebind.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull DropDownHolder holder, final int position) {
        // Backgrounds are only changed on API 16 and above. On older versions a row keeps whatever
        // background its layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Position 0 is tested first. In a one-row list, row 0 is also the last row, but it
            // gets only the top-rounded background.
            if (position == 0) {
                @SuppressLint("UseCompatLoadingForDrawables") StateListDrawable stateListDrawable = getTopHalfCornerBackground();
                if (stateListDrawable != null) {
                    holder.mItemView.setBackground(stateListDrawable);
                } else {
                    holder.mItemView.setBackgroundResource(R.drawable.selector_drop_down_item_top);
                }
            } else if (position == getItemCount() - 1) {
                @SuppressLint("UseCompatLoadingForDrawables") StateListDrawable stateListDrawable = getBottomHalfCornerBackground();
                if (stateListDrawable != null) {
                    holder.mItemView.setBackground(stateListDrawable);
                } else {
                    holder.mItemView.setBackgroundResource(R.drawable.selector_drop_down_item_bottom);
                }
            } else {
                @SuppressLint("UseCompatLoadingForDrawables") StateListDrawable stateListDrawable = getNormalCornerBackground();
                if (stateListDrawable != null) {
                    holder.mItemView.setBackground(stateListDrawable);
                } else {
                    holder.mItemView.setBackgroundResource(R.drawable.selector_drop_down_item_middle);
                }
            }
        }
        // No rows are bound when data is null, because getItemCount then reports 0.
        holder.mDropDownTv.setText(data.get(position));
        // On click, the current list is read at the position captured during binding. The list and
        // the adapter must be kept in step through notify calls, or the wrong text, or an
        // out-of-range index, can result.
        holder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDropDownListener != null) {
                    mDropDownListener.onDropClick(data.get(position),position);
                }
                Log.i(TAG, "onClick: "+position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return data == null ? 0 : data.size();
    }

    //中间item
    private StateListDrawable getNormalCornerBackground() {
        if (mFocusedEndAdapterBgColor == -1) {
            return null;
        }
        int[] normalColors = new int[] {mFocusedStartAdapterBgColor, mFocusedEndAdapterBgColor};
        GradientDrawable focusedDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, normalColors);
        focusedDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(mPressedAdapterBgColor);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(mNormalAdapterBgColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, focusedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[] {}, normalDrawable);
        return stateListDrawable;
    }

    //顶部item
    private StateListDrawable getTopHalfCornerBackground() {
        if (mFocusedEndAdapterBgColor == -1) {
            return null;
        }
        int[] normalColors = new int[] {mFocusedStartAdapterBgColor, mFocusedEndAdapterBgColor};
        GradientDrawable focusedDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, normalColors);
        float radius = mAdapterRadius;
        // setCornerRadii takes x and y pairs for top-left, top-right, bottom-right and
        // bottom-left. With a radius of 12, the first four entries are 12, which rounds only the
        // two top corners.
        float[] topHalfCornerRadius = new float[] {radius, radius, radius, radius, 0, 0, 0, 0};
        focusedDrawable.setCornerRadii(topHalfCornerRadius);
        focusedDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(mPressedAdapterBgColor);
        pressedDrawable.setCornerRadii(topHalfCornerRadius);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(mNormalAdapterBgColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, focusedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[] {}, normalDrawable);
        return stateListDrawable;
    }

    //尾部item
    private StateListDrawable getBottomHalfCornerBackground() {
        if (mFocusedEndAdapterBgColor == -1) {
            return null;
        }
        int[] normalColors = new int[] {mFocusedStartAdapterBgColor, mFocusedEndAdapterBgColor};
        GradientDrawable focusedDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, normalColors);
        float radius = mAdapterRadius;
        // The last four entries are the pairs for bottom-right and bottom-left. With a radius of
        // 12, only the bottom corners are rounded.
        float[] bottomHalfCornerRadius = new float[] {0, 0, 0, 0, radius, radius, radius, radius};
        focusedDrawable.setCornerRadii(bottomHalfCornerRadius);
        focusedDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(mPressedAdapterBgColor);
        pressedDrawable.setCornerRadii(bottomHalfCornerRadius);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(mNormalAdapterBgColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, focusedDrawable);
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[] {}, normalDrawable);
        return stateListDrawable;
    }

    /**
     * None of these setters calls a notify method. Rows that are already bound keep their old
     * background until they are rebound, so set colors before setData or notify afterwards.
     */
    void setFocusedStartAdapterBgColor(int color) {
        this.mFocusedStartAdapterBgColor = color;
    }

    void setFocusedEndAdapterBgColor(int color) {
        this.mFocusedEndAdapterBgColor = color;
    }

    void setPressedAdapterBgColor(int color) {
        this.mPressedAdapterBgColor = color;
    }

    void setNormalAdapterBgColor(int color) {
        this.mNormalAdapterBgColor = color;
    }

    void setAdapterRadius(int radius) {
        this.mAdapterRadius = radius;
    }

    /**
     * Keeps the row's root view, which holds the background and the click listener, and the
     * tv_drop_down text view, so binding does not look them up again.
     */
    public static class DropDownHolder extends HiSecondFocusedHolder{
        View mItemView;
        TextView mDropDownTv;
        public DropDownHolder(@NonNull RecyclerView recyclerView, @NonNull View itemView) {
            super(recyclerView, itemView);
            mItemView=itemView;
            mDropDownTv=itemView.findViewById(R.id.tv_drop_down);
        }
    }
}
