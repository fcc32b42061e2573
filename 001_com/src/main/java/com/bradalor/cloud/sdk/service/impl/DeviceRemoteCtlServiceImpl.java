/*
 * Talks to two device/remoteCtl endpoints: one fetches the latest version info with a query
 * request, and the other uploads a command result as a form post. Both copy the caller's
 * parameters and add version, timestamp, format 1 and language fields plus the base class's system
 * parameters. They then sign the map with HiCloudKey.encyptMapRSA, send it with a JsonSignature
 * and a JSON failure body, and give the reply to ResponseParser. An empty domain skips the network
 * and returns what the parser makes of null. A single lazily created instance is shared.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.remotectl.LatestVersionInfoRely;
import com.bradalor.cloud.sdk.parse.ResponseParser;
import com.bradalor.cloud.sdk.service.DeviceRemoteCtlService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.security.PublicKey;
import java.util.HashMap;

public class DeviceRemoteCtlServiceImpl extends DeviceRemoteCtlService{

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DeviceRemoteCtlService instance;

    private static String networkErrorName = "networkError";

    private DeviceRemoteCtlServiceImpl(IHttpApi api){
        super(api);
    }

    public static DeviceRemoteCtlService getInstance(IHttpApi api){
        // Double-checked locking: only the first call constructs, and any api passed afterwards is
        // ignored.
        if (instance == null) {
            synchronized (DeviceRemoteCtlServiceImpl.class) {
                if (instance == null) {
                    instance = new DeviceRemoteCtlServiceImpl(api);
                }
            }
        }
        return instance;
    }

    @Override
    public LatestVersionInfoRely getLatestVersionInfo(String domainName, boolean isHttps,
                                                      HashMap<String, String> parameters){
        try {
            // With an empty or null domain, no request is made and parseLatestVersion(null) is
            // returned, so the caller gets whatever the parser yields for no reply.
            if (TextUtils.isEmpty(domainName)){
                HttpLog.e("DeviceRemoteCtlService", "domainName is null");
                return ResponseParser.parseLatestVersion(null);
            }
            // A fresh map keeps the caller's map unchanged; the fixed keys put below override
            // caller values of the same name.
            HashMap<String, String> postparams = new HashMap<String, String>();
            if(parameters != null && !parameters.isEmpty()) {
                postparams.putAll(parameters);
            }

            postparams.put("version", "7.4");
            postparams.put("timeStamp", "" + (System.currentTimeMillis() / 1000));
            // format is 1 here, while the pds and esn services in this package send 0.
            postparams.put("format", "1");
            postparams.put("languageId", "0");
            applySystemParams(postparams);

            // Signing comes last so every field added above is in the map given to encyptMapRSA,
            // whose result replaces postparams.
            PublicKey key = HiCloudKey.getPublicKey();
            postparams = HiCloudKey.encyptMapRSA(postparams, key, "sign");
            StringBuilder sb = new StringBuilder();
            // Failure body with resultCode 1, errorCode 000000 and errorDesc networkError,
            // repeated under lowercase keys.
            sb.append("{\"response\":{\"resultCode\":")
                    .append(1).append(",\"errorCode\":\"000000\",\"errorDesc\":\"").append(networkErrorName).append("\",")
                    .append("\"resultcode\":").append(1).append(",\"errorcode\":\"000000\",\"errordesc\":\"")
                    .append(networkErrorName).append("\"}}");

            String failureJson = sb.toString();

            JsonSignature signer = JsonSignature.createJsonSignature();
            String response = getWithQuery(httpApi, buildUrl(domainName, "device/remoteCtl/getLatestVersionInfo", isHttps), postparams, signer,failureJson,networkErrorName);
            return ResponseParser.parseLatestVersion(response);
        } catch (IOException e) {
            // The IOException can only come from parsing; it is printed and the method falls
            // through to return null.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public ReplyInfo uploadCmdResult(String domainName, boolean isHttps, HashMap<String, String> parameters){
        try {
            if (TextUtils.isEmpty(domainName)){
                HttpLog.e("DeviceRemoteCtlService", "domainName is null");
                // The empty-domain path mirrors getLatestVersionInfo but goes through parseReply.
                return ResponseParser.parseReply(null);
            }
            HashMap<String, String> postparams = new HashMap<String, String>();
            if(parameters != null && !parameters.isEmpty()) {
                postparams.putAll(parameters);
            }
            postparams.put("version", "7.4");
            postparams.put("timeStamp", "" + (System.currentTimeMillis() / 1000));
            postparams.put("format", "1");
            postparams.put("languageId", "0");
            applySystemParams(postparams);

            // Logs the whole unsigned parameter map at debug level, system parameters included.
            HttpLog.d("DeviceRemoteCtlService", "postparams is " + postparams);

            PublicKey key = HiCloudKey.getPublicKey();
            postparams = HiCloudKey.encyptMapRSA(postparams, key, "sign");
            StringBuilder sb = new StringBuilder();
            sb.append("{\"response\":{\"resultCode\":")
                    .append(1).append(",\"errorCode\":\"000000\",\"errorDesc\":\"").append(networkErrorName).append("\",")
                    .append("\"resultcode\":").append(1).append(",\"errorcode\":\"000000\",\"errordesc\":\"")
                    .append(networkErrorName).append("\"}}");
            String failureJson = sb.toString();

            JsonSignature signer = JsonSignature.createJsonSignature();
            // Same preparation as getLatestVersionInfo, but sent through postForm instead of
            // getWithQuery.
            String response = postForm(httpApi, buildUrl(domainName, "device/remoteCtl/uploadCmdResult", isHttps), postparams, signer,failureJson,networkErrorName);

            return ResponseParser.parseReply(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
