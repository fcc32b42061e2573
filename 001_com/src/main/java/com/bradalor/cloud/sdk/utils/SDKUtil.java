package com.bradalor.cloud.sdk.utils;

import android.util.Log;

import com.ju.lib.utils.encryption.EncryptionUitls;
import com.ju.lib.utils.encryption.RC4Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers of the cloud SDK: logging, text and hex conversion, MD5 and RC4.
 */
public class SDKUtil {

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The text as it reads after a round trip through UTF-8.
     */
    public static String toUTF_8(String str) {
        return str == null ? null : new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /**
     * The top-level members of a JSON object as text; empty when the text is no JSON object.
     */
    public static Map<String, String> getMapFromJson(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException | NullPointerException e) {
            Log.w("SDKUtil", "not a JSON object: " + json);
        }
        return map;
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String byte2string(byte[] bytes) {
        return EncryptionUitls.bytes2Hex(bytes);
    }

    public static byte[] rc4_crypt(String data, String key) {
        return RC4Utils._base(data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static String md5Encode(String str) {
        return EncryptionUitls.MD5Encrypt(str);
    }

    public static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
