/*
 * Holds the host lists that dynamic addressing picks from. start() runs load on a new thread named
 * ju-dynamic-address. load reads the table, builds a fresh map and swaps it in with one volatile
 * write. Until that happens, or when the file is missing or unreadable, every lookup returns null.
 * getInstance makes one object per process, and the arguments of later calls are ignored.
 */
package com.ju.lib.datacommunication.network.http.address;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;
import com.ju.lib.utils.file.FileProcess;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Dynamic addressing (JU authentication): start() loads the address table kept in the download
 * directory, a JSON object from "scheme://host" to the hosts that may serve it;
 * getRandomHost picks one of them at random.
 */
public class DynamicAddressImpl implements DynamicAddressUseCase {
    private static final String TAG = "HTTP2.DynamicAddress";
    static final String ADDRESS_FILE = "dynamic_address.json";

    private static DynamicAddressImpl sInstance;

    protected final String mDirectory;
    protected final String mAppVersion;
    protected final String mDeviceId;
    /**
     * Replaced whole and never changed after it is published, so a reader sees either the old map
     * or the complete new one.
     */
    private volatile Map<String, List<String>> mAddresses = new HashMap<>();
    private final Random mRandom = new Random();

    protected DynamicAddressImpl(String directory, String appVersion, String deviceId) {
        mDirectory = directory;
        mAppVersion = appVersion;
        mDeviceId = deviceId;
    }

    /**
     * Synchronized so that concurrent first calls create a single object; later calls return it
     * whatever arguments they pass.
     */
    public static synchronized DynamicAddressImpl getInstance(String directory, String appVersion, String deviceId) {
        if (sInstance == null) {
            sInstance = new DynamicAddressImpl(directory, appVersion, deviceId);
        }
        return sInstance;
    }

    @Override
    public String getRandomHost(String host) {
        List<String> hosts = mAddresses.get(host);
        if (hosts == null || hosts.isEmpty()) {
            return null;
        }
        // With three hosts, nextInt(3) gives 0, 1 or 2, each equally likely, so each host is
        // picked about a third of the time.
        return hosts.get(mRandom.nextInt(hosts.size()));
    }

    @Override
    public void start() {
        // Each start() call begins another thread that reads the file again; callers are not
        // blocked while the file is read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, "ju-dynamic-address").start();
    }

    void load() {
        File file = new File(mDirectory, ADDRESS_FILE);
        // A missing file, or a path that is a directory, keeps the current map.
        if (!file.isFile()) {
            HttpLog.i(TAG, "no address table: ", file);
            return;
        }
        String text = FileProcess.readFromFile(file.getPath());
        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            Map<String, List<String>> addresses = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getJSONArray throws when a value is not an array; the whole load then fails and
                // the earlier map stays.
                JSONArray array = json.getJSONArray(key);
                List<String> hosts = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    hosts.add(array.getString(i));
                }
                addresses.put(key, hosts);
            }
            // Published only after every key has parsed, so a half-built table is never visible.
            mAddresses = addresses;
            HttpLog.i(TAG, "address table: ", addresses);
        } catch (org.json.JSONException e) {
            HttpLog.e(TAG, "load address table failed: ", e);
        }
    }
}
