/*
 * Base for the SDK service classes. It keeps a map of system parameters that subclasses merge into
 * request headers, builds http or https URLs, and wraps the HTTP client's GET, form POST and
 * string POST builders in helpers that share one reply rule. Each helper takes a template reply rt
 * and a placeholder resultErrCode. A successful response replaces rt with the body, a failed
 * response swaps the placeholder for the status code, and an HttpException swaps it for the
 * exception text. postProcess is a hook that returns the reply unchanged here, and decompressData
 * unpacks a Base64 gzip payload held in a compressContent tag.
 */
package com.bradalor.cloud.sdk.service;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bradalor.cloud.sdk.utils.AESUtil;
import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public abstract class HiCloudService {

    /**
     * Extra header entries merged into sysHead by applySystemParams; null until set or first
     * added.
     */
    private HashMap<String, String> systemParams;

    /**
     * Keeps a reference to the caller's map, so later changes to that map show up in requests and
     * addSystemParams writes into it.
     */
    public void setSystemParams(HashMap<String, String> sysParams) {
        this.systemParams = sysParams;
    }

    public void addSystemParams(String key, String value) {
        // Null or empty keys are ignored; a null value is still stored under a valid key.
        if(TextUtils.isEmpty(key)) {
            return;
        }
        if(systemParams == null) {
            systemParams = new HashMap<String, String>();
        }
        systemParams.put(key, value);
    }

    /**
     * Copies the stored pairs into sysHead, overwriting entries with the same key. sysHead may be
     * null only while no parameters are stored, otherwise putAll throws.
     */
    protected final void applySystemParams(HashMap<String, String> sysHead) {
        if(this.systemParams != null
                && !this.systemParams.isEmpty()) {
            sysHead.putAll(this.systemParams);
        }
    }

    protected static String buildUrl(String domain, String servicepath, boolean https) {
        StringBuilder url = null;
        if (https) {
            url = new StringBuilder("https://" + domain);
        } else {
            url = new StringBuilder("http://" + domain);
        }
        url.append("/").append(servicepath);
        return url.toString();
    }

    /**
     * Delegates to buildUrl with the same arguments.
     */
    protected static String getServerPath(String domain, String servicepath, boolean https) {
        return buildUrl(domain, servicepath, https);
    }

    // Replaces a plain "appSecret" entry in the given map with its AES-encrypted form
    protected static HashMap<String, String> encryptAppSecret(HashMap<String, String> pParams) {
        // The map is changed in place and the same reference is returned, so the caller's map no
        // longer holds the plain appSecret. A null map, an empty map or a map without that key is
        // returned untouched.
        HashMap<String, String> encyptParams = pParams;
        if (encyptParams != null && encyptParams.size() != 0
                && encyptParams.containsKey("appSecret")) {
            String appSecret = encyptParams.get("appSecret");
            AESUtil aesUtil = new AESUtil();
            String appSecret_encrypt = aesUtil.Encrypt(appSecret, "AES_SEED_PLACEHOLDER", "AES_KEY_PLACEHOLDER");
            encyptParams.put("appSecret", appSecret_encrypt);
        }
        return encyptParams;
    }

    /**
     * GET with the params as query; the reply is XML.
     */
    protected final String getXml(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature,
                                  String rt, String resultErrCode) {
        // Sends the same GET as getWithQuery; nothing in this path reads or checks XML.
        return getWithQuery(httpApi, url, params, signature, rt, resultErrCode);
    }

    /**
     * Form POST of the params; the reply is XML.
     */
    protected final String postXml(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature,
                                   String rt, String resultErrCode) {
        return postForm(httpApi, url, params, signature, rt, resultErrCode);
    }

    /**
     * GET with the params as query.
     */
    protected static String requestString(IHttpApi httpApi, String url, Map<String, String> params,
                                          ISignature signature, String rt, String resultErrCode) {
        // Passes null headers, which selects the plain GET branch without the header map.
        return getWithQueryHeaders(httpApi, url, params, signature, rt, resultErrCode, null);
    }

    /**
     * POST of the params as a JSON body.
     */
    protected static String postString(IHttpApi httpApi, String url, Map<String, String> params,
                                       ISignature signature, String rt, String resultErrCode) {
        // Serialises params into a JSON object body sent as application/json with an empty header
        // map, so the no-header branch of the string POST is taken.
        return postString(httpApi, url, new JSONObject(params).toString(), signature, rt, resultErrCode,
                new HashMap<String, String>(), "application/json");
    }

    protected final String getWithQuery(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature,
                                        String rt, String resultErrCode) {
        return getWithQueryHeaders(httpApi, url, params, signature, rt, resultErrCode, null);
    }

    /**
     * Worked reply for rt {"code":"ERR"} with resultErrCode ERR: success replaces rt with the
     * whole body, HTTP 500 gives {"code":"500"}, and an HttpException puts its text, with double
     * quotes removed, in place of ERR. A null response leaves rt as given.
     */
    protected static String getWithQueryHeaders(IHttpApi httpApi, String url, Map<String, String> params,
                                                ISignature signature, String rt, String resultErrCode,
                                                Map<String, String> sysHead) {
        try {
            HiResponse response = null;
            // Headers are attached only when sysHead has entries; null or empty sends only the
            // query parameters.
            if (sysHead == null || sysHead.isEmpty()) {
                response = ((GetBuilder) httpApi.get().url(url)).addQueryParams(params)
                        .signature(signature).execute();
            } else {
                response = ((GetBuilder) ((GetBuilder) httpApi.get().url(url)).addQueryParams(params)).
                        hearders(sysHead).signature(signature).execute();
            }

            if (response != null) {
                if (response.isSuccessful()) {
                    rt = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + rt);
                } else {
                    // Double quotes are stripped from the inserted text so it adds none to rt.
                    rt = rt.replace(resultErrCode, ("" + response.getCode()).replace("\"", ""));
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            rt = rt.replace(resultErrCode, SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":"
                    + e.getCause()).replace("\"", ""));
        }
        // A successful body is logged twice, once above and once here.
        SDKUtil.LogD("HttpHandler", "result=" + rt);
        return rt;
    }

    /**
     * Turns the JSON body into query parameters through SDKUtil.getMapFromJson. Unlike
     * getWithQueryHeaders, sysHead must be non-null because isEmpty is called on it directly.
     */
    protected static String getWithJsonQuery(IHttpApi httpApi, String url, String jsonBody,
                                             ISignature signature, String rt, String resultErrCode, Map<String, String> sysHead) {
        try {
            HiResponse response = null;
            if (sysHead.isEmpty()) {
                response = ((GetBuilder) httpApi.get().url(url)).addQueryParams(SDKUtil.getMapFromJson(jsonBody))
                        .signature(signature).execute();
            } else {
                response = ((GetBuilder) ((GetBuilder) httpApi.get().url(url))
                        .addQueryParams(SDKUtil.getMapFromJson(jsonBody)))
                        .hearders(sysHead).signature(signature).execute();
            }

            if (response != null) {
                if (response.isSuccessful()) {
                    rt = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + rt);
                } else {
                    rt = rt.replace(resultErrCode, ("" + response.getCode()).replace("\"", ""));
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            rt = rt.replace(resultErrCode, SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":"
                    + e.getCause()).replace("\"", ""));
        }
        SDKUtil.LogD("HttpHandler", "result=" + rt);
        return rt;
    }

    protected final String postForm(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature,
                                    String rt, String resultErrCode) {
        return postFormWithHeaders(httpApi, url, params, signature, rt, resultErrCode, null);
    }

    /**
     * Sends params as a form-encoded body. Header selection and reply handling follow
     * getWithQueryHeaders.
     */
    protected static String postFormWithHeaders(IHttpApi httpApi, String url, Map<String, String> params,
                                                ISignature signature, String rt, String resultErrCode, Map<String,
                                                String> sysHead) {
        try {
            HiResponse response = null;
            if (sysHead == null || sysHead.isEmpty()) {
                response = ((PostFormBuilder) httpApi.postForm().url(url)).params(params)
                        .signature(signature).execute();
            } else {
                response = ((PostFormBuilder) httpApi.postForm().url(url)).params(params).hearders(sysHead)
                        .signature(signature).execute();
            }

            if (response != null) {
                if (response.isSuccessful()) {
                    rt = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + rt);
                } else {
                    rt = rt.replace(resultErrCode, ("" + response.getCode()).replace("\"", ""));
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            rt = rt.replace(resultErrCode, SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":"
                    + e.getCause()).replace("\"", ""));
        }
        SDKUtil.LogD("HttpHandler", "result=" + rt);
        return rt;
    }

    /**
     * Builds one of four request shapes. Headers are added only when sysHead is non-empty, and a
     * content type is set only when contentType is non-empty. sysHead must be non-null, since
     * isEmpty is called on it without a check.
     */
    protected static String postString(IHttpApi httpApi, String url, String jsonBody, ISignature signature,
                                       String rt, String resultErrCode, Map<String, String> sysHead, String contentType) {
        try {
            HiResponse response = null;
            if (!sysHead.isEmpty()) {
                if (TextUtils.isEmpty(contentType)) {
                    response = httpApi.postString().url(url).content(jsonBody).hearders(sysHead)
                            .signature(signature).execute();
                } else {
                    response = ((PostStringBuilder) ((PostStringBuilder) ((PostStringBuilder) httpApi.postString().url(url)).
                            content(jsonBody)).contentType(contentType)).hearders(sysHead).signature(signature).execute();
                }
            } else {
                if (TextUtils.isEmpty(contentType)) {
                    response = httpApi.postString().url(url).content(jsonBody).
                            signature(signature).execute();
                } else {
                    response = httpApi.postString().url(url).content(jsonBody).contentType(contentType)
                            .signature(signature).execute();
                }
            }

            if (response != null) {
                if (response.isSuccessful()) {
                    rt = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + rt);
                } else {
                    rt = rt.replace(resultErrCode, ("" + response.getCode()).replace("\"", ""));
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            rt = rt.replace(resultErrCode, SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":"
                    + e.getCause()).replace("\"", ""));
        }
        SDKUtil.LogD("HttpHandler", "result=" + rt);
        return rt;
    }

    /**
     * Phase value passed to postProcess when a reply is to be decompressed; ChcaService acts on
     * it.
     */
    public static final int POST_PROCESS_PHASE_DECOMPRESS = 0;
    /**
     * Hook for subclasses to transform a reply; here it returns rt unchanged for any phase.
     */
    protected String postProcess(String rt, int phase) {
        return rt;
    }

    /**
     * Replaces the Base64-encoded gzip payload inside the compressContent tag with its decompressed text.
     */
    protected final String decompressData(String rt, int phase) {

        // If rt is null or empty, or holds no non-empty compressContent payload, the input is
        // returned unchanged.
        String rtstr = rt;
        String compressedData = null;
        String notcompressStr = null;
        Pattern pp = null;
        Matcher mm = null;
        final String COMPRESS_TAG = "compressContent";
        if (rt != null && !rt.equals("")) {
            pp = Pattern.compile("<" + COMPRESS_TAG
                    + ">(.*?)</" + COMPRESS_TAG + ">");
            mm = pp.matcher(rt);
            compressedData = "";
            // With several tags only the last match's content is kept.
            while (mm.find()) {
                compressedData = mm.group(1);
            }
        }
        if (compressedData != null && !compressedData.equals("")) {
            // Removes the payload text, and every other occurrence of the same text, from rt,
            // leaving an empty tag pair for the final replace.
            notcompressStr = rt.replace(compressedData, "");
            rtstr = "";
            GZIPInputStream gzip = null;
            ByteArrayOutputStream out = null;
            byte[] buffer = null;
            byte[] uncompressedData = null;
            final int BUFFER_LEN = 8192;
            try {
                // The payload is Base64-decoded, gunzipped in 8192-byte reads into the output
                // buffer, and decoded as UTF-8.
                buffer = Base64.decode(compressedData, Base64.DEFAULT);
                gzip = new GZIPInputStream(new ByteArrayInputStream(buffer));
                out = new ByteArrayOutputStream();
                byte[] temp = new byte[BUFFER_LEN];
                int len = 0;
                while ((len = gzip.read(temp)) != -1) {
                    out.write(temp, 0, len);
                }
                uncompressedData = out.toByteArray();
                rtstr = new String(uncompressedData, "UTF-8");
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                Log.e("HiCloudSDK", "error in decompress data : " + e.getMessage());
            } finally {
                try {
                    if (null != out) {
                        out.close();
                    }
                    if (null != gzip) {
                        gzip.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("HiCloudSDK", "error in decompress data : " + e.getMessage());
                }
            }
            // The whole empty tag pair is replaced, so the tags themselves are dropped:
            // <a><compressContent>X</compressContent></a> becomes <a>text</a>, where text is the
            // decompressed payload.
            rtstr = notcompressStr.replace("<" + COMPRESS_TAG + "></"
                    + COMPRESS_TAG + ">", rtstr);
        }
        return rtstr;
    }
}
