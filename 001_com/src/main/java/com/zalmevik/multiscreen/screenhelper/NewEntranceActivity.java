/*
 * Main entry screen of the casting helper. Depending on the launch intent it either hands off to
 * the platform Wi-Fi display and closes itself, or builds a row or grid of casting entries from
 * the shared banner list, side buttons and an optional first-run mask. Voice commands arrive
 * through the AI-core callbacks and are matched against the banner titles registered in
 * updateVoiceList, then routed through doCommands, onClick and loadNetOk to the media-share
 * screen. Static handlers, the shared ShareCenterApplication lists and the mIsExitNow flag tie the
 * lifecycle methods together. mIsExitNow makes onStart, onResume, onPause, onStop and onDestroy
 * skip their work after a hand-off.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.utils.AppUtils;
import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.DeviceConfig;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.keylab.speech.uicmd.AiCoreTarget;
import com.zalmevik.multiscreen.imagedownload.LoadGuidData;
import com.zalmevik.multiscreen.screenhelper.lightvideotutorial.VideoHelper;
import com.zalmevik.multiscreen.screenhelper.mouse.MouseHelper;
import com.zalmevik.multiscreen.screenhelper.mouse.MouseListener;
import com.zalmevik.multiscreen.screenhelper.utils.AnimateUtil;
import com.zalmevik.multiscreen.screenhelper.utils.BitmapUtil;
import com.zalmevik.multiscreen.screenhelper.utils.DealLaser;
import com.zalmevik.multiscreen.screenhelper.utils.MultiScreenState;
import com.zalmevik.multiscreen.screenhelper.utils.MutilTheme;
import com.zalmevik.multiscreen.screenhelper.utils.PersistenceHelper;
import com.zalmevik.multiscreen.screenhelper.utils.ScreenCheckUtil;
import com.zalmevik.multiscreen.screenhelper.utils.ShowToast;
import com.zalmevik.multiscreen.screenhelper.widgets.EntranceLinearLayoutManager;
import com.qualeren.widget.tvwidget.centerfocused.HoverGridLayoutManager;
import com.zalmevik.multiscreen.screenhelper.widgets.MainBanner;
import com.zalmevik.multiscreen.screenhelper.widgets.NetworkDialog;
import com.zalmevik.multiscreen.screenhelper.widgets.SubBanner;
import com.zalmevik.multiscreen.screenhelper.widgets.TitleBarWidget;
import com.gallemex.hoverlibrary.HoverRelativeLayout;
import com.vt.psychic.widget.IView;

import java.util.ArrayList;
import java.util.List;

public class NewEntranceActivity extends BaseActivity implements View.OnClickListener, AiCoreTarget.ICommandsInterface, MouseListener {
    /**
     * Filler for the text fields of the placeholder and default banners built by initTvData and
     * getDefaultData.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Intent extra that isShouldStartMiracast reads; only the value EXTERNAL triggers the direct
     * Wi-Fi display hand-off. startWFDService also uses it as the key for its own extra.
     */
    public static final String START_TYPE = "StartType";//区分不同应用启动的标签
    public static final String EXTERNAL = "external";//标签
    /**
     * Prefix of the bubble text; getSpanText appends the TV name and a fixed suffix to it.
     */
    private static final String STRING_MOVE_SELECT = "Выберите ";
    public MainPageAdapter mMainPageAdapter;
    LottieAnimationView mAnimation;

    ImageView mAnimation2;
    TextView mAnimationText;
    /**
     * True while the first-run mask is on screen. While it is set, dispatchKeyEvent consumes every
     * key event.
     */
    boolean mIsIntroduceMaskShow = false;
    /**
     * Set only in onCreate when the activity hands off to Wi-Fi display. In that case no views, AI
     * core or mouse helper exist, and the lifecycle methods return early.
     */
    boolean mIsExitNow = false;
    /**
     * Title list last registered with the AI core, or null if none was registered. updateVoiceList
     * uses it to decide whether an earlier registration has to be removed first.
     */
    List<String> mVoiceList = null;
    private TitleBarWidget mTitleBar;
    private static final String INTENT_KEY_FROM_PACKAGE = "FromPackage";
    private static final String INTENT_KEY_VIDEO_TYPE = "VideoType";
    /**
     * Static handle to the title bar's handler, set in initView and cleared in onDestroy only if
     * it still belongs to this instance's title bar.
     */
    public static Handler mHandler;
    private static final String FIRST_RUN_STATUS = "FirstRunStatus";
    private static final int NUM_DEFAULT = -1;
    private static final String TAG = "NewEntranceActivity";
    /**
     * Static handle to this activity's baseHandler so outside code can post to it. onDestroy
     * clears it only if it still points at this instance.
     */
    public static Handler mEntraceActivityHandler = null;
    private ImageView mIvDisconnect;
    private ImageView mIvMask;
    /**
     * Entry time in epoch seconds, taken on a pool thread in onCreate. exitApp subtracts it from
     * mOutTime to report the session length.
     */
    private long mInTime;
    private long mOutTime;
    private HoverRelativeLayout mScreenLab;
    TextView mBubbleTextView = null;
    private NetworkDialog mNetDialog = null;
    /**
     * Layout mode: 1 for portrait and 2 for landscape. It is set by initScreenDirection and
     * onConfigurationChanged, and initRecyclerView reads it to choose the layout manager.
     */
    private int mScreenNum = 2;
    View mRootView;//第一根layout
    /**
     * Holds the application context, not the activity. This is why the activity starts below pass
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext = null;
    AiCoreTarget mAiCore;
    private HoverRelativeLayout mButtonFAQ = null;
    private HoverRelativeLayout mButtonSetting = null;
    private HoverRelativeLayout mScreenCheck = null;
    private MouseHelper mMouseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate inflates any views, otherwise the
        // themed attributes would not take effect.
        if (Common.isLight()) {
            setTheme(R.style.AppLightThemeMain);
        } else if(Common.isLeicaTheme()){
            setTheme(R.style.AppLeicaThemeMain);
        } else if (Common.isRedBlack()) {
            setTheme(R.style.AppRedBlackThemeMain);
        } else {
            setTheme(R.style.AppDefaultThemeMain);
        }
        Log.v(TAG, "onCreate init theme");
        super.onCreate(savedInstanceState);

        // On a theme change the activity recreates itself, so onCreate runs again and picks the
        // matching style.
        helper.themeHelper.setOnThemeChangeListener(() -> {
            recreate();
            return true;
        });


        mEntraceActivityHandler = baseHandler;
        Log.v(TAG, "mEntraceActivityHandler init");
        mContext = getApplicationContext();

        // When the launch asks for Wi-Fi display, this screen only starts it and finishes 500 ms
        // later. Nothing else is initialised, and mIsExitNow tells the later callbacks to skip
        // their work.
        boolean isShouldStartMiracast = isShouldStartMiracast();
        Log.v(TAG, "isShouldStartMiracast = " + isShouldStartMiracast);
        if (isShouldStartMiracast) {
            mIsExitNow = true;
            CheckAppUtil.startWifiDisplay(mContext);
            baseHandler.postDelayed(this::finish, 500L);
        } else {
            Log.v(TAG, "!isShouldStartMiracast initView");
            mAiCore = AiCoreTarget.getInstance();
            initScreenDirection();
            initView();
            // The application may already have requested the home data. In that case the flag is
            // consumed (reset to false) instead of loading again, so the next creation loads it
            // itself.
            if (!ShareCenterApplication.isApplicationRequestHomeData) {
                LoadGuidData.getInstance(ShareCenterApplication.getAppContext()).loadGuideData();
            } else {
                ShareCenterApplication.isApplicationRequestHomeData = false;
            }

            //report local log info
            ShareCenterApplication.getExecutorPool().execute(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "Screenhelper  Version : ---" + AppUtils.getAppVersionName(getApplicationContext()) + "---");

                    Intent intent = new Intent("action_local_action_on_new_intent");
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                    CloudLogJuHaoKan.EventLogReportHicast("200000", null, null, null, null);
                    mInTime = System.currentTimeMillis() / 1000;
                    CloudLogJuHaoKan.EventLogReportHicast("201000", null, getResources().getString(R.string.text_mainTitle), null, null);
                }
            });
            mMouseHelper = new MouseHelper(this);
            mMouseHelper.onCreate();
            // The video helper is created only for the light theme.
            if (Common.isLight()) {
                VideoHelper.Companion.getInstance(this).onCreate();
            }
        }
    }

    @Override
    public void onPressHomeKey() {
        super.onPressHomeKey();
        Log.d(TAG, "onPressHomeKey stopMiraService");
        stopMiraService();
    }

    /**
     * Returns true only when the Miracast type is 0, the device supports Wi-Fi display and the
     * current intent's StartType equals "external". For example, type 0 with a supported device
     * but no extra returns false.
     */
    boolean isShouldStartMiracast() {
        if ((ShareCenterApplication.getMiracastType() == 0) && CheckAppUtil.checkSupportWifiDisplay(mContext)) {
            String type = getIntent().getStringExtra(START_TYPE);
            Log.d(TAG, "isShouldStartMiracast() type：" + type);
            if (!EXTERNAL.equals(type)) {
                return false;
            } else {
                return true;
            }
        }
        return false;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent intent1 = new Intent("action_local_action_on_new_intent");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent1);
        Log.v(TAG, "onNewIntent");
        setIntent(intent);
        Log.v(TAG, "onNewIntent type = " + getIntent().getStringExtra(START_TYPE));
        if (isShouldStartMiracast()) {
            Log.v(TAG, "onNewIntent CheckAppUtil.startWifiDisplay(mContext);");
            CheckAppUtil.startWifiDisplay(mContext);
        }
    }

    /**
     * Builds the whole view tree. It runs from onCreate and again after a rotation through
     * initConfigurationChanged.
     */
    void initView() {
        // setContentView replaces the hierarchy, so references from an earlier layout are stale.
        // Nulling them makes the checks below inflate each stub from the new layout.
        mBubbleTextView = null;
        mIvDisconnect = null;
        mIvMask = null;
        mAnimation = null;
        mAnimation2 = null;
        mAnimationText = null;

        setContentView(R.layout.layout_new_entrance_activity);
        MutilTheme.UseThemeLayoutBeackground(findViewById(R.id.layout_new_entrance));
        mRootView = findViewById(R.id.layout_new_entrance);
        mButtonFAQ = findViewById(R.id.faq_button);
        mButtonSetting = findViewById(R.id.setting_button);
        mScreenCheck = findViewById(R.id.screen_check);
        mScreenLab = findViewById(R.id.screen_lab);

        MutilTheme.UseThemeButtonBackground(mButtonFAQ);
        MutilTheme.UseThemeButtonBackground(mButtonSetting);
        MutilTheme.UseThemeButtonBackground(mScreenCheck);
        MutilTheme.UseThemeButtonBackground(mScreenLab);

        mButtonFAQ.getViewProxy().setOnFocusChangePsychicListener(mOnViewStateChangeListener);
        mButtonSetting.getViewProxy().setOnFocusChangePsychicListener(mOnViewStateChangeListener);
        mScreenCheck.getViewProxy().setOnFocusChangePsychicListener(mOnViewStateChangeListener);
        mScreenLab.getViewProxy().setOnFocusChangePsychicListener(mOnViewStateChangeListener);

        mButtonFAQ.setOnClickListener(this);
        mButtonSetting.setOnClickListener(this);
        mScreenCheck.setOnClickListener(this);
        mScreenLab.setOnClickListener(this);

        initRecyclerView();
        mTitleBar = new TitleBarWidget(this);
        // The title bar must be constructed first, because its handler is only available after
        // that.
        mHandler = mTitleBar.getmHandler();//保证该语句在mTitleBar初始化完成后执行
        boolean showScreenCheck = ScreenCheckUtil.checkShow(mContext);
        mScreenCheck.setVisibility(showScreenCheck ? View.VISIBLE : View.GONE);
        // Miracast type 0 shows the static disconnect picture and, on first run, the introduction
        // mask. Other types show the device picture, and the searching animation and bubble are
        // inflated later.
        if (ShareCenterApplication.getMiracastType() == 0) {
            if (mIvDisconnect == null) {
                mIvDisconnect = (ImageView) ((ViewStub) findViewById(R.id.stub_disconnect)).inflate();
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                BitmapUtil.setImage(mIvDisconnect, R.drawable.pic_miracast_2_portrait);
            } else {
                BitmapUtil.setImage(mIvDisconnect, R.drawable.pic_miracast_2);
            }
            // getFirstRunStatus defaults to true when nothing is stored, so the mask appears on
            // the first launch only.
            boolean isFirstRun = getFirstRunStatus(mContext);
            if (isFirstRun) {
                initFirstRunData();
            }
        } else {
            if (mAnimation2 == null) {
                mAnimation2 = (ImageView) ((ViewStub) findViewById(R.id.stub_connect_3)).inflate();
            }
            BitmapUtil.setImage(mAnimation2, R.drawable.pic_device);

            // Inflating the Lottie view, bubble and caption waits until the main queue is idle, so
            // the first frame is not delayed. Returning false removes the handler after one run.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (mAnimation == null) {
                        mAnimation = (LottieAnimationView) ((ViewStub) findViewById(R.id.stub_connect_1)).inflate();
                    }

                    if (Common.isLight()) {
                        AnimateUtil.startAnimateSearchingLight(mAnimation);
                    } else {
                        AnimateUtil.startAnimateSearching(mAnimation);
                    }
                    if (mBubbleTextView == null) {
                        mBubbleTextView = (TextView) ((ViewStub) findViewById(R.id.stub_bubble)).inflate();
                    }
                    // getSpanText builds the bubble message from the current TV name.
                    mBubbleTextView.setText(getSpanText());
                    if (mAnimationText == null) {
                        mAnimationText = (TextView) ((ViewStub) findViewById(R.id.stub_connect_2)).inflate();
                    }
                    return false;
                }
            });
        }
        // The right-hand TV and bottom desk images are also deferred to idle time. The desk image
        // is picked by orientation.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                BitmapUtil.setImage((ImageView) findViewById(R.id.iv_right_tv), R.drawable.pic_tv);
                ImageView imageView = findViewById(R.id.iv_bottom);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    BitmapUtil.setImage(imageView, R.drawable.pic_launcher_desk_port);
                } else {
                    BitmapUtil.setImage(imageView, R.drawable.pic_launcher_desk);
                }
                return false;
            }
        });

    }

    /**
     * mScreenNum 2 gives a horizontal list, and any other value gives a three-column grid. The
     * adapter starts with the shared banner list, or an empty list when that is null.
     */
    private void initRecyclerView() {
        Log.i(TAG, "initRecyclerView");
        RecyclerView recyclerView = findViewById(R.id.mainpage_recyclerview);
        if (mScreenNum == 2) {
            Log.v(TAG, "current is ORIENTATION_LANDSCAPE");
            EntranceLinearLayoutManager layoutManager = new EntranceLinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            Log.v(TAG, "current is ORIENTATION_PORTSCAPE");
            recyclerView.setLayoutManager(new HoverGridLayoutManager(this, 3));
        }
        if (ShareCenterApplication.sMainBannerList != null) {
            Log.v(TAG, "sMainBannerList != null");
            mMainPageAdapter = new MainPageAdapter(mActivity, ShareCenterApplication.sMainBannerList);
        } else {
            Log.v(TAG, "sMainBannerList == null");
            mMainPageAdapter = new MainPageAdapter(mActivity, new ArrayList<MainBanner>());
        }
        //smooth scroll to the focused item
        mMainPageAdapter.setOnItemFocusedListener(toPageScrollPosition -> {
            Log.v(TAG, "onItemFocused scrollToPosition = " + toPageScrollPosition);
            recyclerView.smoothScrollToPosition(toPageScrollPosition);
        });
        recyclerView.setAdapter(mMainPageAdapter);
    }

    /**
     * The stored status is cleared before the mask is shown. The mask therefore appears once, even
     * if the user leaves without dismissing it.
     */
    void initFirstRunData() {
        Log.v(TAG, "initFirstRunData");
        setFirstRunStatus(mContext, false);
        if (mIvMask == null) {
            mIvMask = (ImageView) ((ViewStub) findViewById(R.id.stub_musk)).inflate();
        }
        // Portrait always uses the portrait mask. In landscape the mask follows the theme, and the
        // green one is the fallback.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            BitmapUtil.setImage(mIvMask, R.drawable.mask_manual_3_prot);
        } else if (Common.isLight()) {
            BitmapUtil.setImage(mIvMask, R.drawable.mask_manual_3_light);
        } else if (Common.isLeicaTheme()){
            BitmapUtil.setImage(mIvMask, R.drawable.mask_manual_3_leica);
        } else if (Common.isRedBlack()) {
            BitmapUtil.setImage(mIvMask, R.drawable.mask_manual_3);
        } else {
            BitmapUtil.setImage(mIvMask, R.drawable.mask_manual_3_green);
        }

        // A touch anywhere on the mask hides it and clears the flag, so keys are dispatched
        // normally again.
        mIvMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                mIvMask.setVisibility(View.GONE);
                mIsIntroduceMaskShow = false;
                return true;
            }
        });
        mIsIntroduceMaskShow = true;
    }

    /**
     * Builds placeholder banners with the same conditions and count as getDefaultData: three fixed
     * entries plus up to three optional ones, so 3 to 6. For example, Wi-Fi display supported
     * without USB or NFC casting gives 4.
     */
    static List<MainBanner> initTvData(Context context) {
        Log.v(TAG, "initTvData");
        List<MainBanner> tvList = new ArrayList<>();
        if (CheckAppUtil.checkSupportWifiDisplay(context)) {
            tvList.add(new MainBanner(null, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, 0));
        }
        tvList.add(new MainBanner(null, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, 0));
        tvList.add(new MainBanner(null, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, 0));
        if (CheckAppUtil.isSupportUsbCast(context)) {
            tvList.add(new MainBanner(null, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, 0));
        }
        if (Common.isNfcCastmodel(context)) {
            tvList.add(new MainBanner(null, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, 0));
        }
        tvList.add(new MainBanner(null, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, 0));
        return tvList;
    }

    /**
     * Order is Android (only with Wi-Fi display support), iPhone, app video, cable (USB casting),
     * NFC and computer. Without Wi-Fi display support, position 0 is therefore the iPhone entry.
     */
    static List<MainBanner> getDefaultData(Context context) {
        Log.v(TAG, "getDefaultData");
        List<MainBanner> datas = new ArrayList<>();
        if (CheckAppUtil.checkSupportWifiDisplay(context)) {
            datas.add(new MainBanner(null, EMPTY_STRING, "Android", "Android", R.drawable.ic_android));
        }
        datas.add(new MainBanner(null, EMPTY_STRING, "iPhone", EMPTY_STRING, R.drawable.ic_apple));
        datas.add(new MainBanner(null, EMPTY_STRING, "Видео из приложений", EMPTY_STRING, R.drawable.ic_video));
        if (CheckAppUtil.isSupportUsbCast(context)) {
            datas.add(new MainBanner(null, EMPTY_STRING, "Кабельное подключение", EMPTY_STRING, R.drawable.ic_usb_48));
        }
        if (Common.isNfcCastmodel(context)) {
            datas.add(new MainBanner(null, EMPTY_STRING, "NFC", EMPTY_STRING, R.drawable.ic_nfc));
        }
        datas.add(new MainBanner(null, EMPTY_STRING, "Компьютер", "Компьютер", R.drawable.ic_pc));
        return datas;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1111:
                Log.v(TAG, "mEntraceActivityHandler received message  Configs.ENTRANCE_ACTIVITY_RESTART");
                // Reloads the adapter from the shared list. The widget and QR-code data are also
                // loaded if they are not present yet.
                if (mMainPageAdapter != null) {
                    mMainPageAdapter.setData(ShareCenterApplication.sMainBannerList);
                }

                if (ShareCenterApplication.sWidgetData == null) {
                    LoadGuidData.getInstance(getApplicationContext()).loadWidgetAndQRcodeData();
                }
                break;
            case 1119:
                Log.v(TAG, "mEntraceActivityHandler received message  Configs.ENTRANCE_UPDATE_QRCODE_IMAGE");
                break;
            case 3003:
                // 3003 refreshes the bubble text, for example after the TV name changes. It is
                // skipped if the bubble has not been inflated yet.
                if (mBubbleTextView != null) {
                    mBubbleTextView.setText(getSpanText());
                }
                break;
            case 3005:
                //home key pressed should finish self
            case 3006:
                Log.v(TAG, "mEntraceActivityHandler received message  Configs.HOME_KEY_PRESSED_EVENT");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Registers the lower-cased titles of the shared banners as local voice commands. doCommands
     * matches against those lower-cased titles. The earlier list is removed only when one was
     * registered before, and nothing is registered while the AI core or the banner list is null.
     */
    void updateVoiceList() {

        List<String> list = new ArrayList<>();
        Log.v(TAG, "updateVoiceList in");
        if (ShareCenterApplication.sMainBannerList == null || ShareCenterApplication.sMainBannerList.size() < 1) {
            Log.v(TAG, "updateVoiceList error :data == null");
        }
        if (mAiCore != null && mVoiceList != null) {
            mAiCore.removeLocalList(null);
        }
        if (ShareCenterApplication.sMainBannerList != null) {
            if (mAiCore != null) {
                for (int i = 0; i < ShareCenterApplication.sMainBannerList.size(); i++) {
                    list.add(ShareCenterApplication.sMainBannerList.get(i).getTitle().toLowerCase());
                    Log.v(TAG, "updateVoiceList  :data == " + ShareCenterApplication.sMainBannerList.get(i).getTitle().toLowerCase());
                }
                mAiCore.addLocalCmdlist(list);
                mVoiceList = list;
                Log.v(TAG, "updateVoiceList ok");
            }
        }
        Log.v(TAG, "updateVoiceList out");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The center key counts only on ACTION_DOWN. Back is accepted in the outer check for
        // either action, but the inner check again hides the mask only on ACTION_DOWN. The
        // matching ACTION_UP then arrives after the flag is cleared and goes to the normal
        // dispatch.
        if (mIsIntroduceMaskShow) {
            //while the mask is shown it swallows all keys; center or back dismisses it
            if (((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) || ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)))
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ImageView imageView = findViewById(R.id.mask_imageview);
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }
                    mIsIntroduceMaskShow = false;
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.faq_button:
                Log.d(TAG, "click R.id.faq_button");
                // The system property defaults to -1. Any other value is passed as the video type
                // to the external video page instead of opening the FAQ screen.
                int videoType = SystemProperties.getInt("ms.videotype", -1);
                if (videoType != -1) {
                    startVideoPlayActivity(mContext, videoType);
                } else {
                    startActivity(new Intent(this, FAQMainPageActivity.class));
                }
                break;
            case R.id.screen_check:
                Log.d(TAG, "onTouch R.id.screen_check");
                CloudLogJuHaoKan.EventLogReportScreenCheck("1", String.valueOf(NetWorkManager.getInstance(mContext).getScreenCheckConnect()), null, null, null);
                // The server dialog needs either a working network or an enabled hotspot.
                // Otherwise a network prompt is shown, and the returned dialog is kept in
                // mNetDialog for reuse.
                if (!(NetWorkManager.getInstance(ShareCenterApplication.getAppContext()).isNetworkAvailable() || NetWorkManager.getInstance(ShareCenterApplication.getAppContext()).isApEnabled())) {
                    mNetDialog = MainPageAdapter.showDialog(this, mNetDialog, R.string.network_prompt1, R.string.network_prompt2, R.string.network_negative, R.string.network_positive);
                } else {
                    CheckAppUtil.startActivityForAction(this, "com.server.serverlibrary.ACTION_SERVER_DIALOG");
                }
                break;
            case R.id.screen_lab:
                mMouseHelper.startScreenLabPage();
                break;
            case R.id.setting_button:
                // The value looked up for the ucast package is used as an action string. When it
                // is null, the built-in settings screen opens instead.
                String package_name = CheckAppUtil.getInstance(this).getStringValueForPackage("com.ms.ucast.ucastapp", "cast_setting_support");
                Log.d(TAG, "onTouch R.id.setting_button cast_setting_support value = " + package_name);
                if (package_name != null) {
                    Log.i(TAG, "start ucast setting");
                    startSettingActivity(this, package_name);
                } else {
                    Log.i(TAG, "start screenhelper setting");
                    startActivity(new Intent(this, SettingPageActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 通知ucast启动setting page，elem为ucast配置的action
     */
    void startSettingActivity(Context context, String elem) {
        CheckAppUtil.startActivityForAction(context, elem);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller passes the application context, and
     * starting an activity from a non-activity context requires a new task.
     */
    static void startVideoPlayActivity(Context context, int type) {
        Intent intent = new Intent("com.zalmevik.multiscreen.screenhelper.showvideopage");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.pelvalor.ru.screenhelper");
        intent.putExtra(INTENT_KEY_FROM_PACKAGE, "com.pelvalor.ru.screenhelper");
        intent.putExtra(INTENT_KEY_VIDEO_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
        // After a Wi-Fi display hand-off nothing was initialised, so there is nothing to bind or
        // start.
        if (mIsExitNow) {
            return;
        }
        if (mAiCore != null) {
            mAiCore.bindAiCore(mContext);
        } else {
            Log.i(TAG, "ERROR： mAiCore.bindAiCore()  failed");
        }
        Log.v(TAG, "onStart request home data");
        // The searching animation is resumed at idle time because onStop pauses it. Returning
        // false makes this a one-shot handler.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (mAnimation != null && !mAnimation.isAnimating()) {
                    mAnimation.playAnimation();
                }
                return false;
            }
        });
        // These checks run on the pool thread. Anything that touches the UI, such as the
        // hotel-mode toast with finish or the hotspot dialog, is posted back to the main thread
        // through baseHandler.
        ShareCenterApplication.getExecutorPool().execute(new Runnable() {
            @Override
            public void run() {
                if (Common.isHotelMenuMode()) {
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast();
                            finish();
                        }
                    });
                }

                if (!(MultiScreenState.getSwitchState(mContext))) {
                    if ("M".equals(SystemProperties.get("persist.sys.tofac_mode", "-1"))) {
                        CloudLogJuHaoKan.EventLogReportHicast("201000", null, "工厂模式", null, null);
                        DealLaser.dealFactoryMode(mContext);
                    } else {
                        CloudLogJuHaoKan.EventLogReportHicast("201000", null, "Трансляция выключена", null, null);
                    }
                }

                // For Miracast types 1 and 2, an enabled hotspot produces dialog 5003. Otherwise
                // the Wi-Fi display service starts only on the model that isMiracastPrd182
                // accepts.
                if (ShareCenterApplication.getMiracastType() == 2 || ShareCenterApplication.getMiracastType() == 1) {
                    if (NetWorkManager.getInstance(mContext).isApEnabled()) {
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(5003,
                                        R.string.ap_prompt1, R.string.ap_prompt2, R.string.ap_negative,
                                        R.string.ap_positive);
                            }
                        });
                    } else {
                        if (Common.isMiracastPrd182(mContext)) {
                            startWFDService(mContext, ShareCenterApplication.getMiracastType());
                        }
                    }
                }
            }
        });

        ShareCenterApplication.getExecutorPool().execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "Time_SystemClock_start");
                // The service start and the start broadcast run 500 ms after onStart, on a pool
                // thread.
                SystemClock.sleep(500L);//延迟500ms启动
                startAllService();
                sendStartBroadCast(ShareCenterApplication.getAppContext());
                Log.v(TAG, "Time_SystemClock_end");
            }
        });
    }

    /**
     * Runs on the main thread, posted from onStart. After showing the message it blocks that
     * thread for one second, so the caller's finish() runs only after that pause.
     */
    void showToast() {
        Log.d(TAG, "onStart() isHotelMenuMode!!! 酒店机不支持投屏");
        ShowToast mToast = new ShowToast(mContext);
        mToast.ShowToastInfo(getString(R.string.str_no_support_hotel), 0);
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            Log.e(TAG,e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean doCommands(String iCmdId, String oCmdId, int iCmdType, int result_code, int oCmdType, String s1) {
        Log.d(TAG, "doCommands()  " + iCmdId + "/" + oCmdId + "/" + s1);
        return doCommands(oCmdId);
    }

    /**
     * Every path returns true. The input is matched against the lower-cased banner titles with
     * contains, and the first match sets index. For example, "компьютер" matches the title
     * "Компьютер" at whatever position it holds.
     */
    boolean doCommands(final String s1) {
        Log.v(TAG, "doCommands s1 = " + s1);
        int index = -1;
        if (TextUtils.isEmpty(s1) || ShareCenterApplication.sMainBannerList == null) {
            return true;
        }
        for (int i = 0; i < ShareCenterApplication.sMainBannerList.size(); i++) {
            Log.v(TAG, "list=  " + ShareCenterApplication.sMainBannerList.get(i).getTitle().toLowerCase());
            if (ShareCenterApplication.sMainBannerList.get(i).getTitle().toLowerCase().contains(s1)) {
                index = i;
                Log.v(TAG, "title  " + ShareCenterApplication.sMainBannerList.get(i).getTitle());
                break;
            }
        }

        // Position 0 is the Android entry only when the list was built with Wi-Fi display support,
        // so the title and subtitle are checked before starting the Wi-Fi display directly.
        if (index == 0 && ShareCenterApplication.getMiracastType() == 0) {
            if (ShareCenterApplication.sMainBannerList != null) {
                MainBanner b = ShareCenterApplication.sMainBannerList.get(index);
                if (b != null) {
                    String title = b.getTitle();//分别尝试title和subtitle的内容
                    String subtitle = b.getSubTitle();
                    if ((title != null && title.contains("Android")) || (subtitle != null && subtitle.contains("Android"))) {
                        CheckAppUtil.startWifiDisplay(mContext);
                        return true;
                    }
                }
            }
        }
        // The special cases compare s1 itself (ignoring case: the titles are registered lower-cased),
        // not the matched title. So only the whole phrase reaches them, and a partial match falls
        // through to the generic banner click at the end.
        if (index != -1) {
            if ("Кабельное подключение".equalsIgnoreCase(s1)) {
                if (CheckAppUtil.isSupportUsbCast(mContext)) {
                    Log.v(TAG, "has usbcast apk jump");
                    CheckAppUtil.startUsbCast(mContext);
                }
                return true;
            } else if ("Компьютер".equalsIgnoreCase(s1) && !"-1".equals(DeviceConfig.getProp("ro.his.tv.webcast_support"))) {
                if (CheckAppUtil.checkHasAppForMetaKey(mContext, "multicast_windows_support")) {
                    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ShowToast mToast = new ShowToast(mContext);
                        mToast.ShowToastInfo(mContext.getResources().getString(R.string.computer_can_not_portrait), 0);
                    } else {
                        CheckAppUtil.startActivityForAction(mContext, CheckAppUtil.getInstance(mContext).getStringValueForMetaKey("multicast_windows_support"));
                        CloudLogJuHaoKan.EventLogReportHicast("201001", null, getResources().getString(R.string.text_mainTitle), s1, null);
                    }
                    return true;
                }
            }
        }
        // Generic path: the matched banner's sub-banner list goes through the network check in
        // onClick. An index of -1 (no match) does nothing.
        if (ShareCenterApplication.sMainBannerList != null && ShareCenterApplication.sMainBannerList.size() > 0) {
            if (index >= 0 && index < ShareCenterApplication.sMainBannerList.size()) {
                onClick(ShareCenterApplication.sMainBannerList.get(index).getSubBannerList(), index);
            }
        }
        return true;
    }

    /**
     * Continues only with a network. Otherwise dialog 5000 asks the user to connect, and the
     * command is dropped.
     */
    void onClick(ArrayList<SubBanner> mItemList, int mainBannerPosition) {
        if (NetWorkManager.getInstance(mContext).isNetworkAvailable()) {
            loadNetOk(mItemList, mainBannerPosition);
        } else {
            showDialog(5000,
                    R.string.network_prompt1, R.string.network_prompt2, R.string.network_negative,
                    R.string.network_positive);
            Log.v(TAG, "show network dialog ");

        }
    }

    /**
     * Precondition: the shared list is non-empty, which doCommands checks. Local data opens the
     * media-share screen with both positions set to -1, whatever was chosen. Otherwise only the
     * first sub-banner's start style is read, and style 1 opens the screen at (mainBannerPosition,
     * 0).
     */
    void loadNetOk(ArrayList<SubBanner> mItemList, int mainBannerPosition) {
        if (ShareCenterApplication.sMainBannerList.get(0).isLocalData()) {
            mediaShareActivityStartOnClick(mContext, -1, -1);
            return;
        }
        if (mItemList == null || mItemList.size() == 0) {
            return;
        }
        Log.e(TAG, " onItemClick() " + 0);
        int mStartStyle = mItemList.get(0).getStartStyle();
        Log.v(TAG, "title  " + mItemList.get(0).getTitle());
        Log.v(TAG, "thumbRecyclerView .onItemClick:  " + 0 + "; startStyle = " + mStartStyle);
        if (mStartStyle == 1) {
            mediaShareActivityStartOnClick(mContext, mainBannerPosition, 0);
        } else {
            Log.e(TAG, "thumbRecyclerView .onItemClick no startStyle");
        }
    }


    /**
     * Puts the two positions into the intent and marks it as not started from the widget. NEW_TASK
     * is needed because callers pass the application context.
     */
    static void mediaShareActivityStartOnClick(Context context, int mMainBannerPosition, int postion) {
        Log.v(TAG, "isNetworkAvailable flt2tv android startActivity ActivityMediashare");
        Intent intent = new Intent(context, ActivityMediashare.class);
        Log.v(TAG, "MainBannerPosition: " + postion);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("StartWidgetType", false);
        intent.putExtra("MainBannerPosition", mMainBannerPosition);
        intent.putExtra("SubBannerPosition", postion);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if (mIsExitNow) {
            return;
        }
        // The voice listener registration and the title list update run on the pool thread.
        // onPause removes the listener again, so commands reach this screen only while it is
        // resumed.
        ShareCenterApplication.getExecutorPool().execute(new Runnable() {
            @Override
            public void run() {
                if (mAiCore != null) {
                    Log.i(TAG, "ERROR:mAiCore != null 3 setUICmdsListener");
                    mAiCore.setUICmdsListener(NewEntranceActivity.this);
                }
                updateVoiceList();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed finish");
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsExitNow) {
            return;
        }
        Log.d(TAG, "onPause()");
        if (mAiCore != null) {
            mAiCore.unsetUICmdsListener();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
        if (mIsExitNow) {
            return;
        }
        // Pausing here pairs with the idle handler in onStart that resumes the animation.
        if (mAnimation != null && mAnimation.isAnimating()) {
            mAnimation.pauseAnimation();
        }
    }

    /**
     * Starts the Wi-Fi display service by explicit component. Types 1 and 2 add an extra to the
     * start request; onStart calls this only for those two types.
     */
    static void startWFDService(Context context, int miracastType) {
        Log.e(TAG, "startWFDService()");
        Intent intent = new Intent();
        intent.setClassName("com.zalmevik.wifidisplay", "com.zalmevik.wifidisplay.WifiDisplayService");
        if (miracastType == 2 || miracastType == 1) {
            intent.putExtra(START_TYPE, "TypeOfAppNoDisconnect");
        }
        context.startService(intent);
    }

    static void stopWFDService(Context context) {
        Log.e(TAG, "stopWFDService()");
        Intent intent = new Intent();
        intent.setClassName("com.zalmevik.wifidisplay", "com.zalmevik.wifidisplay.WifiDisplayService");
        context.stopService(intent);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Another instance may already have replaced the static handler, for example after
        // recreate(). Clearing it only when it is still ours keeps the newer instance's handler.
        if (mEntraceActivityHandler == baseHandler) {
            mEntraceActivityHandler = null;
        }
        // After a hand-off, none of the resources below were created.
        if (mIsExitNow) {
            return;
        }
        Log.d(TAG, "onDestroy() 2");

        if (mAnimation != null) {
            mAnimation.cancelAnimation();
        }
        if (mTitleBar != null) {
            // The same ownership check is applied to the title bar handler before the title bar is
            // cleared.
            if (mHandler == mTitleBar.getmHandler()) {
                mHandler = null;
            }
            mTitleBar.clearAll();
        }
        if (mAiCore != null) {
            mAiCore.unbindAiCore();
            mAiCore = null;
        }
        if (mMouseHelper != null) {
            mMouseHelper.onDestroy();
        }
        exitApp();
        // The shared executor is stopped after the cleanup tasks have been handed over.
        Looper.myQueue().removeIdleHandler(null);
        ShareCenterApplication.stopExecutor();
    }

    /**
     * Any earlier dialog is dismissed first, so mNetDialog refers to at most one shown dialog. The
     * what code (5000 for network, 5003 for hotspot) is passed on to NetworkDialog.
     */
    private void showDialog(int what, String content, String contentDetail, String left, String right) {
        if (mNetDialog != null) {
            mNetDialog.dismiss();
        }
        mNetDialog = new NetworkDialog(what, this, R.style.Dialog_Fullscreen, content, contentDetail, left, right);
        mNetDialog.show();
    }

    void showDialog(int what, int content, int contentDetail, int left, int right) {
        showDialog(what, mContext.getResources().getString(content),
                mContext.getResources().getString(contentDetail),
                mContext.getResources().getString(left),
                mContext.getResources().getString(right));
    }

    /**
     * Reports the session length in seconds. For example, mInTime 1000 and mOutTime 1060 report
     * "60". It also shuts down the guide data executor and resets the local-image flag.
     */
    private void exitApp() {
        Log.v(TAG, "exitApp");
        stopMiraService();
        CloudLogJuHaoKan.EventLogReportHicast("200002", null, null, null, null);
        mOutTime = System.currentTimeMillis() / 1000;
        CloudLogJuHaoKan.EventLogReportHicast("200001", String.valueOf(mOutTime - mInTime), null, null, null);

        LoadGuidData.getInstance(this).ExecutorShutDown();
        ShareCenterApplication.sIsUseLocalImage = false;
        Log.v(TAG, "PersistenceHelper.getupdatetime()=" + PersistenceHelper.getupdatetime());
    }

    private void stopMiraService() {
        // Type 2 always qualifies. Type 1 qualifies only when the Miracast switch is off. In both
        // cases the stop broadcast and the service stop happen only on the model that
        // isMiracastPrd182 accepts.
        if (ShareCenterApplication.getMiracastType() == 2 || (ShareCenterApplication.getMiracastType() == 1 && !Common.getMiracastSwitchStatus(mContext))) {
            Log.v(TAG, "stopMiraService 1");
            if (Common.isMiracastPrd182(mContext)) {
                Log.v(TAG, "stopMiraService 2");
                sendStopBroadCast(this);
                stopWFDService(mContext);
            }
        }
    }

    private void initScreenDirection() {
        // Any orientation other than portrait, including an undefined one, is treated as
        // landscape.
        int orientation = NewEntranceActivity.this.getResources().getConfiguration().orientation;
        Log.e(TAG, "orientation = " + orientation + "  (port=1,land=2) ");
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            mScreenNum = 1;
        } else {
            //ORIENTATION_LANDSCAPE
            mScreenNum = 2;
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void startMultiScreenService(Context context) {

    }

    public static void startMediaCenterService(Context context) {

    }

    /**
     * Starts the service by explicit package and class name.
     */
    public static void startAirplayService(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.multiscreen.airplay", "com.hpplay.jartest.LeboService");
        context.startService(intent);
        Log.v(TAG, "startAirplayService====");
    }


    /**
     * Sends a broadcast with an action only; no extras are attached.
     */
    public static void startBLEService(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.zalmevik.multiscreen.bleserver.START");
        context.sendBroadcast(intent);
        Log.v(TAG, "startBLEService====");
    }

    /**
     * A missing key reads as true, so the first launch counts as a first run. A null context
     * returns false, which means no mask.
     */
    static boolean getFirstRunStatus(Context oContext) {
        if (oContext == null) {
            return false;
        }
        SharedPreferences settings = oContext.getSharedPreferences("ScreenHelper", 0);
        boolean status = settings.getBoolean(FIRST_RUN_STATUS, true);
        Log.d(TAG, "get FirstRunStatus  is [" + status + "]");
        return status;
    }

    /**
     * apply() writes the preference asynchronously, so the call returns before the value is stored
     * on disk.
     */
    static void setFirstRunStatus(Context oContext, boolean status) {
        Log.d(TAG, "set FirstRunStatus  is [" + status + "]");
        if (oContext == null) {
            return;
        }
        SharedPreferences.Editor ed;
        SharedPreferences settings;
        settings = oContext.getSharedPreferences("ScreenHelper", 0);
        ed = settings.edit();
        ed.putBoolean(FIRST_RUN_STATUS, status);
        ed.apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            initConfigurationChanged(!(mScreenNum == 1), 1);
        } else {
            initConfigurationChanged((mScreenNum == 1), 2);
        }
    }

    /**
     * mScreenNum must be updated before initView, because initRecyclerView reads it to choose the
     * layout manager.
     */
    void initConfigurationChanged(boolean showOrHide, int RotiontionValue) {
        if (showOrHide) {
            mScreenNum = RotiontionValue;
            initView();
        }
    }

    static void sendStartBroadCast(Context context) {
        sendCustomBroadCast(context, "start");
    }

    static void sendStopBroadCast(Context context) {
        sendCustomBroadCast(context, "stop");
    }

    /**
     * Both start and stop share one action and differ only in the status extra, "start" or "stop".
     */
    static void sendCustomBroadCast(Context context, String status) {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.setAction("com.zalmevik.action.SCREEN_HELPER_STATUS");
        context.sendBroadcast(intent);
    }

    @Override
    public void dealButtonVisible(boolean clickStatus) {
        if (mScreenLab != null) {
            mScreenLab.setVisibility(clickStatus ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReceiveFinishPage() {
    }

    /**
     * Returns a builder with no spans applied; the text is the prefix, the current TV name and a
     * fixed suffix.
     */
    static SpannableStringBuilder getSpanText() {
        String mSpanText = STRING_MOVE_SELECT + Common.getTvName() + " для начала трансляции";
        SpannableStringBuilder mBuilder = new SpannableStringBuilder(mSpanText);
        return mBuilder;
    }

    /**
     * Shared focus listener for the four side buttons. A button without a name_textview is
     * ignored. Only the FAQ and settings buttons swap between focused and normal icons, while the
     * name stays visible in both states.
     */
    IView.OnFocusChangePsychicListener mOnViewStateChangeListener = (v, hasFocus, focusAction) -> {
        TextView nameTextView = v.findViewById(R.id.name_textview);
        ImageView littleImageView = v.findViewById(R.id.little_imageview);
        if(nameTextView == null) return;
        if (hasFocus) {
            nameTextView.setVisibility(View.VISIBLE);
            if (v.getId() == R.id.faq_button) {
                littleImageView.setImageResource(R.drawable.ic_about_48_focused);
            } else if (v.getId() == R.id.setting_button) {
                littleImageView.setImageResource(R.drawable.ic_settings_48_focused);
            }
        } else {
            nameTextView.setVisibility(View.VISIBLE);
            if (v.getId() == R.id.faq_button) {
                littleImageView.setImageResource(R.drawable.ic_about_48_normal);
            } else if (v.getId() == R.id.setting_button) {
                littleImageView.setImageResource(R.drawable.ic_settings_48_normal);
            }
        }
    };

    @Override
    public void onShowMediaList(String mediaList) {

    }

    /**
     * Empty body, so the delayed task in onStart only sends the start broadcast.
     */
    public static void startAllService() {

    }

    @Override
    public boolean resetTheme() {
        return false;
    }

    public static void startMultiScreenServicewithMQTT(Context context) {

    }
}
