/*
 * Installs an APK file silently on older Android releases, handling each request on the
 * IntentService worker thread. onStartCommand first puts the service in the foreground on Oreo and
 * later, then onHandleIntent checks the intent's data URI, its package name extra, that the file
 * exists and that a PackageManager is available. Each failed check is reported to InstallManager
 * with code -2. If all checks pass, it calls the hidden installPackage method of PackageManager by
 * reflection with a per-instance observer, and that observer later reports success or the returned
 * code to InstallManager. The package name is kept in a static field, so the most recently handled
 * intent sets it for all instances.
 */
package com.zalmevik.installer.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zalmevik.installer.manager.InstallManager;
import com.zalmevik.installer.utils.InstallUtils;

import java.io.File;
import java.lang.reflect.Method;

/**
 * @description 安装服务实现安装逻辑
 */

public class InstallServiceLow extends IntentService {

    private static final String TAG = "InstallServiceLow";

    private static final String BORDER = "######################################################################################";

    private static final String MSG_FMT = "#  %-80s  #";

    /**
     * Receives the result of the reflective installPackage call through the
     * IPackageInstallObserver binder interface, so it runs after doSilentPackageInstall has
     * already returned.
     */
    private static class PackageInstallObserver extends IPackageInstallObserver.Stub {

        private final Context mContext;

        public PackageInstallObserver(Context context) {
            mContext = context;
        }

        @Override
        public void packageInstalled(String packageName, int errCode) {
            Log.d(TAG, BORDER);
            StringBuilder msg = new StringBuilder("SilentPackageInstaller: ").append(packageName);
            // Only code 1 counts as success; every other code is passed unchanged to
            // notifyUpdateFailed.
            if (errCode == 1) { // Success is 1
                msg.append(" successfully installed");
                InstallManager.getInstance(mContext).notifyUpdateSuccess(packageName);
                Log.w(TAG, packageName + " successfully installed");
            } else {
                msg.append(packageName + " installation failed with return code: ").append(errCode);
                installErrorFOrPackage(mContext, packageName, errCode);
            }
            Log.d(TAG, String.format(MSG_FMT, msg.toString()));
        }
    }

    /**
     * Flag bit passed to installPackage when the package is already known, so the install replaces
     * it instead of treating it as new.
     */
    private static final int INSTALL_REPLACE_EXISTING = 2;

    /**
     * Code reported for every check that fails before installPackage is reached; a failure of the
     * reflective call itself is reported with 5 instead.
     */
    private static final int PRE_INSTALL_ERRORCODE = -2;

    private static final boolean REQUIRES_ALLOW_INSTALLATION_OF_NON_MARKET_APPS_ENABLED = true;

    private PackageManager mPackageManager;

    private PackageInstallObserver mPackageObserver;

    private Uri mPackageURI;
    /**
     * Static, so it is shared by all instances and holds the package name of the most recently
     * handled intent.
     */
    private static String sPackageName;

    private Context mContext;

    public InstallServiceLow() {
        super("InstallServiceLow");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Built once in onCreate and reused for every install this instance handles.
        if (mPackageObserver == null) {
            mPackageObserver = new PackageInstallObserver(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the superclass queues the intent, so a service started with
        // startForegroundService enters the foreground before any install work begins.
        startForegroundNow();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundNow() {
        if (Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.O) {
            // Creates or reuses the installer_id channel that the notification below is posted on.
            InstallUtils.getNotificationChannel(getApplicationContext());
            Notification.Builder builder =
                new Notification.Builder(getApplicationContext(), "installer_id");
            Notification notification = builder.build();
            startForeground(909099, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "No app install");
            return;
        }
        // The data URI must point to a local APK file; the package name extra is also the String
        // argument later given to installPackage.
        mPackageURI = intent.getData();
        sPackageName = intent.getStringExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME);
        Log.d(TAG, "onCreate: mPackageURI=" + mPackageURI);
        // A missing name is still reported, with a null package name.
        if (sPackageName == null) {
            Log.d(TAG, "onCreate: sPackageName=" + " sPackageName is null");
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }

        if (mPackageURI == null) {
            // No data - nothing to do here, just bail
            Log.w(TAG, "Nothing to install, exitting.");
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }

        final String path = mPackageURI.getPath();
        if (path == null || path.length() == 0) {
            Log.e(TAG, "Null or empty path");
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }

        if (!new File(path).exists()) {
            Log.e(TAG, String.format("File '%s' does not exist.", path));
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }
        mPackageManager = getPackageManager();
        if (mPackageManager == null) {
            Log.e(TAG, "Could not get PackageManger");
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }
        // Only logged; the install goes ahead whatever this setting is.
        if (!isInstallingUnknownAppsAllowed()) {
            Log.e(TAG, "This app requires 'Unknown Sources: Allow installation of non-Market apps' set");
        }
        initiateInstall(intent);
    }

    private void doSilentPackageInstall(Intent intent) {
        String pkgName = intent.getStringExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME);

        if( pkgName == null ){
            Log.w(TAG, "EXTRA_INSTALLER_PACKAGE_NAME not found in intent=" + intent);
            installErrorFOrPackage(mContext, sPackageName, PRE_INSTALL_ERRORCODE);
            return;
        }

        int installFlags = 0;

        try {
            // GET_UNINSTALLED_PACKAGES also matches a package that was uninstalled but kept its
            // data, so that case is installed as a replace too; NameNotFoundException leaves the
            // flags at 0.
            PackageInfo pi = mPackageManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pi != null) {
                installFlags |= INSTALL_REPLACE_EXISTING;
                Log.w(TAG, "Replacing package:" + pkgName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package info not found for " + pkgName,e);
        }
        try {
            String installerName = "android.content.pm.IPackageInstallObserver";
            Class<?> walpaperObserverClass = Class.forName(installerName);
            String name = "installPackage";
            // Looks up installPackage(Uri, IPackageInstallObserver, int, String) on the runtime
            // PackageManager class; a failed lookup or invoke lands in the catch below and is
            // reported with code 5.
            Method methodinstall = mPackageManager.getClass().getDeclaredMethod(name, Uri.class, walpaperObserverClass,
                    int.class, String.class);
            methodinstall.setAccessible(true);
            // Makes the APK readable for all users before the install; the result is only logged
            // and does not stop the install.
            boolean ret = InstallUtils.chmodPath(mPackageURI.getPath());
            Log.d(TAG, "open permission result = " + ret);
            Log.d(TAG, "sPkgManager = " + mPackageManager + " uri = " + mPackageURI + " observer = " + mPackageObserver
                    + " installFlags = " + installFlags + " pkgName = " + pkgName);
            // The outcome is not returned here; it arrives later through mPackageObserver.
            methodinstall.invoke(mPackageManager, mPackageURI, mPackageObserver, installFlags, pkgName);
            Log.d(TAG, "installPackage invoke end");
        } catch (Exception e) {
            Log.e(TAG, "Install error", e);
            installErrorFOrPackage(mContext, pkgName, 5);
        }
    }

    /**
     * Reads the legacy INSTALL_NON_MARKET_APPS secure setting, treating a missing value as 0,
     * meaning not allowed.
     */
    private boolean isInstallingUnknownAppsAllowed() {
        return Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
    }


    /*
     * Start the silent installation request
     */
    private void initiateInstall(Intent intent) {
        doSilentPackageInstall(intent);
    }

    /*
     * Report the installation failure for the specific package name
     */
    private static void installErrorFOrPackage(Context context, String pkgName, int failureFlag) {
        InstallManager.getInstance(context).notifyUpdateFailed(pkgName, failureFlag);
    }

    /**
     * Parses the archive at the URI's path without installing it; returns null when the path is
     * null or parsing throws.
     */
    private PackageInfo getPackageInfo(Uri packageURI) {
        Log.d(TAG, "getPackageInfo(" + packageURI + ")");

        if (mPackageManager == null)
            mPackageManager = getPackageManager();

        String archiveFilePath = packageURI.getPath();
        if (archiveFilePath == null) {
            return null;
        }

        PackageInfo packageInfo = null;
        try {
            // Get package info from package URI
            packageInfo = mPackageManager.getPackageArchiveInfo(archiveFilePath,0);
        } catch (Exception e) {
            Log.w(TAG,"get package info error", e);
        }
        return packageInfo;
    }

}
