/*
 * Binder callback contract through which the service pushes device events to a client: five events
 * carry one byte and the touch gesture carries a string. Stub is the receiving side: a client
 * subclasses it, and onTransact checks the interface token, reads the argument and calls the
 * matching method. Proxy is the sending side: each method writes the token and argument into a
 * Parcel and transacts with the code Stub expects, so the code numbers and argument order must
 * match on both sides. asInterface chooses between the local object and a Proxy, and
 * setDefaultImpl installs a fallback that Proxy calls when the remote side does not handle a code.
 */
package com.vt.uhd.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUhdObserver extends IInterface
{
    /**
     * Receiving side. Attaching the descriptor in the constructor lets queryLocalInterface find
     * this object, so a caller in the same process gets it directly instead of a Proxy.
     */
    public static abstract class Stub extends Binder implements IUhdObserver{
        private static final String DESCRIPTOR = "com.vt.uhd.sdk.IUhdObserver";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, which is 1, so onBuzzerStatus is 1
         * and onTouchGesture is 6. Inserting or reordering an entry shifts every later code, and
         * the numbering must match on both ends of the binder.
         */
        static final int TRANSACTION_onBuzzerStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onLowBattery = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onAirMouseStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onLightRequested = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onBleStatus = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onTouchGesture = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder is local
         * and implements this interface. Otherwise it returns a new Proxy that forwards calls
         * across the binder; a fresh Proxy is built on each call.
         */
        public static IUhdObserver asInterface(IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUhdObserver))) {
                return ((IUhdObserver)iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Runs when a transaction arrives. Each case first checks the caller's interface token
         * with enforceInterface, which throws SecurityException on a mismatch. It then reads
         * exactly the value the Proxy wrote and writes an empty no-exception reply for the Proxy's
         * readException to consume.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Standard descriptor query, answered without checking an interface token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onBuzzerStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onBuzzerStatus(data.readByte());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLowBattery:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onLowBattery(data.readByte());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAirMouseStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAirMouseStatus(data.readByte());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLightRequested:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onLightRequested(data.readByte());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBleStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onBleStatus(data.readByte());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTouchGesture:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The only string-typed event; readString yields null if the sender wrote
                    // null.
                    this.onTouchGesture(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder, which handles its own system codes and returns false
                // otherwise. A Proxy treats that false as an unhandled code.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side used when the binder belongs to another process; it holds only the remote
         * binder and keeps no other state.
         */
        private static class Proxy implements IUhdObserver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onBuzzerStatus(byte status) throws RemoteException {
                // Both parcels come from a pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first because the receiver's enforceInterface
                    // reads it before the argument.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(status);
                    // Flag 0 makes this a blocking two-way call, so the caller waits until the
                    // receiver's method has returned.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onBuzzerStatus, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code. The
                    // call then goes to the installed default implementation if there is one;
                    // otherwise the reply is read as usual.
                    if ((!(_status) && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().onBuzzerStatus(status);
                        return;
                    }
                    // Rethrows an exception the receiver recorded in the reply; after the
                    // receiver's writeNoException it returns normally.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLowBattery(byte status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(status);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onLowBattery, _data, _reply, 0);
                    if ((!(_status) && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().onLowBattery(status);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAirMouseStatus(byte status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(status);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onAirMouseStatus, _data, _reply, 0);
                    if ((!(_status) && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().onAirMouseStatus(status);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLightRequested(byte status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(status);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onLightRequested, _data, _reply, 0);
                    if ((!(_status) && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().onLightRequested(status);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBleStatus(byte status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(status);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onBleStatus, _data, _reply, 0);
                    if ((!(_status) && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().onBleStatus(status);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTouchGesture(String status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Unlike the other five methods, the argument is a String written with
                    // writeString, so a null status arrives as null.
                    _data.writeString(status);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onTouchGesture, _data, _reply, 0);
                    if ((!(_status) && (Stub.getDefaultImpl() != null))) {
                        Stub.getDefaultImpl().onTouchGesture(status);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Process-wide fallback shared by all Proxy instances, set through
             * Stub.setDefaultImpl.
             */
            public static IUhdObserver sDefaultImpl;

        }


        /**
         * Installs the fallback only when none is set yet and impl is non-null. Later calls return
         * false and leave the first one in place, so it can be neither replaced nor cleared here.
         */
        public static boolean setDefaultImpl(IUhdObserver impl)
        {
            if ((Stub.Proxy.sDefaultImpl == null) && (impl != null))
            {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IUhdObserver getDefaultImpl()
        {
            return Stub.Proxy.sDefaultImpl;
        }

    }

    public void onBuzzerStatus(byte msg) throws RemoteException;
    public void onLowBattery(byte msg) throws RemoteException;
    public void onAirMouseStatus(byte msg) throws RemoteException;
    public void onLightRequested(byte msg) throws RemoteException;
    public void onBleStatus(byte msg) throws RemoteException;
    public void onTouchGesture(String msg) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null; it can serve as a base class or as the
     * fallback passed to setDefaultImpl.
     */
    static class Default implements IUhdObserver{

        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onBuzzerStatus(byte msg) throws RemoteException {

        }

        @Override
        public void onLowBattery(byte msg) throws RemoteException {

        }

        @Override
        public void onAirMouseStatus(byte msg) throws RemoteException {

        }

        @Override
        public void onLightRequested(byte msg) throws RemoteException {

        }

        @Override
        public void onBleStatus(byte msg) throws RemoteException {

        }

        @Override
        public void onTouchGesture(String msg) throws RemoteException {

        }
    }
}
