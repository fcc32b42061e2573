/*
 * Builds and sends account requests to the cloud account endpoints. Each request method checks the
 * domain, copies the caller's map into a fresh map, adds per-endpoint fields, encodes the map with
 * HiCloudKey's RSA helper, and then posts it or sends it as a query through the inherited helpers.
 * Most of them also add the shared defaults from addCommonParams and the inherited system fields.
 * Sign-in, device-serial, refresh-token, customer-info and sign-flag calls parse the reply through
 * ResponseParser into beans and return null when parsing throws IOException. The third-party
 * binding and code calls return the raw JSON string. One instance is shared process-wide through
 * getInstance.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.account.CustomerInfo;
import com.bradalor.cloud.sdk.bean.account.DevSerialReply;
import com.bradalor.cloud.sdk.bean.account.SignonReplyInfo;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.parse.ResponseParser;
import com.bradalor.cloud.sdk.service.HiCloudAccountService;
import com.bradalor.cloud.sdk.utils.AESUtil;
import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.core.signature.XmlSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implementation of HiCloudAccountService
 */
public class AccountServiceImpl extends HiCloudAccountService {

    /**
     * Lazily created single instance; volatile so the double-checked read in getInstance sees a
     * fully constructed object.
     */
    private static volatile HiCloudAccountService instance;

    /**
     * Key and IV passed to AESUtil.Encrypt wherever appSecret is replaced by its encrypted form:
     * signIn, refreshToken2 and thirdTokenLoginV2.
     */
    private static String aesKey = "YOUR_AES_KEY_16B";
    private static String aesIv = "YOUR_AES_IV_16BY";
    /**
     * JSON body with resultCode 1 and errorDesc networkError, handed to the helpers by the methods
     * that use JsonSignature; the XmlSignature methods pass an inline XML body with the same codes
     * instead.
     */
    private static String errorJson = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"networkError\"}";
    /**
     * Shared errorDesc passed alongside every fallback body, matching the networkError text inside
     * both the JSON and the XML bodies.
     */
    private static String errorDesc = "networkError";

    /**
     * Private so instances come only from getInstance; the proxy goes to the superclass
     * constructor, and the request methods send through the inherited httpApi field.
     */
    private AccountServiceImpl(IHttpApi httpApiProxy) {
        super(httpApiProxy);
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two racing first calls from building two instances. Only the
     * call that creates the instance uses its proxy; later calls ignore their argument and return
     * the first instance.
     */
    public static HiCloudAccountService getInstance(IHttpApi httpApiProxy) {
        if (instance == null) {
            synchronized (AccountServiceImpl.class) {
                if (instance == null) {
                    instance = new AccountServiceImpl(httpApiProxy);
                }
            }
        }
        return instance;
    }

    /**
     * return signonReplyInfo
     * when loginName and password are given, the password is sent as a signature instead
     * @param domainName
     * @param params
     * @return
     */
    @Override
    public SignonReplyInfo signIn(String domainName, boolean useHttps, HashMap<String, String> params) {
        // An empty or null domain logs and returns null before any request is built, so a null
        // from signIn means either this case or a parse failure below.
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        // 如果使用Password方式，删除Password，替换成signature
        String deviceId = params.get("deviceId");
        // deviceId feeds serviceTypeOf, appSecret is later replaced by its AES form, and password
        // is folded into the signature and then removed from the sent map.
        String loginName = params.get("loginName");
        String password = params.get("password");
        String appSecret = params.get("appSecret");

        // The defaults go in first and the caller's map is merged over them, so a caller-supplied
        // key such as timeStamp or format replaces the default value.
        HashMap<String, String> newParams = new HashMap<>();
        addCommonParams(newParams);
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }

        // timeStamp is read back from the merged map rather than generated here, so the signature
        // uses exactly the value that is sent, whether it came from addCommonParams or from the
        // caller.
        String timeStamp = newParams.get("timeStamp");

        //LoginName + timeStamp
        String signature = !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(password)
                ? SDKUtil.byte2string(SDKUtil.rc4_crypt(SDKUtil.md5Encode(password), SDKUtil.md5Encode(loginName + timeStamp))) : "";

        // The signature is byte2string of rc4_crypt applied to the MD5 of the password and the MD5
        // of loginName joined with timeStamp. For example, loginName "u1" and timeStamp "1234"
        // hash "u11234". If any of the three is empty the signature is the empty string, but it is
        // still put, so the key is always present.
        newParams.put("signature", signature);
        // The plain password leaves the map here, so only the signature derived from it is sent.
        newParams.remove("password");
        // serviceType comes from characters 3 to 5 of the caller's deviceId; see serviceTypeOf for
        // the mapping and the "99" fallback.
        newParams.put("serviceType", serviceTypeOf(deviceId));
        // Overwrites the plaintext appSecret copied in from the caller with its AES form under
        // aesKey and aesIv.
        newParams.put("appSecret", new AESUtil().Encrypt(appSecret,aesKey,aesIv));

        // Runs after the sign-in-specific puts and just before encoding, so whatever it writes is
        // the last change to the map.
        applySystemParams(newParams);

        // encyptMapRSA turns the finished map into the form that is actually posted, using the
        // public key and the name sign; any change to newParams after this line would not be sent.
        Map<String, String> formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");

        String url = buildUrl(domainName, "aaa/sign_in", useHttps);

        // Posts the form with an XmlSignature; the inline XML body carries resultCode 1 and
        // networkError, the same codes as errorDesc, and the returned string goes to
        // ResponseParser below.
        String jsonInfo = postForm(httpApi, url, formParams, new XmlSignature(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError</error_name></response>", errorDesc);

        // A parse IOException is printed and swallowed, and the method falls through to return
        // null.
        try {
            SignonReplyInfo signonReplyInfo = ResponseParser.parseSignonReply(jsonInfo);
            return signonReplyInfo;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as signIn without credentials or serviceType: defaults, caller map, system fields,
     * sourceType removal, RSA encoding, POST, then parsing into DevSerialReply. Returns null on an
     * empty domain or a parse failure.
     */
    @Override
    public DevSerialReply getDevSerial(String domainName, boolean useHttps, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        HashMap<String, String> newParams = new HashMap<>();
        addCommonParams(newParams);
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }
        applySystemParams(newParams);

        //getDevSerial 不应该有sourceType 参数
        newParams.remove("sourceType");

        // sourceType was removed after applySystemParams, so the request lacks it wherever it came
        // from: the defaults, the caller or the system fields.
        String url = buildUrl(domainName, "aaa/get_dev_serial", useHttps);
        Map formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");
        String jsonInfo = postForm(httpApi, url, formParams, new XmlSignature(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError</error_name></response>", errorDesc);
        try {
            DevSerialReply devSerialReply = ResponseParser.parseDevSerial(jsonInfo);
            return devSerialReply;
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Refresh-token sign-in: sends the caller's fields with defaults and system fields, swaps
     * appSecret for its AES form, and parses the reply as a SignonReplyInfo like signIn; returns
     * null on an empty domain or a parse failure.
     */
    @Override
    public SignonReplyInfo refreshToken2(String domainName, boolean useHttps, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        // appSecret is taken from the caller's map; the copy merged into newParams is overwritten
        // with its encrypted form after applySystemParams.
        String appSecret = params.get("appSecret");

        HashMap<String, String> newParams = new HashMap<>();
        addCommonParams(newParams);
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }

        applySystemParams(newParams);

        //对appSecret进行加密
        newParams.put("appSecret",new AESUtil().Encrypt(appSecret,aesKey,aesIv));

        String url = buildUrl(domainName, "aaa/sign_in_refreshtoken", useHttps);
        Map formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");
        String jsonInfo = postForm(httpApi, url, formParams, new XmlSignature(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError</error_name></response>", errorDesc);
        try {
            SignonReplyInfo signonReplyInfo = ResponseParser.parseSignonReply(jsonInfo);
            return signonReplyInfo;
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches customer details and parses the reply into CustomerInfo; sourceType is dropped after
     * applySystemParams, as in getDevSerial.
     */
    @Override
    public CustomerInfo getCustomerInfo(String domainName, boolean useHttps, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        HashMap<String, String> newParams = new HashMap<>();
        addCommonParams(newParams);
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }

        applySystemParams(newParams);

        //getCustomerInfo 不能有sourceType参数
        newParams.remove("sourceType");

        String url = buildUrl(domainName, "cam/user/get_customer_info", useHttps);
        Map<String,String> encryptParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");

        // Unlike the other XmlSignature calls this one uses getWithQuery, so the encoded map
        // travels as query parameters instead of a posted form.
        String jsonInfo = getWithQuery(httpApi, url, encryptParams, new XmlSignature(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError</error_name></response>", errorDesc);
        try {
            CustomerInfo customerInfo = ResponseParser.parseCustomerInfo(jsonInfo);
            return customerInfo;
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the caller's fields with defaults and system fields plus a serviceType derived from
     * deviceId, then parses the reply with parseDeviceReply into a ReplyInfo.
     */
    @Override
    public ReplyInfo createSignflagByToken(String domainName, boolean useHttps, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        HashMap<String, String> newParams = new HashMap<>();
        addCommonParams(newParams);

        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }

        applySystemParams(newParams);

        // deviceId is read from the caller's map, not the merged one, and this put comes after
        // applySystemParams, so this serviceType is the one sent.
        newParams.put("serviceType", serviceTypeOf(params.get("deviceId")));

        String url = buildUrl(domainName, "aaa/create_signflag_by_token", useHttps);
        Map formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");

        String jsonInfo = postForm(httpApi, url, formParams, new XmlSignature(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError</error_name></response>", errorDesc);
        try {
            ReplyInfo replyInfo = ResponseParser.parseDeviceReply(jsonInfo);
            return replyInfo;
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw JSON reply string instead of a parsed bean; returns null on an empty domain.
     */
    @Override
    public String thirdTokenLoginV2(String domainName, boolean useHttps, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        HashMap<String, String> newParams = new HashMap<>();
        addCommonParams(newParams);

        // appSecret stays empty when the caller passes a null or empty map, and that empty value
        // is still passed to Encrypt and put into the request.
        String appSecret = "";
        if (params != null && !params.isEmpty()) {
            appSecret = params.get("appSecret");
            newParams.putAll(params);
        }

        applySystemParams(newParams);

        newParams.put("appSecret", new AESUtil().Encrypt(appSecret,aesKey,aesIv));
        // format 1 overrides the 0 from addCommonParams for this JSON-signature call, and
        // sourceType is removed after the system fields so none of its sources reach the request.
        newParams.put("format", "1");
        newParams.remove("sourceType");

        String url = buildUrl(domainName, "cam/share/third_token_login_v2", useHttps);

        Map<String, String> formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");
        String jsonInfo = getWithQuery(httpApi, url, formParams, JsonSignature.createJsonSignature(), errorJson, errorDesc);
        return jsonInfo;
    }

    /**
     * Same shape as thirdTokenLoginV2 without appSecret: format forced to 1, sourceType removed,
     * GET with the RSA-encoded query, raw JSON returned.
     */
    @Override
    public String getThirdBindInfo(String domainName, boolean useHttps, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        HashMap<String, String> newParams = new HashMap<>();
        addCommonParams(newParams);
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }
        applySystemParams(newParams);

        newParams.put("format", "1");
        newParams.remove("sourceType");
        String url = buildUrl(domainName, "cam/share/get_third_bind_info", useHttps);
        Map<String, String> formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");
        String jsonInfo = getWithQuery(httpApi, url, formParams, JsonSignature.createJsonSignature(), errorJson, errorDesc);
        return jsonInfo;
    }

    /**
     * Writes the default request fields into the given map and returns that same map, though the
     * callers ignore the return value. timeStamp is whole seconds, so 1234567 ms gives "1234".
     * randStr is a new random UUID on each call, so two requests built in the same second still
     * differ.
     */
    private static HashMap<String, String> addCommonParams(HashMap<String, String> newParams) {
        newParams.put("version", "7.4");
        newParams.put("timeStamp", "" + System.currentTimeMillis() / 1000);
        newParams.put("format", "0");
        newParams.put("languageId", "0");
        newParams.put("sourceType", "1");
        newParams.put("randStr", UUID.randomUUID().toString());
        return newParams;
    }

    /**
     * Maps the three characters at indexes 3 to 5 of deviceId to a service type code, compared
     * case-insensitively. Only ids longer than six characters are inspected; a null id, an id of
     * six or fewer characters, or an unmatched code gives "99". Example: "abc00Bxyz" yields "00B",
     * which matches "00b" and returns "7"; "abc010" has length 6 and returns "99".
     */
    private static String serviceTypeOf(String deviceId) {
        final String SERVICE_TYPE_HONOR7 = "7";
        final String SERVICE_TYPE_H60_L01 = "8";
        final String SERVICE_TYPE_H60_L01M = "9";
        final String SERVICE_TYPE_H60_L04 = "10";
        final String SERVICE_TYPE_H60_L03 = "11";
        final String SERVICE_TYPE_H30 = "6";
        final String SERVICE_TYPE_TEST = "99";

        final String model_honor7_1 = "007";
        final String model_honor7_2 = "00b";
        final String model_h60_l01 = "008";
        final String model_h60_l04 = "010";
        final String model_h60_l03 = "f00";
        final String model_h60_L01m = "003";
        final String model_Honor4C_CHN = "006";

        if (deviceId != null && deviceId.length() > 6) {
            String substring = deviceId.substring(3, 6);
            if (model_Honor4C_CHN.equalsIgnoreCase(substring)) {
                return SERVICE_TYPE_H30;
            }

            if (model_honor7_1.equalsIgnoreCase(substring)
                    || model_honor7_2.equalsIgnoreCase(substring)) {
                return SERVICE_TYPE_HONOR7;
            }
            if (model_h60_l01.equalsIgnoreCase(substring)) {
                return SERVICE_TYPE_H60_L01;
            }
            if (model_h60_l04.equalsIgnoreCase(substring)) {
                return SERVICE_TYPE_H60_L04;
            }
            if (model_h60_l03.equalsIgnoreCase(substring)) {
                return SERVICE_TYPE_H60_L03;
            }
            if (model_h60_L01m.equalsIgnoreCase(substring)) {
                return SERVICE_TYPE_H60_L01M;
            }
        }
        return SERVICE_TYPE_TEST;
    }

    // cancel 'sign in with third account' binding.
    @Override
    public String delThirdBindInfo(String domainName, boolean useHttps, HashMap<String, String> params) {
        // Removes a third-party sign-in binding. Unlike the other calls it adds no defaults
        // through addCommonParams, so version, timeStamp and randStr come only from the caller or
        // applySystemParams. format is forced to 1 and the raw JSON reply is returned.
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        HashMap<String, String> newParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }

        applySystemParams(newParams);

        newParams.put("format", "1");

        String url = buildUrl(domainName, "custserv/share/del_third_bind_info", useHttps);
        Map<String, String> formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");
        String jsonInfo = postForm(httpApi, url, formParams, JsonSignature.createJsonSignature(), errorJson, errorDesc);
        return jsonInfo;
    }

    /**
     * Sets its own defaults after the merge, so they override caller values for the same keys. It
     * adds no languageId and does not call applySystemParams, then posts the RSA-encoded map with
     * format 1 and returns the raw JSON.
     */
    @Override
    public String getSignInfoByCode(String domainName, boolean useHttps, HashMap<String, String> params) {
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        HashMap<String, String> newParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            newParams.putAll(params);
        }

        newParams.put("version", "7.4");
        newParams.put("timeStamp", "" + System.currentTimeMillis() / 1000);
        newParams.put("sourceType", "1");
        newParams.put("randStr", UUID.randomUUID().toString());
        newParams.put("format", "1");

        String url = buildUrl(domainName, "aaa/get_signinfo_by_code", useHttps);
        Map<String, String> formParams = HiCloudKey.encyptMapRSA(newParams, HiCloudKey.getPublicKey(), "sign");
        String jsonInfo = postForm(httpApi, url, formParams, JsonSignature.createJsonSignature(), errorJson, errorDesc);
        return jsonInfo;
    }
}
