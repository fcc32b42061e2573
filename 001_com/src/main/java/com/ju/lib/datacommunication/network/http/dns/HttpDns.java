/*
 * Implements the stack's Dns by asking a load-balancing server through the same HiHttpClient, so
 * these lookups also wait while requests are paused. parse tries these in turn: a literal address,
 * a fresh cached answer, the server when the network is up, a stale answer, and finally the system
 * resolver. Answers are JSON objects stamped with their arrival time, held in a concurrent map and
 * mirrored as one file per host. The listener hears only fresh server answers, and connectFailed
 * and resetCustomId evict entries so that the next parse asks again.
 */
package com.ju.lib.datacommunication.network.http.dns;

import com.ju.lib.datacommunication.network.http.INetworkConnectDetector;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;
import com.ju.lib.utils.file.FileProcess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP-DNS: resolves host names through the load-balancing (GSLB) server.
 * <p>
 * The exchange: GET {@link #GSLB_URL}?host=&lt;host&gt;&amp;deviceId=&amp;customId=&amp;verCode=&amp;verName=&amp;pkg=&amp;juVersion=
 * is answered with JSON {"host":"&lt;host&gt;","ips":["a.b.c.d",...],"proxyIps":[...],"ttl":&lt;seconds&gt;}.
 * <p>
 * Each answer is kept, with the time it came, in memory and as the file &lt;host&gt; in the cache
 * folder. An answer younger than its ttl is used without asking; an older one only when the
 * server cannot be asked. A host the server does not answer for goes to the system resolver. A
 * host whose addresses could not be connected to is forgotten (connectFailed).
 */
public class HttpDns implements HttpStack.Dns {
    private static final String TAG = "HTTP2.HttpDns";
    static final String GSLB_URL = "https://lbgs.tvcloud.example/gslb/resolve";
    /**
     * Seconds, used when an answer carries no ttl. Such an answer stays fresh for ten minutes.
     */
    private static final long DEFAULT_TTL = 600;

    private final HiHttpClient mClient;
    private final File mCacheDir;
    private final String mDeviceId;
    private final String mVerCode;
    private final String mVerName;
    private final String mPackageName;
    private final String mJuAppVersion;
    private final IGSLBListener mGSLBListener;
    private final INetworkConnectDetector mNetworkConnectDetector;
    /**
     * Volatile so that a reset on one thread is seen by the next query built on another thread.
     */
    private volatile String mCustomId = "";
    /**
     * Concurrent because parse may run on many request threads at once. Its keys are host names.
     */
    private final Map<String, JSONObject> mCache = new ConcurrentHashMap<>();

    public HttpDns(HiHttpClient client, File gslbCacheDir, String deviceId, String verCode, String verName,
                   String pkg, String juAppVersion, IGSLBListener gslbListener,
                   INetworkConnectDetector networkConnectDetector) {
        mClient = client;
        mCacheDir = gslbCacheDir;
        mDeviceId = deviceId;
        mVerCode = verCode;
        mVerName = verName;
        mPackageName = pkg;
        mJuAppVersion = juAppVersion;
        mGSLBListener = gslbListener;
        mNetworkConnectDetector = networkConnectDetector;
    }

    @Override
    public HostInfo parse(String host) {
        // Literal addresses need no lookup, and system() turns them into a HostInfo directly.
        if (isIpAddress(host)) {
            return system(host);
        }
        JSONObject cached = cached(host);
        // An answer is fresh while now < time + ttl*1000. For example, an answer stored at
        // 1,000,000 ms with ttl 60 serves until 1,060,000 ms.
        if (cached != null && System.currentTimeMillis() < cached.optLong("time") + cached.optLong("ttl", DEFAULT_TTL) * 1000) {
            return toHostInfo(cached);
        }
        // Without a detector the server is always tried; with one, it is tried only when the local
        // network is up.
        if (mNetworkConnectDetector == null || mNetworkConnectDetector.isLocalNetworkConnected()) {
            JSONObject answer = ask(host);
            if (answer != null) {
                store(host, answer);
                HostInfo hostInfo = toHostInfo(answer);
                if (mGSLBListener != null) {
                    // Cached and system answers are not reported, only answers fresh from the
                    // server.
                    mGSLBListener.onGSLBResult(host, hostInfo);
                }
                return hostInfo;
            }
        }
        // A stale answer is used when the server is unreachable or gave no usable reply.
        if (cached != null) {
            HttpLog.i(TAG, "GSLB not reached, cached answer for ", host);
            return toHostInfo(cached);
        }
        // Hosts unknown to the server go to the system resolver, and the result is null if that
        // fails too.
        return system(host);
    }

    @Override
    public void connectFailed(String host) {
        HttpLog.i(TAG, "forget ", host);
        mCache.remove(host);
        if (mCacheDir != null) {
            // Deleting the file as well stops cached() from reloading the forgotten answer on the
            // next parse.
            new File(mCacheDir, host).delete();
        }
    }

    /**
     * The answers may depend on the custom id: those kept so far are dropped.
     */
    @Override
    public void resetCustomId(String customId) {
        mCustomId = customId == null ? "" : customId;
        mCache.clear();
        // listFiles returns null for a missing folder, hence the check. Every file in the folder
        // is deleted.
        File[] files = mCacheDir == null ? null : mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private JSONObject ask(String host) {
        String url = GSLB_URL + "?host=" + encode(host) + "&deviceId=" + encode(mDeviceId)
                + "&customId=" + encode(mCustomId) + "&verCode=" + encode(mVerCode) + "&verName=" + encode(mVerName)
                + "&pkg=" + encode(mPackageName) + "&juVersion=" + encode(mJuAppVersion);
        try {
            HiResponse response = mClient.execute(new HiRequest(url, HiRequest.Method.GET, null, null, null, null));
            if (!response.isSuccessful() || response.getBody() == null) {
                HttpLog.w(TAG, "GSLB answered ", response.getCode(), " for ", host);
                return null;
            }
            JSONObject answer = new JSONObject(response.getBody().string());
            JSONArray ips = answer.optJSONArray("ips");
            // An answer without addresses counts as no answer, so parse falls back instead of
            // caching an empty list.
            if (ips == null || ips.length() == 0) {
                HttpLog.w(TAG, "GSLB has no address for ", host);
                return null;
            }
            // The arrival time in milliseconds is stored inside the answer, so freshness can still
            // be judged when the answer is reloaded from its file.
            answer.put("time", System.currentTimeMillis());
            return answer;
        } catch (HttpException | JSONException e) {
            HttpLog.w(TAG, "GSLB failed for ", host, ": ", e);
            return null;
        }
    }

    private JSONObject cached(String host) {
        JSONObject cached = mCache.get(host);
        if (cached == null && mCacheDir != null) {
            File file = new File(mCacheDir, host);
            // Reached only on a memory miss. A file hit is put into memory so that later lookups
            // skip the disk.
            String text = file.isFile() ? FileProcess.readFromFile(file.getPath()) : null;
            if (text != null) {
                try {
                    cached = new JSONObject(text);
                    mCache.put(host, cached);
                } catch (JSONException e) {
                    // A corrupt file stays in place, and the host counts as not cached.
                    HttpLog.w(TAG, "bad cache file ", file, ": ", e);
                }
            }
        }
        return cached;
    }

    private void store(String host, JSONObject answer) {
        mCache.put(host, answer);
        if (mCacheDir == null) {
            return;
        }
        // Written as the JSON text that cached() parses back, time stamp included.
        FileProcess.saveObjectToFile(answer.toString(), new File(mCacheDir, host).getPath());
    }

    private static HostInfo toHostInfo(JSONObject answer) {
        return new HostInfo(toAddresses(answer.optJSONArray("ips")), toAddresses(answer.optJSONArray("proxyIps")));
    }

    private static List<InetAddress> toAddresses(JSONArray ips) {
        List<InetAddress> addresses = new ArrayList<>();
        for (int i = 0; ips != null && i < ips.length(); i++) {
            String ip = ips.optString(i);
            // Entries that are not literal addresses are skipped, so a host name in ips never
            // starts a lookup.
            if (isIpAddress(ip)) {
                try {
                    addresses.add(InetAddress.getByName(ip));
                } catch (UnknownHostException e) {
                    HttpLog.w(TAG, "bad address ", ip);
                }
            }
        }
        return addresses;
    }

    private static HostInfo system(String host) {
        try {
            // Copied into an ArrayList because Arrays.asList is fixed-size. Answers from this path
            // carry no proxy addresses.
            return new HostInfo(new ArrayList<>(Arrays.asList(InetAddress.getAllByName(host))), null);
        } catch (UnknownHostException e) {
            HttpLog.w(TAG, "system DNS failed for ", host);
            return null;
        }
    }

    /**
     * Only literal addresses are given to InetAddress.getByName, which then does no lookup.
     */
    private static boolean isIpAddress(String host) {
        return host != null && (host.matches("[0-9.]+") || host.indexOf(':') >= 0);
    }

    private static String encode(String value) {
        try {
            // A null parameter becomes empty, so a missing field is sent as "key=" with no value.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
