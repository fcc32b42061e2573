/*
 * Sets up process-wide state for the screen helper in static fields other classes read: the
 * application context, lazily created thread pools, the cached banner list and the miracast type.
 * onCreate captures the context, starts cloud logging and hands slow start-up work to the cached
 * pool, in order: banner cache, breakpoint default, a 2 s pause, file cleanup, receiver and
 * observer registration, service start and an install list fetch. On the main thread it meanwhile
 * starts loading guide and widget data when the network is up. Orientation changes are mirrored
 * into sGlobalScreenNum.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.installer.utils.InstallUtils;
import com.zalmevik.multiscreen.filetransfer.FileUtils;
import com.zalmevik.multiscreen.imagedownload.LoadGuidData;
import com.zalmevik.multiscreen.screenhelper.lightvideotutorial.VideoHelper;
import com.zalmevik.multiscreen.screenhelper.receiver.ApkInstallReceiver;
import com.zalmevik.multiscreen.screenhelper.receiver.NetReceiver;
import com.zalmevik.multiscreen.screenhelper.utils.PersistenceHelper;
import com.zalmevik.multiscreen.screenhelper.widgets.FAQHelperItem;
import com.zalmevik.multiscreen.screenhelper.widgets.MainBanner;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareCenterApplication extends Application {
    private static final String TAG = "ShareCenterApplication";
    /**
     * Holds a Configuration orientation constant, 1 for portrait and 2 for landscape, starting at
     * 2.
     */
    public static int sGlobalScreenNum = 2;
    /**
     * Set true when onCreate starts the home data load; nothing here resets it.
     */
    public static boolean isApplicationRequestHomeData = false;
    private static Context sAppContext = null;
    /**
     * -1 means not yet read; getMiracastType fills it on first call.
     */
    public static int sMiracastType = -1;
    public static FAQHelperItem sFaqHelperItem;
    public static List<MainBanner> sMainBannerList;
    /**
     * Created on first use by their getters and reset to null by stopExecutor, so a later getter
     * call builds a new pool.
     */
    private static ExecutorService sExecutorPool;
    private static ExecutorService sExecutorPoolSingle;
    public static boolean sIsUseLocalImage = false;
    public static String sWidgetData;

    private static final int TIME_2000 = 2000;
    private static final String INSTALL_SCHEME_PACKAGE = "package";

    @Override
    protected void attachBaseContext(Context base) {
        Log.i(TAG,"Application attachBaseContext super");
        super.attachBaseContext(base);
        Log.i(TAG,"Application attachBaseContext");
    }

    @Override
    public void onCreate() {

        Log.i(TAG,"Application onCreate start");
        // Captured before super.onCreate and before the background task, so the static getters and
        // the pooled task see a non-null context.
        sAppContext = getApplicationContext();
        super.onCreate();
        CloudLogJuHaoKan.Init(sAppContext);

        // Background start-up; its steps run in order on one pooled thread.
        getExecutorPool().execute(new Runnable() {
            @Override
            public void run() {
                ShareCenterApplication.getRecyclerCacheData();

                // Forces the breakpoint switch on at every process start, replacing any value the
                // settings page stored earlier.
                Common.setBreakpointerSwitchStatus(sAppContext,true);

                // Waits 2000 ms before cleanup and registration; an interrupt ends the wait early
                // and restores the interrupt flag, and the remaining steps still run.
                try {
                    Thread.sleep(TIME_2000);
                } catch (InterruptedException interruptedException) {
                    Log.e(TAG,"InterruptedException");
                    Thread.currentThread().interrupt();
                }
                FileUtils.clearFile(sAppContext);

                registerReceiver();
                registerReceiverInstall();
                registerNameChangeObserver();
                NewEntranceActivity.startAllService();
                // The list fetch runs only when the update-service package does not report
                // support_white_black_list as 1.
                if (CheckAppUtil.getInstance(sAppContext).getIntValueForMetaKey(
                        "com.jamdeo.updateservice", "support_white_black_list") != 1) {
                    Log.i(TAG,"SUPPORT_WHITE_BLACK_LIST not support init install blackAndWhiteList see settings get global install_black_list/install_white_list");
                    InstallUtils.getWhiteAndBlackList(sAppContext,"YOUR_APP_ID","YOUR_APP_SECRET");
                }
            }
        });
        // Checked once at start; when offline, guide and widget data are not requested here and
        // the flag stays false.
        if (NetWorkManager.getInstance(sAppContext).isNetworkAvailable()) {
            isApplicationRequestHomeData = true;
            LoadGuidData.getInstance(getAppContext()).loadGuideData();
            LoadGuidData.getInstance(getApplicationContext()).loadWidgetData();
            if(Common.isLight()) {
                VideoHelper.Companion.getInstance(this).onCreate();
            }
        }
        Log.i(TAG,"Application onCreate end");
    }

    // notifies the activities when the TV device name changes
    private void registerNameChangeObserver() {
        getApplicationContext()
                .getContentResolver()
                .registerContentObserver(
                        Settings.Global.getUriFor("device_name"),
                        false,
                        new ContentObserver(new Handler(Looper
                                .getMainLooper())) {
                            @Override
                            public void onChange(boolean selfChange) {
                                super.onChange(selfChange);
                                Log.i(TAG, "tv name change ");
                                // Only the exact device_name URI is watched, as descendants are
                                // excluded; callbacks arrive on the main looper and each one posts
                                // status 3003 through NetReceiver.
                                NetReceiver.notifyActivityStatus(3003);
                            }
                        });
    }

    public static List<MainBanner> getRecyclerCacheData() {
        // Uses the list saved in preferences; on first run it is null, so the default list is
        // built and saved for later calls. The result is published to sMainBannerList and, if the
        // entrance activity's handler exists, message 1111 is sent to it.
        List<MainBanner> bannerList = PersistenceHelper.getRecyclerListForSp(sAppContext);
        if (bannerList == null) {
            bannerList = NewEntranceActivity.getDefaultData(sAppContext);
            PersistenceHelper.setRecyclerListForSp(sAppContext, bannerList);
        }
        sMainBannerList = bannerList;
        if(NewEntranceActivity.mEntraceActivityHandler != null){
            NewEntranceActivity.mEntraceActivityHandler.sendEmptyMessage(1111);
        }
        return bannerList;
    }

    private void registerReceiverInstall() {
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme(INSTALL_SCHEME_PACKAGE);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(new ApkInstallReceiver(), filter);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // A single NetReceiver handles connectivity, TV-name, shutdown, app-switch and
        // device-manage dialog exit actions.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.jamdeo.tvsetting_tvname_changed");
        filter.addAction("android.intent.action.ACTION_PREPARE_SHUTDOWN");
        filter.addAction("android.intent.action.ACTION_PREPARE_SHUTDOWN");
        filter.addAction("com.jamdeo.launcher.appswitch");
        filter.addAction("com.screenhelper.devicemanage.dialog.exit");
        registerReceiver(new NetReceiver(), filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are copied; other orientation values leave the previous
        // number in place.
        if((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) || (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            sGlobalScreenNum = newConfig.orientation;
        }

    }
    
    public static Context getAppContext() {
        return sAppContext;
    }
        
    public static int getMiracastType() {
        // Common is queried once; afterwards the cached value is returned without reading it
        // again.
        if (sMiracastType == -1) {
            sMiracastType = Common.getMiracastmodel(sAppContext);
        }
        return sMiracastType;
    }

    public static List<MainBanner> getMainBannerList() {
        return sMainBannerList;
    }

    public static ExecutorService getExecutorPool() {
    	if(sExecutorPool==null){
    		sExecutorPool = Executors.newCachedThreadPool();
    	}
        return sExecutorPool;
    }

    public static ExecutorService getExecutorPoolSingle() {
    	if(sExecutorPoolSingle==null){
    		sExecutorPoolSingle = Executors.newSingleThreadExecutor();
    	}
        return sExecutorPoolSingle;
    }

    public static void stopExecutor() {
        // shutdownNow interrupts running tasks, such as the start-up task while it sleeps; nulling
        // the fields lets the getters create new pools later.
        if (sExecutorPool != null) {
            sExecutorPool.shutdownNow();
            sExecutorPool = null;
        }
        if (sExecutorPoolSingle != null) {
            sExecutorPoolSingle.shutdownNow();
            sExecutorPoolSingle = null;
        }
    }

    public static String getLocalImagePath(Context context) {
        // Returns the image folder under the app's internal files directory with a trailing slash;
        // mkdir creates only the last level, and getFilesDir already provides the parent.
        String path = context.getFilesDir().getAbsolutePath() + "/image/";
        File cache = new File(path);
        if (!cache.exists()) {
            cache.mkdir();
        }
        return path;
    }

}
