/*
 * Adds a fixed set of device and app parameters to each caller's map, then sends it through
 * `HttpDnsMIX` by GET, "Super" GET or POST. The body comes back as a string. The instance, the
 * parameter map and the `HttpDnsMIX` reference are static and shared by every caller.
 * `getInstance` must be called first, since it sets the `Context` that parameter setup and
 * `HttpDnsMIX` use.
 */
package com.zalmevik.multiscreen.httpdns;

import android.content.Context;

import com.zalmevik.baselibrary.utils.AppUtils;
import com.zalmevik.baselibrary.utils.Log;

import java.util.HashMap;

public class TvFeatureRequest {
    private String TAG = "TvFeatureRequest";
    private static Context mContext;
    private static TvFeatureRequest mInstance;
    private static HashMap<String, String> systemParameters;
    private static HttpDnsMIX mHttpDns;


    /**
     * The instance and its parameters are created only once, while `mHttpDns` is fetched again on
     * every call. If `HttpDnsMIX` setup fails this returns `null`, though the created instance is
     * kept for later calls.
     */
    public static TvFeatureRequest getInstance(Context context) {
        mContext = context;
        if (mInstance == null) {
            mInstance = new TvFeatureRequest();
            mInstance.initSystemParameters();
        }

        mHttpDns = HttpDnsMIX.getSingleton(mContext);
        if (mHttpDns == null) {
            return null;
        }
        return mInstance;
    }

    /**
     * The existing map is cleared and refilled rather than replaced. `timeStamp` is taken in whole
     * seconds (1234567 ms gives "1234") at fill time, and stays that value until this runs again.
     */
    private HashMap<String, String> initSystemParameters() {
        if (systemParameters == null) {
            systemParameters = new HashMap<String, String>();
        } else {
            systemParameters.clear();
        }
        systemParameters.put("deviceType", "1");
        systemParameters.put("type", "1");
        systemParameters.put("version", AppUtils.getAppVersionName(mContext));
        systemParameters.put("timeStamp", "" + System.currentTimeMillis() / 1000);
        systemParameters.put("format", String.valueOf(1));
        systemParameters.put("languageId", "0");
        return systemParameters;
    }

    public String getInfoFromCloud(HashMap<String, String> inParams, String Url) {
        if (systemParameters != null) {
            // The caller's map is modified in place. A key the caller set that is also a system
            // parameter, such as `version`, is overwritten.
            inParams.putAll(systemParameters);
        } else {
            initSystemParameters();
            inParams.putAll(systemParameters);
        }

        // This covers an `HttpDnsMIX` setup that failed earlier; if it fails again, the request is
        // skipped and `""` is returned.
        if (mHttpDns == null) {
            mHttpDns = HttpDnsMIX.getSingleton(mContext);

        }

        String result = "";
        if (mHttpDns != null) {
            result = mHttpDns.getSyncRequest(inParams, Url);
        } else {
            Log.d(TAG, "getInfoFromCloud mHttpDns is null so getSync return empty info.");
        }
        return result;
    }

    /**
     * Parameter merging and the `mHttpDns` retry work as in `getInfoFromCloud`; only the GET
     * variant called differs.
     */
    public String getInfoFromCloudSuper(HashMap<String, String> inParams, String Url) {
        Log.d(TAG, "getInfoFromCloudSuper======in.");
        if (systemParameters != null) {
            inParams.putAll(systemParameters);
            Log.d(TAG, "getInfoFromCloudSuper======get0.");
        } else {
            initSystemParameters();
            inParams.putAll(systemParameters);
            Log.d(TAG, "getInfoFromCloudSuper======get1.");
        }

        Log.d(TAG, "getInfoFromCloudSuper======get2.");
        if (mHttpDns == null) {
            mHttpDns = HttpDnsMIX.getSingleton(mContext);

        }

        String result = "";
        if (mHttpDns != null) {
            result = mHttpDns.getSyncRequestSuper(inParams, Url);
            Log.d(TAG, "getInfoFromCloudSuper======get3.");
        } else {
            Log.d(TAG, "getInfoFromCloudSuper mHttpDns is null so getSync return empty info.");
        }

        Log.d(TAG, "getInfoFromCloudSuper======out.");
        return result;
    }

    /**
     * Merging and retry are the same as the GET methods, but the merged map is sent as a JSON POST
     * body.
     */
    public String postInfoToCloud(HashMap<String, String> inParams, String Url) {
        if (systemParameters != null) {
            inParams.putAll(systemParameters);
        } else {
            initSystemParameters();
            inParams.putAll(systemParameters);
        }

        if (mHttpDns == null) {
            mHttpDns = HttpDnsMIX.getSingleton(mContext);

        }

        String result = "";
        if (mHttpDns != null) {
            result = mHttpDns.postSyncRequest(inParams, Url);
        } else {
            Log.d(TAG, "mHttpDns is null so postSync return empty info.");
        }

        return result;
    }
}
