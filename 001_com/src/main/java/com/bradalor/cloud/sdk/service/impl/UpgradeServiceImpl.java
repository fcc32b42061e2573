/*
 * Calls the upgrade server's endpoints and turns each XML reply into a typed reply object through
 * UpgradeReplyParser. Each public method picks a path suffix and either GET or POST, then hands
 * the caller's parameters to getUpgradeXml or postUpgradeXml. Those helpers copy the parameters,
 * add fixed protocol fields and a timestamp in seconds, run encryptAppSecret, add an RSA sign
 * entry and send the request with an XmlSignature. An IOException from parsing is printed and the
 * method returns null. An empty domainName makes the helper return null, and that null is then
 * handed to the parser.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckAppUpgradeListReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckSilentSppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.DevUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.PhoneDevUpgradeReply;
import com.bradalor.cloud.sdk.service.UpgradeService;
import com.bradalor.cloud.sdk.utils.UpgradeReplyParser;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.XmlSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.util.HashMap;


public class UpgradeServiceImpl extends UpgradeService {
    /**
     * Process-wide singleton, volatile for the double-checked locking in getInstance.
     */
    private volatile static UpgradeService instance;
    /**
     * Failure label passed to getXml and postXml together with the fixed networkError reply.
     */
    private static String netFailure = "networkError";

    private UpgradeServiceImpl(IHttpApi api) {
        super(api);
    }

    /**
     * Double-checked lazy singleton: the api from the first call is kept, and later arguments are
     * ignored.
     */
    public static UpgradeService getInstance(IHttpApi pHttpApi) {
        if (instance == null) {
            synchronized (UpgradeServiceImpl.class) {
                if (instance == null) {
                    instance = new UpgradeServiceImpl(pHttpApi);
                }
            }
        }
        return instance;
    }

    /**
     * The device version check is sent as a POST. The parser receives whatever text postUpgradeXml
     * returns, including null for an empty domainName.
     */
    @Override
    public DevUpgradeReply checkVersion(String domainName, boolean pRSASign, HashMap<String, String> pParams) {
        try {
            return UpgradeReplyParser.parseDevUpgradeReply(postUpgradeXml(domainName,pRSASign,"upgrade/check_version",pParams));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ReplyInfo reportUpgradeEvent(String domainName, boolean pRSASign, HashMap<String, String> pParams) {
        try {
            return UpgradeReplyParser.parseReplyInfo(postUpgradeXml(domainName,pRSASign,"upgrade/report_upgrade_event",pParams));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public PhoneDevUpgradeReply detectVersion(String domainName, boolean pRSASign, HashMap<String, String> pParams) {
        try {
            return UpgradeReplyParser.parsePhoneDevUpgradeReply(postUpgradeXml(domainName,pRSASign,"upgrade/detect_version",pParams));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ReplyInfo reportPhoneUpgradeEvent(String domainName, boolean pRSASign, HashMap<String, String> pParams) {
        try {
            return UpgradeReplyParser.parseReplyInfo(postUpgradeXml(domainName,pRSASign,"upgrade/report_phone_upgrade_event",pParams));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * App version checks use GET via getUpgradeXml, unlike the device and report calls, which
     * POST.
     */
    @Override
    public AppUpgradeReply checkAppVersion(String domainName, boolean pRSASign, HashMap<String, String> pParams) {
        try {
            return UpgradeReplyParser.parseAppUpgradeReply(getUpgradeXml(domainName,pRSASign,"upgrade/check_app_version",pParams));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AppDiffUpgradeReply checkAppDiffVersion(String domainName, boolean pRSASign, HashMap<String, String> pParams) {
        try {
            return UpgradeReplyParser.parseAppDiffUpgradeReply(getUpgradeXml(domainName,pRSASign,"upgrade/check_app_diff_version",pParams));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    public CheckSilentSppUpgradeReply checkSilentSppUpgrade(String domainName, boolean pRSASign, HashMap<String, String> pParams) {
        try {
            return UpgradeReplyParser.parseCheckSilentSppUpgradeReply(getUpgradeXml(domainName,pRSASign,"upgrade/check_silent_app_upgrade",pParams));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public CheckAppUpgradeListReply checkAppUpgradeList(String domainName, boolean pRSASign, HashMap<String, String> pParams) {
        try {
            return UpgradeReplyParser.parseCheckAppUpgradeListReply(getUpgradeXml(domainName,pRSASign,"upgrade/check_app_upgrade_list",pParams));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ReplyInfo reportSilentAppUpgradeEvent(String domainName, boolean pRSASign, HashMap<String, String> pParams) {
        try {
            return UpgradeReplyParser.parseReplyInfo(postUpgradeXml(domainName,pRSASign,"upgrade/report_silent_app_upgrade_event",pParams));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getUpgradeXml(String domainName,boolean pRSASign,String suffixUrl, HashMap<String, String> pRequestBody) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("UpgradeService","domainName is null");
            return null;
        }
        // Copies into a fresh map so the fixed fields added below never alter the caller's map. A
        // null or empty pRequestBody just yields the fixed fields.
        HashMap<String, String> map = new HashMap<>();
        if(pRequestBody !=null && !pRequestBody.isEmpty()){
            map.putAll(pRequestBody);
        }
        // Fixed fields are put after the caller's entries, so they override any caller keys with
        // the same names, such as a caller-supplied version.
        map.put("version", "7.4");
        // Seconds since the epoch, as text: integer division drops the milliseconds, so 12345 ms
        // gives "12".
        map.put("timeStamp",System.currentTimeMillis()/1000L + "");
        map.put("format","0");
        map.put("languageId","0");
        map.put("sourceType", "1");
        encryptAppSecret(map);

        // The sign entry is computed over the full map and added after every other entry, so all
        // fields, including the timestamp, are covered. The long XML literal is a fixed reply
        // whose error fields read networkError; it is passed to getXml along with netFailure.
        return getXml(httpApi,getServerPath(domainName,suffixUrl,pRSASign),
                HiCloudKey.encyptMapRSA(
                        map,HiCloudKey.getPublicKey(),"sign"), new XmlSignature(),
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError</error_name></response>",
                netFailure);
    }

    private String postUpgradeXml(String domainName,boolean pRSASign,String suffixUrl, HashMap<String, String> pRequestBody) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("UpgradeService","domainName is null");
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        if(pRequestBody !=null && !pRequestBody.isEmpty()){
            map.putAll(pRequestBody);
        }
        map.put("version", "7.4");
        map.put("timeStamp",System.currentTimeMillis()/1000L + "");
        map.put("format","0");
        map.put("languageId","0");
        map.put("sourceType","1");
        encryptAppSecret(map);

        // Logs the whole parameter map at debug level, after encryptAppSecret and before the sign
        // entry is added.
        HttpLog.d("UpgradeService","postparams is " + map);

        // Same request as getUpgradeXml, but sent through postXml.
        return postXml(httpApi,getServerPath(domainName,suffixUrl,pRSASign),
                HiCloudKey.encyptMapRSA(
                        map,HiCloudKey.getPublicKey(),"sign"), new XmlSignature(),
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError</error_name></response>",
                netFailure);
    }
}
