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
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    abstract class Stub extends Binder implements IPackageInstallObserver {
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";
        static final int TRANSACTION_packageInstalled = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_packageInstalled) {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                packageInstalled(packageName, data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    void packageInstalled(String packageName, int returnCode) throws RemoteException;
}
