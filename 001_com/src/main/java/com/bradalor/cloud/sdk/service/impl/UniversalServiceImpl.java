/*
 * Sends generic signed HTTP requests and wraps each outcome in a UniversalBean. The sixteen public
 * get and post overloads differ only in body form (a JSON string or a parameter map), in whether a
 * custom ISignature is given (otherwise a new JsonSignature is used) and in whether extra headers
 * are given. Each overload first answers an empty url with null. Map parameters pass through
 * encryptAppSecret before signing. With pRSASign true an MD5 signature goes into an X-Sign-For
 * header built by the two build helpers; with false an RSA value named sign is added to the
 * payload instead. Every request ends in one of four execute helpers, which build the call on the
 * shared IHttpApi and turn the response or an HttpException into a bean.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.UniversalBean;
import com.bradalor.cloud.sdk.service.UniversalService;
import com.bradalor.cloud.sdk.utils.AESUtil;
import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;


public class UniversalServiceImpl extends UniversalService {
    /**
     * Process-wide singleton. It is volatile so the double-checked locking in getInstance hands
     * other threads a fully constructed object.
     */
    private volatile static UniversalService instance;

    private UniversalServiceImpl(IHttpApi api) {
        super(api);
    }

    /**
     * Lazily creates the single instance under a class lock. Null is checked again inside the lock
     * so two racing threads still build only one object. Only the first call's pHttpApi is kept;
     * later calls return the existing instance and ignore their argument, even if it is a
     * different api.
     */
    public static UniversalService getInstance(IHttpApi pHttpApi) {
        if (instance == null) {
            synchronized (UniversalServiceImpl.class) {
                if (instance == null) {
                    instance = new UniversalServiceImpl(pHttpApi);
                }
            }
        }
        return instance;
    }

    @Override
    public UniversalBean get(String pUrl, String pJsonObject, boolean pRSASign) {
        // An empty or null url is logged and answered with null rather than a failed
        // UniversalBean, so callers must null-check before reading the bean. The same guard opens
        // every public overload.
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }
        // True sends the JSON text unchanged and puts its MD5 signature in the X-Sign-For header,
        // with no caller headers. False sends no signature header; instead the RSA value of the
        // text is appended, so {"a":1} becomes {"a":1}&sign= followed by that value.
        if (pRSASign) {
            return executeGetJson(httpApi, pUrl, pJsonObject, JsonSignature.createJsonSignature(),
                    buildStringSignHeaders(pJsonObject,null));
        } else {
            return executeGetJson(httpApi, pUrl, pJsonObject + "&sign=" +
                            HiCloudKey.encyptRSA(pJsonObject, HiCloudKey.getPublicKey()),
                    JsonSignature.createJsonSignature(), null);
        }
    }
    @Override
    public UniversalBean get(String pUrl, HashMap<String ,String> pParamsMap, boolean pRSASign) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }

        // Both branches sign and send this returned map, not pParamsMap, so the signature covers
        // whatever encryptAppSecret added or changed.
        HashMap<String, String> encyptedMap = encryptAppSecret(pParamsMap);

        // True keeps the map as it is and sends its MD5 in X-Sign-For. False passes the map
        // through encyptMapRSA with the key name sign and sends no extra headers.
        if (pRSASign) {
            return executeGet(httpApi, pUrl, encyptedMap, JsonSignature.createJsonSignature(),
                    buildMapSignHeaders(encyptedMap, null));
        } else {
            return executeGet(httpApi, pUrl,
                    HiCloudKey.encyptMapRSA(
                            encyptedMap, HiCloudKey.getPublicKey(), "sign"),
                    JsonSignature.createJsonSignature(), null);
        }
    }

    @Override
    public UniversalBean post(String pUrl, String pJsonObject, boolean pRSASign) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }
        // The signing choice is the same as for the string get, but here the text is sent as the
        // request body with an application/json content type instead of being turned into query
        // parameters.
        if (pRSASign) {
            return executePostString(httpApi, pUrl, pJsonObject, JsonSignature.createJsonSignature(),
                    buildStringSignHeaders(pJsonObject, null), "application/json");

        } else {
            return executePostString(httpApi, pUrl, pJsonObject + "&sign=" +
                            HiCloudKey.encyptRSA(pJsonObject, HiCloudKey.getPublicKey()),
                    JsonSignature.createJsonSignature(), null, "application/json");
        }
    }
    @Override
    public UniversalBean post(String pUrl, HashMap<String, String> pParamsMap, boolean pRSASign) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }

        HashMap<String, String> encyptedMap = encryptAppSecret(pParamsMap);

        // Form post variant: the map becomes form fields via executePostForm, with the same
        // header-versus-sign choice as the map get.
        if (pRSASign) {
            return executePostForm(httpApi, pUrl, encyptedMap, JsonSignature.createJsonSignature(),
                    buildMapSignHeaders(encyptedMap,null));
        } else {
            return executePostForm(httpApi, pUrl,
                    HiCloudKey.encyptMapRSA(
                            encyptedMap, HiCloudKey.getPublicKey(), "sign"),
                    JsonSignature.createJsonSignature(), null);
        }
    }


    /**
     * This group of four mirrors the first four overloads but passes the caller's signature
     * straight to the request builder instead of creating a new JsonSignature.
     */
    @Override
    public UniversalBean get(String pUrl, String pJsonObject, boolean pRSASign, ISignature signature) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }
        if(pRSASign){
            return executeGetJson(httpApi, pUrl, pJsonObject, signature,
                    buildStringSignHeaders(pJsonObject,null));
        } else {
            return executeGetJson(httpApi, pUrl, pJsonObject + "&sign=" +
                            HiCloudKey.encyptRSA(pJsonObject, HiCloudKey.getPublicKey()),
                    signature, null);

        }
    }
    @Override
    public UniversalBean get(String pUrl, HashMap<String, String> pParamsMap, boolean pRSASign, ISignature signature) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }

        HashMap<String, String> encyptedMap = encryptAppSecret(pParamsMap);

        if(pRSASign) {
            return executeGet(httpApi, pUrl,encyptedMap, signature,
                    buildMapSignHeaders(encyptedMap,null));

        } else {
            return executeGet(httpApi, pUrl,
                    HiCloudKey.encyptMapRSA(encyptedMap, HiCloudKey.getPublicKey(), "sign"), signature, null);

        }
    }

    @Override
    public UniversalBean post(String pUrl, String pJsonObject, boolean pRSASign, ISignature signature) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }
        if (pRSASign) {
            return executePostString(httpApi, pUrl, pJsonObject, signature,
                    buildStringSignHeaders(pJsonObject,null), "application/json");

        } else {
            return executePostString(httpApi, pUrl, pJsonObject + "&sign=" +
                            HiCloudKey.encyptRSA(pJsonObject, HiCloudKey.getPublicKey()),
                    signature, null, "application/json");
        }
    }
    @Override
    public UniversalBean post(String pUrl, HashMap<String, String> pParamsMap, boolean pRSASign,
                              ISignature signature) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }

        HashMap<String, String> encyptedMap = encryptAppSecret(pParamsMap);

        if (pRSASign) {
            return executePostForm(httpApi, pUrl, encyptedMap, signature,
                    buildMapSignHeaders(encyptedMap,null));
        } else {
            return executePostForm(httpApi, pUrl,
                    HiCloudKey.encyptMapRSA(
                            encyptedMap, HiCloudKey.getPublicKey(), "sign"),
                    signature, null);
        }
    }

    /**
     * This group of four adds caller headers. With pRSASign true they are merged after X-Sign-For,
     * so a caller entry named X-Sign-For replaces the computed signature. With false they are sent
     * alone, and a null or empty map means no headers are set at all.
     */
    @Override
    public UniversalBean get(String pUrl, String pJsonObject, boolean pRSASign,
                             HashMap<String, String> pHttpHeaderMap) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }
        if(pRSASign){
            return executeGetJson(httpApi, pUrl, pJsonObject, JsonSignature.createJsonSignature(),
                    buildStringSignHeaders(pJsonObject,pHttpHeaderMap));

        } else {
            return executeGetJson(httpApi, pUrl, pJsonObject + "&sign=" +
                            HiCloudKey.encyptRSA(pJsonObject, HiCloudKey.getPublicKey()),
                    JsonSignature.createJsonSignature(), pHttpHeaderMap);
        }
    }
    @Override
    public UniversalBean get(String pUrl, HashMap<String, String> pParamsMap, boolean pRSASign,
                             HashMap<String, String> pHttpHeaderMap) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }

        HashMap<String, String> encyptedMap = encryptAppSecret(pParamsMap);

        if(pRSASign) {
            return executeGet(httpApi, pUrl, encyptedMap, JsonSignature.createJsonSignature(),
                    buildMapSignHeaders(encyptedMap,pHttpHeaderMap));
        } else {
            return executeGet(httpApi, pUrl,
                    HiCloudKey.encyptMapRSA(encyptedMap, HiCloudKey.getPublicKey(), "sign"),
                    JsonSignature.createJsonSignature(), pHttpHeaderMap);
        }
    }

    @Override
    public UniversalBean post(String pUrl, String pJsonObject, boolean pRSASign,
                              HashMap<String, String> pHttpHeaderMap) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }
        if(pRSASign) {
            return executePostString(httpApi, pUrl, pJsonObject, JsonSignature.createJsonSignature(),
                    buildStringSignHeaders(pJsonObject, pHttpHeaderMap), "application/json");

        } else {
            return executePostString(httpApi, pUrl, pJsonObject + "&sign=" +
                            HiCloudKey.encyptRSA(pJsonObject, HiCloudKey.getPublicKey()),
                    JsonSignature.createJsonSignature(), pHttpHeaderMap, "application/json");
        }
    }
    @Override
    public UniversalBean post(String pUrl, HashMap<String, String> pParamsMap, boolean pRSASign,
                              HashMap<String, String> pHttpHeaderMap) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }

        HashMap<String, String> encyptedMap = encryptAppSecret(pParamsMap);

        if (pRSASign) {
            return executePostForm(httpApi, pUrl, encyptedMap, JsonSignature.createJsonSignature(),
                    buildMapSignHeaders(encyptedMap,pHttpHeaderMap));
        } else {
            return executePostForm(httpApi, pUrl,
                    HiCloudKey.encyptMapRSA(
                            encyptedMap, HiCloudKey.getPublicKey(), "sign"),
                    JsonSignature.createJsonSignature(), pHttpHeaderMap);
        }
    }

    /**
     * The last group of four takes both a caller signature and caller headers, and follows the
     * same merge and signing rules as the two groups before it.
     */
    @Override
    public UniversalBean get(String pUrl, String pJsonObject, boolean pRSASign, ISignature signature,HashMap<String, String> pHttpHeaderMap) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }
        if(pRSASign){
            return executeGetJson(httpApi, pUrl, pJsonObject, signature,
                    buildStringSignHeaders(pJsonObject, pHttpHeaderMap));
        } else {
            return executeGetJson(httpApi, pUrl, pJsonObject + "&sign=" +
                            HiCloudKey.encyptRSA(pJsonObject, HiCloudKey.getPublicKey()),
                    signature, pHttpHeaderMap);
        }
    }
    @Override
    public UniversalBean get(String pUrl, HashMap<String, String> pParamsMap, boolean pRSASign,ISignature signature,HashMap<String, String> pHttpHeaderMap) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }

        HashMap<String, String> encyptedMap = encryptAppSecret(pParamsMap);

        if(pRSASign) {
            return executeGet(httpApi, pUrl,encyptedMap, signature,buildMapSignHeaders(encyptedMap, pHttpHeaderMap));
        } else {
            return executeGet(httpApi, pUrl,
                    HiCloudKey.encyptMapRSA(encyptedMap, HiCloudKey.getPublicKey(), "sign"),signature, pHttpHeaderMap);
        }
    }

    @Override
    public UniversalBean post(String pUrl, String pJsonObject, boolean pRSASign,ISignature signature,HashMap<String, String> pHttpHeaderMap) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }
        if (pRSASign) {
            return executePostString(httpApi, pUrl, pJsonObject, signature,
                    buildStringSignHeaders(pJsonObject, pHttpHeaderMap), "application/json");
        } else {
            return executePostString(httpApi, pUrl, pJsonObject + "&sign=" +
                            HiCloudKey.encyptRSA(pJsonObject, HiCloudKey.getPublicKey()),
                    signature, pHttpHeaderMap, "application/json");
        }
    }
    @Override
    public UniversalBean post(String pUrl, HashMap<String, String> pParamsMap, boolean pRSASign,
                              ISignature signature,HashMap<String, String> pHttpHeaderMap) {
        if (TextUtils.isEmpty(pUrl)) {
            HttpLog.e("UniversalService", "url is null");
            return null;
        }

        HashMap<String, String> encyptedMap = encryptAppSecret(pParamsMap);

        if (pRSASign) {
            return executePostForm(httpApi, pUrl, encyptedMap, signature,
                    buildMapSignHeaders(encyptedMap,pHttpHeaderMap));
        } else {
            return executePostForm(httpApi, pUrl,
                    HiCloudKey.encyptMapRSA(encyptedMap, HiCloudKey.getPublicKey(), "sign"),
                    signature, pHttpHeaderMap);
        }
    }

    // MD5 sign of the JSON body in "X-Sign-For", followed by any caller headers
    private static Map<String, String> buildStringSignHeaders(String jsonObject,
                                                              HashMap<String, String> pHttpHeaderMap) {
        // The digest covers the JSON string exactly as given, before executeGetJson turns it into
        // query parameters.
        String sign = HiCloudKey.encyptStringMD5(jsonObject);
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("X-Sign-For", sign);
        // Caller headers are merged after the signature, so they win on any key clash, including
        // X-Sign-For itself. The returned map is never empty, because the signature entry is
        // always present.
        if (pHttpHeaderMap!=null && !pHttpHeaderMap.isEmpty())
            httpHeaders.putAll(pHttpHeaderMap);
        return httpHeaders;
    }

    // MD5 sign of the parameter map in "X-Sign-For", followed by any caller headers
    private static Map<String, String> buildMapSignHeaders(HashMap<String, String> map,
                                                              HashMap<String, String> pHttpHeaderMap) {
        // Signs the map returned by encryptAppSecret, which is the same map executeGet or
        // executePostForm then sends.
        String sign = HiCloudKey.encyptMapMD5(map);
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("X-Sign-For", sign);
        // Same merge order as the string builder: caller entries overwrite on a clash.
        if (pHttpHeaderMap!=null && !pHttpHeaderMap.isEmpty())
            httpHeaders.putAll(pHttpHeaderMap);
        return httpHeaders;
    }

    /**
     * Runs a GET with params as query parameters and sorts the outcome into the bean: success with
     * the body text, failure with code and message, failure for a null response, or failure from
     * an HttpException. It returns a bean in every case, never null.
     */
    private static UniversalBean executeGet(IHttpApi httpApi, String url,
                                            Map<String, String> params,ISignature signature,Map<String,String> headers) {

        HiResponse hiResponse = null;
        UniversalBean bean = new UniversalBean();

        try {
            // A null or empty headers map skips the hearders call entirely. The build helpers
            // never return an empty map, so this branch runs only when the caller's own header map
            // is passed down the unsigned path or no headers were given.
            if(headers!=null && !headers.isEmpty()) {
                hiResponse = httpApi.get().url(url).addQueryParams(params)
                        .hearders(headers).signature(signature).execute();
            }else {
                hiResponse = httpApi.get().url(url).addQueryParams(params)
                        .signature(signature).execute();
            }

            if (hiResponse != null) {
                // On a non-success response no body is read. The error text joins code and
                // message; for example, code 404 with message Not Found gives "404 Not Found".
                if (hiResponse.isSuccessful()) {
                    bean.setSuccess(true);
                    // The full body text is both stored as the result and logged at debug level.
                    String result = hiResponse.getBody().string();
                    bean.setResult(result);
                    HttpLog.d("UniversalService", "result = " + result);
                } else {
                    bean.setSuccess(false);
                    bean.setErrorMsg(hiResponse.getCode() + " " + hiResponse.getMessage());
                }
            } else {
                bean.setSuccess(false);
                bean.setErrorMsg("hiResponse is NULL");
            }
            // The raw response is stored even when the request was unsuccessful, and is null here
            // when execute returned null. An HttpException jumps past this line, so setResponse is
            // not called in that case.
            bean.setResponse(hiResponse);

        } catch (HttpException e) {
            e.printStackTrace();
            bean.setSuccess(false);
            // Message and cause are joined with a colon; for example, message timeout with no
            // cause gives "timeout:null". The result then goes through SDKUtil.toUTF_8.
            bean.setErrorMsg(SDKUtil.toUTF_8(e.getMessage() + ":" + e.getCause()));
        }

        return bean;
    }

    /**
     * Same as executeGet, except the query parameters come from parsing jsonObject with
     * SDKUtil.getMapFromJson. On the unsigned path that text already carries the appended &sign=
     * suffix when it is parsed.
     */
    private static UniversalBean executeGetJson(IHttpApi httpApi, String url,
                                                String jsonObject,ISignature signature,Map<String,String> headers) {

        HiResponse hiResponse = null;
        UniversalBean bean = new UniversalBean();

        try {
            if(headers!=null && !headers.isEmpty()) {
                hiResponse = httpApi.get().url(url)
                        .addQueryParams(SDKUtil.getMapFromJson(jsonObject))
                        .hearders(headers).signature(signature).execute();
            }else {
                hiResponse = httpApi.get().url(url)
                        .addQueryParams(SDKUtil.getMapFromJson(jsonObject))
                        .signature(signature).execute();
            }

            if (hiResponse != null) {
                if (hiResponse.isSuccessful()) {
                    bean.setSuccess(true);
                    String result = hiResponse.getBody().string();
                    bean.setResult(result);
                    HttpLog.d("UniversalService", "result = " + result);
                } else {
                    bean.setSuccess(false);
                    bean.setErrorMsg(hiResponse.getCode() + " " + hiResponse.getMessage());
                }
            } else {
                bean.setSuccess(false);
                bean.setErrorMsg("hiResponse is NULL");
            }
            bean.setResponse(hiResponse);

        } catch (HttpException e) {
            e.printStackTrace();
            bean.setSuccess(false);
            bean.setErrorMsg(SDKUtil.toUTF_8(e.getMessage() + ":" + e.getCause()));
        }

        return bean;
    }

    /**
     * Form post counterpart of executeGet: params become form fields through postForm().params,
     * with the same header and result handling.
     */
    private static UniversalBean executePostForm(IHttpApi httpApi, String url,
                                                 Map<String, String> params,ISignature signature,
                                                 Map<String,String> headers) {

        HiResponse hiResponse = null;
        UniversalBean bean = new UniversalBean();

        try {
            if(headers!=null && !headers.isEmpty()){
                hiResponse = httpApi.postForm().url(url).params(params).hearders(headers)
                        .signature(signature).execute();
            }else {
                hiResponse = httpApi.postForm().url(url).params(params)
                        .signature(signature).execute();
            }

            if (hiResponse != null) {
                if (hiResponse.isSuccessful()) {
                    bean.setSuccess(true);
                    String result = hiResponse.getBody().string();
                    bean.setResult(result);
                    HttpLog.d("UniversalService", "result = " + result);
                } else {
                    bean.setSuccess(false);
                    bean.setErrorMsg(hiResponse.getCode() + " " + hiResponse.getMessage());
                }
            } else {
                bean.setSuccess(false);
                bean.setErrorMsg("hiResponse is NULL");
            }
            bean.setResponse(hiResponse);

        } catch (HttpException e) {
            e.printStackTrace();
            bean.setSuccess(false);
            bean.setErrorMsg(SDKUtil.toUTF_8(e.getMessage() + ":" + e.getCause()));
        }

        return bean;
    }

    /**
     * Posts content as a raw string body. The content type is set only when contentType is
     * non-empty; every caller in this class passes application/json.
     */
    private static UniversalBean executePostString(IHttpApi httpApi, String url,
                                                   String content,ISignature signature,
                                                   Map<String,String> headers,String contentType) {

        HiResponse hiResponse = null;
        UniversalBean bean = new UniversalBean();

        try {
            if(headers!=null && !headers.isEmpty()) {
                // Four builder chains cover headers present or absent combined with content type
                // present or absent. Apart from that the call order matches the other helpers.
                if(TextUtils.isEmpty(contentType))
                    hiResponse = httpApi.postString().url(url).content(content).hearders(headers)
                            .signature(signature).execute();
                else
                    hiResponse = httpApi.postString().url(url).content(content).contentType(contentType).hearders(headers)
                            .signature(signature).execute();
            }else {
                if(TextUtils.isEmpty(contentType))
                    hiResponse = httpApi.postString().url(url).content(content)
                            .signature(signature).execute();
                else
                    hiResponse = httpApi.postString().url(url).content(content).contentType(contentType)
                            .signature(signature).execute();
            }

            if (hiResponse != null) {
                if (hiResponse.isSuccessful()) {
                    bean.setSuccess(true);
                    String result = hiResponse.getBody().string();
                    bean.setResult(result);
                    HttpLog.d("UniversalService", "result = " + result);
                } else {
                    bean.setSuccess(false);
                    bean.setErrorMsg(hiResponse.getCode() + " " + hiResponse.getMessage());
                }
            } else {
                bean.setSuccess(false);
                bean.setErrorMsg("hiResponse is NULL");
            }
            // As in the other helpers, the response is stored whether or not it succeeded; only an
            // HttpException skips this.
            bean.setResponse(hiResponse);

        } catch (HttpException e) {
            e.printStackTrace();
            bean.setSuccess(false);
            bean.setErrorMsg(SDKUtil.toUTF_8(e.getMessage() + ":" + e.getCause()));
        }

        return bean;
    }

}
