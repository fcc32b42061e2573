/*
 * Decodes text that was Base64-encoded over RC4-encrypted bytes. decode turns the Base64 text into
 * bytes through the _decode overloads and decodeOneStep, runs those bytes through the RC4
 * keystream built by _init and applied by _base, and then builds a String with the platform
 * default charset. The static blocks fill MAP1 with the standard Base64 alphabet and MAP2 with its
 * reverse lookup; MAP2's block reads MAP1, so it must stay after MAP1's block. Any exception
 * inside decode is printed and becomes an empty string.
 */
package com.ju.lib.utils.encryption;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class RC4Utils {
    private static final String TAG = "RC4Utils";

    /**
     * Maps index to Base64 character: 0–25 are 'A'–'Z', 26–51 are 'a'–'z', 52–61 are '0'–'9', 62
     * is '+' and 63 is '/'.
     */
    private static char[] MAP1 = new char[64];

    static {
        char c;
        
        int i;
        for (c = 'A', i = 0; c <= 'Z';) {
            MAP1[i++] = (char) c;
            c = (char) (c + 1);
        }
        for (c = 'a'; c <= 'z';) {
            MAP1[i++] = (char) c;
            c = (char) (c + 1);
        }
        for (c = '0'; c <= '9';) {
            MAP1[i++] = (char) c;
            c = (char) (c + 1);
        }

        MAP1[i++] = '+';
        MAP1[i++] = '/';
    };

    /**
     * This array is indexed by ASCII code and gives the 6-bit value of a Base64 character
     * (MAP2['a'] is 26), or -1 for any character outside the alphabet.
     */
    private static byte[] MAP2 = new byte[128];
    static {
        int i = 0;
        for (i = 0; i < 128; i++) {
            MAP2[i] = -1;
        }
        for (i = 0; i < 64; i++) {
            MAP2[MAP1[i]] = (byte) i;

        }

    };

    public static String decode(String key) {
        // With no key given, a fixed built-in key is used.
        return decode(key, "jhxddup");
    }

    public static String decode(String key, String pwd) {
        try {
            // BASE64解码
            if (TextUtils.isEmpty(key)) {
                // A null or empty input is returned as it is, so null stays null and "" stays "".
                return key;
            }
            byte[] predata = _decode(key);
            // RC4解码
            byte[] basedata = _base(predata, pwd);

            String rets = new String(basedata, Charset.defaultCharset());

            return rets;
        } catch (Exception e2) {

            e2.printStackTrace();
        }
        return "";
    }

    private static byte[] _decode(String s) {
        return _decode(s.toCharArray());
    }

    private static byte[] _decode(char[] in) {
        return _decode(in, 0, in.length);
    }

    private static byte[] _decode(char[] in, int iOff, int iLen) {
        // Input whose length is not a multiple of 4 is rejected.
        if (iLen % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        } else {
           
            int lenV = iLen - 1;
            // Trailing '=' padding is dropped from the effective length. For "QQ==", iLen goes
            // from 4 to 2, and oLen is 2*3/4 = 1.
            while (lenV >= 0 && in[iOff + (lenV--)] == '=') {
                iLen--;
            }
            int oLen = (iLen * 3) / 4;
            byte out[] = new byte[oLen];
            int ip = iOff;
           
            int op = 0;
            do {
                if (ip >= iOff + iLen) {
                    break;
                }
                char i0 = in[ip++];
                char i1 = in[ip++];
                // After padding is stripped, any of the four positions that are missing are read
                // as 'A' (value 0). The op < oLen checks then discard the surplus bytes. For
                // "QQ==": 'Q' is 16, so o0 = 16<<2 | 16>>>4 = 65, and only that one byte is
                // written.
                char i2 = ip < iOff + iLen ? in[ip++] : 'A';
                char i3 = ip < iOff + iLen ? in[ip++] : 'A';
                // Characters above 127 would index past MAP2's 128 entries, so they are rejected
                // here.
                if (i0 > '\177' || i1 > '\177' || i2 > '\177' || i3 > '\177') {
                    throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
                }
                
                int ts[] = decodeOneStep(i0, i1, i2, i3);
                out[op++] = (byte) ts[0];
                if (op < oLen) {
                    out[op++] = (byte) ts[1];
                }
                if (op < oLen) {
                    out[op++] = (byte) ts[2];
                }
            } while (true);
            return out;
        }
    }

    private static int[] decodeOneStep(int i0, int i1, int i2, int i3) {
        byte b0 = MAP2[i0];
        byte b1 = MAP2[i1];
        byte b2 = MAP2[i2];
        byte b3 = MAP2[i3];
        if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
            throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
        } else {
            // Packs four 6-bit values into three 8-bit values.
            int o0 = b0 << 2 | b1 >>> 4;
            int o1 = (b1 & 0xf) << 4 | b2 >>> 2;
            int o2 = (b2 & 3) << 6 | b3;
            int out[] = { o0, o1, o2 };
            return out;
        }
    }

    /**
     * RC4 key scheduling starts from the identity permutation of 0..255 and then swaps entries,
     * driven by the UTF-8 key bytes. It returns null for an empty key.
     */
    private static byte[] _init(String kpwd) {
        byte[] pwd = null;
        try {
            pwd = kpwd.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
           
            e1.printStackTrace();
        }
        byte[] a = new byte[256];
        int i = 0;
        int j = 0;
        while (i < 256) {
            a[i] = (byte) i++;
        }
        if (pwd == null || pwd.length == 0) {
            return null;
        }

        char tmp;

        i = j = 0;
        while (i < 256) {
            // Masking keeps j in 0..255 and reads both bytes as unsigned.
            j = (j + (a[i] & 0xff) + (pwd[i % pwd.length] & 0xff)) & 0xff;
            tmp = (char) a[i];
            a[i] = a[j];
            a[j] = (byte) tmp;
            i++;
        }
        return a;
    }

    /**
     * RC4 keystream generation XORs each input byte with a keystream byte, so the same call both
     * encrypts and decrypts. Each call rebuilds the state from pwd, so no state is shared between
     * calls, and the output has the same length as the input.
     */
    public static byte[] _base(byte[] input, String pwd) {
        byte[] a = _init(pwd);

        byte[] output = new byte[input.length];
        byte tmp;
        int i, j, t;
        i = j = 0;
        for (int ix = 0; ix < input.length; ix++) {
            i = (i + 1) & 0xff;
            j = (j + (a[i] & 0xff)) & 0xff;
            tmp = a[i];
            a[i] = a[j];
            a[j] = tmp;
            t = (a[i] & 0xff) + (a[j] & 0xff);
            t = t & 0xff;

            // a[t] is the keystream byte for this position.
            output[ix] = (byte) (a[t] ^ input[ix]);
        }

        return output;
    }
}
