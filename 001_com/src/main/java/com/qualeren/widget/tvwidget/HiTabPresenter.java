/*
 * Shows tab items in a leanback HorizontalGridView. It inflates each item, applies themed
 * backgrounds and text colors, and wires focus, hover and click handlers that switch items between
 * the selected (focus-styled), activated and hovered states. The presenter fields record the last
 * focused, hovered and activated holders and a mark state, and all holders read and write them. A
 * key intercept on the grid shakes the focus-styled tab when a D-pad press finds no focus target
 * in that direction, and a Handler message re-arms the shake later. Call setItemCount with the
 * adapter size and register a NotifyTabListener to receive selection and activation callbacks.
 */
package com.qualeren.widget.tvwidget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.qualeren.widget.tvwidget.utils.StyleController;
import com.qualeren.widget.tvwidget.utils.Utils;

/**
 * hitv_tab presenter 来完成给每个item设定layout，style，
 * 以及事件通知等一些操作
 *
 */
public class HiTabPresenter extends Presenter {
    private static final String TAG = "HiTabPresenter";

    public NotifyTabListener mListener;//item改变时的通知接口

    private Context mContext;
    private HorizontalGridView mHorizontalGridView;
    /**
     * Values for mMarkState, 1 and 2; the field starts at 0, which matches neither.
     */
    private static final int FOCUS_STATE = 0x001;
    private static final int ACTIVATE_STATE = FOCUS_STATE << 1;


    /**
     * Color resource ids, not ARGB values; bind hands them to HiTabTitleView, which resolves them
     * through Resources.
     */
    private int mTextActivatedStartColor = R.color.color_ff4141;
    private int mTextActivatedEndColor = R.color.color_ff5d7e;
    /**
     * Cleared on every intercepted key down and set only when an up or down press has a focus
     * target outside the row; the focus-loss handler reads it to decide whether leaving a tab
     * counts as activating it.
     */
    private boolean mIsKeyUpDown = false;
    private int mTextFocusColor = R.color.color_ffffffff;
    private int mTextNormalColor = R.color.color_b2ffffff;

    /**
     * Drawable resource ids, read only when a TabViewHolder is built; the holder constructor may
     * overwrite them from the theme.
     */
    private int mTextBackGround = R.drawable.hi_tab_bg_selector;
    private int mUnderLineBackGround = R.drawable.hi_tab_underline_selector;
    /**
     * True only for the span of a touch click's requestFocusFromTouch, so the focus gain it
     * triggers skips the selected styling and notifyTabItemSelected.
     */
    private boolean mTouchFlag = false;

    /**
     * These three are shared by all holders, and none is ever reset to null; each keeps its holder
     * until another holder replaces it.
     */
    private TabViewHolder mLastFocusHolder;
    private TabViewHolder mLastHoveredHolder;
    private TabViewHolder mLastActivatedHolder;
    private int mItemCount;
    private Handle mHandler = new Handle();
    //抖动动画结束前不再重复触发的时间间隔
    private static final int shakeTimeInterval = 650;
    private static final int MESSAGE_SHAKE_ANIMATE_STATUS = 1001;
    private static final float TRANSLATION_JITTER = 4;//抖动距离1
    private static final float TRANSLATION_JITTER_TWO = 6;//抖动距离2
    private static final int JITTER_DURATION_ONE = 90;//抖动持续时间
    private static final int JITTER_DURATION_TWO = 140;//抖动持续时间
    private static final int JITTER_DURATION_THREE = 120;//抖动持续时间
    private static final int JITTER_DURATION_FOUR = 140;//抖动持续时间
    private static final int JITTER_DURATION_FIVE = 60;//抖动持续时间
    /**
     * Set on each focus gain that gets focus styling; every key shake animates this view.
     */
    private View mShakeView;

    /**
     * FOCUS_STATE while a tab shows focus styling, ACTIVATE_STATE after focus leaves a tab or a
     * touch click activates one; shakes run only in FOCUS_STATE, so none can play before some tab
     * first takes focus styling.
     */
    private int mMarkState = 0;
    /**
     * Lets needFocusStyle treat the very first focus gain specially; that first call clears it.
     */
    private boolean mItemFirstFocus = true;
    private boolean mIsPointingRemoteControlOpen = false;
    /**
     * Shake gate: startShake clears it and the Handler message sets it back, so key repeats during
     * a shake start no new one.
     */
    boolean animateStart = true;

    public HiTabPresenter(Context context, HorizontalGridView horizontalGridView) {
        this.mContext = context;
        this.mHorizontalGridView = horizontalGridView;
        mIsPointingRemoteControlOpen = Utils.isPointingRemoteControlOpen();
        // Sees each key before the grid moves focus, so focusSearch here still reports targets for
        // the current focus; returning false leaves normal navigation untouched.
        mHorizontalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mIsKeyUpDown = false;
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        // A non-null target above means focus will leave the row, which marks the
                        // coming focus loss as an activation.
                        View aboveFocusView = mHorizontalGridView.focusSearch(View.FOCUS_UP);
                        if (aboveFocusView != null) {
                            mIsKeyUpDown = true;
                        } else {
                            if ((mMarkState == FOCUS_STATE) && (mHorizontalGridView.focusSearch(View.FOCUS_UP) == null)) {
                                View v = mShakeView;
                                // With no target above, the tab moves along translationY through
                                // 0, 4, -6, 4, -6 and back to 0; the down branch mirrors these
                                // signs.
                                startShake(v, "translationY", TRANSLATION_JITTER, -TRANSLATION_JITTER_TWO, TRANSLATION_JITTER, -TRANSLATION_JITTER_TWO);
                            }
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        View belowFocusView = mHorizontalGridView.focusSearch(View.FOCUS_DOWN);
                        if (belowFocusView != null) {
                            mIsKeyUpDown = true;
                        } else {
                            if ((mMarkState == FOCUS_STATE) && (mHorizontalGridView.focusSearch(View.FOCUS_DOWN) == null)) {
                                View v = mShakeView;
                                startShake(v, "translationY", -TRANSLATION_JITTER, TRANSLATION_JITTER_TWO, -TRANSLATION_JITTER, TRANSLATION_JITTER_TWO);
                            }
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Shakes only when the tab at adapter position 0 is laid out, holds focus
                        // and nothing focusable lies to its left; left and right presses never set
                        // mIsKeyUpDown.
                        if ((mHorizontalGridView.findViewHolderForAdapterPosition(0) != null) && (mHorizontalGridView.focusSearch(View.FOCUS_LEFT) == null) & mHorizontalGridView.findViewHolderForAdapterPosition(0).itemView.isFocused()) {
                            if (mMarkState == FOCUS_STATE) {
                                View v = mShakeView;
                                startShake(v, "translationX", TRANSLATION_JITTER, -TRANSLATION_JITTER_TWO, TRANSLATION_JITTER, -TRANSLATION_JITTER_TWO);
                            }
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Mirror of the left edge, with mItemCount - 1 as the last position, so
                        // this check depends on the count last passed to setItemCount.
                        if ((mHorizontalGridView.findViewHolderForAdapterPosition(mItemCount - 1) != null) && (mHorizontalGridView.focusSearch(View.FOCUS_RIGHT) == null) & mHorizontalGridView.findViewHolderForAdapterPosition(mItemCount - 1).itemView.isFocused()) {
                            if (mMarkState == FOCUS_STATE) {
                                View v = mShakeView;
                                startShake(v, "translationX", -TRANSLATION_JITTER, TRANSLATION_JITTER_TWO, -TRANSLATION_JITTER, TRANSLATION_JITTER_TWO);
                            }
                        }
                    }

                }
                return false;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hi_tab_item_layout, parent, false);
        TabViewHolder holder = new TabViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof HiTabInfo) {
            // The first holder ever bound becomes the fallback current tab, so the first focus
            // gain has a tab to deactivate; later binds leave it alone.
            if (mLastActivatedHolder == null) {
                mLastActivatedHolder = (TabViewHolder) viewHolder;
            }
            if (viewHolder != null) {
                TabViewHolder holder = (TabViewHolder) viewHolder;
                holder.mTabName.setText(((HiTabInfo) item).getName());
                holder.bind((HiTabInfo) item);
            }

        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    /**
     * Holds the title, root layout and underline of one tab, and in bind wires that tab's focus,
     * hover and click handling to the presenter's shared fields.
     */
    public class TabViewHolder extends ViewHolder {
        public HiTabTitleView mTabName;
        public ViewGroup mLayoutRoot;

        public View mTabUnderline;

        public TabViewHolder(View view) {
            super(view);
            TypedValue typedValue = new TypedValue();
            // Resolves the theme's tabStyle attribute to a style resource id, then reads the
            // HiTabGridView attributes from that style.
            StyleController.getThemeContext(mContext).getTheme().resolveAttribute(
                    R.attr.tabStyle, typedValue, true);
            TypedArray a = mContext.obtainStyledAttributes(typedValue.resourceId, R.styleable.HiTabGridView);
            // Each value goes back into the presenter field itself, with the current field as
            // fallback, so a style that defines the attribute replaces earlier setter values for
            // every holder built afterwards.
            mTextBackGround = a.getResourceId(R.styleable.HiTabGridView_tab_item_bg, mTextBackGround);
            mUnderLineBackGround = a.getResourceId(R.styleable.HiTabGridView_under_line_bg, mUnderLineBackGround);
            mTextActivatedStartColor = a.getResourceId(R.styleable.HiTabGridView_tab_start_color, mTextActivatedStartColor);
            mTextActivatedEndColor = a.getResourceId(R.styleable.HiTabGridView_tab_end_color, mTextActivatedEndColor);
            a.recycle();

            mTabName = view.findViewById(R.id.tab_name);
            mLayoutRoot = view.findViewById(R.id.hitv_tab_item_layout_root);
            // Backgrounds are applied only here, so setTextBackGround and setUnderLineBackGround
            // affect holders created after the call, not existing ones.
            mLayoutRoot.setBackground(mContext.getResources().getDrawable(mTextBackGround));
            mTabUnderline = view.findViewById(R.id.tab_underline);
            mTabUnderline.setBackground(mContext.getResources().getDrawable(mUnderLineBackGround));
        }

        /**
         * Runs on every bind and replaces all three listeners, so callbacks capture the hiTabInfo
         * now bound to this view.
         */
        public void bind(final HiTabInfo hiTabInfo) {
            // set color
            mTabName.setTextNormalColor(mTextNormalColor);
            mTabName.setTextFocusColor(mTextFocusColor);
            mTabName.setTextActivatedColor(mTextActivatedStartColor, mTextActivatedEndColor);
            //set enabled
            view.setEnabled(mHorizontalGridView.isEnabled() && hiTabInfo.isEnabled());

            // The first focus gain in touch mode or with the pointing remote open fails
            // needFocusStyle and falls to the else branch, so it is styled as activated, not
            // focused.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && needFocusStyle(v)) {
                        v.setActivated(false);
                        mShakeView = v;
                        // When focus moves between tabs, the old tab's loss handler has just made
                        // it mLastActivatedHolder, so this removes its activated look; a tab left
                        // by up, down or touch keeps it.
                        if (mLastActivatedHolder != null) {
                            mLastActivatedHolder.view.setActivated(false);
                        }
                        if (mLastHoveredHolder != null) {
                            mLastHoveredHolder.view.setHovered(false);
                        }
                        if (null != mListener) {
                            // With no listener, focus gain applies no selected styling and leaves
                            // mMarkState unchanged; a gain caused by a touch click is skipped too,
                            // since onClick activates the tab instead.
                            if (!mTouchFlag) {
                                setFocusState(TabViewHolder.this, true);
                                mMarkState = FOCUS_STATE;
                                mListener.notifyTabItemSelected(view, hiTabInfo);
                            }

                        }
                    } else {
                        setFocusState(TabViewHolder.this, false);
                        v.setHovered(false);

                        // Left and right moves clear mIsKeyUpDown, so losing focus that way
                        // activates the tab visually without notifying; up, down or touch mode
                        // notify.
                        if (mIsKeyUpDown || view.isInTouchMode()) {
                            if (!v.isHovered() && null != mListener) {
                                mListener.notifyTabItemActivated(view, hiTabInfo);
                            }
                        }

                        // The tab that loses focus stays drawn as current and becomes
                        // mLastActivatedHolder.
                        setActivatedState(mTabName, v);
                        mLastActivatedHolder = TabViewHolder.this;
                        mMarkState = ACTIVATE_STATE;
                    }
                }
            });
            view.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    // Hover enter demotes any other focus-styled tab to activated, then swaps this
                    // tab's activated look for the hover look.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            if (null != mLastHoveredHolder && mLastHoveredHolder != TabViewHolder.this) {
                                mLastHoveredHolder.view.setHovered(false);
                            }
                            mLastHoveredHolder = TabViewHolder.this;
                            if (null != mLastFocusHolder && mLastFocusHolder != TabViewHolder.this) {
                                setFocusState(mLastFocusHolder, false);
                                setActivatedState(mLastFocusHolder.mTabName, mLastFocusHolder.view);
                                mLastActivatedHolder = mLastFocusHolder;
                            }
                            v.setActivated(false);
                            mTabName.setHoveredSytle(true);
                            v.setHovered(true);
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            // Exit events whose raw point Utils.isPointInsideView still places
                            // inside v are ignored.
                            if (!Utils.isPointInsideView((int) event.getRawX(), (int) event.getRawY(), v)) {
                                mTabName.setHoveredSytle(false);
                                v.setHovered(false);
                                // On a real exit, a tab that had focus styling or was the current
                                // tab is drawn activated again.
                                if (null != mLastFocusHolder && mLastFocusHolder.view == v && mMarkState == FOCUS_STATE) {
                                    setFocusState(mLastFocusHolder, false);
                                    setActivatedState(mTabName, v);
                                } else if (mLastActivatedHolder != null && mLastActivatedHolder.view == v && mMarkState == ACTIVATE_STATE) {
                                    setActivatedState(mTabName, v);
                                }
                            }
                            break;
                    }
                    return true;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only touch-mode clicks are handled; other clicks on the view do nothing
                    // here.
                    if (view.isInTouchMode()) {
                        if (null != mLastFocusHolder) {
                            mLastFocusHolder.view.setActivated(false);
                        }
                        // requestFocusFromTouch runs the focus listener before it returns, so the
                        // flag must be set before the call and cleared after it.
                        mTouchFlag = true;
                        view.requestFocusFromTouch();
                        setFocusState(TabViewHolder.this, false);
                        if (null != mLastActivatedHolder && mLastActivatedHolder != TabViewHolder.this) {
                            mLastActivatedHolder.view.setActivated(false);
                        }
                        mLastActivatedHolder = TabViewHolder.this;
                        if (null != mListener) {
                            // A hovered tab keeps its hover look; activated state and mMarkState
                            // change only when a listener is registered.
                            if (!view.isHovered()) {
                                setActivatedState(mTabName, v);
                            }
                            mListener.notifyTabItemActivated(view, hiTabInfo);
                            mMarkState = ACTIVATE_STATE;
                        }
                        mTouchFlag = false;
                    }
                }
            });
        }
    }

    public void setItemCount(int itemCount) {
        this.mItemCount = itemCount;
    }

    /**
     * Arguments are color resource ids; they reach titles at the next bind, and a theme style
     * defining tab_start_color or tab_end_color overrides them when a holder is built.
     */
    public void setTextActivatedColor(int start, int end) {
        this.mTextActivatedStartColor = start;
        this.mTextActivatedEndColor = end;
    }

    public void setTextNormalColor(int textNormalColor) {
        this.mTextNormalColor = textNormalColor;
    }

    public void setTextFocusColor(int textFocusColor) {
        this.mTextFocusColor = textFocusColor;
    }

    public void setTextBackGround(int textBackGround) {
        this.mTextBackGround = textBackGround;
    }

    public void setUnderLineBackGround(int underLineBackGround) {
        this.mUnderLineBackGround = underLineBackGround;
    }

    public void setNotifyTabListener(NotifyTabListener listener) {
        mListener = listener;
    }

    public interface NotifyTabListener {
        public void notifyTabItemSelected(View view, HiTabInfo info);

        public void notifyTabItemActivated(View view, HiTabInfo info);
    }

    void setActivatedState(TextView hiTabTitle, View view) {
        Log.i(TAG, "setActivatedState");
        view.setActivated(true);
        view.setSelected(false);
    }

    /**
     * Selection is toggled on the root layout; only the true case records the holder and
     * FOCUS_STATE, so unfocusing leaves mLastFocusHolder set.
     */
    private void setFocusState(TabViewHolder holder, boolean focused) {
        Log.i(TAG, "setFocusState");
        holder.mLayoutRoot.setSelected(focused);
        if (focused) {
            mMarkState = FOCUS_STATE;
            mLastFocusHolder = holder;
        }
    }

    /**
     * Only the first call can return false, in touch mode or with the pointing remote open; that
     * first call clears mItemFirstFocus.
     */
    private boolean needFocusStyle(View current) {
        if (!mItemFirstFocus) {
            return true;
        } else {
            if (current.isInTouchMode() || mIsPointingRemoteControlOpen) {
                mItemFirstFocus = false;
                return false;
            }
            mItemFirstFocus = false;
            return true;


        }
    }

    //依次播放五段平移动画，形成抖动效果
    public void startShake(View v, String key, float shakeLeft, float shankRight, float secondLeft, float secondRight) {
        // The five animators run back to back: 0 to shakeLeft, to shankRight, to secondLeft, to
        // secondRight, and back to 0.
        if (animateStart) {
            animateStart = false;
            ObjectAnimator shakeLefter = ObjectAnimator.ofFloat(v, key,
                    0, shakeLeft);
            shakeLefter.setDuration(JITTER_DURATION_ONE);

            ObjectAnimator shakeLeftClose = ObjectAnimator.ofFloat(v, key, shakeLeft, shankRight);
            shakeLeftClose.setDuration(JITTER_DURATION_TWO);

            ObjectAnimator shakeRightClose = ObjectAnimator.ofFloat(v, key, shankRight, secondLeft);
            shakeRightClose.setDuration(JITTER_DURATION_THREE);

            ObjectAnimator shakeRight = ObjectAnimator.ofFloat(v, key, secondLeft, secondRight);
            shakeRight.setDuration(JITTER_DURATION_FOUR);

            ObjectAnimator shakeRightRight = ObjectAnimator.ofFloat(v, key, secondRight, 0);
            shakeRightRight.setDuration(JITTER_DURATION_FIVE);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(shakeLefter, shakeLeftClose, shakeRightClose, shakeRight, shakeRightRight);
            animatorSet.start();
            // The segments total 90+140+120+140+60 = 550 ms, so re-arming after 650 ms lets the
            // set finish before another shake can start.
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHAKE_ANIMATE_STATUS, shakeTimeInterval);
        }
    }

    /**
     * Created with no explicit Looper, so it runs on the looper of the thread that builds the
     * presenter; its only job is to set animateStart back to true.
     */
    class Handle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_SHAKE_ANIMATE_STATUS) {
                animateStart = true;
            }
        }
    }

    /**
     * Forcing ACTIVATE_STATE stops key shakes until some tab next gets focus styling.
     */
    void setMarkState() {
        mMarkState = ACTIVATE_STATE;
    }

}
