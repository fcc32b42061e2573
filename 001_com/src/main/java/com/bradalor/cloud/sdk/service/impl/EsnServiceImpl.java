/*
 * Requests a new MAC allocation and reports an allocation event to two esnservice endpoints,
 * parsing each reply with ResponseParser. Both methods copy the caller's parameters, add version,
 * timestamp, format 0 and language fields plus the base class's system parameters, and sign the
 * map with HiCloudKey.encyptMapRSA. They send with an XmlSignature and an XML failure body: the
 * allocation through getWithQuery, the event report through postForm. An empty domain skips the
 * request and returns the parser's result for null. One lazily created instance is shared.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.basp.AllocNewMacReply;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.parse.ResponseParser;
import com.bradalor.cloud.sdk.service.EsnService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.XmlSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.security.PublicKey;
import java.util.HashMap;

/**
 * EsnService对应的实现类
 *
 */

public class EsnServiceImpl extends EsnService {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile EsnService instance = null;

    private static String networkErrorName = "networkError";

    private EsnServiceImpl(IHttpApi api) {
        super(api);
    }

    public static EsnService getInstance(IHttpApi api){
        // Only the first call constructs; an api passed to any later call is ignored.
        if (instance == null) {
            synchronized (EsnServiceImpl.class) {
                if (instance == null) {
                    instance = new EsnServiceImpl(api);
                }
            }
        }
        return instance;
    }

    @Override
    public AllocNewMacReply allocNewMac(String domainName, boolean isHttps, HashMap<String, String> parameters) {
        try {
            // With an empty or null domain, no request is made; the caller gets
            // parseAllocNewMac(null) instead.
            if (TextUtils.isEmpty(domainName)){
                HttpLog.e("BaspService", "domainName is null");
                return ResponseParser.parseAllocNewMac(null);
            }
            // A fresh map protects the caller's map; the fixed keys put afterwards override caller
            // values with the same names.
            HashMap<String, String> postparams = new HashMap<String, String>();
            if(parameters != null && !parameters.isEmpty()) {
                postparams.putAll(parameters);
            }

            postparams.put("version", "7.4");
            postparams.put("timeStamp", "" + (System.currentTimeMillis() / 1000));
            // format 0, matching the XML failure body built below.
            postparams.put("format", "0");
            postparams.put("languageId", "0");

            applySystemParams(postparams);

            // Signing runs after every field is added, so all of them are in the map encyptMapRSA
            // gets; its result replaces postparams.
            PublicKey key = HiCloudKey.getPublicKey();
            postparams = HiCloudKey.encyptMapRSA(postparams, key, "sign");
            StringBuilder sb = new StringBuilder();
            // XML failure body with resultCode 1, errorCode 000000 and errorDesc networkError,
            // repeated as error_code and error_name.
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>")
                    .append("000000").append("</errorCode><errorDesc>").append(networkErrorName).append("</errorDesc>")
                    .append("<error_code>")
                    .append("000000").append("</error_code><error_name>").append(networkErrorName).append("</error_name></response>");
            String failureJson = sb.toString();
            XmlSignature signer = new XmlSignature(); //为了将对象转换成xml
            String response = getWithQuery(httpApi, buildUrl(domainName, "esnservice/alloc_new_mac", isHttps), postparams, signer,failureJson,networkErrorName);

            AllocNewMacReply result = ResponseParser.parseAllocNewMac(response);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public ReplyInfo reportAllocNewMacEvent(String domainName, boolean isHttps, HashMap<String, String> parameters) {
        try {
            if (TextUtils.isEmpty(domainName)) {
                HttpLog.e("BaspService", "domainName is null");
                // The empty-domain result here goes through parseXmlReply(null), not
                // parseAllocNewMac.
                return ResponseParser.parseXmlReply(null);
            }
            HashMap<String, String> postparams = new HashMap<String, String>();
            if (parameters != null && !parameters.isEmpty()) {
                postparams.putAll(parameters);
            }

            postparams.put("version", "7.4");
            postparams.put("timeStamp", "" + (System.currentTimeMillis() / 1000));
            postparams.put("format", "0");
            postparams.put("languageId", "0");

            applySystemParams(postparams);
            // Logs the full unsigned map at debug level before signing.
            HttpLog.d("BaspService", "postparams is " + postparams);
            PublicKey key = HiCloudKey.getPublicKey();
            postparams = HiCloudKey.encyptMapRSA(postparams, key, "sign");
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>")
                    .append("000000").append("</errorCode><errorDesc>").append(networkErrorName).append("</errorDesc>")
                    .append("<error_code>")
                    .append("000000").append("</error_code><error_name>").append(networkErrorName).append("</error_name></response>");
            String failureJson = sb.toString();
            XmlSignature signer = new XmlSignature(); //为了将对象转换成xml
            // Same preparation as allocNewMac, but sent as a form post.
            String response = postForm(httpApi, buildUrl(domainName, "esnservice/report_alloc_new_mac_event", isHttps), postparams, signer,failureJson,networkErrorName);

            return ResponseParser.parseXmlReply(response);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
