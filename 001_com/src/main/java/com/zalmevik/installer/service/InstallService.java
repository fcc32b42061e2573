/*
 * Installs an APK without user interaction through a PackageInstaller session. Each queued intent
 * carries the APK file URI and the requester's package name. onHandleIntent checks these and
 * parses the archive, then initInstallForAndroidP streams the file into a session, records the
 * session id against the requester in InstallManager, and commits with a broadcast to
 * InstallReceiver, which reports the result. Failures are reported to InstallManager with -2
 * before a session exists, -4 on I/O errors and 0 otherwise, while a session callback forwards
 * progress for recorded sessions.
 */
package com.zalmevik.installer.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.installer.manager.InstallManager;
import com.zalmevik.installer.utils.InstallUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 通过PackageInstaller会话实现无交互安装
 */

public class InstallService extends IntentService {

    //debug开关
    private static final boolean DEBUG = true;
    private static final String TAG = "InstallService";
    private static final boolean LOGD = DEBUG || Log.isLoggable(TAG, Log.DEBUG);
    /**
     * InstallReceiver compares the legacy status against this value; any other code is a failure.
     */
    public static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_REPLACE_EXISTING = 2;

    //构造节点，查看log时方便些
    private static final String BORDER = "######################################################################################";
    private static final String MSG_FMT = "#  %-80s  #";
    /**
     * Error code for every failure detected before a session is created: missing name, URI, path,
     * file, PackageManager, or an unparsable archive.
     */
    private static final int PRE_INSTALL_ERRORCODE = -2;

    private PackageInfo mPkgInfo;

    private static final boolean REQUIRES_ALLOW_INSTALLATION_OF_NON_MARKET_APPS_ENABLED = true;

    private ApplicationInfo mAppInfo = null;
    private PackageManager mPackageManager;

    private Context mContext;
    private Handler mHandler;
    /**
     * Static and overwritten by each handled intent; IntentService processes intents one at a
     * time, so it names the requester of the intent in progress.
     */
    private static String sPackageName;
    private static final long TEN_SECONDS = 10000;
    //安装包的uri
    private Uri mPackageURI;
    private static final String UPDATE_PACKAGE_NAME = "com.jamdeo.updateservice";
    private InstallSessionCallback mSessionCallback;

    public InstallService() {
        super("InstallService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this.getApplicationContext();
        // Main-looper handler, so session callback registration happens on the main thread rather
        // than on the IntentService worker thread.
        mHandler = new Handler(Looper.getMainLooper());
        mSessionCallback = new InstallSessionCallback();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground is entered on every start request, before the intent is queued for
        // onHandleIntent.
        startForegroundNow();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundNow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0以后项目需要在通知栏显示

            //开启前台通知
            InstallUtils.getNotificationChannel(getApplicationContext());
            // Build the notification
            Notification.Builder builder =
                    new Notification.Builder(getApplicationContext(), "installer_id");

            Notification notification = builder.build();
            // A fixed notification id, so repeated starts reuse one notification.
            startForeground(909099, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "No app install");
            return;
        }

        //拿到安装包的uri
        mPackageURI = intent.getData();
        // The requester's name, not the name parsed from the APK, is the key used for every report
        // to InstallManager.
        sPackageName = intent.getStringExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME); // 请求方传入的包名

        Log.d(TAG, "onCreate: mPackageURI=" + mPackageURI);

        if (sPackageName == null) {
            //获取包名失败则直接返回
            Log.d(TAG, "onCreate: sPackageName= sPackageName is null");
            // The failure is still reported, with a null package name.
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;

        }
        if (mPackageURI == null) {
            // 没有有效的安装包地址，退出
            Log.w(TAG, "Nothing to install, exitting.");
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }
        // 判断uri的path是否正确
        String pkgScheme = mPackageURI.getPath();
        if ((pkgScheme == null) || (pkgScheme.length() == 0)) {
            Log.e(TAG, "Null or empty path");
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }
        File sourceFIle = new File(pkgScheme);
        if (!sourceFIle.exists()) {
            Log.e(TAG, String.format("File '%s' does not exist.", pkgScheme));
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }
        //判断PackageManager是否为null
        mPackageManager = getPackageManager();
        if (mPackageManager == null) {
            Log.e(TAG, "Could not get PackageManger");
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }

        //    解析安装包的Manifest，获取包信息；如果package或者application为null，返回解析错误
        try {
            // getPackageInfo returns null instead of throwing on parse errors; exceptions from the
            // checks below land in the catch.
            mPkgInfo = getPackageInfo(mPackageURI);
            if (mPkgInfo == null) {
                Log.e(TAG, "Parse error when parsing manifest. Discontinuing installation");
                installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
                return;
            }

            if ((mAppInfo = mPkgInfo.applicationInfo) == null) {
                Log.e(TAG, "mAppInfo is null");
                installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
                return;
            }

            if (mPkgInfo.packageName == null) {
                Log.e(TAG, "package name is null for " + mAppInfo);
                installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "ex: " + e.getMessage());
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;

        }

        //检查未知来源的安装是否开启，未开启时只打印日志
        if (!isInstallingUnknownAppsAllowed()) {
            Log.e(TAG, "This app requires 'Unknown Sources: Allow installation of non-Market apps' set");
        }

        initInstallForAndroidP();
    }

    private void initInstallForAndroidP() {
        if (mPackageURI == null || mPackageURI.getPath() == null) {
            Log.w(TAG, "mPackageURI or mPackageURI.getPath is null: ");
            return;
        }
        final File sourceFIle = new File(mPackageURI.getPath());

        PackageInstaller packageInstaller = mPackageManager.getPackageInstaller();
        // Unregistering first keeps a callback left from an earlier intent from being registered
        // twice. The post runs asynchronously, so it can happen after the session below is
        // created.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                packageInstaller.unregisterSessionCallback(mSessionCallback);
                packageInstaller.registerSessionCallback(mSessionCallback);
            }
        });

        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        PackageInstaller.Session session = null;
        FileInputStream in = null;
        OutputStream out = null;
        try {
            // The id is stored before anything is written, so the progress callback and
            // InstallReceiver can map it back to the requester even if the result carries no
            // package name.
            int sessionId = packageInstaller.createSession(params);
            InstallManager.getInstance(mContext).putSesionId(sessionId, sPackageName);
            session = packageInstaller.openSession(sessionId);
            // The declared length is the file size in bytes; the name only identifies this stream
            // inside the session.
            out = session.openWrite("UpdateService", 0, sourceFIle.length());
            in = new FileInputStream(sourceFIle);
            byte[] buffer = new byte[4096];
            int c;
            // Copies in 4096-byte chunks until read returns -1 at end of file.
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            try {
                // The write stream must be closed before commit. Setting out to null keeps the
                // finally block from closing it a second time.
                in.close();
                if (out != null) {
                    out.flush();
                    out.close();
                    out = null;
                }
            } catch (IOException e) {
                Log.w(TAG, "close e:", e);
            }

            // Explicit intent to InstallReceiver with the action it checks. FLAG_MUTABLE lets the
            // installer add status extras, and request code 0 with FLAG_UPDATE_CURRENT reuses one
            // PendingIntent across commits.
            Intent intent = new Intent("com.zalmevik.install_complete", null, mContext, InstallReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            Log.i(TAG, "start install for " + sPackageName);
            // Returns without waiting; the outcome arrives later as the broadcast above.
            session.commit(pendingIntent.getIntentSender());
        } catch (IOException e) {
            // 很可能是空间不足等
            Log.w(TAG, "io exception:", e);
            // -4 marks a copy or session I/O failure; abandoning discards the partly written
            // session.
            installErrorFOrPackage(mContext, sPackageName, -4);
            if (session != null) {
                session.abandon();
            }
        } catch (SecurityException e) {
            // 可能是权限不足
            Log.w(TAG, "SecurityException:", e);
            // SecurityException extends RuntimeException, so this branch has to come before the
            // general one to be reachable.
            installErrorFOrPackage(mContext, sPackageName, 0);
        } catch (RuntimeException e) {
            Log.w(TAG, "RuntimeException:", e);
            installErrorFOrPackage(mContext, sPackageName, 0);
            if (session != null) {
                session.abandon();
            }
        } finally {
            // Runs on every path, releasing this process's handle to the session after commit,
            // abandon or error.
            if (session != null) {
                session.close();
            }
            try {
                if (in != null) {
                    in.close();
                }
                // out is non-null here only when the copy failed before the early close.
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "close e:", e);
            }
        }
    }

    private boolean isInstallingUnknownAppsAllowed() {
        // Reads the legacy secure setting; an absent value defaults to 0 and counts as not
        // allowed.
        return Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
    }

    /**
     * 通知安装失败
     *
     * @param context
     * @param packageName
     * @param errorcode
     */
    private static void installErrorFOrPackage(Context context, String packageName, int errorcode) {
        // May pass a null package name when the request carried none.
        InstallManager.getInstance(context).notifyUpdateFailed(packageName, errorcode);
    }

    /**
     * Fetches the PackageManager if needed, because it can be called before onHandleIntent sets
     * it. Flags 0 request only basic fields, and null is returned for a null path or when parsing
     * throws.
     */
    public PackageInfo getPackageInfo(Uri packageUri) {
        Log.d(TAG, "getPackageInfo(" + packageUri + ")");
        if (mPackageManager == null) {
            mPackageManager = getPackageManager();
        }
        final String archiveFilePath = packageUri.getPath();
        if (archiveFilePath == null) {
            return null;
        }
        //对于解析错误，例如安装包问题等导致的错误需要捕捉，否则出错了也没有显示
        PackageInfo packageInfo = null;
        try {
            packageInfo = mPackageManager.getPackageArchiveInfo(archiveFilePath, 0);
        } catch (Exception e) {
            Log.w(TAG, "get package info error", e);
        }
        return packageInfo;
    }

    /**
     * Only progress and completion are handled; the other events are no-ops.
     */
    private class InstallSessionCallback extends PackageInstaller.SessionCallback {

        @Override
        public void onCreated(int sessionId) {

        }

        @Override
        public void onBadgingChanged(int sessionId) {

        }

        @Override
        public void onActiveChanged(int sessionId, boolean active) {

        }

        @Override
        public void onProgressChanged(int sessionId, float progress) {
            // The callback can see sessions this service did not create; those have no recorded
            // name and are skipped.
            String packageName = InstallManager.getInstance(mContext).getPackageNameBySesionId(sessionId);
            if (TextUtils.isEmpty(packageName)) {
                // 应该不会出现这种情况。
                Log.w(TAG, "onProgressChanged, can not find packageName, ignore, sessionId " + sessionId);
                return;
            }
            // The installer reports progress as a fraction from 0 to 1.
            InstallManager.getInstance(mContext).notifyUpdateProgress(packageName, progress);
        }

        @Override
        public void onFinished(int sessionId, boolean success) {
            PackageInstaller packageInstaller = mPackageManager.getPackageInstaller();
            String packageName = InstallManager.getInstance(mContext).getPackageNameBySesionId(sessionId);
            if (TextUtils.isEmpty(packageName)) {
                // 应该不会出现这种情况。
                Log.w(TAG, "can not find packageName, ignore, sessionId " + sessionId);
                return;
            }
            // Unregisters after the first recorded session finishes, so each later install depends
            // on initInstallForAndroidP registering again. The outcome itself is reported by
            // InstallReceiver, not here.
            packageInstaller.unregisterSessionCallback(this);
            Log.i(TAG, "packageName: " + packageName + ", sessionId " + sessionId + ", success:" + success);
        }
    }
}
