package com.ju.lib.datareport;

import com.ju.lib.utils.log.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding for the upload body when the strategy asks for encryption. Only a key of
 * 16, 24 or 32 bytes encrypts; with any other key (such as a placeholder) the data is passed on
 * as it is.
 */
class AES {

    private static final String TAG = "AES";

    private final SecretKeySpec mKey;
    private final IvParameterSpec mIv;

    public AES(String key, String iv) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        boolean valid = k.length == 16 || k.length == 24 || k.length == 32;
        mKey = valid ? new SecretKeySpec(k, "AES") : null;
        mIv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(byte[] data) {
        if (mKey == null) {
            LogUtil.i(TAG, "no valid key set, data is not encrypted");
            return data;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "encrypt failed: ", e);
            return null;
        }
    }
}
