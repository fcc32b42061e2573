/*
 * Shows one casting mode as a row of swipeable guide pages, each with an image, an optional "open
 * app" button and an optional video-guide button, and launches the matching screen or service when
 * a button is pressed. onCreate reads the start parameters, takes some widget scene codes straight
 * to another screen, and otherwise resolves a main/sub banner from ShareCenterApplication's banner
 * list. When the sub banner is ready it runs initData (which builds page views via dealImageList)
 * and then initView (which puts them in the ViewPager); otherwise it asks LoadGuidData to fetch
 * topic data and waits for handler messages. A background BubbleThread counts idle time and,
 * through the UI thread, shows a hint bubble on pages that have a video-guide button. Widget
 * starts also drive the wireless display service from onStart, onStop and onDestroy.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.DeviceConfig;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.multiscreen.glide.ImageLoadUtil;
import com.zalmevik.multiscreen.imagedownload.LoadGuidData;
import com.zalmevik.multiscreen.screenhelper.lightvideotutorial.VideoHelper;
import com.zalmevik.multiscreen.screenhelper.utils.AnimateUtil;
import com.zalmevik.multiscreen.screenhelper.utils.MutilTheme;
import com.zalmevik.multiscreen.screenhelper.utils.PersistenceHelper;
import com.zalmevik.multiscreen.screenhelper.utils.ShowToast;
import com.zalmevik.multiscreen.screenhelper.widgets.FlileProc;
import com.zalmevik.multiscreen.screenhelper.widgets.GuideImage;
import com.zalmevik.multiscreen.screenhelper.widgets.MainBanner;
import com.zalmevik.multiscreen.screenhelper.widgets.MediaShareAdapter;
import com.zalmevik.multiscreen.screenhelper.widgets.NetworkDialog;
import com.zalmevik.multiscreen.screenhelper.widgets.SubBanner;
import com.zalmevik.multiscreen.screenhelper.widgets.TitleBarWidget;
import com.zalmevik.multiscreen.screenhelper.widgets.ViewPagerScroller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体投屏展示页面
 */
public class ActivityMediashare extends BaseActivity {
    private final static String TAG = "ActivityMediashare";
    /**
     * Static reference to this instance's baseHandler, set in onCreate; initData posts message
     * 1114 through it, so it is null after releaseHandler and nothing is posted then.
     */
    public static Handler mActivityHandler;//Handler
    /**
     * Receives the handler that releaseHandler takes out of mActivityHandler; onDestroy clears it
     * only if it still points at this instance's handler.
     */
    public static Handler mLastActivityHandler;//Handler
    TitleBarWidget mTitleBar;
    ViewPager mViewPager;
    /**
     * One inflated page view per guide image, in image order; the ViewPager adapter is built from
     * this list in initView, so initData must refill it first.
     */
    List<View> mListViews = null;
    /**
     * Every page's loading animation, registered by addLottieAnimationView so initData and
     * cancelAnimating can stop them all.
     */
    List<LottieAnimationView> mAnimImageViewList = null;
    private NetworkDialog mNetDialog;
    NetWorkManager mNetManager = null;//NetWorkManager
    /**
     * One flag per page telling whether the page has a visible video-guide button; showBubble
     * reads it by the pager's current index.
     */
    List<Boolean> mIntroduceButtonShow = null;
    private ImageView mImageArrowRight;//右边箭头
    private ImageView mImageArrowLeft;//左边箭头
    /**
     * Number of guide pages; the arrow views are set up and toggled only when it is greater than
     * 1.
     */
    int mListSize = 0;

    final static String FROM_PACKAGE = "FromPackage";
    /**
     * 附加参数:是否为从widget启动
     */
    final static String START_WIDGET_TYPE = "StartWidgetType";
    /**
     * 附加参数：视频类型即投屏模式类型
     */
    final static String VIDEO_TYPE = "VideoType";
    /**
     * Bundle and intent key for the widget scene code, the string that getIndexOfMainBannerList
     * matches against banner titles and widget names.
     */
    final static String WIDGET_SCENE_CODE = "widgetSceneCode";
    /**
     * True only for widget starts; it switches banner lookup to the scene code and turns on the
     * display-service handling in onStart, onStop and onDestroy.
     */
    boolean mStartFromWidget = false;// 从widget启动
    /**
     * Intent or saved-state banner indexes, -1 when absent; hasData treats -1 as no data.
     */
    private int mIntentMainBannerPosition;// 主banner 位置
    private int mIntentSubBannerPosition;// 子banner 位置
    /**
     * 标记mainbanner位置
     */
    final static String MAIN_BANNER_POSITION = "MainBannerPosition";
    /**
     * 标记subbanner位置
     */
    final static String SUB_BANNER_POSITION = "SubBannerPosition";
    /**
     * widget中投屏功能名称标识字符串
     */
    final static String ANDROID_PHONE = "Android";//手机镜像
    /**
     * These scene-title strings are used as they stand in getTitleName's switch and in onCreate's
     * substring tests.
     */
    final static String APPLE_PHONE = "iPhone";//苹果手机
    final static String LOCAL_CONTENT_REAL = "Медиаприложение";//多媒体应用
    final static String NFC = "NFC";
    final static String COMPUTER_MIRROR = "Трансляция с компьютера";//电脑镜像
    /**
     * getTitleName maps the computer-mirroring scene code to this value before banner titles are
     * searched.
     */
    public final static String COMPUTER_DEVICE = "Компьютер";//电脑
    public final static String USB_CAST = "Кабельное подключение";//USB投屏

    /**
     * Set from the intent in initIntent; getIndexOfMainBannerList may overwrite it with the mapped
     * title from getTitleName.
     */
    String mWidgetSceneCode;
    /**
     * Last selected page, kept by onPageSelected so initView can reopen the same page after
     * onConfigurationChanged rebuilds the pager.
     */
    private int mCurrentPosition;
    /**
     * 1 for portrait, 2 otherwise, which equal Configuration.ORIENTATION_PORTRAIT and
     * ORIENTATION_LANDSCAPE, so getImage and networkAvailable compare it directly with those
     * constants.
     */
    int mScreenNum = 2;
    private LottieAnimationView mLottieLoading;
    View mPageLostView;
    private Context mContext = null;
    /**
     * Time of the last "not supported" toast; tipNotSupport uses it to show at most one toast per
     * 2000 ms.
     */
    private long mLastClickTime = 0;
    SubBanner mSubBanner;
    private String mSubtitle2;
    /**
     * Adapter is replaced on each initView call, so getPrimaryItem always refers to the current
     * set of pages.
     */
    private MediaShareAdapter mAdapter;
    /**
     * Loop condition of BubbleThread; onDestroy sets it false so the thread exits after its
     * current 100 ms sleep.
     */
    private boolean mBubbleThreadStatus = true;
    /**
     * Guards exitApp so a second call does nothing.
     */
    private boolean mExitRunning = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // The handler is published before any loading starts, so a failing initData can already
        // post 1114 through it.
        mActivityHandler = baseHandler;
        Log.d(TAG, "mActivityHandler init");
        mContext = getApplicationContext();
        Log.d(TAG, "mContext init");
        setContentView(R.layout.layout_mediashare);
        Log.d(TAG, "setContentView");
        MutilTheme.UseThemeLayoutBeackground(findViewById(R.id.layout_mediashare));
        // mScreenNum must be set before initData, because getImage picks the landscape or portrait
        // image URL from it.
        initScreenDirection();
        mTitleBar = new TitleBarWidget(this);
        Log.d(TAG, "TitleBarWidget init");

        mNetManager = NetWorkManager.getInstance(mContext);
        Log.d(TAG, "NetWorkManager init");
        // Title stays hidden until initData has real content to show and calls setVisible.
        mTitleBar.getmTitle().setInvisible();
        mLottieLoading = findViewById(R.id.rv_image_drgon_server);
        Log.d(TAG, "mLottieLoading init");
        mLottieLoading.setVisibility(View.VISIBLE);
        AnimateUtil.startAnimateLoading(mLottieLoading);
        Log.v(TAG, "onCreate startAnimateLoading");
        mPageLostView = findViewById(R.id.page_lost_view);

        // Must run before the branches below, which read mStartFromWidget, mWidgetSceneCode and
        // the intent banner indexes it sets.
        initIntent(savedInstanceState);

        if (!mStartFromWidget) {
            // Non-widget starts need valid banner indexes at once; without them the page-lost view
            // is shown and no bubble thread or video helper is started.
            if ((!hasData(mIntentMainBannerPosition, mIntentSubBannerPosition))) {
                Log.e(TAG, "getMainBannerList() == null");
                showPageLostAnimate();
                return;
            }
        } else {
            Log.i(TAG, "widgetSceneCode == " + mWidgetSceneCode);
            // Phone-mirroring scene codes with Miracast type 0 go straight to the wireless display
            // screen and this activity closes without building pages.
            if (mWidgetSceneCode.equals("HI_PORJ_PHONE") || mWidgetSceneCode.contains("Android") ||
                    mWidgetSceneCode.contains("Зеркалирование телефона")) {
                if (ShareCenterApplication.getMiracastType() == 0) {
                    CheckAppUtil.startWifiDisplay(mContext);
                    finish();
                    return;
                }
            }
            if (mWidgetSceneCode.contains("Трансляция с компьютера") || mWidgetSceneCode.contains(COMPUTER_DEVICE)) {
                // Computer-mirroring scenes are sent to the app named by the
                // "multicast_windows_support" meta key, unless the system property equals "-1" or
                // no such app is found; in portrait only a toast is shown, and the activity
                // finishes in both cases.
                if (!"-1".equals(DeviceConfig.getProp("ro.his.tv.webcast_support"))
                        && CheckAppUtil.checkHasAppForMetaKey(mContext, "multicast_windows_support")) {
                    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        new ShowToast(mContext).ShowToastInfo(mContext.getResources().getString(R.string.computer_can_not_portrait), Toast.LENGTH_SHORT);
                    } else {
                        CheckAppUtil.startActivityForAction(mContext,
                                CheckAppUtil.getInstance(mContext).getStringValueForMetaKey("multicast_windows_support"));
                        CloudLogJuHaoKan.EventLogReportHicast("201001", null,
                                getResources().getString(R.string.text_mainTitle), mWidgetSceneCode, null);
                        Log.i(TAG, "sun_report_ActivityMediashare 201 : " + mWidgetSceneCode);
                    }
                    finish();
                    return;
                }
            }
        }

        // Banner data is only looked up when the network is up; with no network the page-lost view
        // appears after 5000 ms.
        if (mNetManager.isNetworkAvailable()) {
            Log.i(TAG, "imageLost_getMainBannerList != null");
            int mainBannerPosition;
            int subBannerPosition;
            if (mStartFromWidget) {
                Log.i(TAG, "imageLost_mStartFromWidget");
                // Widget starts find their main banner from the scene code and always use its
                // first sub banner.
                mainBannerPosition = getIndexOfMainBannerList();
                subBannerPosition = 0;
            } else {
                Log.i(TAG, "imageLost_not_mStartFromWidget");
                mainBannerPosition = mIntentMainBannerPosition;
                subBannerPosition = mIntentSubBannerPosition;
            }
            if (!hasData(mainBannerPosition, subBannerPosition)) {
                Log.i(TAG, "imageLost_!hasData");
                // A widget start waits 5000 ms before showing the page-lost view instead of
                // showing it at once; message 1117 in handleMessage can resolve the banner during
                // that time.
                if (mStartFromWidget) {
                    baseHandler.postDelayed(new Runnable() {
                        public void run() {
                            Log.e(TAG, "Load wait Finish =====");
                            showPageLostAnimate();
                        }
                    }, 5000);
                } else {
                    showPageLostAnimate();
                }
                return;
            }
            Log.i(TAG, "imageLost_hasData");
            // Safe to index here because hasData has just checked both positions against the list
            // sizes.
            mSubBanner = ShareCenterApplication.getMainBannerList().get(mainBannerPosition).
                    getSubBannerList().get(subBannerPosition);
            mSubtitle2 = mSubBanner.getTitle();
            CloudLogJuHaoKan.EventLogReportHicast("201001", null, getString(R.string.str_screen_arrow), mSubtitle2, null);
            Log.i(TAG, "sun_report_ActivityMediashare 251 : " + mSubtitle2);

            // Any info code other than 7001 asks LoadGuidData for the topic data; handleMessage's
            // 1113 case then runs the same initData/initView pair and its 1114 case shows the
            // page-lost view.
            if (mSubBanner.getInfo_ok() != 7001) {
                Log.i(TAG, "imageLost_mSubBanner.getInfo_ok() not ok");
                Log.e(TAG, " loadTopicData（） ===== in mainBannerPosition = " + mainBannerPosition + "; subBannerPosition = " + subBannerPosition);
                LoadGuidData.getInstance(mContext).loadTopicData("hiThrowingScreen", mainBannerPosition, subBannerPosition);
            } else {
                Log.i(TAG, "imageLost_mSubBanner.getInfo_ok() ok");
                initData();
                initView();
            }
        } else {
            Log.i(TAG, "imageLost_!hasData , Load wait Begin");
            baseHandler.postDelayed(new Runnable() {
                public void run() {
                    Log.e(TAG, "Load wait Finish =====");
                    showPageLostAnimate();
                }
            }, 5000);
        }
        // Started on every path that reaches here, including the waiting ones; it only posts
        // showBubble, which does nothing while mViewPager is null.
        new BubbleThread().start();
        if (Common.isLight()) {
            VideoHelper.Companion.getInstance(this).onCreate();
        }

    }

    /**
     * Returns true only when both positions are not -1, the main list exists, the main index is
     * below its size, that banner and its sub list are non-null, and the sub index is below the
     * sub list size; for example (1, 0) needs at least 2 main banners and 1 sub banner under the
     * second.
     */
    public static boolean hasData(int mainBannerPosition, int subBannerPosition) {
        return mainBannerPosition != -1 && subBannerPosition != -1 &&
                ShareCenterApplication.getMainBannerList() != null &&
                mainBannerPosition < ShareCenterApplication.getMainBannerList().size() &&
                ShareCenterApplication.getMainBannerList().get(mainBannerPosition) != null &&
                ShareCenterApplication.getMainBannerList().get(mainBannerPosition).getSubBannerList() != null &&
                subBannerPosition < ShareCenterApplication.getMainBannerList().get(mainBannerPosition).getSubBannerList().size();
    }

    /**
     * Reads the saved bundle first and then the intent, so intent values override saved ones
     * whenever getIntent() returns an intent; missing banner indexes default to -1 and a missing
     * widget flag to false.
     */
    void initIntent(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mWidgetSceneCode = savedInstanceState.getString(WIDGET_SCENE_CODE);
            mStartFromWidget = savedInstanceState.getBoolean(START_WIDGET_TYPE, false);
            Log.i(TAG, "SUN_SUN_savedInstanceState mStartFromWidget = " + mStartFromWidget);
            mIntentMainBannerPosition = savedInstanceState.getInt(MAIN_BANNER_POSITION, -1);
            mIntentSubBannerPosition = savedInstanceState.getInt(SUB_BANNER_POSITION, -1);
            Log.d(TAG, "====================savedInstanceState != null mWidgetSceneCode = "
                    + mWidgetSceneCode);
            Log.d(TAG, "====================savedInstanceState != null mStartFromWidget = "
                    + mStartFromWidget);
            Log.d(TAG, "====================savedInstanceState != null mIntentMainBannerPosition = "
                    + mIntentMainBannerPosition);
            Log.d(TAG, "====================savedInstanceState != null mIntentSubBannerPosition = "
                    + mIntentSubBannerPosition);
        }

        if (getIntent() != null) {
            mWidgetSceneCode = getIntent().getStringExtra(WIDGET_SCENE_CODE);
            mStartFromWidget = getIntent().getBooleanExtra(START_WIDGET_TYPE, false);
            Log.i(TAG, "SUN_SUN_mStartFromWidget = " + mStartFromWidget);
            mIntentMainBannerPosition = getIntent().getIntExtra(MAIN_BANNER_POSITION, -1);
            mIntentSubBannerPosition = getIntent().getIntExtra(SUB_BANNER_POSITION, -1);
            Log.d(TAG, "====================mWidgetSceneCode = " + mWidgetSceneCode);
            Log.d(TAG, "====================mStartFromWidget = " + mStartFromWidget);
            Log.d(TAG, "====================mIntentMainBannerPosition = " + mIntentMainBannerPosition);
            Log.d(TAG, "====================mIntentSubBannerPosition = " + mIntentSubBannerPosition);
        }

        if (mStartFromWidget) {
            // Widget starts also send NewEntranceActivity's start broadcast from here, before any
            // banner lookup.
            NewEntranceActivity.sendStartBroadCast(this);
        }
    }

    /**
     * Returns the index of the first main banner whose title contains the scene code, after the
     * code has been mapped through getTitleName; if none matches it falls back to
     * getIndexForWidget, and it returns -1 when the code or the list is null. For example, a code
     * equal to COMPUTER_MIRROR is rewritten to COMPUTER_DEVICE and matched against each title.
     */
    int getIndexOfMainBannerList() {
        if (mWidgetSceneCode == null) return -1;
        Log.i(TAG, "widgetSceneCode ==1===" + mWidgetSceneCode);
        if (mWidgetSceneCode != null) {
            String mTitleName = getTitleName(mWidgetSceneCode);
            // This overwrites the field, so later calls, such as message 1117, search with the
            // mapped title rather than the raw scene code.
            if (mTitleName != null) mWidgetSceneCode = mTitleName;
        }
        List<MainBanner> tmp = ShareCenterApplication.getMainBannerList();
        if (tmp == null) {
            return -1;
        }
        int i = 0;
        Log.i(TAG, "widgetSceneCode ==2===" + mWidgetSceneCode);

        for (i = 0; i < tmp.size(); i++) {
            if (tmp.get(i).getTitle().contains(mWidgetSceneCode)) {
                Log.e(TAG, "hit MainBannerList of " + tmp.get(i).getTitle());
                break;
            }
        }
        // The loop ends with i equal to the size when nothing matched, which is turned into -1
        // here.
        if (i >= tmp.size()) {
            i = -1;
        }
        Log.i(TAG, "widgetSceneCode =====" + mWidgetSceneCode + "index =====" + i);
        if (i == -1) {
            Log.e(TAG, "not find page of " + mWidgetSceneCode);
            i = getIndexForWidget(mWidgetSceneCode);
        }
        return i;
    }

    /**
     * Second lookup that matches the scene code as a substring of each banner's widget field,
     * skipping empty ones; returns the first hit or -1 when the code is null, the list is null or
     * empty, or nothing matches.
     */
    static int getIndexForWidget(String widgetSceneCode) {
        int index = -1;
        if (widgetSceneCode == null) return index;
        List<MainBanner> tmp = ShareCenterApplication.getMainBannerList();
        if (tmp == null || tmp.size() == 0) {
            return index;
        }
        for (int i = 0; i < tmp.size(); i++) {
            Log.e(TAG, "getIndexForWidget tmp.get(" + i + ").getWidget() =" + tmp.get(i).getWidget() + "; widgetSceneCode = " + widgetSceneCode);
            if (!TextUtils.isEmpty(tmp.get(i).getWidget()) && tmp.get(i).getWidget().contains(widgetSceneCode)) {
                Log.e(TAG, "getIndexForWidget find MainBannerList of new " + tmp.get(i).getWidget());
                index = i;
                break;
            }
        }
        Log.e(TAG, "index = " + index);
        return index;
    }

    /**
     * Maps a few known scene codes to the title string used in banner titles; two local-content
     * codes share one title, and any other code gives null so the caller keeps the code unchanged.
     */
    static String getTitleName(String widgetSceneCode) {
        String title = null;
        switch (widgetSceneCode) {
            case LOCAL_CONTENT_REAL:
            case "Локальная трансляция":
                title = LOCAL_CONTENT_REAL;
                break;
            case "Видео из приложений":
                title = "Видео из приложений";
                break;
            case COMPUTER_MIRROR:
                title = COMPUTER_DEVICE;
                break;
            case "Зеркалирование телефона":
                title = ANDROID_PHONE;
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Shows the page-lost view; the top loading animation is stopped and hidden only if it is
     * still running.
     */
    void showPageLostAnimate() {
        findViewById(R.id.page_lost_view).setVisibility(View.VISIBLE);
        if (mLottieLoading != null && mLottieLoading.isAnimating()) {
            mLottieLoading.cancelAnimation();
            Log.d(TAG, "showPageLostAnimate cancelAnimation");
            mLottieLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds all page data: it reuses or recreates mListViews and mAnimImageViewList, stops old
     * page animations, then creates new pages from the current sub banner's image list. It returns
     * early without building anything when the title bar is missing, and posts 1114 when the sub
     * banner has no image list.
     */
    private void initData() {

        // These intent values are only logged; page building uses mSubBanner and the
        // mIntentMainBannerPosition field.
        int currentIntentMainBannerPosition = getIntent().getIntExtra(MAIN_BANNER_POSITION, -1);
        int currentIntentSubBannerPosition = getIntent().getIntExtra(SUB_BANNER_POSITION, -1);
        Log.d(TAG, "MainBannerPosition:" + currentIntentMainBannerPosition + "   SubBannerPosition:" + currentIntentSubBannerPosition);
        if (mTitleBar == null || mTitleBar.getmTitle() == null) return;
        mTitleBar.getmTitle().setVisible();

        if (mListViews == null || mListViews.size() == 0) {
            mListViews = new ArrayList<>();
        } else {
            mListViews.clear();
        }

        // Old animations are cancelled before the list is cleared so views dropped on a rebuild do
        // not keep animating.
        if (mAnimImageViewList == null || mAnimImageViewList.size() == 0) {
            mAnimImageViewList = new ArrayList<>();
        } else {
            for (LottieAnimationView animationView : mAnimImageViewList) {
                if (animationView != null) {
                    if (animationView.isAnimating()) {
                        animationView.cancelAnimation();
                    }
                }
            }
            mAnimImageViewList.clear();
        }

        ArrayList<GuideImage> mImageList = null;
        if (mSubBanner != null) {
            mImageList = mSubBanner.getHelperImageList();
        }
        Log.i(TAG, "mImageList = " + mImageList);
        if (mImageList == null) {
            Log.e(TAG, "mImageList  == null ERROR");
            if (mActivityHandler != null) {
                mActivityHandler.sendEmptyMessage(1114);
            }
            return;
        }

        // add view to mListViews
        mIntroduceButtonShow = new ArrayList<>();
        mListSize = mImageList.size();//得到引导页个数
        dealImageList(mImageList);
    }

    /**
     * 为每张引导图创建页面视图并加载图片
     *
     * @param imageList
     */
    void dealImageList(ArrayList<GuideImage> imageList) {
        if (imageList == null || imageList.size() <= 0) {
            return;
        }
        for (int i = 0; i < imageList.size(); i++) {
            Log.i(TAG, "imageList.for " + i + "=================================================");
            final int index = i;
            // Inflated with a null parent because the ViewPager adapter attaches the page later.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(MainPageAdapter.getContextThemeWrapper(mActivity)).inflate(R.layout.rv_item_new_mediashare,
                    null);
            final View buttonApp = view.findViewById(R.id.buttonapp);
            final TextView appNameTextView = buttonApp.findViewById(R.id.button_textView);
            final View buttonIntroduce = view.findViewById(R.id.buttonintroduce);
            final View bubbleTextView = view.findViewById(R.id.bubble_widget_textview);
            final View titleBar = view.findViewById(R.id.rv_titlebar);
            if (titleBar != null) {
                ((TextView) titleBar.findViewById(R.id.text_network_media)).setText(TitleBarWidget.getNetWorkName(mContext, mNetManager));
                ((TextView) titleBar.findViewById(R.id.text_devicename_media)).setText(Common.getTvName());
            }

            // 主题修改button显示色彩
            MutilTheme.UseThemeButtonBackground(buttonApp);
            MutilTheme.UseThemeButtonBackground(buttonIntroduce);

            // Both buttons start unclickable; only setButtonApp and setButtonIntroduce make a
            // page's button clickable.
            buttonApp.setClickable(false);
            buttonIntroduce.setClickable(false);

            // Needs mAnimImageViewList to be non-null, which initData ensures before calling here.
            final LottieAnimationView ivLoading = addLottieAnimationView(view);

            final GuideImage tmpImageInfo = imageList.get(i);
            Log.i(TAG, "imageList.for tmpImageInfo = " + tmpImageInfo);
            // Pages tied to an app, or whose title contains "iPhone", may get buttons; the
            // "nfc.nfc.nfc" package gets none.
            if (imageList.get(i).getIndexOfPictureWithApp() != -1 ||
                    tmpImageInfo.imageTitle.contains("iPhone")) {
                if (tmpImageInfo.getPackageName().equals("nfc.nfc.nfc")) {

                } else {
                    if (tmpImageInfo.getPackageName()
                            .equals("com.zalmevik.wifidisplay")
                            || tmpImageInfo.imageTitle.contains("iPhone")) {//手机镜像
                        // The introduce (video guide) button is offered only in landscape. A
                        // portrait page gets a false entry in mIntroduceButtonShow further down.
                        if (getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT) {
                            //竖屏时按钮不显示
                        } else {
                            //横屏显示详细引导按钮
                            setButtonIntroduce(buttonIntroduce, bubbleTextView);
                            buttonIntroduce
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            buttonIntroduceOnClick(index, tmpImageInfo, bubbleTextView);

                                        }
                                    });
                        }
                    } else {
                        // Pages without a video guide get a false flag here; portrait mirroring
                        // pages and button-less pages are covered by the size check further down,
                        // so the list keeps exactly one entry per page.
                        mIntroduceButtonShow.add(false);
                    }
                    //显示显示投屏或者打开应用按钮
                    showServerButton(buttonApp, appNameTextView, tmpImageInfo, i);
                }
            }

            String image = getImage(imageList, i);
            //获取并显示图片
            if(mIntentMainBannerPosition == 0){
                image = "file:///android_asset/guide_ru/guide_android_ru_v3.png";
            }else if(mIntentMainBannerPosition == 1){
                image = "file:///android_asset/guide_ru/guide_iphone_ru.png";
            }else if(mIntentMainBannerPosition == 2){
                image = "file:///android_asset/guide_ru/guide_video_ru.png";
            }else if(mIntentMainBannerPosition == 3){
                image = "file:///android_asset/guide_ru/guide_cable_ru.png";
            }else if(mIntentMainBannerPosition == 4){
                image = "file:///android_asset/guide_ru/guide_nfc_ru_v2.png";
            }else if(mIntentMainBannerPosition == 5){
                image = "file:///android_asset/guide_ru/guide_computer_ru_v2.png";
            }else if(mIntentMainBannerPosition == 6){
                image = "file:///android_asset/guide_ru/guide_aihome_ru_v1.png";
            }
            Log.v(TAG, "onLoad image " + i + " url = " + image);
            // The target runs later on image load, so the page is added to mListViews before its
            // image is shown; success shows the image and the title bar, failure shows the default
            // picture.
            showDisplayNetImageWithErrorT(image, new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    ActivityMediashare.this.onResourceReady(resource, ivLoading, titleBar);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    ActivityMediashare.this.onLoadFailed(ivLoading);
                }
            });
            // When no flag was added for this page yet, the list size still equals i and a false
            // flag is appended.
            if (mIntroduceButtonShow.size() == i) {
                mIntroduceButtonShow.add(false);
            }
            mListViews.add(view);
            Log.i(TAG, "imageList.for " + i + "=================================================");
        }
    }

    /**
     * Acts only when the button's page is the current pager item, since buttons on neighbouring
     * pages also exist; it logs event "201002", opens the video guide, and sets the bubble
     * INVISIBLE so that showBubble does not show it again on that page.
     */
    void buttonIntroduceOnClick(int index, GuideImage tmpImageInfo, View bubbleTextView) {
        if (mViewPager != null && index == mViewPager.getCurrentItem()) {
            CloudLogJuHaoKan.EventLogReportHicast(
                    "201002",
                    null,
                    getResources().getString(R.string.text_mainTitle),
                    mSubBanner.getTitle(),
                    "Подробное руководство");
            Log.v(TAG, "buttonIntroduce  "
                    + getResources().getString(R.string.text_mainTitle)
                    + "===="
                    + mSubBanner.getTitle()
                    + "====" + tmpImageInfo.getButtonName());


            //打开视频播放
            startVideo(getType(tmpImageInfo));
            bubbleTextView.setVisibility(View.INVISIBLE);
        } else {
            Log.v(TAG,
                    "buttonIntroduce focus not in the showed page ");
        }
    }

    /**
     * Adds an app button only for pages with a package that is neither empty nor the wireless
     * display package; the document-cast package gets it in landscape only.
     */
    void showServerButton(View buttonApp, TextView appNameTextView, GuideImage tmpImageInfo, int index) {
        if (!tmpImageInfo.getPackageName().equals("") && !tmpImageInfo.getPackageName().equals("com.zalmevik.wifidisplay")) {
            Log.e("========================", tmpImageInfo.toString());
            Log.e("========================orientation", "" + getResources().getConfiguration().orientation);
            if (tmpImageInfo.getPackageName().equals("com.zalmevik.documentcast")) {
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    //文档投屏
                } else {
                    setButtonApp(buttonApp, appNameTextView, tmpImageInfo, index);
                }
            } else {
                setButtonApp(buttonApp, appNameTextView, tmpImageInfo, index);
            }
        }
    }

    /**
     * Chooses the page image: the landscape URL when mScreenNum is 2, otherwise the portrait URL,
     * falling back to the landscape one when it is null. When local images are enabled, an
     * existing local file wins, and a missing one makes the code call
     * PersistenceHelper.setupdatetime(-1) and keep the URL.
     */
    private String getImage(ArrayList<GuideImage> imageList, int i) {
        String image;
        //自适应屏幕
        if (mScreenNum == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            image = imageList.get(i).getImageNetUrl();
            Log.v(TAG, "use ORIENTATION_LANDSCAPE PIC");
        } else {
            image = imageList.get(i).getImageNetUrlPort();
            Log.v(TAG, "use PORT_LANDSCAPE PIC");
            if (image == null) {
                Log.v(TAG, "no port pic use land PIC");
                image = imageList.get(i).getImageNetUrl();
            }
        }

        if (ShareCenterApplication.sIsUseLocalImage) {
            if (FlileProc.fileIsExists(imageList.get(i).getImageUrl())) {
                image = imageList.get(i).getImageUrl();
            } else {
                PersistenceHelper.setupdatetime(-1);
            }
        }
        Log.v(TAG, "onBindItemHolder item.getMicroUrl()=" + image);
        return image;
    }

    /**
     * Makes the app button visible, clickable and focused, labels it with the image's button name,
     * and routes clicks to buttonAppOnClick with the page index.
     */
    void setButtonApp(View buttonApp, TextView appNameTextView, final GuideImage
            tmpImageInfo, final int index) {
        Log.v(TAG, "buttonApp show " + tmpImageInfo.getButtonName());

        buttonApp.setVisibility(View.VISIBLE);

        String showTitle = tmpImageInfo.getButtonName();
        // Main banner position 6 gets a fixed label and a 14 sp text size instead of the image's
        // button name.
        if(mIntentMainBannerPosition == 6){
            showTitle = "Трансляция файлов";
            appNameTextView.setTextSize(14);
        }
        appNameTextView.setText(showTitle);

        buttonApp.setClickable(true);
        // The last page built requests focus last, since each page with an app button calls this
        // in turn.
        buttonApp.requestFocus();

        buttonApp
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        buttonAppOnClick(index, tmpImageInfo);
                    }
                });

    }

    /**
     * Same current-page check as the video-guide button; on the visible page it logs event
     * "201002" with the button name and hands the package, action and banner id to
     * rotateImageOnClick.
     */
    void buttonAppOnClick(int index, GuideImage tmpImageInfo) {
        if (mViewPager != null && index == mViewPager.getCurrentItem()) {
            Log.v(TAG, "buttonApp  "
                    + getResources().getString(R.string.text_mainTitle)
                    + "===="
                    + mSubBanner.getTitle()
                    + "====" + tmpImageInfo.getButtonName());
            CloudLogJuHaoKan.EventLogReportHicast(
                    "201002",
                    null,
                    getResources().getString(R.string.text_mainTitle),
                    mSubBanner.getTitle(),
                    tmpImageInfo.getButtonName());
            rotateImageOnClick(tmpImageInfo.getPackageName(),
                    tmpImageInfo.getAction(), mSubBanner.getBannerId());
        } else {
            Log.v(TAG, "buttonApp focus not in the showed page ");
        }
    }

    /**
     * Switches the button label between the full white and the reduced white colour resource on
     * focus change.
     */
    void buttonAppOnFocus(final View v, final boolean hasFocus) {
        TextView ed = v.findViewById(R.id.button_textView);
        if (hasFocus) {
            ed.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else {
            ed.setTextColor(getResources().getColor(R.color.color_fff_80));
        }
    }

    /**
     * Opens the video guide page with an explicit action limited to one package, as a new task,
     * passing that package as FROM_PACKAGE and the guide type from getType as VIDEO_TYPE.
     */
    void startVideo(int type) {
        Intent intent = new Intent(
                "com.zalmevik.multiscreen.screenhelper.showvideopage");
        intent.setPackage("com.pelvalor.ru.screenhelper");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FROM_PACKAGE, "com.pelvalor.ru.screenhelper");
        intent.putExtra(VIDEO_TYPE, type);
        startActivity(intent);
    }

    /**
     * Picks the video guide type: for the wireless display package, Miracast type 0, 1 or 2 gives
     * 1, 2 or 3; otherwise a title containing "iPhone" gives 4; anything else gives -1. For
     * example, type 1 with that package gives 2.
     */
    int getType(GuideImage tmpImageInfo) {
        int type = -1;
        int modelType = ShareCenterApplication.getMiracastType();
        if (modelType == 0 && tmpImageInfo.getPackageName().equals("com.zalmevik.wifidisplay")) {
            type = 1;
        } else if (modelType == 1 && tmpImageInfo.getPackageName().equals("com.zalmevik.wifidisplay")) {
            type = 2;
        } else if (modelType == 2 && tmpImageInfo.getPackageName().equals("com.zalmevik.wifidisplay")) {
            type = 3;
        } else if (tmpImageInfo.imageTitle.contains("iPhone")) {
            type = 4;
        }
        return type;
    }

    /**
     * Shows the video-guide button, records a true flag for this page, and sets the bubble
     * background alpha to 229 of 255, about 90% opacity.
     */
    void setButtonIntroduce(View buttonIntroduce, final View bubbleTextView) {
        buttonIntroduce.setVisibility(View.VISIBLE);
        buttonIntroduce.setClickable(true);

        mIntroduceButtonShow.add(true);
        bubbleTextView.getBackground().setAlpha(229);

    }

    /**
     * On focus the bubble is scaled to 1.1 and the label turns full white; on losing focus both
     * return to normal.
     */
    void buttonIntroduceOnFocusChange(final View v, final boolean hasFocus, final View
            bubbleTextView) {
        TextView ed = v.findViewById(R.id.button_textView);
        if (hasFocus) {
            bubbleTextView.setScaleX(1.1f);
            bubbleTextView.setScaleY(1.1f);
            ed.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else {
            bubbleTextView.setScaleX(1.0f);
            bubbleTextView.setScaleY(1.0f);
            ed.setTextColor(getResources().getColor(R.color.color_fff_80));
        }
    }

    /**
     * 保存实例状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the four values that initIntent reads back from the bundle in onCreate.
        Log.v(TAG, "onSaveInstanceState");
        outState.putString(WIDGET_SCENE_CODE, mWidgetSceneCode);
        outState.putBoolean(START_WIDGET_TYPE, mStartFromWidget);
        outState.putInt(MAIN_BANNER_POSITION, mIntentMainBannerPosition);
        outState.putInt(SUB_BANNER_POSITION, mIntentSubBannerPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * 恢复实例状态
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved values are read in initIntent during onCreate instead of here.
        Log.v(TAG, "onRestoreInstanceState");
    }


    @NonNull
    LottieAnimationView addLottieAnimationView(View view) {
        Log.v(TAG, "addLottieAnimationView");
        final LottieAnimationView ivLoading = view.findViewById(R.id.rv_image_media);
        ViewGroup.LayoutParams params = ivLoading.getLayoutParams();
        int size = (int) getResources().getDimension(R.dimen.d48dp);
        params.height = size;
        params.width = size;
        ivLoading
                .setLayoutParams(params);
        AnimateUtil.startAnimateLoading(ivLoading);
        Log.v(TAG, "addLottieAnimationView startAnimateLoading");

        mAnimImageViewList.add(ivLoading);
        return ivLoading;
    }

    /**
     * On a failed load the spinner stops and the same view fills the page with the default
     * picture; the title bar stays hidden, unlike on success.
     */
    void onLoadFailed(final LottieAnimationView ivLoading) {
        Log.v(TAG, "onLoad image onLoadFailed ");
        if (ivLoading == null) {
            Log.v(TAG, "ivLoading == null");
            return;
        }
        if (ivLoading.isAnimating()) {
            ivLoading.cancelAnimation();
        }

        ViewGroup.LayoutParams params = ivLoading.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ivLoading.setLayoutParams(params);
        ivLoading.setScaleType(ImageView.ScaleType.FIT_XY);
        ivLoading.setImageResource(R.drawable.pic_default_launcher);
    }

    /**
     * Replaces the spinner with the loaded image stretched to fill the page and then shows the
     * title bar; any null argument stops it with nothing changed.
     */
    void onResourceReady(Drawable resource, final LottieAnimationView ivLoading, final View titleBar) {
        Log.v(TAG, "onLoad image success onResourceReady()");
        if (resource == null) {
            Log.v(TAG, "resource == null");
            return;
        }
        if (ivLoading == null) {
            Log.v(TAG, "ivLoading == null");
            return;
        }
        if (titleBar == null) {
            Log.v(TAG, "titleBar == null");
            return;
        }
        if (ivLoading.isAnimating()) {
            ivLoading.cancelAnimation();
        }
        ViewGroup.LayoutParams params = ivLoading.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ivLoading.setLayoutParams(params);
        ivLoading.setScaleType(ImageView.ScaleType.FIT_XY);
        ivLoading.setImageDrawable(resource);
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the URL with the default picture as error image into the target; any exception is
     * logged and the page keeps its spinner.
     */
    void showDisplayNetImageWithErrorT(String url, SimpleTarget target) {

        try {
            ImageLoadUtil.displayNetImageWithError_T(this, url, R.drawable.pic_default_launcher, target);
        } catch (Exception e) {
            Log.e(TAG, " Glide EXCEPTION::" + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Moves the static handler into mLastActivityHandler before finishing, so later initData
        // calls post nothing through it.
        releaseHandler();
        Log.v(TAG, "onBackPressed() called mActivityHandler == null");
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onPressHomeKey() {
        Log.v(TAG, "onPressHomeKey finish");
        finish();
    }

    @Override
    public void onReceiveFinishPage() {
        Log.v(TAG, "onReceiveFinishPage finish");
        finish();
    }

    /**
     * The first assignment is overwritten right away by the second.
     */
    void releaseHandler() {
        mLastActivityHandler = null;
        mLastActivityHandler = mActivityHandler;
        mActivityHandler = null;
    }

    /**
     * Only the first call does anything: it starts a thread that sleeps 400 ms and, if
     * interrupted, logs and restores the interrupt flag.
     */
    void exitApp() {
        if (mExitRunning) {
            return;
        }
        mExitRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                    Thread.currentThread().interrupt();
                }

            }
        }).start();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Codes 3005 and 3006 close the page.
            case 3005:
            case 3006:
                Log.v(TAG, "ActivityMediashare received message  Configs.HOME_KEY_PRESSED_EVENT");
                finish();
                break;
            // Codes 3001 to 3003 refresh the network and device-name labels on the current page
            // only.
            case 3001:
            case 3002:
            case 3003:
                Log.v(TAG, "ActivityMediashare received message  Configs.DEVICE_NAME_CHANGE");
                updateCurrentWifiAndDeviceName();
                break;
            case 1121:
                Log.v(TAG, "Configs.ACTIVITY_MEDIASHARE_SHOWBUBBLE");
                // Shows the bubble last picked by showBubble; mCurrentBubble is only set once
                // showBubble has found a page view.
                mCurrentBubble.setVisibility(View.VISIBLE);
                break;
            case 1117:
                Log.v(TAG, "Configs.ENTRANCE_ACTIVITY_MAINBANNER_GET_SUCCESSED");
                // Message 1117 matters only for widget starts that are still waiting; it
                // re-resolves the banner from the scene code and uses sub banner 0.
                if (!mStartFromWidget) {
                    return;
                }
                final int index = getIndexOfMainBannerList();
                if (index == -1) {
                    return;
                }
                setMainBannerSuccess(index, 0);
                break;
            case 1113:
                Log.v(TAG, "ENTRANCE_ACTIVITY_SUBBANNER_GET_SUCCESSED");
                // Message 1113 hides the loader, builds and shows the pages, and hides the
                // page-lost view that the 5000 ms wait may already have shown.
                mLottieLoading.cancelAnimation();
                Log.d(TAG, "handleMessage cancelAnimation ENTRANCE_ACTIVITY_SUBBANNER_GET_SUCCESSED");
                mLottieLoading.setVisibility(View.GONE);
                initData();
                initView();
                mPageLostView.setVisibility(View.INVISIBLE);
                break;
            case 1114:
                Log.v(TAG, " Configs.ENTRANCE_ACTIVITY_SUBBANNER_GET_FAILED");
                // Message 1114 hides the loader and shows the page-lost view.
                mLottieLoading.cancelAnimation();
                Log.d(TAG, "handleMessage cancelAnimation ENTRANCE_ACTIVITY_SUBBANNER_GET_FAILED");
                mLottieLoading.setVisibility(View.GONE);
                mPageLostView.setVisibility(View.VISIBLE);
                showPageLostAnimate();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the wireless display service and sends the stop broadcast only on isMiracastPrd182
     * devices with Miracast type 2, or type 1 with the Miracast switch off.
     */
    void stopServiceAndStopBroad() {
        if ((ShareCenterApplication.getMiracastType() == 2 ||
                (ShareCenterApplication.getMiracastType() == 1 && !Common.getMiracastSwitchStatus(mContext)))
                && Common.isMiracastPrd182(mContext)) {
            //关闭wfd
            NewEntranceActivity.sendStopBroadCast(this);
            NewEntranceActivity.stopWFDService(mContext);
        }
    }

    /**
     * Handles a late-arriving banner list the same way onCreate does: it builds the pages at once
     * when the info code is 7001, requests the topic data otherwise, and shows the page-lost view
     * when the positions are not valid.
     */
    void setMainBannerSuccess(int mainBannerPosition, int subBannerPosition) {
        if (hasData(mainBannerPosition, subBannerPosition)) {
            Log.i(TAG, "imageLost_hasData_setMainBannerSuccess");
            mSubBanner = ShareCenterApplication.getMainBannerList().get(mainBannerPosition).
                    getSubBannerList().get(subBannerPosition);
            mSubtitle2 = mSubBanner.getTitle();
            CloudLogJuHaoKan.EventLogReportHicast("201001", null, getResources().getString(R.string.text_mainTitle), mSubtitle2, null);
            Log.i(TAG, "sun_report_ActivityMediashare 762 : " + mSubtitle2);
            if (mSubBanner.getInfo_ok() != 7001) {
                LoadGuidData.getInstance(mContext).loadTopicData("hiThrowingScreen", mainBannerPosition, subBannerPosition);
            } else {
                initData();
                initView();
            }
        } else {
            Log.i(TAG, "imageLost_showPageLostAnimate_setMainBannerSuccess");
            showPageLostAnimate();
        }
    }

    /**
     * Checks run in order: a null package or action gives an error toast, the wireless display
     * package is handled by checkDiaplay without a network check, and only then does network
     * availability decide between launching and the no-network dialog.
     */
    void rotateImageOnClick(
            String packageName, String actionName, int bannerId) {
        //判断包名和action是否为空
        if (checkStartStatus(packageName, actionName)) return;
        //判断显示投屏需要打开ap
        if (checkDiaplay(packageName)) return;

        if (mNetManager.isNetworkAvailable()) {
            networkAvailable(packageName, actionName, bannerId);
        } else {
            mNetDialog = MainPageAdapter.showDialog(this, mNetDialog, R.string.network_prompt1,
                    R.string.str_not_connect, R.string.network_negative,
                    R.string.network_positive);
        }
    }

    /**
     * Document casting opens the file-transfer screen in landscape and shows the throttled toast
     * in portrait; any other package is started through MainPageAdapter by action and banner id.
     */
    void networkAvailable(String packageName, String actionName, int bannerId) {
        Log.v(TAG, "isNetworkAvailable startActivity:" + packageName);
        if ("com.zalmevik.documentcast".equals(packageName)) {
            Log.v(TAG, "start Document  Cast Activity");
            if (mScreenNum == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏不能点击
                tipNotSupport();
            } else {
                //跳转到文档投屏专用页面
                startReportLog(mContext);
            }
        } else {
            MainPageAdapter.startActivityForBannerId(mContext, actionName, bannerId);
        }
    }

    /**
     * Opens FileTransActivity as a new task with the "reportlog" extra set to false.
     */
    static void startReportLog(Context context) {
        Intent mIntent = new Intent(context, FileTransActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("reportlog", false);
        context.startActivity(mIntent);
    }

    /**
     * Returns true only for the wireless display package: with the access point off it turns on
     * Wi-Fi and opens the display screen, and with it on it shows the access point dialog.
     */
    boolean checkDiaplay(String packageName) {
        if ("com.zalmevik.wifidisplay".equals(packageName)) {//手机镜像
            if (!mNetManager.isApEnabled()) {
                apNotEnable();
            } else {
                mNetDialog = MainPageAdapter.showDialog(this, mNetDialog,
                        R.string.ap_prompt1, R.string.ap_prompt2,
                        R.string.ap_negative, R.string.ap_positive);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true after showing an error toast when either value is null, which stops
     * rotateImageOnClick.
     */
    private boolean checkStartStatus(String packageName, String actionName) {
        if (packageName == null || actionName == null) // no action or package
        {
            Log.e(TAG, "no actions error: e == null");
            new ShowToast(mContext)
                    .ShowToastInfo(getResources().getString(R.string.erro),
                            Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    /**
     * Wi-Fi is turned on before the display screen is started.
     */
    void apNotEnable() {
        mNetManager.turnOnWifi();
        Log.v(TAG, "startActivity Miracast");
        MainPageAdapter.startActivityForShow(mContext);
    }

    private void tipNotSupport() {
        // For example, clicks at 0 ms and 2100 ms each show a toast, while one at 1500 ms is
        // ignored because no more than 2000 ms have passed.
        if ((System.currentTimeMillis() - mLastClickTime) > 2000) {
            new ShowToast(this).ShowToastInfo(getResources().getString(R.string.filetransfer_cannot_enter),
                    Toast.LENGTH_SHORT);
            mLastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Puts the pages from mListViews into the ViewPager, shows the arrow views when there is more
     * than one page, and hides the top loading animation. initData must run first, since the
     * adapter takes mListViews as it is.
     */
    void initView() {
        if (mListSize > 1) {
            mImageArrowRight = findViewById(R.id.arrowimageviewright);
            mImageArrowRight.setVisibility(View.VISIBLE);
            mImageArrowLeft = findViewById(R.id.arrowimageviewleft);
            // The first page is shown first in the usual case, so the left arrow starts hidden;
            // onPageSelected corrects both arrows on each page change.
            mImageArrowLeft.setVisibility(View.INVISIBLE);

            mImageArrowLeft.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // Arrow touches turn into D-pad key events, so paging follows the key path;
                    // every touch event is consumed, and the key is sent only on ACTION_UP.
                    if (arg1.getAction() == MotionEvent.ACTION_UP) {
                        Log.v(TAG, "sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT)");
                        sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                    }
                    return true;
                }
            });
            mImageArrowRight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {

                    if (arg1.getAction() == MotionEvent.ACTION_UP) {
                        Log.v(TAG, "sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT)");
                        sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                    return true;
                }
            });
        }
        mLottieLoading.cancelAnimation();
        Log.d(TAG, "initView cancelAnimation");
        mLottieLoading.setVisibility(View.GONE);

        mViewPager = findViewById(R.id.viewpager_media_android);
        ViewPagerScroller scroller = new ViewPagerScroller(mContext);
        // A zero scroll duration makes each page change jump instead of animate.
        scroller.setScrollDuration(0);
        scroller.initViewPagerScroll(mViewPager);

        mAdapter = new MediaShareAdapter(mListViews);
        mViewPager.setAdapter(mAdapter);
        // Restores the last selected page, which matters when onConfigurationChanged rebuilds the
        // pager.
        mViewPager.setCurrentItem(mCurrentPosition);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Refreshes labels on the pager's attached child views; getChildAt indexes the children
     * currently attached, not adapter positions, so the null check skips indexes with no child.
     */
    void updateALLWifiAndDeviceName() {

        int count = mViewPager.getAdapter().getCount();
        Log.v(TAG, " updateWifiAndDeviceName() " + count);
        for (int i = 0; i < count; i++) {
            View v = mViewPager.getChildAt(i);
            if (v == null) continue;
            setChild(v);
        }
    }

    /**
     * Writes the network name and device name only when they differ from the text already shown.
     */
    void setChild(View v) {
        TextView ed = v.findViewById(R.id.text_network_media);
        TextView deviceNameTextView = v.findViewById(R.id.text_devicename_media);
        String networkEdText = TitleBarWidget.getNetWorkName(mContext, mNetManager);
        if (!ed.getText().toString().equals(networkEdText)) {
            ed.setText(networkEdText);
        }
        String deviceName = Common.getTvName();
        if (!deviceNameTextView.getText().toString().equals(deviceName)) {
            deviceNameTextView.setText(deviceName);
        }
    }

    /**
     * Refreshes only the adapter's primary page; any exception, such as a null page, is caught and
     * logged.
     */
    void updateCurrentWifiAndDeviceName() {
        if (mViewPager != null) {
            try {
                int index = mViewPager.getCurrentItem();
                View v = ((MediaShareAdapter) mViewPager.getAdapter())
                        .getPrimaryItem();
                Log.v(TAG, " getCurrentItem index：" + index);
                setChild(v);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * Hides bubbles on all attached pages after a page change, so a bubble never stays on screen
     * while another page is shown.
     */
    void unShowBubble() {
        int count = mViewPager.getAdapter().getCount();
        Log.v(TAG, " unShowBubble() " + count);
        for (int i = 0; i < count; i++) {
            View v = mViewPager.getChildAt(i);
            setBubble(v);
        }
    }

    void setBubble(View v) {
        if (v == null) return;
        View bubble = v.findViewById(R.id.bubble_widget_textview);

        if (bubble == null) return;
        // A bubble set INVISIBLE after a video-guide click is left as it is; others become GONE,
        // which is the state showBubble later turns VISIBLE again.
        if (bubble.getVisibility() != View.INVISIBLE) {
            bubble.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()");
        // A widget start that loses the foreground to anything other than the allowed screens
        // stops the display service and closes.
        if (mStartFromWidget) {
            if (!isNeedFinish(mContext)) {
                stopServiceAndStopBroad();
                finish();
            }
        }
    }

    /**
     * Decides from the top running task: true when it is the wireless display activity in that
     * package, or any activity in the screen helper package whose class name does not contain
     * NewEntranceActivity; false for a null context, an empty task list or anything else.
     */
    static boolean isNeedFinish(Context context) {
        if (context == null) return false;
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        if (null != runningTasks && runningTasks.size() > 0) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            Log.i(TAG, "top activity is : " + topActivity.getClassName());
            if (topActivity.getClassName().contains("WifiDisplayActivity") && topActivity.getPackageName()
                    .equals("com.zalmevik.wifidisplay")) {
                return true;
            } else
                return topActivity.getClassName().contains("NewEntranceActivity")
                        ? false : topActivity.getPackageName()
                        .equals("com.pelvalor.ru.screenhelper");
        }
        return false;

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.v(TAG, "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");
        // Miracast type is reread on every start, so the checks below use the current setting.
        ShareCenterApplication.sMiracastType = Common.getMiracastmodel(mContext);
        // For widget starts with Miracast type 1 or 2, an enabled access point gets the warning
        // dialog, otherwise the display service is started on isMiracastPrd182 devices.
        if (mStartFromWidget && (ShareCenterApplication.sMiracastType == 2 ||
                ShareCenterApplication.sMiracastType == 1)) {
            //手机镜像
            if (mNetManager.isApEnabled()) {
                //AP开启处理
                mNetDialog = MainPageAdapter.showDialog(this, mNetDialog,
                        R.string.ap_prompt1, R.string.ap_prompt2,
                        R.string.ap_negative, R.string.ap_positive);
                Log.v(TAG, "AP mode open");
            } else {
                if (Common.isMiracastPrd182(mContext)) {
                    NewEntranceActivity.startWFDService(mContext, ShareCenterApplication.sMiracastType);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // All page animations and the top loader are stopped before the image cache is cleared and
        // the page list emptied.
        cancelAnimating();
        if (mLottieLoading != null && mLottieLoading.isAnimating()) {
            mLottieLoading.cancelAnimation();
        }
        Glide.get(this).clearMemory();

        if (mTitleBar != null) {
            mTitleBar.clearAll();
        }
        if (mListViews != null) {
            mListViews.clear();
        }
        // Stops BubbleThread at its next loop check.
        mBubbleThreadStatus = false;
        // Each static handler is cleared only if it still belongs to this instance, so a newer
        // instance's handler is left in place.
        if (mActivityHandler == baseHandler) {
            mActivityHandler = null;
        }
        if (mLastActivityHandler == baseHandler) {
            mLastActivityHandler = null;
        }
        // Widget starts send the stop broadcast at once, then run the conditional service stop and
        // exitApp.
        if (mStartFromWidget) {
            Log.v(TAG, "onDestroy called stopservice");
            NewEntranceActivity.sendStopBroadCast(this);
            stopServiceAndStopBroad();
            exitApp();
        }
    }

    /**
     * Stops each running page animation and skips null entries; an empty or null list does
     * nothing.
     */
    private void cancelAnimating() {
        if (mAnimImageViewList == null || mAnimImageViewList.size() == 0) return;
        for (int i = 0; i < mAnimImageViewList.size(); i++) {
            if (mAnimImageViewList.get(i) == null) continue;
            if (mAnimImageViewList.get(i).isAnimating()) {
                mAnimImageViewList.get(i).cancelAnimation();
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int index, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {

            Log.v(TAG, "onPageScrolled::" + index);
            if (mListSize > 1) {
                mImageArrowRight.setVisibility(View.VISIBLE);
                mImageArrowLeft.setVisibility(View.VISIBLE);
                if (index == 0) {
                    mImageArrowLeft.setVisibility(View.INVISIBLE);
                } else if (index == (mListSize - 1)) {
                    mImageArrowRight.setVisibility(View.INVISIBLE);
                }
            }

            // Stored before the refresh so a later rebuild reopens this page.
            mCurrentPosition = index;
            unShowBubble();
            updateALLWifiAndDeviceName();
        }

    }

    /**
     * Sets mScreenNum to 1 in portrait and to 2 for any other orientation.
     */
    private void initScreenDirection() {
        if (this.getResources()
                .getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            mScreenNum = 1;
        } else {
            mScreenNum = 2;
        }
    }

    /**
     * Rebuilds the pages only when switching between portrait and non-portrait, so that getImage
     * picks the other image and the orientation-dependent buttons are redone; a change within the
     * same group keeps the current pages.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mScreenNum != 1) {
                mScreenNum = 1;

                initData();
                initView();
            }
        } else {
            if (mScreenNum == 1) {

                mScreenNum = 2;

                initData();
                initView();
            }
        }
    }

    /**
     * Idle timer: it ticks every 100 ms, and after 50 ticks with no key event it posts showBubble
     * to the UI thread and starts over, so the bubble check runs about every 5.1 s, or about 5 s
     * after the last key press.
     */
    class BubbleThread extends Thread {

        int timer = 0;

        public void run() {
            super.run();
            while (mBubbleThreadStatus) {

                if (!mIsRecount) {
                    if (timer < 50) {
                        timer += 1;
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showBubble();
                            }
                        });
                        timer = 0;
                    }
                } else {
                    // 有按键操作时重新计时
                    timer = 0;
                    mIsRecount = false;
                }
                SystemClock.sleep(100);
            }
            Log.v(TAG, "BubbleThread  === quit safely");
        }
    }

    /**
     * Posted to the UI thread by BubbleThread. The visibility change is also wrapped in
     * runOnUiThread.
     */
    void showBubble() {
        if (mViewPager != null) {
            int index = mViewPager.getCurrentItem();
            View v = ((MediaShareAdapter) mViewPager.getAdapter())
                    .getPrimaryItem();
            Log.v(TAG, " getCurrentItem index：" + index);
            if (v == null) return;

            final View bubble = v
                    .findViewById(R.id.bubble_widget_textview);
            // Remembered so that message 1121 can show this same bubble later.
            mCurrentBubble = bubble;
            // dealImageList adds one entry to mIntroduceButtonShow per page. The index is still
            // bounds-checked before get().
            if (mIntroduceButtonShow != null && mIntroduceButtonShow.size() != 0 && index <= mIntroduceButtonShow.size() - 1 &&
                    mIntroduceButtonShow.get(index)) {
                Log.v(TAG, " bubble  xxx bubble：" + bubble.toString());
                // Only a GONE bubble is made visible, so a bubble hidden as INVISIBLE after a
                // video-guide click stays hidden.
                if (bubble.getVisibility() == View.GONE) {

                    Log.v(TAG, "getVisibility()：View.GONE");
                    // 对UI操作必须在UI线程中处理
                    runOnUiThread(new Runnable() {
                        public void run() {
                            bubble.setVisibility(View.VISIBLE);
                            Log.v(TAG, " bubble.setVisibility(View.VISIBLE)");
                        }
                    });

                } else if (bubble.getVisibility() == View.VISIBLE) {
                    Log.v(TAG, "getVisibility()：View.VISIBLE");

                } else {
                    Log.v(TAG, "getVisibility()：View.INVISIBLE");
                }
            }
        }
    }

    /**
     * Set on each key event and cleared by BubbleThread when it resets its count.
     */
    boolean mIsRecount = false;
    /**
     * Last bubble picked by showBubble; null until a page view has been found.
     */
    View mCurrentBubble = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down or up, marks user activity before normal dispatch.
        mIsRecount = true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * 功能:发送键盘事件
     *
     */
    static void sendKeyEvent(final int keyCode) {
        try {
            // Runs the shell "input keyevent" command as a separate process, for example "input
            // keyevent 21" for KEYCODE_DPAD_LEFT; an IOException is only logged.
            Runtime.getRuntime().exec("input keyevent " + keyCode);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
