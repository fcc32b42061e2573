/*
 * Implements a focusable drop-down selector: a row with a title and an arrow icon that, when
 * clicked, opens a PopupWindow holding a RecyclerView list driven by HiDropDownAdapter. Colors,
 * radii, paddings and sizes start from resources. initAttrs overrides them from the theme and then
 * from XML attributes, and initView builds the row and wires its focus, touch and click handling.
 * Each click toggles the popup: initPopupWindow builds a new popup and list around the kept
 * adapter, and showPopup displays it and fills the adapter. On close, the dismiss listener runs
 * dismissPopup, which turns the arrow back and reports the close. Picking an item updates the
 * stored position and the title before the popup closes.
 */
package com.qualeren.widget.tvwidget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeren.widget.tvwidget.utils.StyleController;
import com.qualeren.widget.tvwidget.utils.Utils;
import com.vt.psychic.widget.IView;
import com.vt.psychic.widget.XLinearLayout;

import java.util.ArrayList;

/**
 * 下拉选择框控件
 */

public class HiDropDownView extends XLinearLayout {


    /**
     * Selected item index. -1 means nothing is chosen, and setAdapterData turns it into 0 when the
     * list opens.
     */
    private int mSelectedPosition = -1;
    /**
     * The view returned by inflating the row layout into this view. Because a root is passed, this
     * is the view itself, so its width is the row's width.
     */
    private View mView;
    private ImageView mDropIv;
    private TextView mDropTv;
    private PopupWindow mPopupWindow;
    private String mTitle;
    private HiDropDownAdapter mDropAdapter;
    private RecyclerView mDropDownRv;
    /**
     * Field initializers run after super() and before initAttrs, including marginTop and mDuration
     * declared further down. So every default here is already set when initAttrs reads it as a
     * fallback.
     */
    private int mFocusedStartBackgroundColor = getResources().getColor(R.color.color_FFBA3A4C);
    private int mFocusedEndBackgroundColor = getResources().getColor(R.color.color_FFD75254);
    private int mPressBackgroundColor = getResources().getColor(R.color.color_4D404040);
    private int mNormalBackgroundColor = getResources().getColor(R.color.color_1AFFFFFF);
    private int mRadius = getResources().getDimensionPixelSize(R.dimen.hitv_dropdown_radius);
    private int mFocusedStartAdapterBgColor = getResources().getColor(R.color.color_FFBA3A4C);
    private int mFocusedEndAdapterBgColor = getResources().getColor(R.color.color_FFD75254);
    private int mPressedAdapterBgColor = getResources().getColor(R.color.color_4D151515);
    private int mNormalAdapterBgColor = getResources().getColor(R.color.color_trans);
    private int mAdapterRadius = getResources().getDimensionPixelSize(R.dimen.hitv_dropdown_radius);
    private int mImageResourceId = R.drawable.ic_drop_open;
    private int mNormalPopupBackgroundColor = getResources().getColor(R.color.color_323B42);
    private int mPopupRadius = getResources().getDimensionPixelSize(R.dimen.hitv_dropdown_radius);
    private int mPaddingStart = getResources().getDimensionPixelOffset(R.dimen.hitv_dropdown_horizontal_padding);
    private int mPaddingEnd = getResources().getDimensionPixelOffset(R.dimen.hitv_dropdown_horizontal_padding);
    private int mPaddingTop = getResources().getDimensionPixelOffset(R.dimen.hitv_dropdown_vertical_padding);
    private int mPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.hitv_dropdown_vertical_padding);
    private int mElevation = getResources().getDimensionPixelOffset(R.dimen.hitv_dropdown_elevation);
    /**
     * Largest number of rows shown at once. With more items than this, the popup height is capped
     * at this many rows.
     */
    private int mDefaultDataLength = 4;
    private int mPopupAnimationId = -1;
    /**
     * Items for the list. setData stores them, and they reach the adapter only when the popup
     * opens.
     */
    private ArrayList data;
    private OnPopupListener mOnPopupListener;
    private OnPopupClickListener mOnPopupClickListener;

    /**
     * 弹窗是否被触摸过,用于关闭弹窗时判断是否恢复焦点背景
     */
    private boolean isTouched = false;

    public HiDropDownView(Context context) {
        super(context);
        // Every constructor reads attributes before building the view, because initView uses the
        // image id, title and colors that initAttrs sets.
        initAttrs(null);
        initView();
    }

    public HiDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        initView();
    }

    public HiDropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initView();
    }

    public void setOnPopupListener(OnPopupListener onPopupListener) {
        mOnPopupListener = onPopupListener;
    }

    public void setOnPopupClickListener(OnPopupClickListener onPopupClickListener) {
        mOnPopupClickListener = onPopupClickListener;
    }

    public ArrayList getData() {
        return data;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Stores the index and forwards it to the adapter if one exists. The adapter also receives it
     * on each opening through setAdapterData.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        if (mDropAdapter != null) {
            mDropAdapter.setSelectedPosition(selectedPosition);
        }
    }

    /**
     * Resolves styling in three layers, each overriding the one before. The first is the focused
     * gradient colors from CommonWidgetTheme, then the popup background from the theme's
     * dropDownStyle, then the view's own XML attributes. With no AttributeSet, only the first two
     * layers apply.
     */
    private void initAttrs(AttributeSet attrs) {

        // 设置默认值
        TypedArray typedArray = getContext().obtainStyledAttributes(StyleController.getThemeStyleId(), R.styleable.CommonWidgetTheme);
        mFocusedStartBackgroundColor = typedArray.getColor(R.styleable.CommonWidgetTheme_start_color, mFocusedStartBackgroundColor);
        mFocusedEndBackgroundColor = typedArray.getColor(R.styleable.CommonWidgetTheme_end_color, mFocusedEndBackgroundColor);
        // List items use the same theme gradient as the row, unless the XML attributes below give
        // adapter colors of their own.
        mFocusedStartAdapterBgColor = typedArray.getColor(R.styleable.CommonWidgetTheme_start_color, mFocusedStartAdapterBgColor);
        mFocusedEndAdapterBgColor = typedArray.getColor(R.styleable.CommonWidgetTheme_end_color, mFocusedEndAdapterBgColor);
        typedArray.recycle();

        TypedValue outValue = new TypedValue();
        Resources.Theme theme = StyleController.getThemeContext(getContext()).getTheme();
        // Looks up the style resource set as dropDownStyle in the themed context. Its resourceId
        // is then read for HiDropDownView attributes.
        theme.resolveAttribute(R.attr.dropDownStyle, outValue, true);

        TypedArray ta = getContext().obtainStyledAttributes(outValue.resourceId, R.styleable.HiDropDownView);

        if (ta != null) {
            int selectedBackgroundColor;
            if (ta.hasValue(R.styleable.HiDropDownView_dp_recyclerview_bg_color)) {
                // The attribute is read as a color, either a literal or a resource reference.
                selectedBackgroundColor = ta.getColor(R.styleable.HiDropDownView_dp_recyclerview_bg_color, mNormalPopupBackgroundColor);
                mNormalPopupBackgroundColor = selectedBackgroundColor;
            }
            ta.recycle();
        }
        if (attrs != null) {
            TypedArray typedArray2 = getContext().obtainStyledAttributes(attrs, R.styleable.HiDropDownView);
            mTitle = typedArray2.getString(R.styleable.HiDropDownView_dp_text);
            mPressBackgroundColor = typedArray2.getColor(R.styleable.HiDropDownView_dp_pressed_color, mPressBackgroundColor);
            mNormalBackgroundColor = typedArray2.getColor(R.styleable.HiDropDownView_dp_drop_normal_color, mNormalBackgroundColor);
            mFocusedStartBackgroundColor = typedArray2.getColor(R.styleable.HiDropDownView_dp_focused_start_color, mFocusedStartBackgroundColor);
            mFocusedEndBackgroundColor = typedArray2.getColor(R.styleable.HiDropDownView_dp_focused_end_color, mFocusedEndBackgroundColor);
            mRadius = typedArray2.getDimensionPixelSize(R.styleable.HiDropDownView_dp_drop_radius, mRadius);
            mPressedAdapterBgColor = typedArray2.getColor(R.styleable.HiDropDownView_dp_adapter_pressed_color, mPressedAdapterBgColor);
            mNormalAdapterBgColor = typedArray2.getColor(R.styleable.HiDropDownView_dp_adapter_normal_color, mNormalAdapterBgColor);
            mFocusedStartAdapterBgColor = typedArray2.getColor(R.styleable.HiDropDownView_dp_adapter_focused_start_color, mFocusedStartAdapterBgColor);
            mFocusedEndAdapterBgColor = typedArray2.getColor(R.styleable.HiDropDownView_dp_adapter_focused_end_color, mFocusedEndAdapterBgColor);
            // This XML value overrides the popup color taken from dropDownStyle above.
            mNormalPopupBackgroundColor = typedArray2.getColor(R.styleable.HiDropDownView_dp_recyclerview_bg_color, mNormalPopupBackgroundColor);
            mAdapterRadius = typedArray2.getDimensionPixelSize(R.styleable.HiDropDownView_dp_adapter_radius, mAdapterRadius);
            mImageResourceId = typedArray2.getResourceId(R.styleable.HiDropDownView_dp_image_src, mImageResourceId);
            // marginTop becomes the vertical offset passed to showAsDropDown.
            marginTop = typedArray2.getDimensionPixelOffset(R.styleable.HiDropDownView_dp_popup_margin_top, marginTop);
            mPopupRadius = typedArray2.getDimensionPixelOffset(R.styleable.HiDropDownView_dp_recyclerview_radius, mPopupRadius);
            mDuration = typedArray2.getInt(R.styleable.HiDropDownView_dp_animation_duration, mDuration);
            mPopupAnimationId = typedArray2.getResourceId(R.styleable.HiDropDownView_dp_animation_style, mPopupAnimationId);
            // Overrides the default cap of four rows.
            mDefaultDataLength = typedArray2.getInt(R.styleable.HiDropDownView_dp_max_display_item_size, mDefaultDataLength);
            typedArray2.recycle();
        }
    }

    public void setPopupAnimationId(int popupAnimationId) {
        mPopupAnimationId = popupAnimationId;
    }

    /**
     * A null or empty title is ignored and the previous text stays, so with no dp_text the
     * layout's own text is shown.
     */
    public void setTitle(String title) {
        if (mDropTv != null && !TextUtils.isEmpty(title)) {
            mDropTv.setText(title);
        }
    }

    /**
     * Any side left at 0 is replaced by its default dimension, so a padding of exactly 0 cannot be
     * kept. Nonzero sides are kept as they are. Below API 17 the padding is not touched.
     */
    private void initPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int paddingStart = getPaddingStart();
            int paddingEnd = getPaddingEnd();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            paddingStart = paddingStart == 0 ? mPaddingStart : paddingStart;
            paddingTop = paddingTop == 0 ? mPaddingTop : paddingTop;
            paddingEnd = paddingEnd == 0 ? mPaddingEnd : paddingEnd;
            paddingBottom = paddingBottom == 0 ? mPaddingBottom : paddingBottom;
            setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
    }

    private void setDropDownElevation(int elevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(elevation);
        }
    }

    /**
     * While the popup is showing, hover events are consumed here and never reach the row's
     * children.
     */
    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    /**
     * Sets the normal background and padding before inflating, then wires the focus, touch and
     * click handlers. The layout is inflated with this view as root, so its children are added to
     * this row.
     */
    private void initView() {
        setOrientation(HORIZONTAL);
        setNormalBackground();
        initPadding();
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_drop_down, this);
        mDropIv = mView.findViewById(R.id.iv_drop);
        mDropTv = mView.findViewById(R.id.tv_drop);
        mDropIv.setImageResource(mImageResourceId);
        setTitle(mTitle);
        // On gaining focus, or on losing it with ACTION_EXIT_PRESS, the row keeps the focused
        // gradient and the raised elevation. Any other loss of focus flattens it. Only
        // ACTION_SYSTEM changes are forwarded to the external focus listener.
        setOnFocusChangePsychicListener((v, hasFocus, action) -> {
            if (hasFocus) {
                setFocusedBackground();
                setDropDownElevation(mElevation);
            } else if (action == IView.FocusAction.ACTION_EXIT_PRESS) {
                setFocusedBackground();
                setDropDownElevation(mElevation);
            } else {
                setNormalBackground();
                setDropDownElevation(0);
            }
            if (mFocusChangeListener != null && action == IView.FocusAction.ACTION_SYSTEM) {
                mFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });
        // On API 18 and up, only touchscreen events are handled here. DOWN shows the pressed
        // background and is consumed, so the view's own click detection does not run. UP inside
        // the bounds then calls performClick itself, but only while the popup is closed. Other
        // events fall through with false.
        setOnTouchListener((v, event) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)) {
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                        setPressedBackground();
                        return true;
                    } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        setNormalBackground();

                        if (Utils.isPointInsideView((int) event.getRawX(), (int) event.getRawY(), v)) {
                            // 抬起点在控件内且弹窗未显示时触发点击
                            if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                                v.performClick();
                                return true;
                            }
                        }
                    } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
                        setNormalBackground();
                        return true;
                    }
                }
            } else {
                // Before API 18 the pressed look is set on DOWN, but the event is not consumed, so
                // normal click handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPressedBackground();
                }
            }

            return false;
        });
        // A click toggles the popup through initPopupWindow: it opens the popup when closed and
        // dismisses it when open. onPreShowPopup is called before the toggle in both cases.
        setOnClickListener(v -> {
            setNormalBackground();
            if (mOnPopupListener != null) {
                mOnPopupListener.onPreShowPopup();
            }
            initPopupWindow();
        });
    }

    /**
     * Runs from the popup's dismiss listener. The focused gradient comes back only in non-touch
     * mode, while the row still has focus and the popup was not touched. Then the arrow turns from
     * 180 back to 360 degrees, and the touched flag is cleared for the next opening.
     */
    private void dismissPopup() {
        if (mOnPopupListener != null) {
            mOnPopupListener.onDismissPopup();
        }
        if (!isInTouchMode() && isFocused() && !isTouched) {
            setFocusedBackground();
        }
        RotateAnimation animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(mDuration);
        animation.setFillAfter(true);
        mDropIv.startAnimation(animation);
        isTouched = false;
    }

    /**
     * Vertical offset of the popup below the row, in pixels.
     */
    private int marginTop = getResources().getDimensionPixelSize(R.dimen.hitv_dropdown_popup_offset_top);

    /**
     * Turns the arrow from 0 to 180 degrees and keeps it there through fillAfter. Then it shows
     * the popup under this row, shifted down by marginTop, notifies the listener, fills the
     * adapter and adjusts the height.
     */
    private void showPopup() {
        RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(mDuration);
        animation.setFillAfter(true);
        mDropIv.startAnimation(animation);

        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(this, 0, marginTop);
        if (mOnPopupListener != null) {
            mOnPopupListener.onShowPopup();
        }
        // Data reaches the adapter only after the window is shown, and the adapter's selection is
        // set to the stored position, or 0 when none is stored, on every opening.
        setAdapterData();
        setPopupHeight();
    }

    /**
     * Arrow rotation time in milliseconds, used both when opening and when closing.
     */
    private int mDuration = 400;

    /**
     * Acts only when the data exceeds the row cap. The work is posted so it runs after the list
     * has laid out its first child. The height is that child's measured height times the cap,
     * applied to both the list and the popup. For example, 6 items with a cap of 4 and rows 60 px
     * tall give 240 px.
     */
    private void setPopupHeight() {
        if (data != null && data.size() > mDefaultDataLength) {
            mDropDownRv.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = mDropDownRv.getLayoutParams();
                    layoutParams.height = mDropDownRv.getChildAt(0).getHeight() * mDefaultDataLength;
                    mDropDownRv.setLayoutParams(layoutParams);
                    mPopupWindow.setHeight(layoutParams.height);
                }
            });
        }
    }

    /**
     * The pressed, focused and normal backgrounds are rebuilt on every call from the current
     * colors and mRadius. The focused one is a left-to-right gradient from the start color to the
     * end color.
     */
    private GradientDrawable getPressedBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mPressBackgroundColor);
        gradientDrawable.setCornerRadius(mRadius);
        return gradientDrawable;
    }

    private GradientDrawable getFocusBackground() {
        int[] mColors = {mFocusedStartBackgroundColor, mFocusedEndBackgroundColor};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mColors);
        gradientDrawable.setCornerRadius(mRadius);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradientDrawable;
    }

    private GradientDrawable getNormalBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mNormalBackgroundColor);
        gradientDrawable.setCornerRadius(mRadius);
        return gradientDrawable;
    }

    /**
     * An empty state set matches every state, so this background always draws.
     */
    private void setNormalBackground() {
        StateListDrawable selectorDrawable = new StateListDrawable();
        selectorDrawable.addState(new int[]{}, getNormalBackground());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(selectorDrawable);
        }
    }

    /**
     * Only the pressed state holds a drawable, so this background draws while the view reports the
     * pressed state and is empty otherwise.
     */
    private void setPressedBackground() {
        StateListDrawable selectorDrawable = new StateListDrawable();
        selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, getPressedBackground());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(selectorDrawable);
        }
    }

    /**
     * Colors the list, not the popup window, with rounded corners. It does nothing before the list
     * exists.
     */
    private void setPopupBackground() {
        GradientDrawable normalBackground = new GradientDrawable();
        normalBackground.setColor(mNormalPopupBackgroundColor);
        normalBackground.setCornerRadius(mPopupRadius);
        StateListDrawable selectorDrawable = new StateListDrawable();
        selectorDrawable.addState(new int[]{}, normalBackground);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mDropDownRv != null) {
            mDropDownRv.setBackground(selectorDrawable);
        }
    }

    /**
     * The gradient draws only while the view is in the focused state.
     */
    private void setFocusedBackground() {
        StateListDrawable selectorDrawable = new StateListDrawable();
        selectorDrawable.addState(new int[]{android.R.attr.state_focused}, getFocusBackground());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(selectorDrawable);
        }
    }

    /**
     * If the popup is showing, it is dismissed. Otherwise a new popup view and list are inflated,
     * the existing adapter (or a new default one) is restyled and attached, and the window is
     * built and shown.
     */
    private void initPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_drop_down, null);
            mDropDownRv = popupView.findViewById(R.id.recycler_drop_down);
            if (mDropAdapter == null) {
                mDropAdapter = new HiDropDownAdapter();
            }
            mDropAdapter.setFocusedStartAdapterBgColor(mFocusedStartAdapterBgColor);
            mDropAdapter.setFocusedEndAdapterBgColor(mFocusedEndAdapterBgColor);
            mDropAdapter.setPressedAdapterBgColor(mPressedAdapterBgColor);
            mDropAdapter.setNormalAdapterBgColor(mNormalAdapterBgColor);
            mDropAdapter.setAdapterRadius(mAdapterRadius);
            mDropAdapter.setRecyclerView(mDropDownRv);
            mDropDownRv.setLayoutManager(new LinearLayoutManager(getContext()));
            mDropDownRv.setAdapter(mDropAdapter);
            // -2 means wrap content. With more items than the cap, the starting height is the
            // item-height dimension times the cap, and setPopupHeight later replaces it with the
            // measured row height.
            int popupWindowHeight = -2;
            if (data != null && data.size() > mDefaultDataLength) {
                popupWindowHeight = getResources().getDimensionPixelSize(R.dimen.hitv_dropdown_popup_item_height) * mDefaultDataLength;
            }
            // The popup is as wide as this row. The last argument makes the window focusable, so
            // keys go to the list.
            mPopupWindow = new PopupWindow(popupView, mView.getWidth(), popupWindowHeight, true);
            setPopupBackground();

            if (mPopupAnimationId != -1) {
                mPopupWindow.setAnimationStyle(mPopupAnimationId);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Uses the row's own elevation, or mElevation when that is 0. Clipping to the
                // outline keeps the list's items inside its rounded background.
                mPopupWindow.setElevation(getElevation() == 0 ? mElevation : getElevation());
                mDropDownRv.setClipToOutline(true);
            }
            // Lets touches outside the popup dismiss it.
            mPopupWindow.setOutsideTouchable(true);
            // Any touch on the popup marks it as touched, so dismissPopup skips restoring the
            // focused background. Returning false leaves the event to the popup.
            mPopupWindow.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isTouched = true;
                    return false;
                }
            });
            mDropDownRv.setFocusable(true);
            mDropDownRv.setFocusableInTouchMode(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopup();
                }
            });
            // When an item is picked, the outer listener is told first, then the selection and
            // title are updated. Dismissing comes last and triggers dismissPopup through the
            // dismiss listener.
            mDropAdapter.setListener(new HiDropDownAdapter.DropDownListener() {
                @Override
                public void onDropClick(String item, int position) {
                    if (mOnPopupClickListener != null) {
                        mOnPopupClickListener.onPopupClick(position);
                    }
                    setSelectedPosition(position);
                    setTitle(item);
                    mPopupWindow.dismiss();
                }
            });
            mPopupWindow.setFocusable(true);
            showPopup();
        }
    }

    /**
     * 当前下拉控件的列表是否处于展示状态
     */
    public boolean isPopupWindowShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }


    /**
     * 如需定制Adapter,通过public void setPopupListAdapter(HiDropDownAdapter adapter)方法传递进入即可
     */

    public void setPopupListAdapter(HiDropDownAdapter adapter) {
        // A null adapter is ignored with a warning. The adapter is attached only when the popup
        // next opens, so a change does not affect a popup already showing.
        if (adapter == null) {
            Log.w("DropDownView", "setPopupListAdapter adapter is null");
        } else {
            mDropAdapter = adapter;
        }
    }

    /**
     * Null or empty data leaves the adapter as it was. Otherwise the adapter gets the items, the
     * current touch mode and the selection, with -1 passed as 0.
     */
    private void setAdapterData() {
        if (data != null && data.size() > 0) {
            if (mDropAdapter != null) {
                mDropAdapter.setData(data);
                mDropAdapter.setTouch(isInTouchMode());
                mDropAdapter.setSelectedPosition(mSelectedPosition == -1 ? 0 : mSelectedPosition);
            }
        }
    }

    /**
     * Only stored here. It takes effect the next time the popup opens.
     */
    public void setData(ArrayList data) {
        this.data = data;
    }

    public void setFocusChangeListener(OnFocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    private OnFocusChangeListener mFocusChangeListener;


    /**
     * Takes effect at the next opening, both for the starting height and for setPopupHeight.
     */
    public void setMaxDisplayItemSize(int maxDisplayItemSize) {
        mDefaultDataLength = maxDisplayItemSize;
    }

    /**
     * onPreShowPopup fires on each click before the toggle, onShowPopup after the window is shown,
     * and onDismissPopup when it closes.
     */
    public interface OnPopupListener {
        void onShowPopup();

        void onPreShowPopup();

        void onDismissPopup();
    }

    public interface OnPopupClickListener {
        void onPopupClick(int position);
    }
}
