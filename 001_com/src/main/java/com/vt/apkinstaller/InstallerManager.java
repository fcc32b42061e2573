package com.vt.apkinstaller;

import android.content.pm.PackageInstaller;

/**
 * Maps the installer's result codes to the public PackageInstaller.STATUS_* values that
 * AppInstallDialog explains. The codes are PackageManager's legacy INSTALL_* results (the
 * receiver's LEGACY_STATUS extra); the install services report their own failures with -2 (bad
 * request or unparsable package), -4 (write failed, mostly no space), 0 (refused or broken
 * session) and 5 (legacy install call unavailable), which fall into the same classes.
 */
public class InstallerManager {

    public static int installStatusToPublicStatus(int legacyCode) {
        switch (legacyCode) {
            case 1: // INSTALL_SUCCEEDED
                return PackageInstaller.STATUS_SUCCESS;
            case -1: // ALREADY_EXISTS
            case -5: // DUPLICATE_PACKAGE
            case -7: // UPDATE_INCOMPATIBLE
            case -8: // SHARED_USER_INCOMPATIBLE
            case -10: // REPLACE_COULDNT_DELETE
            case -13: // CONFLICTING_PROVIDER
            case -112: // DUPLICATE_PERMISSION
                return PackageInstaller.STATUS_FAILURE_CONFLICT;
            case -2: // INVALID_APK
            case -3: // INVALID_URI
            case -11: // DEXOPT
            case -15: // TEST_ONLY
            case -23: // PACKAGE_CHANGED
            case -24: // UID_CHANGED
            case -25: // VERSION_DOWNGRADE
            case -26: // PERMISSION_MODEL_DOWNGRADE
                return PackageInstaller.STATUS_FAILURE_INVALID;
            case -4: // INSUFFICIENT_STORAGE
            case -18: // CONTAINER_ERROR
            case -19: // INVALID_INSTALL_LOCATION
            case -20: // MEDIA_UNAVAILABLE
                return PackageInstaller.STATUS_FAILURE_STORAGE;
            case -9: // MISSING_SHARED_LIBRARY
            case -12: // OLDER_SDK
            case -14: // NEWER_SDK
            case -16: // CPU_ABI_INCOMPATIBLE
            case -17: // MISSING_FEATURE
            case -111: // USER_RESTRICTED
            case -113: // NO_MATCHING_ABIS
                return PackageInstaller.STATUS_FAILURE_INCOMPATIBLE;
            case -21: // VERIFICATION_TIMEOUT
            case -22: // VERIFICATION_FAILURE
            case -115: // ABORTED
                return PackageInstaller.STATUS_FAILURE_ABORTED;
            default:
                // Parse failures (-100 to -109) are invalid packages; anything else is a failure.
                if (legacyCode <= -100 && legacyCode >= -109) {
                    return PackageInstaller.STATUS_FAILURE_INVALID;
                }
                return PackageInstaller.STATUS_FAILURE;
        }
    }
}
