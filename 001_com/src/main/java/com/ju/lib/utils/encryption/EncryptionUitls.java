/*
 * Hashes a string with a named MessageDigest algorithm and returns the digest as lowercase hex.
 * MD5Encrypt and SHA256Encrypt only fix the algorithm name and delegate to encrypt, which formats
 * the digest through bytes2Hex. A null input and an unknown algorithm name both give an empty
 * string instead of an exception.
 */
package com.ju.lib.utils.encryption;

import com.ju.lib.utils.log.LogUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密类
 * 
 */
public class EncryptionUitls {

    /**
     * 对字符串进行MD5加密
     * 
     * @param strSrc
     *            需要加密的字符串
     * @return MD5加密后的字符串
     */
    public static String MD5Encrypt(String strSrc) {
        return encrypt(strSrc, "MD5");
    }
    
    /**
     * 对字符串进行SHA-256加密
     * 
     * @param strSrc
     *            需要加密的字符串
     * @return SHA-256加密后的字符串
     */
    public static String SHA256Encrypt(String strSrc) {
        return encrypt(strSrc, "SHA-256");
    }

    /**
     * 把字符串加密为指定格式
     * 
     * @param strSrc
     *            需要加密的字符串
     * @param encName
     *            加密格式名称 参考 MD4、MD5 、 SHA-1 、 SHA-256 、 SHA-384 、 SHA-512
     * @return 加密后的字符串
     */
    public static String encrypt(String strSrc, String encName) {
        byte[] by = new byte[] {};
        // A null input logs a warning and returns "" before any digest is created.
        if (strSrc == null) {
            LogUtil.w("EncryptionUitls", "Encrypt() strSrc is null");
            return "";
        }

        by = strSrc.getBytes(Charset.defaultCharset());

        MessageDigest md = null;
        try {
            // A null or empty algorithm name falls back to SHA-256.
            if (encName == null || encName.equals("")) {
                encName = "SHA-256";
            }
            // getInstance throws NoSuchAlgorithmException for names the platform does not support,
            // which the catch below turns into "".
            md = MessageDigest.getInstance(encName);
            md.update(by);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        // The input bytes come from the platform default charset, so the same text gives the same
        // digest only where that charset matches.
        byte[] b = md.digest();
        String dest = bytes2Hex(b);
        return dest;
    }

    /**
     * 字节数组转化为指定格式16进制
     * 
     * @param bts
     *            需要转换的字节数组
     * @return 字节数组被转化成的字符串
     */
    public static String bytes2Hex(byte[] bts) {
        StringBuffer des = new StringBuffer();
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF reads the byte as unsigned 0..255. For example, byte -1 becomes
            // 255 and then "ff", and byte 10 becomes "a", which the check below pads to "0a" so
            // each byte always takes two characters.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des.append(0);
            }
            des.append(tmp);
        }
        return des.toString();
    }
}
