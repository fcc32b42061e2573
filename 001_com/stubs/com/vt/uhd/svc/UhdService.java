/*
 * Stand-in for the TV maker's remote-control service com.vt.uhd.svc/.UhdService (the air-mouse
 * dongle host): keeps the dongle, BLE, air-mouse, battery and firmware state in memory, serves
 * IUhdRemoteService to UhdManager, tells registered observers of status changes and broadcasts the
 * dongle state as the device does. Tests bind it through Robolectric's service binding.
 */
package com.vt.uhd.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.vt.uhd.sdk.IUhdObserver;
import com.vt.uhd.sdk.IUhdRemoteService;
import com.vt.uhd.sdk.ota.IUpgradeListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The setters below run on the test's thread while binder calls read the same volatile fields, so
 * a test changes the device state and the app sees it on its next call.
 */
public class UhdService extends Service {
    public static final String ACTION_DONGLE_STATUS = "hisense.intent.action.DONGLE_STATUS";

    /**
     * The list iterates over a snapshot, so dropping a dead observer inside a notify loop does not
     * disturb the loop.
     */
    private final List<IUhdObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<Integer, byte[]> firmware = new ConcurrentHashMap<>();
    private volatile boolean donglePlugged;
    private volatile byte bleStatus;
    private volatile byte airMouseStatus;
    private volatile boolean hidrawOpen;
    private volatile boolean findingRC;
    private volatile boolean voiceOn;
    private volatile byte mode;
    private volatile int lightLevel;
    private volatile int batteryLevel = 100;
    /**
     * Holds the last report written through hidraw; readHidraw echoes it back, and before any
     * write a read returns 0 bytes.
     */
    private volatile byte[] lastReport = new byte[0];
    private volatile String rcMac = "";

    /** The dongle is plugged in or pulled out: the service broadcasts it and reports BLE lost. */
    public void setDonglePlugged(boolean plugged) {
        donglePlugged = plugged;
        // The status extra is the string "1" or "0", not a boolean.
        sendBroadcast(new Intent(ACTION_DONGLE_STATUS).putExtra("status", plugged ? "1" : "0"));
        // Pulling the dongle out also drops BLE to 0 and notifies observers; plugging it back in
        // leaves BLE at 0 until pairRC sets it to 1.
        if (!plugged) {
            setBleStatus((byte) 0);
        }
    }

    public void setBleStatus(byte status) {
        bleStatus = status;
        for (IUhdObserver o : observers) {
            // An observer whose call fails is removed, so later notifications skip it.
            try { o.onBleStatus(status); } catch (RemoteException e) { observers.remove(o); }
        }
    }

    public void setAirMouseStatus(byte status) {
        airMouseStatus = status;
        for (IUhdObserver o : observers) {
            try { o.onAirMouseStatus(status); } catch (RemoteException e) { observers.remove(o); }
        }
    }

    private final IUhdRemoteService.Stub binder = new IUhdRemoteService.Stub() {
        @Override public void registerTransObserver(IUhdObserver observer) { observers.add(observer); }
        @Override public void unregisterTransObserver(IUhdObserver observer) {
            for (IUhdObserver o : observers) {
                // Compares binders rather than the observer objects, since two proxies for the
                // same remote observer can be different objects; every entry with that binder is
                // removed, duplicates included.
                if (o.asBinder() == observer.asBinder()) observers.remove(o);
            }
        }
        // Opening succeeds (0) only while the dongle is plugged; otherwise it returns -1 and
        // leaves hidraw closed.
        @Override public int openHidraw() { hidrawOpen = donglePlugged; return hidrawOpen ? 0 : -1; }
        @Override public int writeHidraw(byte[] dt, int len) {
            if (!hidrawOpen) return -1;
            // Copies at most len bytes: len 8 with a 5-byte array stores and returns 5.
            byte[] report = new byte[Math.min(len, dt.length)];
            System.arraycopy(dt, 0, report, 0, report.length);
            lastReport = report;
            return report.length;
        }
        @Override public int readHidraw(byte[] dt, int len) {
            if (!hidrawOpen) return -1;
            // n is the smallest of len, dt.length and the stored report: a 5-byte report read with
            // len 64 fills 5 bytes and returns 5.
            int n = Math.min(Math.min(len, dt.length), lastReport.length);
            System.arraycopy(lastReport, 0, dt, 0, n);
            return n;
        }
        @Override public int closeHidraw() { hidrawOpen = false; return 0; }
        @Override public boolean isDonglePlugged() { return donglePlugged; }
        @Override public byte getBleStatus() { return bleStatus; }
        @Override public boolean pairRC() {
            if (!donglePlugged) return false;
            rcMac = "02:00:00:00:00:01";
            // Pairing sets BLE to 1, which switchMode, setLightIntensity, dispatchKey and
            // voiceStart treat as connected.
            setBleStatus((byte) 1);
            return true;
        }
        @Override public boolean unpairRC() { rcMac = ""; setBleStatus((byte) 0); return true; }
        // The mode is kept even when BLE is not at 1; the return value only tells whether BLE is
        // at 1.
        @Override public boolean switchMode(byte m) { mode = m; return bleStatus == 1; }
        @Override public String getDeviceInfo(int type) {
            byte[] image = firmware.get(type);
            // Without an image for that type the answer is ""; with one, mode 2 and a 1024-byte
            // image give "mode=2,image=1024".
            return image == null ? "" : "mode=" + mode + ",image=" + image.length;
        }
        @Override public boolean setLightIntensity(int level) { lightLevel = level; return bleStatus == 1; }
        @Override public int dispatchKey(byte[] msg) { return bleStatus == 1 ? msg.length : -1; }
        @Override public void startFindRC() { findingRC = true; }
        @Override public void stopFindRC() { findingRC = false; }
        // Reports 1 below 20 percent, else 0; the default level of 100 gives 0.
        @Override public int getBatteryStatus() { return batteryLevel < 20 ? 1 : 0; }
        @Override public int getChargingStatus() { return 0; }
        @Override public int getBatteryLevel() { return batteryLevel; }
        @Override public byte getAirMouseStatus() { return airMouseStatus; }
        @Override public String getRCMacAddr() { return rcMac; }
        @Override public int voiceStart() { voiceOn = bleStatus == 1; return voiceOn ? 0 : -1; }
        @Override public int voiceStop() { voiceOn = false; return 0; }
        @Override public void upgradeFirmware(ParcelFileDescriptor fd, int devType, IUpgradeListener listener)
                throws RemoteException {
            try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads the whole descriptor into memory before deciding anything.
                for (int n; (n = in.read(buf)) > 0; ) image.write(buf, 0, n);
                // An empty image and a read failure both go to onError with code 7; a non-empty
                // image is stored under devType with no listener call.
                if (image.size() == 0) {
                    listener.onError(7, "empty image");
                } else {
                    firmware.put(devType, image.toByteArray());
                }
            } catch (IOException e) {
                listener.onError(7, e.getMessage());
            }
        }
        // Connection status is the BLE status itself, so it changes with pairRC, unpairRC and
        // unplugging.
        @Override public int getConnStatus() { return bleStatus; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
