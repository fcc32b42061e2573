/*
 * Builds a full-screen TV dialog from one base layout whose optional regions are ViewStubs, so
 * only regions with data are inflated. The nested Builder collects the title, content, images,
 * custom content, up to three bottom buttons, key listeners and a focus choice. create() picks the
 * theme, inflates the needed stubs and trims margins and padding based on which regions exist. It
 * then wires each button to forward clicks, copies the key listeners onto the dialog and requests
 * focus on one button. The resulting HiDialog keeps the buttons and the custom content view so
 * callers can toggle buttons and reach that view after creation. Its dispatchKeyEvent lets the
 * listeners consume keys before the Dialog's own handling.
 */
package com.qualeren.widget.tvwidget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeren.widget.tvwidget.utils.AnimationUtils;
import com.qualeren.widget.tvwidget.utils.StyleController;

/**
 * 通用的对话框UI
 * 使用建议：使用传入自定义布局的方式灵活定制
 */
public class HiDialog extends Dialog {

    private static final String TAG = "HiDialog";

    /**
     * Assigned directly by Builder.create from the inflated layout. Each stays null until then, or
     * if the layout has no view with that id; the status setters below check for null.
     */
    private HiButton mConfirmButton;
    private HiButton mCancelButton;
    private HiButton mExtendButton;
    /**
     * Holds either the root of the inflated custom layout resource or the caller's own view, not
     * the FrameLayout that wraps it. Stays null when the builder was given neither.
     */
    private View mCustomContentView;
    /**
     * Both key listeners are copied from the builder in create() only when non-null.
     * dispatchKeyEvent consults them, the back listener first.
     */
    private OnBackClickListener mBackClickListener;
    private OnKeyEventListener mOnKeyEventListener;

    public HiDialog(Context context) {
        super(context);
    }

    public HiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public enum HiDialogType {
        /**
         * 按钮总宽度为560px
         */
        TYPE_H560,
        /**
         * 按钮总宽度为652px
         */
        TYPE_H652,
        /**
         * 按钮总宽度为775px
         */
        TYPE_H775,
        /**
         * 按钮总宽度为900px
         */
        TYPE_H900
    }

    interface Click {
        public void onClick();
    }

    /**
     * 设置确认按钮的状态：enable/disable
     *
     * @param visible true：表示enable按钮
     *                false：表示disable按钮
     */
    public void setConfirmButtonStatus(boolean visible) {
        // Does nothing while the button is unassigned. A call before create() has run, or on a
        // layout without this button, is silently ignored; the same holds for the two setters
        // below.
        if (null != mConfirmButton) {
            mConfirmButton.setEnabled(visible);
        }
    }

    /**
     * 设置扩展按钮的状态：enable/disable
     *
     * @param visible true：表示enable按钮
     *                false：表示disable按钮
     */
    public void setExtendButtonStatus(boolean visible) {
        if (null != mExtendButton) {
            mExtendButton.setEnabled(visible);
        }
    }

    /**
     * 设置取消按钮的状态：enable/disable
     *
     * @param visible true：表示enable按钮
     *                false：表示disable按钮
     */
    public void setCancelButtonStatus(boolean visible) {
        if (null != mCancelButton) {
            mCancelButton.setEnabled(visible);
        }
    }

    /**
     * Only create() calls this, right after it inflates the custom region.
     */
    private void setCustomContentView(View customContentView) {
        mCustomContentView = customContentView;
    }

    /**
     * 获取自定义View布局
     *
     * @return View
     */
    public View getCustomContentView() {
        return mCustomContentView;
    }

    public interface OnBackClickListener {
        /**
         * Back按键拦截
         *
         * @param event 键值
         * @return boolean 是否拦截
         */
        boolean onBackClick(KeyEvent event);
    }

    /**
     * Private and chainable; callers register back handling through Builder.setBackClickListener
     * instead.
     */
    private HiDialog setBackCLickListener(OnBackClickListener onBackClickListener) {
        mBackClickListener = onBackClickListener;
        return this;
    }

    /**
     * Key事件回调监听器
     */
    public interface OnKeyEventListener {
        /**
         * 事件回调监听
         *
         * @param event 键值
         * @return boolean 是否拦截
         */
        boolean onPassKeyEvent(KeyEvent event);
    }

    private HiDialog setOnKeyEventListener(OnKeyEventListener onKeyEventListener) {
        mOnKeyEventListener = onKeyEventListener;
        return this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back keys go to the back listener first. The check ignores the key action, so the
        // listener sees both the down and the up event. A false result does not end handling: the
        // same event then falls through to the general key listener below.
        if (mBackClickListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mBackClickListener.onBackClick(event)) {
                return true;
            }
        }
        // Gets every key, including Back when the back listener declined it. Returning true
        // consumes the event and skips Dialog's own handling, such as cancelling on Back.
        if (mOnKeyEventListener != null && mOnKeyEventListener.onPassKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 创建TV项目需要的对话框
     * 注意：comment中备注为已废弃的接口请勿使用，保留兼容老版本调用接口
     * 1、setImageResource 、setImageBitMap、 setTitleImageBitMap、setTitleImageResource
     * 建议：直接传入特定的自定义布局View的方式实现特殊需求的布局
     * 2、setImageResource(int imageResource, int width, int height)
     * 建议：不要用自定义的尺寸，请在传入插图的XML中定义插图的尺寸。
     * 3、setContentExtend(String content, int fontSize) 和setHiDialogType
     * 不建议使用
     * <p>
     * 针对自定义布局的说明：
     * 自定义布局的xml建议使用WRAP_CONTENT方式设置高度
     */
    public static class Builder {
        /**
         * Applied as a minimum height on the scroll view only when greater than zero; zero keeps
         * the height from XML.
         */
        private int mScrollViewHeight;

        private String mTitle;
        /**
         * Zero means unset, because create() applies the color only when it is non-zero. A color
         * whose packed value is 0 therefore cannot be chosen here.
         */
        private int mTitleColor;
        private String mContent;
        private String mContentExtend;
        private String mConfirmButtonText;
        private String mCancelButtonText;
        private String mExtendButtonText;

        private Context mContext;
        /**
         * Passed to TextView.setTextSize, which reads it as scaled pixels. It only affects the
         * extended content text, and zero keeps the XML size.
         */
        private int mContentFontSize;
        private Bitmap mTitleImageBitMap;
        private int mTitleImageResource;
        private Bitmap mImageBitMap;
        private int mImageResource;
        /**
         * Pixel size for the body image. Both must be above zero, or inflateImageView uses the
         * default dimension resources instead.
         */
        private int mImageWidth;
        private int mImageHeight;
        /**
         * -1 by default, which sends create() down its fallback focus order; see setFocusIndex for
         * the accepted values.
         */
        private int mFocusedIndex = -1;
        private HiDialogType mHiDialogType;

        /**
         * Each top margin has a flag beside it so that an explicit margin of 0 can be told apart
         * from "not set".
         */
        private boolean mSetContentMarginTop;
        private int mContentMarginTop;

        /**
         * Any non-zero style here overrides every style that initDialogStyle would otherwise pick.
         */
        private int mCustomTheme;
        /**
         * When both this and mCustomView are set, create() inflates this resource and ignores the
         * view.
         */
        private int mCustomLayoutResource;
        private View mCustomView;
        /**
         * Applied to the FrameLayout that wraps mCustomView, for both child clipping and padding
         * clipping. It has no effect when a layout resource is used.
         */
        private boolean mIsCustomViewClipChildren = true;
        private int mCustomExtendLayoutResource;
        /**
         * Passed to Dialog.setCanceledOnTouchOutside at the end of create(); it defaults to true.
         */
        private boolean isCancel = true;

        private DialogInterface.OnClickListener mOnConfirmClickListener;
        private DialogInterface.OnClickListener mOnCancelButtonClickListener;
        private DialogInterface.OnClickListener mOnExtendButtonClickListener;

        /**
         * Values compared against mFocusedIndex in create(); see setFocusIndex.
         */
        public static final int FOCUS_ON_CONFIRM = 1;
        public static final int FOCUS_ON_CANCEL = 2;
        public static final int FOCUS_ON_EXTEND = 3;
        private OnBackClickListener mOnBackClickListener;
        private OnKeyEventListener mOnKeyEventListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setScrollViewHeight(int height) {
            this.mScrollViewHeight = height;
            return this;
        }

        private int mTitleMarginTop;
        private boolean mSetTitleMarginTop;

        public Builder setTitleMarginTop(int px) {
            // create() puts this margin on the title TextView's parent LinearLayout, not on the
            // TextView itself.
            this.mTitleMarginTop = px;
            this.mSetTitleMarginTop = true;
            return this;
        }

        private int mImageMarginTop;
        private boolean mSetImageMarginTop;

        public Builder setContentMarginTop(int px) {
            // Like the title margin, this goes on the parent LinearLayout of the content TextView.
            this.mContentMarginTop = px;
            this.mSetContentMarginTop = true;
            return this;
        }

        public Builder setImageMarginTop(int px) {
            // Only used when an image resource or bitmap is set, and it goes on the image's parent
            // LinearLayout.
            this.mImageMarginTop = px;
            this.mSetImageMarginTop = true;
            return this;
        }

        public Builder setCustomTheme(int style) {
            this.mCustomTheme = style;
            return this;
        }

        public Builder setCustomLayoutResource(int layoutResource) {
            this.mCustomLayoutResource = layoutResource;
            return this;
        }

        public Builder setCustomView(View view) {
            this.mCustomView = view;
            return this;
        }

        public Builder setCustomViewClipEnable(boolean enable) {
            this.mIsCustomViewClipChildren = enable;
            return this;
        }

        /**
         * 设置扩展的自定义视图
         *
         * @param customExtendLayoutResource 自定义布局
         * @return Builder对象
         */
        @Deprecated
        public Builder setCustomExtendLayoutResource(int customExtendLayoutResource) {
            this.mCustomExtendLayoutResource = customExtendLayoutResource;
            return this;
        }

        /**
         * 设置触摸Dialog以外时，Dialog是否可以消失
         * true: 可以消失
         * false：不能消失
         *
         * @param isCanceledOnTouchOutside 默认参数为可以消失
         * @return Builder对象
         */
        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            // Stored here and applied to the dialog only at the end of create().
            this.isCancel = isCanceledOnTouchOutside;
            return this;
        }

        /**
         * 设置标题文字
         *
         * @param title 标题
         */
        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * 设置标题文字颜色
         *
         * @param color 文字颜色
         */
        public Builder setTitleColor(int color) {
            this.mTitleColor = color;
            return this;
        }

        /**
         * 通过颜色资源设置标题文字颜色
         *
         * @param colorId 颜色资源ID
         */
        public Builder setTitleColorRes(int colorId) {
            // Resolves the color immediately through mContext. If this runs before create(), it
            // reads the context given to the constructor, not the themed wrapper that create()
            // makes later.
            mTitleColor = mContext.getColor(colorId);
            return this;
        }

        /**
         * 已废弃的接口
         *
         * @param resId 标题图片资源
         * @return Builder对象
         */
        @Deprecated
        public Builder setTitleImageResource(int resId) {
            this.mTitleImageResource = resId;
            return this;
        }

        /**
         * 已废弃的接口
         *
         * @param resId 建议使用自定义布局
         * @return Builder对象
         */
        @Deprecated
        public Builder setImageResource(int resId) {
            /* 建议使用自定义布局 */
            this.mImageResource = resId;
            return this;
        }

        /**
         * 已废弃的接口
         *
         * @param resId  建议使用自定义布局
         * @param width  尺寸不建议使用
         * @param height 尺寸不建议使用
         * @return Builder对象
         */
        @Deprecated
        public Builder setImageResource(int resId, int width, int height) {
            /* 建议使用自定义布局 */
            this.mImageResource = resId;
            // Both sizes are in pixels and only used when both are above zero. Otherwise
            // inflateImageView falls back to the default image dimensions.
            this.mImageWidth = width;
            this.mImageHeight = height;
            return this;
        }

        /**
         * 已废弃的接口
         *
         * @param image 建议使用自定义布局
         * @return Builder对象
         */
        @Deprecated
        public Builder setImageBitMap(Bitmap image) {
            /* 建议使用自定义布局 */
            this.mImageBitMap = image;
            return this;
        }

        /**
         * 已废弃的接口
         *
         * @param image 此接口不建议使用，建议使用自定义布局
         * @return Builder对象
         */
        @Deprecated
        public Builder setTitleImageBitMap(Bitmap image) {
            this.mTitleImageBitMap = image;
            return this;
        }

        /**
         * 设置dialog内容的文字
         *
         * @param content 内容文字描述
         */
        public Builder setContent(String content) {
            // An empty or null text means the content stub is not inflated at all.
            this.mContent = content;
            return this;
        }

        /**
         * 已废弃的接口
         *
         * @param contentExtend 扩展显示的文字描述
         * @return Builder对象
         */
        @Deprecated
        public Builder setContentExtend(String contentExtend) {
            /* 内容的扩展描述，为空时不显示 */
            this.mContentExtend = contentExtend;
            return this;
        }

        /**
         * 已废弃的接口
         *
         * @param contentExtend 扩展显示文字描述
         * @param fontSize      字号
         * @return Builder对象
         */
        @Deprecated
        public Builder setContentExtend(String contentExtend, int fontSize) {
            /* 内容的扩展描述，为空时不显示 */
            this.mContentExtend = contentExtend;
            // The font size only ever reaches the extended content text, through the stub check in
            // inflateTextView.
            this.mContentFontSize = fontSize;
            return this;
        }

        /**
         * 已废弃的接口
         *
         * @param type HiDialogType
         * @return Builder对象
         */
        @Deprecated
        public Builder setHiDialogType(HiDialogType type) {
            this.mHiDialogType = type;
            return this;
        }

        /**
         * 设置底部确认按钮
         *
         * @param text  文字内容
         * @param click 确认监听器
         * @return Builder
         */
        public Builder setConfirmButton(String text, DialogInterface.OnClickListener click) {
            // An empty or null text hides the confirm button. The listener may be null: the button
            // then shows, but a click does nothing.
            this.mConfirmButtonText = text;
            this.mOnConfirmClickListener = click;
            return this;
        }

        /**
         * 设置底部扩展按钮
         *
         * @param text  文字内容
         * @param click 扩展监听器
         * @return Builder
         */
        public Builder setExtendButton(String text, DialogInterface.OnClickListener click) {
            // Clicks report BUTTON_NEUTRAL to the listener; empty text hides the button.
            this.mExtendButtonText = text;
            this.mOnExtendButtonClickListener = click;
            return this;
        }

        /**
         * 设置底部取消按钮
         *
         * @param text  文字内容
         * @param click 取消监听器
         * @return Builder
         */
        public Builder setCancelButton(String text, DialogInterface.OnClickListener click) {
            // Clicks report BUTTON_NEGATIVE to the listener; empty text hides the button.
            this.mCancelButtonText = text;
            this.mOnCancelButtonClickListener = click;
            return this;
        }

        public Builder setBackClickListener(OnBackClickListener onBackClickListener) {
            mOnBackClickListener = onBackClickListener;
            return this;
        }

        public Builder setOnKeyEventListener(OnKeyEventListener onKeyEventListener) {
            mOnKeyEventListener = onKeyEventListener;
            return this;
        }

        /**
         * 设置焦点在某个按钮上面
         * 1:表示焦点在确认按钮上
         * 2:表示焦点在取消按钮上
         * 3:表示焦点在扩展按钮上
         * 小于等于0：依次尝试确认、取消、扩展按钮
         *
         * @param index 焦点在按钮上的索引
         * @return Builder对象
         */
        public Builder setFocusIndex(int index) {
            // Example: 2 focuses the cancel button when the layout has it. 0 or -1 walks confirm,
            // cancel, extend. 4 matches no constant, so create() focuses nothing.
            mFocusedIndex = index;
            return this;
        }

        public HiDialog create() {
            // The style is resolved first because both the themed context and the dialog
            // constructor need it.
            int style = initDialogStyle();
            // The wrapper replaces mContext. Every later inflation, dimension read and animator
            // load in this builder therefore resolves against the chosen style.
            mContext = new ContextThemeWrapper(mContext, style);
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final HiDialog dialog = new HiDialog(mContext, style);

            //设置背景图和内容VIEW
            View dialogDecorView = inflater.inflate(R.layout.hi_dialog_view, null);

            // Only a positive height is applied; it sets a minimum and does not cap taller
            // content.
            if (mScrollViewHeight > 0) {
                dialogDecorView.findViewById(R.id.scroll_view).setMinimumHeight(mScrollViewHeight);
            }

            // 设置Title文字内容
            boolean hasTitle = !TextUtils.isEmpty(mTitle);
            // 设置Content文字内容
            boolean hasContent = !TextUtils.isEmpty(mContent);
            // 设置自定义View内容
            boolean hasCustomLayout = (mCustomLayoutResource != 0 || mCustomView != null);
            // 设置底部按钮
            boolean hasButton = (!TextUtils.isEmpty(mConfirmButtonText)
                    || !TextUtils.isEmpty(mExtendButtonText)
                    || !TextUtils.isEmpty(mCancelButtonText));

            /*标题*/
            if (hasTitle) {
                TextView titleTextView =
                        inflateTextView(dialogDecorView, R.id.vs_title_text, R.id.tv_title, mTitle);
                // Zero is treated as "no color set", so the title keeps its themed color.
                if (mTitleColor != 0) {
                    titleTextView.setTextColor(mTitleColor);
                }
                if (mSetTitleMarginTop) {
                    // The margin goes on the title's parent. The casts need that parent to be a
                    // LinearLayout which itself sits in a LinearLayout.
                    LinearLayout layout = (LinearLayout) titleTextView.getParent();
                    LinearLayout.LayoutParams infoParams =
                            (LinearLayout.LayoutParams) layout.getLayoutParams();
                    infoParams.topMargin = mTitleMarginTop;
                    layout.setLayoutParams(infoParams);
                }
                // When the title is the only region (no content, custom layout or button), its
                // bottom margin is removed so no blank space is left under it.
                if (!(hasContent || hasCustomLayout || hasButton)) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) titleTextView.getLayoutParams();
                    params.bottomMargin = 0;
                    titleTextView.setLayoutParams(params);
                }
            }

            // The title image does not depend on hasTitle. Either a resource or a bitmap triggers
            // it, and inflateImageView prefers the resource when both are set.
            if (mTitleImageResource != 0 || mTitleImageBitMap != null) {
                inflateImageView(dialogDecorView, R.id.vs_title_image,
                        R.id.img_title, mTitleImageResource, mTitleImageBitMap);
            }

            /*内容*/
            if (hasContent) {
                TextView contentTextView =
                        inflateTextView(dialogDecorView, R.id.vs_content, R.id.tv_content, mContent);
                if (mSetContentMarginTop) {
                    LinearLayout layout = (LinearLayout) contentTextView.getParent();
                    LinearLayout.LayoutParams infoParams =
                            (LinearLayout.LayoutParams) layout.getLayoutParams();
                    infoParams.topMargin = mContentMarginTop;
                    layout.setLayoutParams(infoParams);
                }
                // The content loses its bottom margin only when neither custom content nor a
                // button follows it.
                if (!(hasCustomLayout || hasButton)) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) contentTextView.getLayoutParams();
                    params.bottomMargin = 0;
                    contentTextView.setLayoutParams(params);
                }
            }

            // The body image gets its size in inflateImageView; only the top margin is handled
            // here.
            if (mImageResource != 0 || mImageBitMap != null) {
                View view = inflateImageView(dialogDecorView, R.id.vs_image, R.id.img_image,
                        mImageResource,
                        mImageBitMap);
                if (mSetImageMarginTop) {
                    LinearLayout layout = (LinearLayout) view.getParent();
                    LinearLayout.LayoutParams infoParams =
                            (LinearLayout.LayoutParams) layout.getLayoutParams();
                    infoParams.topMargin = mImageMarginTop;
                    layout.setLayoutParams(infoParams);
                }
            }

            // The extended text appears only when non-empty, and only it can take
            // mContentFontSize.
            if (!TextUtils.isEmpty(mContentExtend)) {
                inflateTextView(dialogDecorView, R.id.vs_extend_content,
                        R.id.tv_extend_content, mContentExtend);
            }

            // The resource path wins. The inflated root becomes the dialog's custom content view,
            // and its layout params come from the stub's parent.
            if (mCustomLayoutResource != 0) {
                View view = inflateViewStub(dialogDecorView, R.id.vs_custom_content,
                        mCustomLayoutResource);
                dialog.setCustomContentView(view);
                // The spacing is only added when a title or content sits above; an image alone
                // does not count.
                if (hasTitle || hasContent) {
                    // 自定义布局上方有标题或内容时，设置与其之间的间距
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    params.topMargin = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.hitv_dialog_custom_layout_margin_top);
                    view.setLayoutParams(params);
                }
            } else if (mCustomView != null) {
                // A view passed in directly is placed in a FrameLayout that is inflated into the
                // same stub. The view must not already have a parent, because ViewGroup.addView
                // rejects such a child.
                FrameLayout customContentParent = (FrameLayout) inflateViewStub(dialogDecorView,
                        R.id.vs_custom_content, R.layout.tvwidget_dialog_custom_parent_layout);
                customContentParent.addView(mCustomView);
                // getCustomContentView returns the caller's view itself, not the wrapper.
                dialog.setCustomContentView(mCustomView);
                customContentParent.setClipChildren(mIsCustomViewClipChildren);
                customContentParent.setClipToPadding(mIsCustomViewClipChildren);
                if (hasTitle || hasContent) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) customContentParent.getLayoutParams();
                    params.topMargin = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.hitv_dialog_custom_layout_margin_top);
                    customContentParent.setLayoutParams(params);
                }
            }

            /*底部按钮*/
            dialog.mConfirmButton = (HiButton) dialogDecorView.findViewById(R.id.btm_confirm);
            // A button found in the layout is shown only with non-empty text. Its click handler
            // passes the dialog and BUTTON_POSITIVE to the listener and does not dismiss the
            // dialog itself.
            if (dialog.mConfirmButton != null) {
                if (TextUtils.isEmpty(mConfirmButtonText)) {
                    dialog.mConfirmButton.setVisibility(View.GONE);
                } else {
                    dialog.mConfirmButton.setVisibility(View.VISIBLE);
                    dialog.mConfirmButton.setText(mConfirmButtonText);
                    dialog.mConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mOnConfirmClickListener) {
                                mOnConfirmClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                    });
                }
            }
            // Same pattern as the confirm button, reporting BUTTON_NEUTRAL.
            dialog.mExtendButton = (HiButton) dialogDecorView.findViewById(R.id.btm_extend);
            if (dialog.mExtendButton != null) {
                if (TextUtils.isEmpty(mExtendButtonText)) {
                    dialog.mExtendButton.setVisibility(View.GONE);
                } else {
                    dialog.mExtendButton.setVisibility(View.VISIBLE);
                    dialog.mExtendButton.setText(mExtendButtonText);
                    dialog.mExtendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mOnExtendButtonClickListener) {
                                mOnExtendButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEUTRAL);
                            }
                        }
                    });
                }
            }
            // Same pattern again, reporting BUTTON_NEGATIVE.
            dialog.mCancelButton = (HiButton) dialogDecorView.findViewById(R.id.btm_cancel);
            if (dialog.mCancelButton != null) {
                if (TextUtils.isEmpty(mCancelButtonText)) {
                    dialog.mCancelButton.setVisibility(View.GONE);
                } else {
                    dialog.mCancelButton.setVisibility(View.VISIBLE);
                    dialog.mCancelButton.setText(mCancelButtonText);
                    dialog.mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mOnCancelButtonClickListener) {
                                mOnCancelButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
                }
            }
            View dialogButtonLayout =
                    dialogDecorView.findViewById(R.id.hitv_dialog_button_layout);

            // hasButton depends on button text only, not on listeners.
            if (hasButton) {
                if (!hasTitle && !hasContent && !hasCustomLayout) {
                    // 标题、内容和自定义布局都为空时，去掉按钮区域的上边距
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) dialogButtonLayout.getLayoutParams();
                    // The button row has no region above it, so its own top margin would leave an
                    // empty gap.
                    params.topMargin = 0;
                    dialogButtonLayout.setLayoutParams(params);
                }
                // 调整滚动区域的上下内边距，底部减去按钮区域的纵向内边距
                View view = dialogDecorView.findViewById(R.id.scroll_view);
                // Made-up values as an example: a vertical padding of 60 and a button padding of
                // 20 give the scroll view a top padding of 60 and a bottom padding of 40. The
                // space above the buttons then doesn't stack both paddings.
                int dialogPadding = dialogDecorView.getResources()
                        .getDimensionPixelSize(R.dimen.hitv_dialog_vertical_padding);
                int buttonMargin = dialogDecorView.getResources().getDimensionPixelSize(R.dimen.hitv_dialog_button_layout_padding_vertical);
                if (view != null) {
                    view.setPadding(0, dialogPadding, 0, dialogPadding - buttonMargin);
                }
            } else {
                // With no button text the whole button row is hidden, and the scroll view keeps
                // its XML padding.
                dialogButtonLayout.setVisibility(View.GONE);
            }
            // Only non-null listeners are copied, so a dialog without them keeps null fields that
            // dispatchKeyEvent skips.
            if (mOnBackClickListener != null) {
                dialog.setBackCLickListener(mOnBackClickListener);
            }

            if (mOnKeyEventListener != null) {
                dialog.setOnKeyEventListener(mOnKeyEventListener);
            }
            // Focus is requested before setContentView attaches the layout. A positive index only
            // focuses its matching button, and a value with no matching constant focuses none.
            if (mFocusedIndex > 0) {
                if (mFocusedIndex == FOCUS_ON_CONFIRM && dialog.mConfirmButton != null) {
                    dialog.mConfirmButton.requestFocus();
                } else if (mFocusedIndex == FOCUS_ON_CANCEL && dialog.mCancelButton != null) {
                    dialog.mCancelButton.requestFocus();
                } else if (mFocusedIndex == FOCUS_ON_EXTEND && dialog.mExtendButton != null) {
                    dialog.mExtendButton.requestFocus();
                }
            } else {
                // 这里要罗列顺序，先确认再取消再扩展
                if (dialog.mConfirmButton != null) {
                    dialog.mConfirmButton.requestFocus();
                } else if (dialog.mCancelButton != null) {
                    dialog.mCancelButton.requestFocus();
                } else if (dialog.mExtendButton != null) {
                    dialog.mExtendButton.requestFocus();
                }
            }

            // Deprecated path: the extra layout goes into its own stub after the buttons are set
            // up.
            if (mCustomExtendLayoutResource != 0) {
                inflateViewStub(dialogDecorView, R.id.vs_custom_extend_content,
                        mCustomExtendLayoutResource);
            }

            // Applies the builder flag, which is true unless setCanceledOnTouchOutside changed it.
            dialog.setCanceledOnTouchOutside(isCancel);

            // In the default animation mode the panel and background are set to their start values
            // and animated before the view is attached. The window animation style is set
            // separately by animation() below.
            if (AnimationUtils.getSupportAnimType() == AnimationUtils.ViewAnimationType.DEFAULT) {
                startDefaultShowAnim(dialogDecorView);
            }
            dialog.setContentView(dialogDecorView);
            // The window dim is cleared and the window is stretched to full screen. Any shade
            // behind the panel therefore comes from the layout's own background view, which
            // startDefaultShowAnim fades in.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(layoutParams);

            // Runs after the window attributes are set; it only swaps the window's animation
            // style.
            animation(dialog);

            return dialog;
        }

        private void animation(HiDialog dialog) {
            // -2 means "no style". Only DEFAULT and ANIMATION_UNIT_SMOOTH set one; any other type
            // leaves the window animations as the theme defines them.
            int styleId = -2;
            AnimationUtils.ViewAnimationType type = AnimationUtils.getSupportAnimType();
            switch (type) {
                case DEFAULT:
                    styleId = R.style.HiDialogDefaultAnim;
                    break;

                case ANIMATION_UNIT_SMOOTH:
                    styleId = R.style.HiDialogAnim;
                    break;
                default:
            }
            if (styleId >= 0) {
                dialog.getWindow().setWindowAnimations(styleId);
            }
        }

        private void startDefaultShowAnim(View view) {
            AnimatorSet animatorSet = new AnimatorSet();
            //设置背景阴影动画
            AnimatorSet bgAnim = null;
            // The background starts fully transparent, and the loaded animator fades it. The cast
            // needs the animator resource's root to be a set.
            View background = view.findViewById(R.id.hitv_dialog_background_view);
            if (background != null) {
                background.setAlpha(0.0f);
                bgAnim = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                        R.animator.hitv_dialog_background_show_animator);
                bgAnim.setTarget(background);
            }
            //设置Dialog的动画
            AnimatorSet dialogAnim = null;
            View dialogParent = view.findViewById(R.id.hitv_dialog_parent_view);
            if (dialogParent != null) {
                // The start scale comes from a dimension resource read as a float through
                // TypedValue. The panel starts at that scale and fully transparent before its
                // animator runs.
                TypedValue a = new TypedValue();
                mContext.getResources().getValue(R.dimen.hitv_dialog_show_animation_scale_start_value,
                        a, true);
                float value = a.getFloat();
                dialogParent.setScaleX(value);
                dialogParent.setScaleY(value);
                dialogParent.setAlpha(0.0f);
                dialogAnim = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                        R.animator.hitv_dialog_parent_show_animator);
                dialogAnim.setTarget(dialogParent);
            }
            if (bgAnim != null && dialogAnim != null) {
                // The background animation finishes before the panel's animation starts.
                animatorSet.playSequentially(bgAnim, dialogAnim);
                animatorSet.start();
            } else {
                // When either view is missing, no animator starts, and the root view is set to
                // full scale and full opacity.
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setAlpha(1.0f);
            }
        }

        private int initDialogStyle() {
            // Later checks override earlier ones: a custom theme beats the light theme, which
            // beats the gray style, which beats the base HiDialog style. Example: with the light
            // theme active and mCustomTheme 0, the result is HiDialog_LightBlue.
            int style = R.style.HiDialog;
            if (StyleController.isToshibaGray()) {
                style = R.style.hitv_toshiba_gray_dialog_style;
            }
            if (StyleController.isLightTheme()) {
                style = R.style.HiDialog_LightBlue;
            }
            if (mCustomTheme != 0) {
                style = mCustomTheme;
            }
            return style;
        }

        private TextView inflateTextView(View contentView, int stub, int tvId, String text) {
            // Passing 0 keeps the stub's XML layout. The TextView is then found by id in the whole
            // decor view, so the ids must be unique across stubs.
            inflateViewStub(contentView, stub, 0);

            TextView tv = (TextView) contentView.findViewById(tvId);
            // The font size only applies to the extended content stub; title and content keep
            // their XML sizes.
            if (mContentFontSize != 0 && stub == R.id.vs_extend_content) {
                tv.setTextSize(mContentFontSize);
            }
            tv.setText(text);
            return tv;
        }

        private ImageView inflateImageView(View contentView, int stub, int tvId, int imageResId,
                                           Bitmap image) {
            // As with text, the stub's XML layout is used, and the image is looked up by id
            // afterward.
            inflateViewStub(contentView, stub, 0);

            ImageView imageView = (ImageView) contentView.findViewById(tvId);
            // Only the body image is resized, to the caller's width and height when both are
            // positive and to the default dimensions otherwise. The title image keeps its XML
            // size, and the cast needs the image's parent to be a LinearLayout.
            if (R.id.vs_image == stub) {
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) imageView.getLayoutParams();
                if (mImageWidth > 0 && mImageHeight > 0) {
                    params.width = mImageWidth;
                    params.height = mImageHeight;
                } else {
                    params.width = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.dialog_default_image_width);
                    params.height = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.dialog_default_image_height);
                }
                imageView.setLayoutParams(params);
            }
            // A resource id takes precedence over a bitmap; with neither, the image shows whatever
            // the XML sets.
            if (imageResId != 0) {
                imageView.setImageResource(imageResId);
            } else if (image != null) {
                imageView.setImageBitmap(image);
            }
            return imageView;
        }

        private HiButton inflateButtonView(View contentView,
                                           int stub,
                                           int buttonId,
                                           String text,
                                           final Click click) {
            inflateViewStub(contentView, stub, 0);

            HiButton hiButton = (HiButton) contentView.findViewById(buttonId);
            hiButton.setText(text);
            hiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.onClick();
                }
            });
            return hiButton;
        }

        private View inflateViewStub(View contentView, int id, int layoutResource) {
            // ViewStub.inflate swaps the stub in its parent for the inflated layout and returns
            // that layout's root. Each stub id can therefore be inflated only once per decor view.
            // A layoutResource of 0 keeps the layout named in XML.
            ViewStub stub = (ViewStub) contentView.findViewById(id);
            if (layoutResource != 0) {
                stub.setLayoutResource(layoutResource);
            }
            return stub.inflate();
        }
    }
}
