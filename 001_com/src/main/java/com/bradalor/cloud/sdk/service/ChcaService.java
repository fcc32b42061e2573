/*
 * Declares the CHCA channel, program, category, hot-word, search and service-list queries. Each
 * takes a target domain, an https flag, a JSON body and a header map, and returns the reply as a
 * string. It also fixes postProcess so that the decompress phase unpacks a compressContent payload
 * through the base class's decompressData, while other phases use the base behaviour.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.ChcaServiceImpl;
import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

/**
 * HiCloud CHCA interface
 */
public abstract class ChcaService extends HiCloudService {

    protected IHttpApi httpApi;

    protected ChcaService(IHttpApi httpApi) {
        super();
        this.httpApi = httpApi;
    }

    public static ChcaService getService(IHttpApi httpApi) {
        return ChcaServiceImpl.getInstance(httpApi);
    }

    public abstract String getCategoryList(String domain, boolean https, String jsonBody, HashMap<String, String> sysHead);

    public abstract String getMatchedChannels(String domain, boolean https, String jsonBody, HashMap<String, String> sysHead);

    public abstract String getSpecifiedProgList(String domain, boolean https, String jsonBody, HashMap<String, String> sysHead);

    public abstract String getStaticProgList(String domain, boolean https, String jsonBody, HashMap<String, String> sysHead);

    public abstract String getHotWordList(String domain, boolean https, String jsonBody, HashMap<String, String> sysHead);

    public abstract String getSearchList(String domain, boolean https, String jsonBody, HashMap<String, String> sysHead);

    public abstract String getServiceList(String domain, boolean https, String jsonBody, HashMap<String, String> sysHead);

    /**
     * Final, so implementations cannot change how replies are post-processed.
     */
    @Override
    protected final String postProcess(String rt, int phase) {
        if (phase == POST_PROCESS_PHASE_DECOMPRESS) {
            String rtstr = "";
            try {
                // A null or empty reply is returned as is without trying to decompress it.
                if (rt != null && !rt.equals("")) {
                    rtstr = decompressData(rt, phase);
                } else {
                    rtstr = rt;
                }
                return rtstr;
            } catch (NullPointerException e) {
                SDKUtil.LogD("HiCloudSDK", "error in deCompressData in ChcaService.");
                e.printStackTrace();
            }
            return rtstr;
        }
        // Any phase other than POST_PROCESS_PHASE_DECOMPRESS falls through to the base hook, which
        // returns rt unchanged.
        return super.postProcess(rt, phase);
    }
}
