package com.zalmevik.multiscreen.filetransfer;

/**
 * Converts the 4-byte length and key-index fields of the file-transfer frames. Both directions use
 * big-endian (network) byte order.
 */
public class BytesTransUtils {

    private static final BytesTransUtils INSTANCE = new BytesTransUtils();

    private BytesTransUtils() {
    }

    public static BytesTransUtils getInstance() {
        return INSTANCE;
    }

    public byte[] getBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public int getInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }
}
