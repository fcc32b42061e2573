/*
 * Runs the receive screen for files pushed from a phone client: it starts FileTransferService,
 * reacts to numeric status codes posted to the shared base handler, and switches the view between
 * a waiting scan animation and a progress bar. Static sendMsg and the counter setters let code
 * elsewhere drive the screen without holding the activity, while a one-second Runnable on the same
 * handler turns stalled read or write counters into timeout codes. When code 10 arrives, the
 * received file goes to ApkInstaller or to OpenWpsApp, after a canonical-path check keeps it
 * inside the transfer folder. Orientation changes re-inflate the layout and replay the last saved
 * view state.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.zalmevik.baselibrary.BaseActivity;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Configs;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.multiscreen.filetransfer.FileTransferService;
import com.zalmevik.multiscreen.filetransfer.FileUtils;
import com.zalmevik.multiscreen.filetransfer.Gloable;
import com.zalmevik.multiscreen.filetransfer.OpenWpsApp;
import com.zalmevik.multiscreen.filetransfer.RecvDataThread;
import com.zalmevik.multiscreen.screenhelper.receiver.NetReceiver;
import com.zalmevik.multiscreen.screenhelper.utils.AnimateUtil;
import com.zalmevik.multiscreen.screenhelper.utils.MemorySpaceCheck;
import com.zalmevik.multiscreen.screenhelper.utils.MutilTheme;
import com.zalmevik.multiscreen.screenhelper.utils.ShowToast;
import com.zalmevik.multiscreen.screenhelper.widgets.TitleBarWidget;
import com.zalmevik.multiscreen.screenhelper.widgets.TitleBuilder;
import com.bradalor.cloud.sdk.utils.StartAppUtil;
import com.vt.apkinstaller.ApkInstaller;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FileTransActivity extends BaseActivity {

	private final String TAG = "FileTransActivity";

	private ImageView PhoneImage;
	private ImageView DocImageInProgressBar;
	private ProgressBar pb;
	public Context mContext;
	private TextView filetrans_jindu_textview;
	public TextView filetrans_filename;
	public TextView filetrans_status;
	private TextView filetrans_phonename;
	private TextView filetrans_note;
	private LottieAnimationView mLoadingDotImage;
	private LottieAnimationView mScanImageAnimat;

	/**
	 * Holds the thread started by startTrans; each new transfer replaces the reference with a
	 * fresh RecvDataThread.
	 */
	private RecvDataThread mRecvData = null;
	private boolean transStart = false;
	private FileUtils fileUtil = null;

	/**
	 * Seconds since the epoch: in_time is stamped on code 6 (client connected) and out_time on
	 * code 10, and their difference is the duration sent with the completion events.
	 */
	private long in_time;
	private long out_time;

	/**
	 * Static so the static setters below can reach them. A value of -1 marks the read or write
	 * counter as idle, and the read side counts only while count_start is true.
	 */
	private static int count_index_read = -1;
	private static int count_index_write = -1;
	private static int count_wait_write_time = 0;
	private static boolean count_start = false;

	/**
	 * mHandlerStartThread is the activity's baseHandler, kept static so sendMsg and delayRunable
	 * can post to it; onDestroy sets both fields to null.
	 */
	public static Handler mHandler;
	public static Handler mHandlerStartThread;
	public static Intent mIntent;

	private NetWorkManager mNetManager = null;
	private TitleBuilder mTitle = null;
	TitleBarWidget mTitleBar;

	DialogInterface mdialog = null;
	private boolean change = false;
	/**
	 * Orientation the current layout was inflated for, so onConfigurationChanged rebuilds the
	 * views only when it actually changes.
	 */
	private int screenNum = Configuration.ORIENTATION_LANDSCAPE;
	private String WPS_INSTALL_JSON = "{" + "\"startupType\": 4,"
			+ "\"startupUrl\": " + "["
			+ "{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},"
			+ "{\"key\": \"packageName\",\"value\": \"cn.wps.moffice_i18n_TV\",\"type\": \"String\"},"
			+ "{\"key\": \"className\",\"value\": \"cn.wps.moffice.documentmanager.PreStartActivity2\",\"type\": \"String\"}"
			+ "]" + "}";
	/**
	 * Passed to StartAppUtil.startApp when code 11 arrives; each startupUrl entry carries a key, a
	 * value and the value's type.
	 */
	private String WPS_INSTALL_JSON_AND_OPEN = "{" + "\"startupType\": 4,"
			+ "\"startupUrl\": " + "["
			+ "{\"key\": \"startupType\",\"value\": 1,\"type\": \"int\" },"
			+ "{\"key\": \"packageName\",\"value\": \"cn.wps.moffice_i18n_TV\",\"type\": \"String\"},"
			+ "{\"key\": \"className\",\"value\": \"cn.wps.moffice.documentmanager.PreStartActivity2\",\"type\": \"String\"},"
			+ "{\"key\": \"uri\",\"value\": \"" + "\",\"type\": \"String\"},"
			+ "{\"key\": \"downType\",\"value\": 1,\"type\": \"int\"}" + "]"
			+ "}";
	// 每秒检查一次读写是否超时
	Runnable mRunable = new Runnable() {
		@Override
		public void run() {
			// Read timeout: each tick increments first and then tests, so from a reset to 0 the
			// count reaches 11 on the eleventh tick (about 11 s), which sends code 5 and stops
			// counting until count_start is set again.
			if (count_start) {
				count_index_read++;
				Log.e(TAG, "read conut" + count_index_read);
				if (count_index_read > 10) {
					count_index_read = -1;
					count_start = false;
					sendMsg(5);
				}
			}

			// Write timeout: the test runs before the increment. After setCount_index_write zeroes
			// the wait time, ticks 1 to 11 raise it to 11, and tick 12 sees 11 > 10 and sends code
			// 13. Setting the index to -1 stops further counting.
			if (count_index_write != -1) {
				if (count_wait_write_time > 10) {
					Log.e(TAG, "write conut" + count_wait_write_time);
					sendMsg(13);
					count_index_write = -1;

				}
				count_wait_write_time++;
			}

			// Reschedules itself only while the handler exists. onDestroy removes the callback and
			// clears the field, which ends the loop.
			if (mHandlerStartThread != null) {
				mHandlerStartThread.postDelayed(mRunable, 1000);
			}

		}
	};

	public static void setCount_index_read(int count_index_read) {
		FileTransActivity.count_index_read = count_index_read;
	}

	public static void setCount_start(boolean count_start) {
		FileTransActivity.count_start = count_start;
	}

	/**
	 * Any new write index also restarts the 12-tick write wait from zero.
	 */
	public static void setCount_index_write(int count_index_write) {
		FileTransActivity.count_index_write = count_index_write;
		count_wait_write_time = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before mRunable is first posted and before any sendMsg call, since both
		// use this static field.
		mHandlerStartThread = baseHandler;

		mContext = getApplicationContext();

		initScreenDirection();

		initview();
		mIntent = new Intent(mContext, FileTransferService.class);
		// First tick of the timeout loop; each run posts the next one a second later.
		mHandlerStartThread.postDelayed(mRunable, 1000);

		// The extra defaults to true. A false value only skips the event report, because the
		// views, the service intent and the timer are already set up.
		boolean reportlog = getIntent().getBooleanExtra("reportlog", true);
		if (!reportlog) {
			Log.v(TAG, "not report log");
			return;
		}

		CloudLogJuHaoKan
				.EventLogReportHicast(
						"201001",
						null,
						"\u0420\u0443\u043a\u043e\u0432\u043e\u0434\u0441\u0442\u0432\u043e \u043f\u043e \u0442\u0440\u0430\u043d\u0441\u043b\u044f\u0446\u0438\u0438",
						"\u041f\u0435\u0440\u0435\u0434\u0430\u0447\u0430 \u0444\u0430\u0439\u043b\u043e\u0432",
						null);
	}

	/**
	 * Any orientation other than portrait, including undefined, is stored as landscape.
	 */
	private void initScreenDirection() {
		int mOrientation = getResources().getConfiguration().orientation;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			screenNum = Configuration.ORIENTATION_PORTRAIT;
		} else {
			screenNum = Configuration.ORIENTATION_LANDSCAPE;
		}
	}

	// 自定义 画面布局
	private void initview() {
		// dealView returns early while this is false, and initview runs again on orientation
		// changes, so the flag brackets the view lookups.
		viewInited = false;
		setContentView(R.layout.layout_filetrans);
		MutilTheme.UseThemeLayoutBeackground(findViewById(R.id.layout_file_trans));
		PhoneImage = (ImageView) findViewById(R.id.phoneimageView);
		DocImageInProgressBar = (ImageView) findViewById(R.id.docimageView);

		// scan
		initScanImageAnimat();

		mLoadingDotImage = (LottieAnimationView) findViewById(R.id.loading_dot_imageView);
		AnimateUtil.startAnimateDot(mLoadingDotImage);

		pb = (ProgressBar) findViewById(R.id.progressBar);
		if (Configs.BUTTON_USE_RED_THEME) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.shape_lastertv_progressbar_mini);
			drawable.setBounds(0, 5, 806, 30);/* 重新设置滚动条的形状 */
			pb.setProgressDrawable(drawable);
		}
		filetrans_jindu_textview = (TextView) findViewById(R.id.filetrans_jd_textView);
		filetrans_jindu_textview.setText("00%");
		filetrans_phonename = (TextView) findViewById(R.id.filetrans_phonename);
		filetrans_note = (TextView) findViewById(R.id.filetrans_note);
		filetrans_status = (TextView) findViewById(R.id.filetrans_status);
		filetrans_note.setHorizontallyScrolling(true);
		Log.e(TAG, "FileTransActivity create=========================");

		viewInited = true;

		mTitleBar = new TitleBarWidget(this);
		// A new TitleBarWidget is built on every inflation, so mHandler is replaced each time
		// initview runs.
		mHandler = mTitleBar.getmHandler();

		mNetManager = NetWorkManager.getInstance(mContext);
	}

	private void initScanImageAnimat() {
		mScanImageAnimat = (LottieAnimationView) findViewById(R.id.scanimageView);
		AnimateUtil.startAnimateFileSearching(mScanImageAnimat);
	}

	/**
	 * Marks the transfer as started and launches a fresh receive thread bound to this activity.
	 */
	private void startTrans() {
		transStart = true;
		if (mRecvData != null) {
			mRecvData = null;
		}
		mRecvData = new RecvDataThread();
		mRecvData.setMcontext(this);
		mRecvData.start();
	}

	AlertDialog.Builder mbuilder;

	/**
	 * On confirm, the server's current file name decides the path: an exact lowercase "apk"
	 * extension installs, and anything else goes through the document-type check in startOpenFile.
	 */
	private void showDialog(String Tips) {
		mbuilder = new AlertDialog.Builder(this);
		mbuilder.setTitle("\u041f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0430");
		mbuilder.setMessage(Tips);
		mbuilder.setPositiveButton(
				"\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mdialog = dialog;

						// Takes the text after the last dot, for example "report.apk" gives "apk".
						// A name with no dot gives -1 + 1 = 0, so the whole name is compared.
						int numbs = Gloable.gFileTranseTCPServer.fileName
								.lastIndexOf(".");

						String substr = Gloable.gFileTranseTCPServer.fileName
								.substring(numbs + 1);
						Log.e(TAG, "substr5: " + substr);

						boolean isTypeAPP = false;

						if (substr.equals("apk")) {
							isTypeAPP = true;
						} else {
							isTypeAPP = false;
						}
						startOpenFile(Gloable.gFileTranseTCPServer.fileName,
								isTypeAPP);

					}
				});

		mbuilder.setNegativeButton(
				"\u041e\u0442\u043c\u0435\u043d\u0430",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mdialog = dialog;
						dialog.dismiss();
					}
				});
		mbuilder.create().show();

	}

	/**
	 * 发送消息给handler
	 * 
	 * @param msgType
	 */
	public static void sendMsg(int msgType) {
		// The message is dropped when the handler is null, that is before onCreate assigns it or
		// after onDestroy clears it.
		Message msg = new Message();
		msg.what = msgType;
		if (mHandlerStartThread != null) {
			mHandlerStartThread.sendMessage(msg);
		}
	}

	/**
	 * fileName only builds the path. The document-type match uses the server's fileType field, and
	 * the APK flag wins over a document match.
	 */
	public void startOpenFile(String fileName, boolean isTypeAPP) {

		boolean isTypeWps = false;

		String tmpwpsTypes = Gloable.FILETYPE_SUPPORT_WPS;
		Log.d(TAG, "wpsTypes:" + tmpwpsTypes);

		// 从后往前逐个取出以#分隔的类型，判断是否为WPS支持的格式
		while (true) {
			if (tmpwpsTypes.equals("#") || tmpwpsTypes.equals("")
					|| tmpwpsTypes == null) {
				break;
			}

			// Walks the '#'-separated list from its end, case-insensitively. With "#DOC#PDF" the
			// first pass compares "PDF" and trims to "#DOC", the next compares "DOC" and trims to
			// "", and the empty string ends the loop.
			int k = tmpwpsTypes.lastIndexOf("#");
			String typeString = tmpwpsTypes.substring(k + 1).toUpperCase();
			if (typeString.equals(Gloable.gFileTranseTCPServer.fileType
					.toUpperCase())) {
				isTypeWps = true;
				break;
			}

			if (k != -1) {
				tmpwpsTypes = tmpwpsTypes.substring(0, k);
			}
		}

		if (isTypeAPP) {
			Log.d(TAG, "install  APP  In Thread");
			String mFilePath = FileUtils
					.getFileTransferGlobalPath(getApplicationContext());
			// The path is built by plain concatenation, so the transfer folder path is expected to
			// end with a separator.
			String mApkpath = mFilePath + fileName;
			Log.e(TAG, "============" + mApkpath);
			Log.e(TAG, "============" + getPackageName());

			File apkFile = new File(mApkpath);

			// Rejects any name that resolves outside the transfer folder before the installer sees
			// it.
			if (!isInFolder(mFilePath, apkFile)) {
				Log.e(TAG, "apk path outside transfer folder");
				return;
			}

			// A missing file is only logged here; the install call below still runs.
			if (!apkFile.exists()) {
				Log.e(TAG, "!apkFile.exists()");
			}

			installAPK_aar(apkFile);

		} else if (isTypeWps) {
			String transferFolder = FileUtils
					.getFileTransferGlobalPath(mContext);
			String localFilepath = transferFolder + fileName;
			if (!isInFolder(transferFolder, new File(localFilepath))) {
				Log.e(TAG, "file path outside transfer folder");
				return;
			}
			// Same containment check as the APK branch, then the document reader is started on the
			// local path.
			OpenWpsApp.try2StartReader(mContext, localFilepath);
		} else {
			Log.d(TAG, "unknown file format");
		}
	}

	/**
	 * Compares canonical paths with a trailing separator added to the base. For base "/data/t" and
	 * name "../x.apk", "/data/x.apk" does not start with "/data/t/", and neither would
	 * "/data/t2/x.apk". Resolution errors count as outside.
	 */
	private boolean isInFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			Log.e(TAG, "resolve path error " + e.toString());
			return false;
		}
	}

	/**
	 * Starts the system installer with ACTION_INSTALL_PACKAGE and a uri from FileUtils.getUri. Any
	 * exception is only logged.
	 */
	private void installAPK_1(File apkFile) {
		try {
			Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(FileUtils.getUri(this, apkFile),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Log.e(TAG, "installAPK ERROR" + e.toString());
		}
	}

	private void installAPK_aar(File apkFile) {
		// The first matching Common theme check picks the installer theme code, checked in the
		// order written, with 3 as the fallback.
		int theme;
		Log.d(TAG, "INSTALLER apk path = " + apkFile.getPath());
		if (Common.isLight()) {
			theme = 7;
		} else if (Common.isLeicaTheme()) {
			theme = 2;
		} else if (Common.isRedBlack()) {
			theme = 1;
		} else {
			theme = 3;
		}

		ApkInstaller.getInstance()
				.setTheme(theme)
				.setUri(apkFile.getPath())
				.setOnUriErrorCallback(new ApkInstaller.OnUriErrorCallback() {
					@Override
					public void onError() {
						Log.d(TAG, "INSTALLER Uri cannot be null");
					}
				}).install(this);
	}

	/**
	 * Runs "am force-stop" for the given package through Runtime.exec and logs the first output
	 * line. The finally block closes all three process streams and destroys the process, even
	 * after an IOException.
	 */
	public void Killsu(String packname) {
		Process mPro = null;
		try {
			String cmdInfo = "am force" + "-stop" + " " + packname + " \n";
			mPro = Runtime.getRuntime().exec(cmdInfo);
			// 获取cmd命令反馈
			InputStream in = mPro.getInputStream();
			String req = new BufferedReader(new InputStreamReader(in))
					.readLine();
			Log.i(TAG, "cat value---------------" + req);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (mPro != null) {
				closeQuietly(mPro.getInputStream());
				closeQuietly(mPro.getOutputStream());
				closeQuietly(mPro.getErrorStream());
				mPro.destroy();
			}
		}
	}

	private void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			Log.e(TAG, "close stream error " + e.toString());
		}
	}

	private void setFiletransStatusText(final String s) {
		// Posts to the UI thread, so it may be called from a worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				filetrans_status.setText(s);
			}
		});

	}

	/**
	 * True only when the top activity of the most recent running task has exactly this class name.
	 * A null context or empty name returns false without querying the system.
	 */
	public boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className)) {
			return false;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;

			Log.d(TAG, "top activity is : " + cpn.getClassName());

			if (className.equals(cpn.getClassName())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// An interrupted handler thread skips all status handling.
		if (Thread.currentThread().isInterrupted()) {
			super.handleMessage(msg);
			return;
		}

		// A new ShowToast is built per message and used only by the cases that show a toast.
		ShowToast toast = new ShowToast(getApplicationContext());
		switch (msg.what) {
		case 0: // 0 在RecvDataThread 发送数据
			dealPbMaxView(msg.what);
			// The code is saved so resetView can restore the progress maximum after the layout is
			// rebuilt.
			resetViewPbMaxId = msg.what;
			break;
		case 1: // 1 不断更新下载状态
			dealPbView(msg.what);
			resetViewPbId = msg.what;
			break;
		case 3: // 3 手机客户端中断传输,
			// 手机端取消连接
			// 即关闭手机客户端
			// 或者 点击返回键
			resetViewPbId = -2;
			resetViewPbMaxId = -2;
			dealView(msg.what);
			resetViewId = msg.what;
			toast.ShowToastInfo(getResources().getString(
					R.string.filetransfer_phonecancel), Toast.LENGTH_SHORT);
			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"1",
					"-1",
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(3));
			break;
		case 4: // 4 重复连接手机
			toast.ShowToastInfo(getResources().getString(
					R.string.filetransfer_repeatconnect), Toast.LENGTH_SHORT);
			break;
		case 5: // 5 读取数据无响应
			Log.d(TAG, "FILETRANFER_STATUE_10SECOND_NO_DATA in");
			toast.ShowToastInfo(getResources().getString(
					R.string.filetransfer_10secondnodata), Toast.LENGTH_SHORT);
			// Disconnects and returns to the waiting view; the event is reported with code 5.
			Gloable.gFileTranseTCPServer.disConnect();
			dealView(msg.what);
			resetViewId = msg.what;
			Log.d(TAG, "FILETRANFER_STATUE_10SECOND_NO_DATA out");

			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"0",
					"-1",
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(5));
			break;
		case 13: // 13 发送数据阻塞,写数据无响应
			Log.d(TAG, "FILETRANFER_STATUE_SEND_DATA_BLOCK");
			// Reports the same code 5 as the read timeout and disconnects, but leaves the view
			// unchanged.
			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"0",
					"-1",
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(5));
			Gloable.gFileTranseTCPServer.disConnect();
			break;
		case 6: // 6 手机客户端已连接
			Log.d(TAG, "FILETRANFER_STATUE_CLIENT_CONNECTED ");
			dealView(msg.what);
			resetViewId = msg.what;
			in_time = (System.currentTimeMillis()) / 1000;
			// Calls onStart directly, which checks the network again and starts the service.
			onStart();
			Log.d(TAG, "INSTALLER dialog need dismiss ");

			// Brings this screen forward when a client connects while another activity is on top.
			if (!isForeground(mContext, FileTransActivity.class.getName())) {
				Intent start = new Intent(getApplicationContext(),
						FileTransActivity.class);
				start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(start);
			}
			break;
		case 7: // 7 socket创建出错
			toast.ShowToastInfo(getResources().getString(
					R.string.filetransfer_socketerror), Toast.LENGTH_SHORT);
			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"0",
					"-1",
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(7));
			break;
		case 8: // 8 空间不够
			toast.ShowToastInfo(getResources().getString(
					R.string.filetransfer_nospaceleft), Toast.LENGTH_SHORT);
			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"0",
					"-1",
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(8));
			break;
		case -1: // -1 传输失败
			Log.d(TAG, "FILETRANFER_STATUE_ERROR");
			resetViewPbId = -2;
			resetViewPbMaxId = -2;
			toast.ShowToastInfo(getResources().getString(
					R.string.filetransfer_error), Toast.LENGTH_SHORT);
			Gloable.gFileTranseTCPServer.disConnect();
			dealView(msg.what);
			resetViewId = msg.what;
			break;
		case 12: // 12
			// 其它无效格式
			toast.ShowToastInfo(getResources().getString(
					R.string.filetransfer_fileformat), Toast.LENGTH_SHORT);
			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"0",
					"-1",
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(msg.what));
			break;
		case 14: // 14
			// 文件不完整
			toast.ShowToastInfo(getResources().getString(
					R.string.filetransfer_filenotcomplete), Toast.LENGTH_SHORT);
			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"0",
					"-1",
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(msg.what));
			break;
		case 11: // 11 wps未安装
			toast.ShowToastInfo(getResources().getString(
					R.string.filetransfer_wpsnotinstall), Toast.LENGTH_LONG);
			StartAppUtil.startApp(mContext, WPS_INSTALL_JSON_AND_OPEN);
			dealView(msg.what);
			resetViewId = msg.what;
			// On sets where Common.isX7hTvSet is true, after 500 ms it notifies NetReceiver with
			// 3006 and finishes the activity.
			if (Common.isX7hTvSet()) {
				mHandlerStartThread.postDelayed(new Runnable() {
					@Override
					public void run() {
						NetReceiver
								.notifyActivityStatus(3006);
						FileTransActivity.this.finish();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							Log.e(TAG, e.getMessage());
							Thread.currentThread().interrupt();
						}
					}
				}, 500);
			}
			break;
		case 10: // 10 传输完成，打开文件
			resetViewPbId = -2;
			resetViewPbMaxId = -2;
			Log.e(TAG, "OPEN_WPS_APP======in ");
			// Force-stops the reader and both installer packages before opening the new file, so
			// each starts fresh.
			Killsu("cn.wps.moffice_i18n_TV");
			Killsu("com.android.packageinstaller");
			Killsu("com.google.android.packageinstaller");
			Log.d(TAG, "INSTALLER dialog need dismiss ");

			int numbs = Gloable.gFileTranseTCPServer.fileName.lastIndexOf(".");
			String substr = Gloable.gFileTranseTCPServer.fileName
					.substring(numbs + 1);
			Log.d(TAG, "substr: " + substr);
			boolean isTypeAPP = false;

			// The test is case-sensitive, so "APK" is not treated as an app here, and the original
			// name is tested before spaces are removed.
			if (substr.equals("apk")) {
				isTypeAPP = true;
			}
			/**
			 * 开始用手机安装apk 后面出现一堆莫名其妙的名字 导致安装失败 添加屏蔽空白选项
			 */
			String tmpfile_nospace = Gloable.gFileTranseTCPServer.fileName
					.replace(" ", "");
			Log.d(TAG, "tmpfile_nospace" + tmpfile_nospace);

			// The name opened has every space removed, so it must match how the file was stored
			// under the transfer folder.
			startOpenFile(tmpfile_nospace, isTypeAPP);
			/** 打开WPS 的时候记录时长的判别 **/
			out_time = (System.currentTimeMillis()) / 1000;
			// Whole seconds between connect (code 6) and open.
			String duration = String.valueOf(out_time - in_time);
			CloudLogJuHaoKan.EventLogReportDocCast(
					"202000",
					"1",
					duration,
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(0));

			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"1",
					duration,
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(0));// 0 wps 页面
			// For code 10, dealView only schedules delayRunable, which posts code 16 two seconds
			// later to restore the waiting view.
			dealView(msg.what);
			resetViewId = msg.what;
			// A zero-size transfer still goes through the open path and then shows an extra toast.
			if (Gloable.gFileTranseTCPServer.fileSize == 0) {
				toast.ShowToastInfo(getResources().getString(
						R.string.filetransfer_filesize_null),
						Toast.LENGTH_SHORT);
			}
			Log.e(TAG, "OPEN_WPS_APP======out ");

			break;

		case 16: // 16 恢复等待接收界面
			showScanAnimat(true);
			showProgressBar(false);
			break;
		case 3001: {
			Log.d(TAG, "Configs.WIFI_STATE_CONNECTED ");
			// Wi-Fi coming back restarts the service, while a disconnect also closes the server
			// socket and resets the view.
			startService(mIntent);
			break;
		}
		case 3002: {
			Log.d(TAG, "Configs.WIF_STATD_DISCONNECTED ");
			Gloable.gFileTranseTCPServer.closeServerSocket();
			stopService(mIntent);
			dealView(msg.what);
			resetViewId = msg.what;
			break;
		}

		case 3005:
		// Both codes stop the service and close this screen.
		case 3006: {
			Log.d(TAG, "kill FileTransferService  ");
			stopService(mIntent);
			finish();
			break;
		}

		case 9: { // 9 开始接收文件
			Log.d(TAG, "startTrans()======in ");
			// Cancels a pending code-16 restore from an earlier completion, so it cannot hide the
			// progress bar of this new transfer.
			mHandlerStartThread.removeCallbacks(delayRunable);
			Log.d(TAG, " type " + Gloable.gFileTranseTCPServer.fileType);
			dealView(msg.what);
			resetViewId = msg.what;
			startTrans();
			Log.e(TAG, "startTrans()======out ");
			break;
		}
		default:
			break;
		}
		super.handleMessage(msg);
	}

	/**
	 * Saved codes that resetView replays after a layout rebuild; -2 matches no case, so nothing is
	 * redone.
	 */
	private boolean viewInited = false;
	private int resetViewId = -2; // 提示信息界面
	private int resetViewPbId = -2; // 进度条界面
	private int resetViewPbMaxId = -2;// 进度条最大值界面

	// 横竖屏切换时，按保存的界面信息刷新界面
	private void resetView() {
		// 恢复控制状态
		dealView(resetViewId);
		// 恢复进度条最大值
		dealPbMaxView(resetViewPbMaxId);
		// 恢复进度条当前值
		dealPbView(resetViewPbId);
	}

	/**
	 * Drives the scan, progress and status views for each view-changing code; unknown codes and
	 * calls before initview finishes do nothing.
	 */
	private void dealView(int msg) {
		if (!viewInited) {
			return;
		}
		switch (msg) {
		case -1:
		case 3:
		case 3002:
		case 5:
		case 10:
			// Code 10 keeps the finished progress on screen for 2 s, whereas errors, cancels,
			// timeouts and disconnects switch back at once.
			if (msg == 10) {
				mHandlerStartThread.postDelayed(delayRunable, 2000);
			} else {
				showScanAnimat(true);
				showProgressBar(false);
			}
			break;
		case 9:
			showScanAnimat(false);
			showProgressBar(true);
			filetrans_status.setText(Gloable.gFileTranseTCPServer.fileName
					+ "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435\u2026");
			break;
		case 11:
			showScanAnimat(true);
			showProgressBar(false);
			break;
		case 6:
			if (viewInited) {
				filetrans_status.setText("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0444\u0430\u0439\u043b\u0430");
				filetrans_phonename.setText("\u0422\u0435\u043b\u0435\u0444\u043e\u043d"
						+ Gloable.gFileTranseTCPServer.phonename
						+ "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043e");
				PhoneImage.setImageResource(R.drawable.ic_file_96_focused);
			}
			break;

		}
	}

	private void dealPbView(int msg) {
		switch (msg) {
		case 1:
			// Progress is measured in bytes against the maximum set by code 0. The percent is
			// count×100 divided by fileSize, capped at 100: 500 bytes of 2000 gives 50000 / 2000 =
			// 25, shown as "25%".
			long count = RecvDataThread.getDownLoadFileSize();
			pb.setProgress((int) count);

			long jindu = (count * 100);
			long percent = 0;
			if ((int) (jindu / Gloable.gFileTranseTCPServer.fileSize) <= 100) {
				percent = (int) (jindu / Gloable.gFileTranseTCPServer.fileSize);
			} else {
				percent = 100;
			}
			filetrans_jindu_textview.setText(percent + "%");
			break;
		}
	}

	/**
	 * Sets the bar maximum to the file size in bytes, cast to int. The pb null check covers calls
	 * made before initview.
	 */
	private void dealPbMaxView(int msg) {
		switch (msg) {
		case 0:
			if (pb != null) {
				pb.setMax((int) Gloable.gFileTranseTCPServer.fileSize);
			}
			break;
		}
	}

	/**
	 * The waiting state shows the scan animation and the phone image and resets both status texts;
	 * the receiving state hides them.
	 */
	void showScanAnimat(boolean showornot) {
		if (showornot) {
			mScanImageAnimat.setVisibility(View.VISIBLE);
			PhoneImage.setVisibility(View.VISIBLE);
			PhoneImage.setImageResource(R.drawable.pic_file);
			filetrans_status.setText(getResources().getString(
					R.string.filetransfer_filesize_notice));
			filetrans_phonename.setText("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0444\u0430\u0439\u043b\u0430");
		} else {
			mScanImageAnimat.setVisibility(View.GONE);
			PhoneImage.setVisibility(View.GONE);
			PhoneImage.setImageResource(R.drawable.ic_file_96_focused);
		}
	}

	/**
	 * Hiding also resets progress to 0 and the text to "00%", so the next transfer starts from
	 * empty.
	 */
	void showProgressBar(boolean showornot) {
		if (showornot) {
			pb.setVisibility(View.VISIBLE);
			DocImageInProgressBar.setVisibility(View.VISIBLE);
			filetrans_jindu_textview.setVisibility(View.VISIBLE);
		} else {
			pb.setVisibility(View.GONE);
			DocImageInProgressBar.setVisibility(View.GONE);
			pb.setProgress(0);
			filetrans_jindu_textview.setText("00%");
			filetrans_jindu_textview.setVisibility(View.GONE);
		}
	}

	/**
	 * Free space at the transfer folder, resolved through the application context so it needs no
	 * activity instance.
	 */
	public static long getAvailableDiskSpace() {

		long freeSpace = MemorySpaceCheck.getAvailableSize(FileUtils
				.getFileTransferGlobalPath(ShareCenterApplication.getAppContext()));
		return freeSpace;
	}

	/**
	 * Checks by the reader's package name through the application context.
	 */
	public static boolean isWpsAppInstalled() {
		return Common.isAppInstalled(ShareCenterApplication.getAppContext(),
				"cn.wps.moffice_i18n_TV");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged hasFocus=" + hasFocus);
		// Runs the loading-dot animation only while the window has focus.
		if (hasFocus) {
			AnimateUtil.startAnimateDot(mLoadingDotImage);
		} else {
			mLoadingDotImage.cancelAnimation();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down stops the service before normal dispatch. The connected-state event below
		// is logged for every key event, up or down.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.d(TAG, "get BACK key ");
			stopService(mIntent);
		}
		if (Gloable.gFileTranseTCPServer.isFileTransConnected()) {
			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"0",
					"-1",
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(17));
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart() ");
		// Starts the service only when NetWorkManager reports a network; otherwise a toast is
		// shown and nothing is started.
		if (mNetManager.isNetworkAvailable()) {
			startService(mIntent);
		} else {
			new ShowToast(getApplicationContext())
					.ShowToastInfo(
							"\u0421\u0435\u0442\u044c \u043d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0430",
							Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "onResume() ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause() ");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d(TAG, "onStop() ");
		// Reports event 15 when the screen stops while the read counter is active.
		if (count_start) {
			CloudLogJuHaoKan.EventLogReportDocCast(
					"202001",
					"1",
					"-1",
					Gloable.gFileTranseTCPServer.fileType,
					String.valueOf(Gloable.gFileTranseTCPServer.fileSize),
					String.valueOf(15));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		// Cancels running animations, closes the server socket and stops the service. Clearing the
		// static handlers makes later sendMsg calls no-ops.
		if (mScanImageAnimat != null && mScanImageAnimat.isAnimating()) {
			mScanImageAnimat.cancelAnimation();
		}
		if (mLoadingDotImage != null && mLoadingDotImage.isAnimating()) {
			mLoadingDotImage.cancelAnimation();
		}
		Gloable.gFileTranseTCPServer.closeServerSocket();
		stopService(mIntent);
		if (mHandlerStartThread != null) {
			mHandlerStartThread.removeCallbacks(mRunable);
		}
		mHandlerStartThread = null;
		mHandler = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait always closes the server socket and stops the service, even without a real
		// orientation change. Views are rebuilt and state is replayed only when screenNum differs.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG,
					"newConfig.orientation == Configuration.ORIENTATION_PORTRAIT");
			Gloable.gFileTranseTCPServer.closeServerSocket();
			stopService(mIntent);

			if (screenNum != Configuration.ORIENTATION_PORTRAIT) {
				Log.d(TAG, "in");
				screenNum = Configuration.ORIENTATION_PORTRAIT;
				initview();
				// initview builds new animation views, so the dot animation restarts here if the
				// window already has focus.
				if (hasWindowFocus()) {
					AnimateUtil.startAnimateDot(mLoadingDotImage);
				}
				resetView();
			}

		} else {
			Log.d(TAG,
					"newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE");
			if (screenNum == Configuration.ORIENTATION_PORTRAIT) {
				Log.d(TAG, "in");
				screenNum = Configuration.ORIENTATION_LANDSCAPE;
				initview();
				if (hasWindowFocus()) {
					AnimateUtil.startAnimateDot(mLoadingDotImage);
				}
				resetView();
			}
		}
	}

	/**
	 * Posted by dealView for code 10 and removed by code 9; it sends 16, which restores the
	 * waiting view.
	 */
	Runnable delayRunable = new Runnable() {

		@Override
		public void run() {

			mHandlerStartThread.sendEmptyMessage(16);
		}
	};
}
