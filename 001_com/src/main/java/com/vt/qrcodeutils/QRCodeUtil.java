/*
 * Converts between strings and QR code bitmaps with the ZXing library. createQRCode renders text
 * as a black-and-white bitmap of the requested size, and decodeQRCode reads the text back from a
 * bitmap's pixels. Each method reports failure by logging and returning null.
 */
package com.vt.qrcodeutils;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    private static final String TAG = "QRCodeUtil";

    public static Bitmap createQRCode(String url, int width, int height) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Map<EncodeHintType, String> hints= new HashMap<>();
        // UTF-8 is requested so that non-ASCII text is encoded in that character set.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = null;
        try {
            matrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, so (x, y) maps to y * width + x; with a width of 200,
            // (3, 2) lands at index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y< height; y++) {
                for (int x = 0; x < width; x++) {
                    if(matrix.get(x,y)){
                        // Set modules become 0x00000000 and clear ones 0xffffffff; RGB_565 keeps
                        // no alpha, so these show as black and white.
                        pixels[y * width +x] = 0x00000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            Log.d(TAG, "createQRCode: " + e.getMessage());
        }
        return null;
    }

    public static String decodeQRCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // The hybrid binarizer turns luminance into black and white using local thresholds before
        // the reader searches for a code.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader qrCodeReader = new QRCodeReader();
        Result result = null;
        try {
            result = qrCodeReader.decode(binaryBitmap);
        } catch (NotFoundException e) {
            Log.d(TAG, "decodeQRCode: NotFoundException " + e.getMessage());
        } catch (ChecksumException e) {
            Log.d(TAG, "decodeQRCode: ChecksumException " + e.getMessage());
        } catch (FormatException e) {
            Log.d(TAG, "decodeQRCode: FormatException " + e.getMessage());
        }
        // result is null only when one of the three decode exceptions was caught, and then null is
        // returned.
        if (result != null) {
            return result.getText();
        }
        return null;
    }

}
