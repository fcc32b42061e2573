package com.ju.lib.datacommunication.network.http.core.signature;

import android.text.TextUtils;
import android.util.Base64;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;
import com.ju.lib.utils.encryption.EncryptionUitls;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * Signing of the cloud requests and the check of the cloud replies.
 * <p>
 * The canonical string of a parameter map is its entries with a value, sorted by key, as
 * "key=value" joined by "&amp;". A request's MD5 sign (X-Sign-For) is the lower-case hex MD5 of
 * that string; its RSA sign is the MD5 hex of the signed text encrypted with the cloud's public
 * key (RSA/ECB/PKCS1Padding), Base64. A reply is signed by the cloud with its private key
 * (SHA256withRSA over the reply text, Base64), in the reply's X-Sign-For header or inside the
 * reply (see JsonSignature and XmlSignature).
 * <p>
 * The public key is not built in: it is read from the system property
 * {@value #PUBLIC_KEY_PROPERTY} (Base64 of its X.509 encoding).
 */
public class HiCloudKey {
    private static final String TAG = "HiCloudKey";

    public static final String PUBLIC_KEY_PROPERTY = "hicloud.public.key";

    /**
     * Null when no key is set or the setting holds no RSA public key.
     */
    public static PublicKey getPublicKey() {
        String key = System.getProperty(PUBLIC_KEY_PROPERTY);
        if (TextUtils.isEmpty(key)) {
            HttpLog.w(TAG, "no public key in ", PUBLIC_KEY_PROPERTY);
            return null;
        }
        try {
            return KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        } catch (Exception e) {
            HttpLog.e(TAG, "bad public key: ", e);
            return null;
        }
    }

    /**
     * A copy of the map with the RSA sign of its canonical string under signKey.
     */
    public static HashMap<String, String> encyptMapRSA(Map<String, String> params, PublicKey publicKey,
                                                       String signKey) {
        HashMap<String, String> signed = new HashMap<>(params);
        signed.remove(signKey);
        signed.put(signKey, encyptRSA(canonical(signed), publicKey));
        return signed;
    }

    /**
     * The RSA sign of the text; "" without a key.
     */
    public static String encyptRSA(String content, PublicKey publicKey) {
        if (publicKey == null) {
            HttpLog.e(TAG, "no public key, request left unsigned");
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] sign = cipher.doFinal(encyptStringMD5(content).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sign, Base64.NO_WRAP);
        } catch (Exception e) {
            HttpLog.e(TAG, "encyptRSA failed: ", e);
            return "";
        }
    }

    public static String encyptMapMD5(Map<String, String> params) {
        return encyptStringMD5(canonical(params));
    }

    public static String encyptStringMD5(String content) {
        return EncryptionUitls.MD5Encrypt(content);
    }

    private static String canonical(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                if (e.getValue() != null) {
                    sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * The content when sign is the cloud's signature of it, else null.
     */
    static String verified(String content, String sign) {
        PublicKey publicKey = getPublicKey();
        if (content == null || TextUtils.isEmpty(sign) || publicKey == null) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            if (signature.verify(Base64.decode(sign, Base64.DEFAULT))) {
                return content;
            }
        } catch (Exception e) {
            HttpLog.w(TAG, "signature check failed: ", e);
        }
        HttpLog.w(TAG, "reply refused: signature does not match");
        return null;
    }
}
