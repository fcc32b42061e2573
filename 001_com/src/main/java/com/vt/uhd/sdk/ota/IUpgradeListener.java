package com.vt.uhd.sdk.ota;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Firmware upgrade callback, passed to the service with upgradeFirmware and called back through
 * binder.
 */
public interface IUpgradeListener extends IInterface
{
    public static abstract class Stub extends Binder implements IUpgradeListener {
        private static final String DESCRIPTOR = "com.vt.uhd.sdk.ota.IUpgradeListener";
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUpgradeListener asInterface(IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUpgradeListener))) {
                return ((IUpgradeListener)iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onError:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int code0 = data.readInt();
                    this.onError(code0, data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUpgradeListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onError(int code, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(msg);
                    this.mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onError(int code, String msg) throws RemoteException;
}
