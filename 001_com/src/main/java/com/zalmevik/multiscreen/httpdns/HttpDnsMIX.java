/*
 * Sets up the shared HTTP client once, then offers blocking GET and POST calls that return the
 * response body as a string. `getSingleton` must succeed first, because `init` configures the
 * global `HttpManager` the request methods use. The two RSA-based methods pass the params through
 * `HiCloudKey.encyptMapRSA` before sending; the "Super" GET sends them as given plus an MD5-based
 * header. Every failure is logged and turned into an empty string.
 */
package com.zalmevik.multiscreen.httpdns;

import android.content.Context;

import com.zalmevik.baselibrary.utils.DeviceConfig;
import com.zalmevik.baselibrary.utils.Log;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class HttpDnsMIX {

    private static String TAG = "HttpDnsMIX";

    private static Context mContext;

    private static HttpDnsMIX mInstance;

    /**
     * Each call replaces the static `mContext`, but `init` runs only when no instance exists yet.
     * If `init` fails, the instance is cleared and `null` is returned, so the next call tries
     * again.
     */
    public static HttpDnsMIX getSingleton(Context context) {
        mContext = context;
        if (mInstance == null) {
            mInstance = new HttpDnsMIX();
            if (false == mInstance.init()) {
                Log.d(TAG, "HttpDnsMIX getSingleton(Context context)");
                mInstance = null;
                return null;
            }
        }
        return mInstance;
    }

    public boolean init() {
        try {
            // This sets global `HttpManager` state, with connect and read timeouts of 10 000 ms
            // each. HTTP DNS is keyed by the device id and caches hosts in `hostcache` under the
            // app cache directory.
            HttpManager.setupHttpApi(HttpManager.obtainHttpConfig()
                    .setEnableLog(true)
                    .setConnectTimeOut(10 * 1000)
                    .setReadTimeOut(10 * 1000)
                    .setHttpDns(true, DeviceConfig.getDeviceId(mContext), new File(mContext.getCacheDir(), "hostcache")));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    public String getSyncRequest(Map<String, String> params, String Url) {
        String response = "";
        try {
            // The request carries `encryptParams`, not `params`, with `"sign"` passed as the field
            // name.
            Map<String, String> encryptParams = HiCloudKey.encyptMapRSA(params, HiCloudKey.getPublicKey(), "sign");
            HiResponse jsonResponse = null;
            try {
                jsonResponse =
                        HttpManager.getHttpApi().
                                get().
                                url(Url)
                                .addQueryParams(encryptParams)
                                .signature(JsonSignature.createJsonSignature())
                                .execute();
            } catch (HttpException e) {
                Log.e(TAG, e.getMessage());
            }

            if (jsonResponse == null) {
                throw new HttpException(); // jsonResponse is null.
            }

            if (!jsonResponse.isSuccessful()) {
                throw new HttpException(); // 	jsonResponse get http error.
            }

            response = jsonResponse.getBody().string();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchMethodError error) {
            Log.d(TAG, "NoSuchMethodError..");
        } catch (Throwable e) {
            Log.d(TAG, "Error..");
        }
        return response;
    }


    /**
     * Unlike `getSyncRequest`, the query uses the raw `params`. An `X-Sign-For` header computed by
     * `HiCloudKey.encyptMapMD5` over the same map goes with it.
     */
    public String getSyncRequestSuper(Map<String, String> params, String Url) {
        String response = "";
        // This runs outside the `try`, so a `null` `params` throws here instead of returning `""`.
        Log.d(TAG, " getSyncRequestSuper=======================1 size" + params.size());
        try {
            GetBuilder jsonBuild = HttpManager.getHttpApi().
                    get().
                    url(Url)
                    .addQueryParams(params);

            jsonBuild.addHeader("X-Sign-For", HiCloudKey.encyptMapMD5(params));
            jsonBuild.signature(JsonSignature.createJsonSignature());

            HiResponse jsonResponse = jsonBuild.execute();

            if (jsonResponse == null) {
                throw new HttpException(); // jsonResponse is null.
            }

            if (!jsonResponse.isSuccessful()) {
                throw new HttpException(); // 	jsonResponse get http error.
            }
            response = jsonResponse.getBody().string();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchMethodError error) {
            Log.d(TAG, "NoSuchMethodError..");
        } catch (Throwable e) {
            Log.d(TAG, "Error..");
        }
        Log.d(TAG, " getSyncRequestSuper=======================2");
        return response;
    }

    public String postSyncRequest(Map<String, String> params, String Url) {
        String response = "";
        try {
            Map<String, String> encryptParams = HiCloudKey.encyptMapRSA(params, HiCloudKey.getPublicKey(), "sign");

            // The processed map becomes a JSON object sent as the `application/json` POST body,
            // not as query parameters.
            JSONObject jasonObject = new JSONObject(encryptParams);
            HiResponse jsonResponse = HttpManager.getHttpApi().
                    postString().
                    content(jasonObject.toString()).
                    contentType("application/json").
                    url(Url).
                    signature(JsonSignature.createJsonSignature()).
                    execute();

            if (jsonResponse == null) {
                throw new HttpException(); // jsonResponse is null.
            }

            if (!jsonResponse.isSuccessful()) {
                throw new HttpException(); // 	jsonResponse get http error.
            }

            response = jsonResponse.getBody().string();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.d(TAG, e.toString());
        } catch (NoSuchMethodError error) {
            Log.d(TAG, "NoSuchMethodError..");
        } catch (Throwable e) {
            Log.d(TAG, "Error..");
        }
        return response;
    }

    /**
     * Only the four listed codes count as a bad token: for example, "100027" gives `false` and "0"
     * gives `true`. A `null` code throws `NullPointerException`.
     */
    public boolean isTokenOk(String errorCode) {
        if (errorCode.equals("100026")) {
            return false;
        }

        if (errorCode.equals("100027")) {
            return false;
        }

        if (errorCode.equals("100028")) {
            return false;
        }

        if (errorCode.equals("100030")) {
            return false;
        }

        return true;
    }
}
