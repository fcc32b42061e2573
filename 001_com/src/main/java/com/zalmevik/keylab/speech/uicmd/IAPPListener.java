package com.zalmevik.keylab.speech.uicmd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The voice core's callback into the app (AIDL, written out by hand): the core hands over each
 * NLU result and gets back the matched command or "fail".
 */
public interface IAPPListener extends IInterface
{
    public static abstract class Stub extends Binder implements IAPPListener {
        private static final String DESCRIPTOR = "com.zalmevik.keylab.speech.uicmd.IAPPListener";
        static final int TRANSACTION_onNLUResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onShowMediaList = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAPPListener asInterface(IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAPPListener))) {
                return ((IAPPListener)iin);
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
                case TRANSACTION_onNLUResult:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.onNLUResult(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_onShowMediaList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onShowMediaList(data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAPPListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String onNLUResult(String result, String asrtext) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(result);
                    _data.writeString(asrtext);
                    this.mRemote.transact(Stub.TRANSACTION_onNLUResult, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onShowMediaList(String param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(param);
                    this.mRemote.transact(Stub.TRANSACTION_onShowMediaList, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * result is the NLU JSON (action, title, index, para1, extracmd, priority), asrtext the
     * recognised speech. Returns the matched command, or "fail".
     */
    public String onNLUResult(String result, String asrtext) throws RemoteException;
    public void onShowMediaList(String param) throws RemoteException;
}
