/*
 * Stand-in for the Android platform's hidden interface android.content.pm.IPackageInstallObserver
 * (the callback of the legacy PackageManager.installPackage), absent from the SDK 35 jar. Only what
 * InstallServiceLow uses: Stub and packageInstalled(String, int). The main compile reads this file
 * through the pom's platform-stubs source path without building it into the app; tests build it
 * from stubs/. SDK 35 has no installPackage, so InstallServiceLow reports its error code there.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void packageInstalled(String packageName, int returnCode) throws RemoteException;
}
