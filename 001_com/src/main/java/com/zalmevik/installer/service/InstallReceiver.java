/*
 * Receives the install-result broadcast that InstallService's session commit is set to send, and
 * forwards it to InstallManager. The package name comes from the intent extra or, if that is
 * empty, from the session id recorded in InstallManager. Only a legacy status equal to
 * InstallService.INSTALL_SUCCEEDED counts as success. A second action starts a self-install from a
 * fixed file path.
 */
package com.zalmevik.installer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.installer.manager.InstallManager;

public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    private static final String TEST_ACTION = "com.zalmevik.install_test";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "action:" + action);
        // This action string must match the one InstallService puts on the commit intent, or
        // results are never handled.
        if ("com.zalmevik.install_complete".equals(action)) {
            String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
            if (TextUtils.isEmpty(packageName)) {
                // -1 is used when the extra is absent; InstallService stored the session id with
                // putSesionId before opening the session.
                int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
                packageName = InstallManager.getInstance(context).getPackageNameBySesionId(sessionId);
                if (TextUtils.isEmpty(packageName)) {
                    Log.w(TAG, "can not find the installing apk:" + packageName + ", sessionId:" + sessionId);
                    return;
                }
            }
            // A missing status defaults to 0, which is reported as a failure with code 0, because
            // only 1 is treated as success.
            int returnCode = intent.getIntExtra("android.content.pm.extra.LEGACY_STATUS", 0);
            Log.i(TAG, "action:" + action + ", packageName:" + packageName + ", returnCode:" + returnCode);
            if (returnCode == InstallService.INSTALL_SUCCEEDED) {
                // 安装成功
                InstallManager.getInstance(context).notifyUpdateSuccess(packageName);
            } else {
                // 失败的，可能有状态码，需要判断状态码是哪个类型的
                InstallManager.getInstance(context).notifyUpdateFailed(packageName, returnCode);
            }
        } else if (TEST_ACTION.equals(action)) {
            // 测试代码
            InstallManager.getInstance(context).installPackage(context.getPackageName(), "/data/local/misc/UpdateService-release.apk");
        }
    }
}
