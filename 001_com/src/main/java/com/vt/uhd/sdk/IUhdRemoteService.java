/*
 * Binder contract for the remote-control service. The Proxy packs each call's arguments into a
 * Parcel and transacts it; the Stub's onTransact unpacks them by transaction code, calls the
 * matching method on the service object and writes the result back. asInterface decides which side
 * a caller gets: the Stub itself when the binder lives in the same process, otherwise a Proxy.
 * Both sides must agree on the descriptor, on each method's code, and on the exact order and types
 * of every value written, because a Parcel carries no field names. Changing any of these on one
 * side only makes calls read the wrong data.
 */
package com.vt.uhd.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.vt.uhd.sdk.ota.IUpgradeListener;

/**
 * The remote-control service's interface (com.vt.uhd.svc/.UhdService), written the way
 * IUhdObserver is: Stub on the service side, Proxy on the caller side, codes positional from
 * FIRST_CALL_TRANSACTION.
 */
public interface IUhdRemoteService extends IInterface
{
    /**
     * Extended by the service implementation, which supplies the interface methods. The Binder
     * base hands incoming calls to onTransact on a binder thread, so the methods may run on
     * several threads at once.
     */
    public static abstract class Stub extends Binder implements IUhdRemoteService {
        /**
         * Written as the interface token at the start of every request and checked by
         * enforceInterface, so a Parcel meant for another interface is refused. It is also the
         * answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.vt.uhd.sdk.IUhdRemoteService";
        /**
         * The codes are positional: each method's code is FIRST_CALL_TRANSACTION plus its index.
         * Inserting or reordering a method shifts every later code and breaks any caller built
         * with the old numbering.
         */
        static final int TRANSACTION_registerTransObserver = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterTransObserver = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_openHidraw = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_writeHidraw = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_readHidraw = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_closeHidraw = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isDonglePlugged = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getBleStatus = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_pairRC = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_unpairRC = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_switchMode = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getDeviceInfo = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setLightIntensity = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_dispatchKey = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_startFindRC = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_stopFindRC = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getBatteryStatus = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getChargingStatus = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getBatteryLevel = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getAirMouseStatus = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getRCMacAddr = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_voiceStart = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_voiceStop = (IBinder.FIRST_CALL_TRANSACTION + 22);
        /**
         * Unlike the other calls, its request puts a presence flag ahead of a file descriptor,
         * followed by a device type and a listener binder.
         */
        static final int TRANSACTION_upgradeFirmware = (IBinder.FIRST_CALL_TRANSACTION + 23);
        /**
         * The last code; a method added after it leaves the earlier numbers unchanged.
         */
        static final int TRANSACTION_getConnStatus = (IBinder.FIRST_CALL_TRANSACTION + 24);

        public Stub()
        {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // can find it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUhdRemoteService asInterface(IBinder obj)
        {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // A binder owned by this process returns the Stub itself, so calls run directly with
            // no parceling. A binder from another process returns null here and is wrapped in a
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUhdRemoteService))) {
                return ((IUhdRemoteService)iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            // The Stub is its own binder; the Proxy returns the remote one instead.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Each case checks the interface token, reads the arguments in the order the Proxy
            // wrote them, calls the method, and writes writeNoException before any result. The
            // Proxy's readException consumes that header first, so results must follow it.
            switch (code)
            {
                // Answers the system's descriptor query without a token check, so a client can
                // learn which interface this binder implements.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerTransObserver:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // IUhdObserver.Stub.asInterface turns the received binder back into an
                    // observer the service can call; a null binder sent for a null observer comes
                    // out as null.
                    IUhdObserver _arg_observer = IUhdObserver.Stub.asInterface(data.readStrongBinder());
                    this.registerTransObserver(_arg_observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterTransObserver:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IUhdObserver _arg_observer = IUhdObserver.Stub.asInterface(data.readStrongBinder());
                    this.unregisterTransObserver(_arg_observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openHidraw:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Calls with no arguments still enforce the token first, so a request without
                    // the right header never reaches the service method.
                    int _result = this.openHidraw();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_writeHidraw:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray allocates a new array of the length that was sent, or gives
                    // null when null was sent. len travels as a separate int after the array.
                    byte[] _arg_dt = data.createByteArray();
                    int _arg_len = data.readInt();
                    int _result = this.writeHidraw(_arg_dt, _arg_len);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_readHidraw:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's buffer arrives as a copy of its length, so the service fills an
                    // array of the same size.
                    byte[] _arg_dt = data.createByteArray();
                    int _arg_len = data.readInt();
                    int _result = this.readHidraw(_arg_dt, _arg_len);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The filled buffer goes back after the int result. The Proxy reads them in
                    // that same order and copies the bytes into its caller's array.
                    reply.writeByteArray(_arg_dt);
                    return true;
                }
                case TRANSACTION_closeHidraw:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.closeHidraw();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isDonglePlugged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isDonglePlugged();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getBleStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    byte _result = this.getBleStatus();
                    reply.writeNoException();
                    // Sent as a single byte and read back with readByte, so the value keeps its
                    // full byte range, negatives included.
                    reply.writeByte(_result);
                    return true;
                }
                case TRANSACTION_pairRC:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.pairRC();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_unpairRC:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.unpairRC();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_switchMode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The mode is one byte, matching the Proxy's writeByte.
                    byte _arg_mode = data.readByte();
                    boolean _result = this.switchMode(_arg_mode);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getDeviceInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_type = data.readInt();
                    String _result = this.getDeviceInfo(_arg_type);
                    reply.writeNoException();
                    // writeString accepts null, so a null from the service reaches the caller as
                    // null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setLightIntensity:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_level = data.readInt();
                    boolean _result = this.setLightIntensity(_arg_level);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_dispatchKey:
                {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg_msg = data.createByteArray();
                    // The message bytes are passed to the service as received, including null when
                    // the caller sent null.
                    int _result = this.dispatchKey(_arg_msg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startFindRC:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // No result is written; the reply holds only the exception header, which still
                    // keeps the caller waiting until the service method returns.
                    this.startFindRC();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopFindRC:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopFindRC();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getBatteryStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getBatteryStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getChargingStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getChargingStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getBatteryLevel:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getBatteryLevel();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAirMouseStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    byte _result = this.getAirMouseStatus();
                    reply.writeNoException();
                    reply.writeByte(_result);
                    return true;
                }
                case TRANSACTION_getRCMacAddr:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getRCMacAddr();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_voiceStart:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.voiceStart();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_voiceStop:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.voiceStop();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_upgradeFirmware:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a descriptor follows: 0 gives null, otherwise the
                    // descriptor is rebuilt from the Parcel by ParcelFileDescriptor.CREATOR.
                    ParcelFileDescriptor _arg_fd = ((0!=data.readInt()) ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null);
                    int _arg_devType = data.readInt();
                    // The listener arrives as a binder, so the service can call it back later
                    // across processes, after this transaction has ended.
                    IUpgradeListener _arg_listener = IUpgradeListener.Stub.asInterface(data.readStrongBinder());
                    this.upgradeFirmware(_arg_fd, _arg_devType, _arg_listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getConnStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getConnStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which handles the system's own transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side implementation for a service in another process. Each method obtains a
         * request and a reply Parcel, writes the token and arguments, and transacts with flags 0
         * so the caller blocks until the service answers. It then reads the exception header and
         * any result.
         */
        private static class Proxy implements IUhdRemoteService {
            /**
             * The service's binder; every call goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so the proxy can be passed on or identified by the
                // binder it wraps.
                return this.mRemote;
            }

            @Override
            public void registerTransObserver(IUhdObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null observer is sent as a null binder instead of failing; otherwise the
                    // observer's binder is sent so the service can call into it.
                    _data.writeStrongBinder(((((observer!=null))?(observer.asBinder()):(null))));
                    this.mRemote.transact(Stub.TRANSACTION_registerTransObserver, _data, _reply, 0);
                    // Rethrows the exception recorded in the reply header, if the service side
                    // wrote one; after writeNoException it does nothing.
                    _reply.readException();
                }
                finally {
                    // Both Parcels go back to the pool on every path, including a RemoteException
                    // from transact when the service process has died.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterTransObserver(IUhdObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(((((observer!=null))?(observer.asBinder()):(null))));
                    this.mRemote.transact(Stub.TRANSACTION_unregisterTransObserver, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int openHidraw() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Declared outside try so it can be returned after the finally block. It is read
                // from the reply before the reply is recycled.
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_openHidraw, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int writeHidraw(byte[] dt, int len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The array goes before the length, in the order the Stub reads them.
                    _data.writeByteArray(dt);
                    _data.writeInt(len);
                    this.mRemote.transact(Stub.TRANSACTION_writeHidraw, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int readHidraw(byte[] dt, int len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(dt);
                    _data.writeInt(len);
                    this.mRemote.transact(Stub.TRANSACTION_readHidraw, _data, _reply, 0);
                    _reply.readException();
                    // The int result comes before the buffer in the reply, so it must be read
                    // first.
                    _result = _reply.readInt();
                    // Copies the returned bytes into the caller's own array, so dt is both input
                    // and output. readByteArray needs the returned array to have the same length
                    // as dt.
                    _reply.readByteArray(dt);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int closeHidraw() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_closeHidraw, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isDonglePlugged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isDonglePlugged, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as true.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte getBleStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getBleStatus, _data, _reply, 0);
                    _reply.readException();
                    // One byte, as the Stub wrote it with writeByte.
                    _result = _reply.readByte();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean pairRC() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_pairRC, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unpairRC() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_unpairRC, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean switchMode(byte mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // One byte, read by the Stub with readByte.
                    _data.writeByte(mode);
                    this.mRemote.transact(Stub.TRANSACTION_switchMode, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getDeviceInfo(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The type goes over as a plain int; what each value selects is decided by the
                    // service.
                    _data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_getDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                    // May be null when the service returned null.
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setLightIntensity(int level) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(level);
                    this.mRemote.transact(Stub.TRANSACTION_setLightIntensity, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int dispatchKey(byte[] msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Written with a length prefix, so a null msg arrives at the service as null
                    // and an empty one as an empty array.
                    _data.writeByteArray(msg);
                    this.mRemote.transact(Stub.TRANSACTION_dispatchKey, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void startFindRC() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_startFindRC, _data, _reply, 0);
                    // Returns only after the service method has finished, because the call is not
                    // one-way.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopFindRC() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_stopFindRC, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getBatteryStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getBatteryStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getChargingStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getChargingStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getBatteryLevel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getBatteryLevel, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte getAirMouseStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getAirMouseStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readByte();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getRCMacAddr() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getRCMacAddr, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int voiceStart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_voiceStart, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int voiceStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_voiceStop, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void upgradeFirmware(ParcelFileDescriptor fd, int devType, IUpgradeListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Writes 1 and then the descriptor, or 0 alone: the presence flag the Stub
                    // reads before rebuilding it.
                    if ((fd!=null)) {
                        _data.writeInt(1);
                        // Written with flags 0, so the descriptor is not closed by this call and
                        // the caller still owns its copy.
                        fd.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // devType and then the listener follow the descriptor, in the order the Stub
                    // reads them.
                    _data.writeInt(devType);
                    _data.writeStrongBinder(((((listener!=null))?(listener.asBinder()):(null))));
                    this.mRemote.transact(Stub.TRANSACTION_upgradeFirmware, _data, _reply, 0);
                    // No result is read from the reply, so after this returns, the listener is the
                    // only argument through which the service can report back.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getConnStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getConnStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Declared in the same order as the transaction codes; a new method needs its code and both
     * Stub and Proxy handling added in step.
     */
    public void registerTransObserver(IUhdObserver observer) throws RemoteException;
    public void unregisterTransObserver(IUhdObserver observer) throws RemoteException;
    public int openHidraw() throws RemoteException;
    /**
     * dt and len are sent as separate values; the int result is whatever the service returns.
     */
    public int writeHidraw(byte[] dt, int len) throws RemoteException;
    /**
     * The service works on a copy of dt, and its bytes are copied back into the same array before
     * this returns.
     */
    public int readHidraw(byte[] dt, int len) throws RemoteException;
    public int closeHidraw() throws RemoteException;
    public boolean isDonglePlugged() throws RemoteException;
    public byte getBleStatus() throws RemoteException;
    public boolean pairRC() throws RemoteException;
    public boolean unpairRC() throws RemoteException;
    public boolean switchMode(byte mode) throws RemoteException;
    public String getDeviceInfo(int type) throws RemoteException;
    public boolean setLightIntensity(int level) throws RemoteException;
    public int dispatchKey(byte[] msg) throws RemoteException;
    public void startFindRC() throws RemoteException;
    public void stopFindRC() throws RemoteException;
    public int getBatteryStatus() throws RemoteException;
    public int getChargingStatus() throws RemoteException;
    public int getBatteryLevel() throws RemoteException;
    public byte getAirMouseStatus() throws RemoteException;
    public String getRCMacAddr() throws RemoteException;
    public int voiceStart() throws RemoteException;
    public int voiceStop() throws RemoteException;
    /**
     * fd may be null; it is sent behind a presence flag.
     */
    public void upgradeFirmware(ParcelFileDescriptor fd, int devType, IUpgradeListener listener) throws RemoteException;
    public int getConnStatus() throws RemoteException;
}
