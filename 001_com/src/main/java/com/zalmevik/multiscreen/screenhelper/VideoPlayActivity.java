/*
 * Plays one of several tutorial videos, chosen by the integer "VideoType" extra, and pauses at the
 * end of each segment to show up to three buttons that step back, replay, step forward or hand off
 * to a screen-mirroring app. onCreate loads the segment list and views, then starts DurationThread
 * on a single-thread executor. That thread polls Player every 25 ms, posts progress messages to
 * the handler, pauses at segment ends and drives the floating text labels. It shares mdoWork,
 * mPlayerIsRuning, mStepIndex and sentedPause with the UI thread. onStart (re)starts playback,
 * handler message 7003 lets polling begin, onStop finishes unless a hand-off set
 * needRestorePlayer, and onDestroy stops the poller and releases Player.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.utils.AudioFocusUtil;
import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.multiscreen.screenhelper.lightvideotutorial.VideoHelper;
import com.zalmevik.multiscreen.screenhelper.lightvideotutorial.VideoUtils;
import com.zalmevik.multiscreen.screenhelper.utils.AnimateUtil;
import com.zalmevik.multiscreen.screenhelper.utils.SegmentData;
import com.zalmevik.multiscreen.screenhelper.utils.ShowToast;
import com.zalmevik.multiscreen.screenhelper.utils.TextViewShowInfo;
import com.zalmevik.multiscreen.screenhelper.utils.VideoControlData;
import com.zalmevik.multiscreen.screenhelper.utils.VideoControlDataUtility;
import com.zalmevik.multiscreen.screenhelper.widgets.NetworkDialog;
import com.zalmevik.multiscreen.screenhelper.widgets.Player;
import com.gallemex.hoverlibrary.HoverRelativeLayout;
import com.vt.psychic.widget.IView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = VideoPlayActivity.class.getSimpleName();
	private static final String PROTOCOL_TYPE = "Protocol_Type";
	private static final String HICAST = "HiCast";

	/**
	 * Values of the "VideoType" intent extra; initVidoeData maps each one to its own segment list
	 * and raw video resource.
	 */
	private final int DUANWANG_VIDEO_TYPE = 1;
	private final int BU_DUANWANG_VIDEO_TYPE = 2;
	private final int APP_NO_DISCONNECT_VIDEO_TYPE = 3;
	private final int AIRPLAY_VIDEO_TYPE = 4;

	/*
	 * 视频类型 ：已连接终端 、 未连接终端 ； App断开连接后视频 The video type : Terminal connected, terminal not connected
	 * App disconnected subsequent video
	 */
	private int mVideoType = -1;

	/**
	 * 当前播放视频的步骤
	 */
	private int mStepIndex = -1;
	/**
	 * 视频控制的某些数据，依赖于VideoType
	 */
	private VideoControlData videoData = null;

	private static final int INT_1 = 1;

	/**
	 * Set by the poller when it pauses at a segment end so the pause happens once; diapatchButton
	 * clears it when a button is pressed.
	 */
	private boolean sentedPause = false;
	private SurfaceView mSurfaceView;
	private NetWorkManager mNetManager = null;
	// 每个标记的布局view
	private View ButtonContainer = null,
			mViewHolder = null;
	private HoverRelativeLayout ButtonFirst = null, ButtonMiddle = null, ButtonLast = null;
	// 按钮的标题文字及视频上的浮动文字
	private TextView ButtonFirstText = null, ButtonMiddleText = null, ButtonLastText = null,
			mFloatNameOnVideo_left = null, mFloatNameOnVideo_right_normal = null, mFloatNameOnVideo_right_little = null,
			DurationTextView = null;

	/**
	 * Loop condition for DurationThread; onDestroyReleaseData clears it to end the loop.
	 */
	private boolean mDurationThreadStatus = true;
	/**
	 * True from the rendering-start message (7003) until clearPlayerWhenStartMiracast or
	 * onDestroy; the poller reads the position only while it holds.
	 */
	private boolean mPlayerIsRuning = false;
	/**
	 * Gate for the poller: cleared right after it pauses at a segment end, set again 200 ms after
	 * a button press and in onStart.
	 */
	private boolean mdoWork = true;
	/**
	 * Current and total positions as reported by Player; -1 means not yet known, and the poller
	 * skips its checks while either is -1.
	 */
	private int mPlayerPosition = -1;
	private int mPlayerTotalPosition = -1;
	private String mFromWhichPackage = null;
	/**
	 * Records 1 or 3 when the first or last button launches mirroring, so ShowButtonView can
	 * return focus to that button if the container is still visible; reset to -1 after use.
	 */
	private int mCurrentFocus = -1;
	/**
	 * False only until the first onStart; later onStart calls re-show the buttons for the current
	 * step.
	 */
	private boolean isNotFirstTimeInThisPage = false;
	/**
	 * Static so the poller loop sees it directly; set on back press to end the loop and reset in
	 * onCreate for each new instance.
	 */
	private static boolean sBackPressIng;

	/**
	 * Set when a button hands off to mirroring so onStop does not finish the activity; cleared at
	 * the end of onStart.
	 */
	private boolean needRestorePlayer = false;

	/**
	 * Runs the single DurationThread; shutdownNow in onDestroyReleaseData interrupts it.
	 */
	public ExecutorService mWorkThread = Executors.newSingleThreadExecutor();

	private RelativeLayout surfaceView_holder;

	private SharedPreferences mSharedPreferences;

	private LottieAnimationView mLottieLoading;

	/**
	 * Static copy of baseHandler published in onCreate and cleared in onDestroyReleaseData.
	 */
	public static Handler VideoPlayHandler;
	public static final String ACTION_SHOW_VIDEO_PAGE = "com.zalmevik.multiscreen.screenhelper.showvideopage";

	/**
	 * Static so showApDialog can dismiss any dialog left from an earlier call before showing a new
	 * one.
	 */
	public static NetworkDialog mNetDialog = null;

	RelativeLayout mMainLayoutScalebarview;
	WindowManager mWindowManager;
	WindowManager.LayoutParams mLayoutParams;

	/**
	 * Background poller that tracks playback against the current segment; it touches UI only
	 * through the handler, runOnUiThread or the posting done in ShowButtonView.
	 */
	private static class DurationThread implements Runnable {

		/**
		 * Holds the activity weakly; the loop re-reads it on each pass and ends once it is
		 * cleared.
		 */
		private WeakReference<VideoPlayActivity> mContextWeakReference = null;

		public DurationThread(VideoPlayActivity action) {
			mContextWeakReference = new WeakReference<>(action);
		}

		@Override
		public void run() {
			VideoPlayActivity action = mContextWeakReference.get();
			if (action == null)
				return;
			// 开始计时
			List<SegmentData> tempDataList = action.videoData.controlData;
			// The loop ends on back press, when the activity is gone, or when onDestroy clears
			// mDurationThreadStatus.
			while (!sBackPressIng && (mContextWeakReference.get() != null) && action.mDurationThreadStatus) {
				action = mContextWeakReference.get();
				if (action.mdoWork && action.mPlayerIsRuning) {
					action.mPlayerPosition = Player.getCurrentDuration();

					// Positions, step and segment list must all be known before the segment at
					// mStepIndex is read.
					if (action.baseHandler != null
							&& action.mPlayerPosition != -1
							&& action.mPlayerTotalPosition != -1
							&& action.mStepIndex!=-1
							&& action.videoData != null
							&& action.videoData.controlData != null){
						SegmentData data = action.videoData.controlData.get(action.mStepIndex);
						// 7004 makes the UI thread refresh DurationTextView with the latest
						// positions.
						action.baseHandler.sendEmptyMessage(7004);
						// Pauses 50 units early. For example, with endtime 12000 and position
						// 11960, 11960 + 50 = 12010 is past the end, so playback stops. The second
						// test stops near the end of the whole video.
						if (((action.mPlayerPosition + 50) > (data.endtime))
								|| ((action.mPlayerPosition + 50) > action.mPlayerTotalPosition)) {
							if (!action.sentedPause) {
								if (action != null && data != null) {
									Log.v(TAG, "thread pause"
											+ "mPlayerPosition:" + action.mPlayerPosition
											+ "  data.endtime:" + data.endtime);
								}

								// sentedPause and mdoWork both block re-entry, so the buttons are
								// shown once per segment until a button is pressed.
								action.sentedPause = true;
								Player.pause();
								action.ShowButtonView(action.mStepIndex);
								action.mdoWork = false;
							}
						}

						// Labels are updated only when this segment defines at least one of the
						// three label positions.
						if (data.getLeft() != null || data.getRight_normal() != null || data.getRight_little() != null) {
							action.showAllText(data, action.mPlayerPosition);
						}
					}


				}

				// 25 ms polling interval; this sets how soon a segment end or label change is
				// noticed.
				SystemClock.sleep(25);
			}
			Log.v(TAG, "DurationThread  === quit safely");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		// These preferences are passed to VideoUtils in videoPlayer to locate the video file.
		mSharedPreferences = getSharedPreferences("VideoTutorialPrefs", Context.MODE_PRIVATE);
		boolean requestResult = AudioFocusUtil.getInstance(this).requestAudioFocus();
		Log.i(TAG, "onCreate() requestAudioFocus:" + requestResult);
		// Publishes this instance's handler through the static field.
		VideoPlayHandler = this.baseHandler;
		mNetManager = NetWorkManager.getInstance(mActivity);
		// Clears the flag a previous instance may have left set on back press; otherwise the new
		// poller would exit at once.
		sBackPressIng = false;
		mFromWhichPackage = getIntent().getStringExtra("FromPackage");
		if (null == mFromWhichPackage) {
			mFromWhichPackage = "";
		}

		// The event report is sent only when the activity was launched from the wifidisplay
		// package.
		if (mFromWhichPackage.equals("com.zalmevik.wifidisplay")) {
			// OAD的Event相关参数
			CloudLogJuHaoKan.EventLogReportHicast("201002",null,this.getResources().getString(R.string.text_mainTitle),"Трансляция с Android",
					"Видеоруководство");
		}
		// Without a type there is no segment data, so the activity toasts and finishes before any
		// views or the poller are created.
		mVideoType = getIntent().getIntExtra("VideoType", -1);
		if (mVideoType == -1) {
			new ShowToast(mActivity).ShowToastInfo("Данные руководства не найдены", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		Log.d(TAG, "initVidoeData  Video Type= " + mVideoType);
		initVidoeData(mVideoType);
		initView();
		// The poller starts only after videoData and the views exist, since it reads both.
		mWorkThread.execute(new DurationThread(this));

		// When Common.isLight() holds, VideoHelper is also initialised; videoPlayer uses the same
		// check to choose a video file through VideoUtils.
		if (Common.isLight()) {
			VideoHelper.Companion.getInstance(this).onCreate();
		}
	}

	/**
	 * init windowmanager to keep view on top (Z_Index)
	 */
	void initWindows() {
		// The overlay layout is inflated on its own; onResume adds it to the window manager and
		// onPause removes it.
		mMainLayoutScalebarview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
		mWindowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				2099,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSPARENT);
		// This replaces the window type passed to the constructor above.
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.x = 1920;
		mLayoutParams.y = 1080;

	}

	void initView() {
		// On rotate-TV models the button views come from the overlay layout; all other views
		// always come from the content view.
		setContentView(R.layout.layout_videoplay);
		if (Common.isRotateTVmodel()) {
			Log.v(TAG, "rotate tv use windowmanager");
			initWindows();
		}
		if(mWindowManager == null){
			mViewHolder = (View) findViewById(R.id.view_holder);
			ButtonContainer = (View) findViewById(R.id.button_container);
			ButtonFirst = (HoverRelativeLayout) findViewById(R.id.buttonfirst);
			ButtonMiddle = (HoverRelativeLayout) findViewById(R.id.buttonmiddle);
			ButtonLast = (HoverRelativeLayout) findViewById(R.id.buttonlast);
		}else{
			mViewHolder = (View) mMainLayoutScalebarview.findViewById(R.id.view_holder);
			ButtonContainer = (View) mMainLayoutScalebarview.findViewById(R.id.button_container);
			ButtonFirst = (HoverRelativeLayout) mMainLayoutScalebarview.findViewById(R.id.buttonfirst);
			ButtonMiddle = (HoverRelativeLayout) mMainLayoutScalebarview.findViewById(R.id.buttonmiddle);
			ButtonLast = (HoverRelativeLayout) mMainLayoutScalebarview.findViewById(R.id.buttonlast);
		}

		DurationTextView = (TextView) findViewById(R.id.progress_textView);

		mFloatNameOnVideo_left = (TextView) findViewById(R.id.name_on_video_left);
		mFloatNameOnVideo_right_normal = (TextView) findViewById(R.id.name_on_video_right_normal);
		mFloatNameOnVideo_right_little = (TextView) findViewById(R.id.name_on_video_right_little);

		// Buttons and labels stay hidden until ShowButtonView or showAllText makes them visible.
		ButtonContainer.setVisibility(View.GONE);
		mFloatNameOnVideo_left.setVisibility(View.GONE);
		mFloatNameOnVideo_right_normal.setVisibility(View.GONE);
		mFloatNameOnVideo_right_little.setVisibility(View.GONE);

		// Each button layout holds its own button_textView, so the lookup is scoped to each
		// button.
		ButtonFirstText = (TextView) ButtonFirst
				.findViewById(R.id.button_textView);
		ButtonMiddleText = (TextView) ButtonMiddle
				.findViewById(R.id.button_textView);
		ButtonLastText = (TextView) ButtonLast
				.findViewById(R.id.button_textView);

		ButtonFirst.setOnClickListener(this);
		ButtonMiddle.setOnClickListener(this);
		ButtonLast.setOnClickListener(this);

		ButtonFirst.getViewProxy().setOnFocusChangePsychicListener(mFocusChange);
		ButtonMiddle.getViewProxy().setOnFocusChangePsychicListener(mFocusChange);
		ButtonLast.getViewProxy().setOnFocusChangePsychicListener(mFocusChange);

		mLottieLoading = (LottieAnimationView) findViewById(R.id.rv_image_drgon_server);
		// The loading animation runs until message 7003 reports that rendering has started.
		mLottieLoading.setVisibility(View.VISIBLE);
		AnimateUtil.startAnimateLoading(mLottieLoading);

		mSurfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);
		surfaceView_holder = (RelativeLayout) findViewById(R.id.surfaceView_holder);
	}

	void initVidoeData(int type) {
		// Always restarts at step 0; a type outside the four constants leaves videoData null.
		mVideoType = type;

		mStepIndex = 0;
		if (type == DUANWANG_VIDEO_TYPE) {
			videoData = VideoControlDataUtility.DuanWangVideoControlData();
			videoData.VideoResourceID = R.raw.miracast_disconnect_i;
		} else if (type == BU_DUANWANG_VIDEO_TYPE) {
			videoData = VideoControlDataUtility.BuDuanWangVideoControlData();
			videoData.VideoResourceID = R.raw.miracast_anytime_i;
		} else if (type == AIRPLAY_VIDEO_TYPE) {
			videoData = VideoControlDataUtility.AirplayControlData();
			videoData.VideoResourceID = R.raw.airplay_i;
		} else if (type == APP_NO_DISCONNECT_VIDEO_TYPE) {
			videoData = VideoControlDataUtility.AppNoDisconnectVideoControlData();
			videoData.VideoResourceID = R.raw.miracast_app_nodisc_i;
		}
	}

	/**
	 * Called from the poller thread, so the view work is posted with runOnUiThread. A label shows
	 * only strictly between its start and end times: with start 1000 and end 5000, position 3000
	 * shows it, while 1000 and 5000 hide it.
	 */
	void showAllText(final SegmentData data, final int duration) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (data.getLeft() != null) {
					TextViewShowInfo LeftTextViewData = data.getLeft();
					if (duration > LeftTextViewData.startTime
							&& duration < LeftTextViewData.endTime) {
						showTextView(mFloatNameOnVideo_left,
								LeftTextViewData.Xposition,
								LeftTextViewData.Yposition,
								LeftTextViewData.TextType, LeftTextViewData.Size);
					} else {
						showTextView(mFloatNameOnVideo_left, false);
					}
				}
				if (data.getRight_normal() != null) {
					TextViewShowInfo RightNormalTextViewData = data
							.getRight_normal();
					if (duration > RightNormalTextViewData.startTime
							&& duration < RightNormalTextViewData.endTime) {
						showTextView(mFloatNameOnVideo_right_normal,
								RightNormalTextViewData.Xposition,
								RightNormalTextViewData.Yposition,
								RightNormalTextViewData.TextType,
								RightNormalTextViewData.Size);
					} else {
						showTextView(mFloatNameOnVideo_right_normal, false);
					}
				}
				if (data.getRight_little() != null) {
					TextViewShowInfo RightNormalTextViewData = data
							.getRight_little();
					if (duration > RightNormalTextViewData.startTime
							&& duration < RightNormalTextViewData.endTime) {
						showTextView(mFloatNameOnVideo_right_little,
								RightNormalTextViewData.Xposition,
								RightNormalTextViewData.Yposition,
								RightNormalTextViewData.TextType,
								RightNormalTextViewData.Size);
					} else {
						showTextView(mFloatNameOnVideo_right_little, false);
					}
				}
			}

		});
	}

	void showTextView_bk(TextView tview, int x_in, int y_in, int type, int size){
		// Returns early if the view is already visible, so margins and text are set once per
		// appearance; margins are converted with dip2px.
		if (tview.getVisibility() == View.VISIBLE) {
			return;
		}
		String nick_text = Common.getTvName();
		String wifiName = mNetManager.getWifiName();
		String text = "";
		switch (type) {
		case 110001:
			text = wifiName;
			break;
		case 110002:
			text = nick_text;
			break;
		default:
			text = wifiName;
			break;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tview.getLayoutParams();
		layoutParams.setMargins(Common.dip2px(mActivity, x_in),
				Common.dip2px(mActivity, y_in), 0, 0);
		tview.setLayoutParams(layoutParams);

		tview.setVisibility(View.VISIBLE);
		tview.setText(text);// 设置textView要显示的内容
		tview.setTextSize(Common.dip2px(mActivity, size));
	}

	/**
	 * Coordinates are scaled first. An already visible view is left alone, which keeps the text
	 * from being rebuilt on every 25 ms poll.
	 */
	void showTextView(TextView tview, int x_in, int y_in, int type, int size) {

		int realx = tranferFromXdpToXpix(x_in);
		int realy = tranferFromYdpToYpix(y_in);
		if (tview.getVisibility() == View.VISIBLE) {
			return;
		}
		String nick_text = Common.getTvName();
		// Network text: type 1001 shows the Wi-Fi name, or the not-connected string when that name
		// is empty; type 1002 shows the wired-network string; any other type shows not-connected.
		int network = mNetManager.getNewWorkType();
		String wifiName = "Не подключено";
		if (network == 1001) {
			wifiName = mNetManager.getWifiName();
			if (wifiName.equals(""))
				wifiName = "Не подключено";
		} else if (mNetManager.getNewWorkType() == 1002) {
			wifiName = "Проводная сеть";
		}

		String text = "";
		// Type 110002 shows the TV name; 110001 and any other value show the network text.
		switch (type) {
		case 110001:
			text = wifiName;
			break;
		case 110002:
			text = nick_text;
			break;
		default:
			text = wifiName;
			break;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tview.getLayoutParams();
		// A coordinate of -1 keeps the existing margin on that axis.
		if (x_in != -1 && y_in != -1) {
			layoutParams
					.setMargins(realx, realy, 0, 0);
		} else if (x_in != -1) {
			layoutParams.setMargins(realx,
					layoutParams.topMargin, 0, 0);
		} else if (y_in != -1) {
			layoutParams.setMargins(
					layoutParams.leftMargin,
					realy, 0, 0);
		}
		tview.setLayoutParams(layoutParams);

		tview.setVisibility(View.VISIBLE);
		// Type 110002 gets a suffix only for non-AirPlay videos when the airplay package is
		// installed and its protocol value is not HiCast.
		if (type == 110002 && mVideoType != AIRPLAY_VIDEO_TYPE
				&& (!HICAST.equals(CheckAppUtil.getInstance(mActivity).getStringValueForPackage("com.multiscreen.airplay", PROTOCOL_TYPE)))&& isAirplayAppInstalled(mActivity)) {
			text += " 镜像";
		}
		tview.setText(text);
		// A size of -1 keeps the text size the view already has.
		if (size == -1)
			return;
		tview.setTextSize(Common.dip2px(mActivity, size));
	}

	public static boolean isAirplayAppInstalled(Context cx){
		return Common.isAppInstalled(cx, "com.multiscreen.airplay");
	}


	/**
	 * Doubles the value and scales it from a 1920-wide base to the screen width; for example, 100
	 * becomes 200, and on a 1280-pixel width 1280 * 200 / 1920 = 133 pixels.
	 */
	int tranferFromXdpToXpix(int in) {
		// 分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int real = (int) (in * 2 + 0.5);
		int realxpix = screenWidth * real / 1920;
		return realxpix;
	}

	/**
	 * Same as the X conversion but against a 1080-high base; for example, 100 becomes 200, and on
	 * a 720-pixel height 720 * 200 / 1080 = 133 pixels.
	 */
	int tranferFromYdpToYpix(int in) {
		// 分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int real = (int) (in * 2 + 0.5);
		int realypix = screenHeight * real / 1080;
		return realypix;
	}

	void showTextView(TextView tview, boolean status) {
		if (status) {
			tview.setVisibility(View.VISIBLE);
		} else {
			tview.setVisibility(View.GONE);
		}
	}

	void AllTextViewGone() {
		mFloatNameOnVideo_left.setVisibility(View.GONE);
		mFloatNameOnVideo_right_normal.setVisibility(View.GONE);
		mFloatNameOnVideo_right_little.setVisibility(View.GONE);
	}

	/**
	 * The segment is read on the calling thread (often the poller) and the view changes are posted
	 * to the handler.
	 */
	void ShowButtonView(final int step) {
		Log.d(TAG, "showbutton=======");
		final SegmentData data = videoData.controlData.get(step);
		baseHandler.post(new Runnable() {

			@Override
			public void run() {
				// If the container is already visible, this only restores focus to the button that
				// launched mirroring, then resets mCurrentFocus.
				if (ButtonContainer.getVisibility() == View.VISIBLE) {
					if (mCurrentFocus == 1) {
						ButtonFirst.requestFocus();
					} else if (mCurrentFocus == 3) {
						ButtonLast.requestFocus();
					}
					mCurrentFocus = -1;
					return;
				}
				ButtonContainer.setVisibility(View.VISIBLE);
				// Focus is requested in the order first, middle, last, so the last visible button
				// ends up focused.
				if (data.firstButtonShow) {
					Log.d(TAG, "1=======");
					ButtonFirst.setVisibility(View.VISIBLE);
					ButtonFirst.requestFocus();
				} else {
					ButtonFirst.setVisibility(View.GONE);
				}
				if (data.middleButtonShow) {
					Log.d(TAG, "2=======");
					ButtonMiddle.setVisibility(View.VISIBLE);
					ButtonMiddle.requestFocus();
				} else {
					ButtonMiddle.setVisibility(View.GONE);
				}
				if (data.lastButtonShow) {
					Log.d(TAG, "3=======");
					ButtonLast.setVisibility(View.VISIBLE);
					ButtonLast.requestFocus();
				} else {
					ButtonLast.setVisibility(View.GONE);
				}

				ButtonFirstText.setText(data.firstButton);
				ButtonMiddleText.setText(data.middleButton);
				ButtonLastText.setText(data.lastButton);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ButtonFirst.getLayoutParams();
				// A button carrying the mirroring label is made wider, 132 dp instead of 114 dp.
				if (data.firstButton.equals("Трансляция с Android"))
					layoutParams.width = Common.dip2px(mActivity, 132);
				else
					layoutParams.width = Common.dip2px(mActivity, 114);
				ButtonFirst.setLayoutParams(layoutParams);

				layoutParams = (RelativeLayout.LayoutParams) ButtonLast.getLayoutParams();
				if (data.lastButton.equals("Трансляция с Android"))
					layoutParams.width = Common.dip2px(mActivity, 132);
				else
					layoutParams.width = Common.dip2px(mActivity, 114);

				ButtonLast.setLayoutParams(layoutParams);

				// Starts from fully transparent so the container fades in over 700 ms.
				ButtonContainer.setAlpha(0);
				ButtonContainer.animate().alpha(1).setDuration(700).setListener(null);

			}

		});
	}

	/**
	 * Applies a button press to mStepIndex and Player. First goes back one segment, middle replays
	 * the current one, last advances, and a mirroring-labelled first or last button hands off to
	 * the wifidisplay app.
	 */
	void diapatchButton(int id) {
		SegmentData data = videoData.controlData.get(mStepIndex);
		sentedPause = false;
		Log.d(TAG, " current mStepIndex :" + mStepIndex + "current list size : " + videoData.controlData.size());

		switch (id) {
		case R.id.buttonfirst:
			Log.d(TAG, " R.id.buttonfirst");
			// Hand-off path: the player is queued to resume at the segment end, needRestorePlayer
			// keeps onStop from finishing, and the early return skips the shared cleanup below.
			if (data.firstButton.equals("Трансляция с Android")) {
				Log.e(TAG, " buttion miracast ");
				WifiDisplayAppStart("com.zalmevik.wifidisplay");
				Player.startWithSeek(data.endtime);
				quitWhenFromMiracast(false);
				needRestorePlayer = true;
				mCurrentFocus = 1;
				clearPlayerWhenStartMiracast();
				baseHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mVideoType == DUANWANG_VIDEO_TYPE)
							mViewHolder
									.setBackgroundResource(R.drawable.duanwangbeijing);
						else
							mViewHolder
									.setBackgroundResource(R.drawable.buduanwangbeijing);
					}
				}, 1000);
				return;

			} else {
				// At step 0 there is no earlier segment, so the break skips resume; the cleanup
				// below still hides the buttons and re-enables the poller.
				if (mStepIndex - 1 > -1) {
					mStepIndex--;
					Player.seekTo(videoData.controlData.get(mStepIndex).starttime);
				} else {
					Log.e(TAG, " buttion click error ");
					break;
				}
				Player.resume();

			}

			break;
		case R.id.buttonlast:
			Log.d(TAG, " R.id.buttonlast");
			if (data.lastButton.equals("Трансляция с Android")) {
				Log.e(TAG, " buttion miracast ");
				WifiDisplayAppStart("com.zalmevik.wifidisplay");
				Player.startWithSeek(data.endtime);
				quitWhenFromMiracast(false);
				mCurrentFocus = 3;
				needRestorePlayer = true;
				clearPlayerWhenStartMiracast();
				return;
			}

			// With three segments, pressing last at step 2 gives 3, which is not below 3, so the
			// activity backs out instead.
			if (mStepIndex + 1 < videoData.controlData.size()) {
				mStepIndex++;
			} else {
				onBackPressed();
				break;
			}
			// Advancing does not seek; playback resumes from where the poller paused, which is
			// just before the previous segment's end time.
			Player.resume();
			break;
		case R.id.buttonmiddle:
			Player.seekTo(data.starttime);
			Player.resume();
			Log.d(TAG, " R.id.buttonmiddle");
			break;
		}

		// Shared cleanup: hide buttons and labels at once, re-enable polling after 200 ms, then
		// clear the background after 400 ms.
		ButtonContainer.setVisibility(View.GONE);
		AllTextViewGone();
		baseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mdoWork = true;
			}
		}, 200);
		baseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mViewHolder.setBackgroundResource(0);
			}
		}, 400);
	}

	@Override
	public void onClick(View view) {
		diapatchButton(view.getId());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only logs; every key event still goes to the default dispatch.
		Log.d(TAG, " onBackPressed()1");
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.d(TAG, " onBackPressed()2");
		}
		return super.dispatchKeyEvent(event);
	}

	void quitWhenFromMiracast(boolean withStartAPP) {
		Log.d(TAG, " mFromWhichPackage ::" + mFromWhichPackage);
		// Finishes only when the launcher was another package; with withStartAPP set,
		// CheckAppUtil.startWifiDisplay runs before finishing.
		if (!mFromWhichPackage.equals(getPackageName())) {
			Intent intent = new Intent();
			intent.setPackage(mFromWhichPackage);
			if (withStartAPP)
				CheckAppUtil.startWifiDisplay(mActivity);
			this.finish();
		}
	}

	/**
	 * Stops any current playback before attaching the surface and a new source, then starts from
	 * the beginning.
	 */
	void videoPlayer(RelativeLayout mainContainer, SurfaceView sv) {

		Log.i(TAG, "videoPlayer Player.stop()");

		Player.stop();
		Player.getmConfigView().setSurface(mainContainer, sv);
		AssetFileDescriptor fd = null;
		// The four raw IDs map to the VideoUtils keys "01" to "04"; when none matches or no file
		// is found, the raw resource is used instead.
		if(Common.isLight()) {
			if (videoData.VideoResourceID == R.raw.airplay_i) {
				fd = VideoUtils.INSTANCE.getVideoAssetFileDescriptor(this.getActivity(), mSharedPreferences, "01");
				Log.i(TAG,"airplay_i light fd = " + fd);
			} else if (videoData.VideoResourceID == R.raw.miracast_anytime_i) {
				fd = VideoUtils.INSTANCE.getVideoAssetFileDescriptor(this.getActivity(), mSharedPreferences, "02");
				Log.i(TAG,"miracast_anytime_i light fd = " + fd);
			} else if (videoData.VideoResourceID == R.raw.miracast_app_nodisc_i) {
				fd = VideoUtils.INSTANCE.getVideoAssetFileDescriptor(this.getActivity(), mSharedPreferences, "03");
				Log.i(TAG,"miracast_app_nodisc_i light fd = " + fd);
			} else if (videoData.VideoResourceID == R.raw.miracast_disconnect_i)  {
				fd = VideoUtils.INSTANCE.getVideoAssetFileDescriptor(this.getActivity(), mSharedPreferences, "04");
				Log.i(TAG,"miracast_disconnect_i light fd = " + fd);
			}
		}
		if(fd == null) {
			fd = this.getResources().openRawResourceFd(
					videoData.VideoResourceID);
			Log.i(TAG,"find light error use default fd");
		}
		Player.setSourceFD(fd);
		Player.start();
	}

	@Override
	public void handleMessage(Message msg) {
		// 7002 stops playback and finishes; 7003 marks rendering start; 7004 shows
		// "total/current"; 7001 backs out.
		switch (msg.what) {
		case 7002:
			Log.d(TAG, " Configs.VIDEO_PLAY_STATUS_ERROR");
			new ShowToast(this.mActivity);
			Player.stop();
			finish();

			break;
		case 7003:
			Log.d(TAG, " Configs.VIDEO_PLAY_STATUS_RENDERING_START");
			mPlayerIsRuning = true;
			mLottieLoading.cancelAnimation();
			mLottieLoading.setVisibility(View.GONE);
			// The total is read only once rendering has begun, and the poller needs it to be
			// something other than -1 before its checks run.
			mPlayerTotalPosition = Player.getTotalPosition();
			mViewHolder.setVisibility(View.VISIBLE);
			break;
		case 7004:
				DurationTextView.setText(mPlayerTotalPosition + "/"+ String.valueOf(mPlayerPosition));
			break;
		case 7001:
			onBackPressed();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// The overlay exists only on rotate-TV models; it is added here and removed in onPause.
		if(mWindowManager!=null){
			Log.d(TAG, "addView()");
			mWindowManager.addView(mMainLayoutScalebarview, mLayoutParams);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		//hide window
		if(mWindowManager!=null){
			try{
				mWindowManager.removeView(mMainLayoutScalebarview);
			}catch(IllegalArgumentException e){
				Log.e(TAG,e.getMessage());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
		mdoWork = true;
		// Playback restarts on every start, including a return from the mirroring app.
		videoPlayer(surfaceView_holder, this.mSurfaceView);
		// On a return visit, the buttons for the current step are shown again, since playback was
		// cut at that point.
		if (isNotFirstTimeInThisPage) {
			ShowButtonView(mStepIndex);
			mdoWork = true;
		} else {
			isNotFirstTimeInThisPage = true;
		}
		needRestorePlayer = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
		onStopReleaseData();
	}

	private void onStopReleaseData() {
		int position = mPlayerPosition;
		Log.d(TAG, "onStop() mPlayerPosition:" + position);
		// Stops the poller's reads, gives up audio focus and, unless a mirroring hand-off is
		// pending, finishes the activity.
		clearPlayerWhenStartMiracast();
		boolean result = AudioFocusUtil.getInstance(this).abandonAudioFocus();
		Log.i(TAG, "onStop() abandonAudioFocus:" + result);
		if (!needRestorePlayer) {
			finish();
		}
	}

	void clearPlayerWhenStartMiracast() {
		Log.d(TAG, "clearPlayerWhenStartMiracast()");
		mViewHolder.setVisibility(View.VISIBLE);
		// Clearing this makes the poller idle without ending its loop.
		mPlayerIsRuning = false;
	}

	@Override
	public void onBackPressed() {
		// Ends the poller loop through the static flag before the activity unwinds.
		sBackPressIng = true;
		mFloatNameOnVideo_left.setTextColor(Color.TRANSPARENT);
		mViewHolder.setVisibility(View.GONE);
		super.onBackPressed();
		Log.d(TAG, " onBackPressed()");

		// quitWhenFromMiracast(true) runs on the next handler pass, after the default back
		// handling.
		baseHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				quitWhenFromMiracast(true);
			}
		}, 1);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		onDestroyReleaseData();
	}

	private void onDestroyReleaseData() {
		 // The order matters: dropping videoData and the flags stops the poller's work, pending
		 // handler messages are removed, then Player is stopped and released before the executor
		 // is shut down.
		 if (mLottieLoading != null && mLottieLoading.isAnimating()) {
			 mLottieLoading.cancelAnimation();
			 mLottieLoading.setVisibility(View.GONE);
		 }
		videoData = null;
		mDurationThreadStatus = false;
		mPlayerIsRuning = false;
		Player.ClearStartWithSeekData();
		isNotFirstTimeInThisPage = true;
		if (VideoPlayHandler != null) {
			VideoPlayHandler.removeCallbacksAndMessages(null);
		}
		Player.stop();
		Player.onDestroy();

		Log.d(TAG, "onDestroy()");

		if (mWorkThread != null) {
			mWorkThread.shutdownNow();
		}
		VideoPlayHandler = null;
	}

	/**
	 * For the wifidisplay package, this turns on Wi-Fi and starts the WIFIDISPLAY action when the
	 * access point is off. When the access point is on, or mNetManager is null, it shows the AP
	 * dialog instead. A failed launch is shown as an error toast.
	 */
	private void WifiDisplayAppStart(String pakageWifidisplay) {
		ShowToast show = new ShowToast(this);
		if ("com.zalmevik.wifidisplay".equals(pakageWifidisplay)) {
			if (mNetManager != null && !mNetManager.isApEnabled()) {
				mNetManager.turnOnWifi();
				Log.v(TAG, "startActivity Miracast");
				try {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("com.zalmevik.action.WIFIDISPLAY");
					intent.putExtra("setintroduceshow", false);
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "no actions:com.zalmevik.action.WIFIDISPLAY");
					Log.e(TAG, "no actions error:" + e.getMessage());
					show.ShowToastInfo(this
							.getResources().getString(R.string.erro), Toast.LENGTH_SHORT);
				}
			} else {
				showApDialog();
			}
		}
	}

	private void showApDialog() {
		// Dismisses any earlier dialog so only one is shown at a time.
		if (mNetDialog != null) {
			mNetDialog.dismiss();
			mNetDialog = null;
		}
		mNetDialog = new NetworkDialog(5000, this, R.style.Dialog_Fullscreen,
				this.getResources().getString(R.string.ap_prompt1),
				this.getResources().getString(R.string.ap_prompt2),
				this.getResources().getString(R.string.ap_negative),
				this.getResources().getString(R.string.ap_positive));
		mNetDialog.show();

	}

	IView.OnFocusChangePsychicListener mFocusChange = (v, hasFocus, focusAction) -> {
		TextView mtext = (TextView) v.findViewById(R.id.button_textView);
	};

	/**
	 * Consumes a back key-down by calling onBackPressed; other keys return false so default
	 * handling continues.
	 */
	View.OnKeyListener mKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.d(TAG, " onBackPressed()");
				VideoPlayActivity.this.onBackPressed();
				return true;
			}
			return false;
		}
	};
}
