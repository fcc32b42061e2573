/*
 * Turns hex text back into a UTF-8 string: ResponseParser converts the hex to bytes, then
 * UpgradeReplyParser is initialised with the key and IV bytes and decrypts them.
 */
package com.bradalor.cloud.sdk.utils;

import com.bradalor.cloud.sdk.parse.ResponseParser;

public final class TextDecoder {

  public static String decode(String text) {
    try {
      UpgradeReplyParser parser = new UpgradeReplyParser();
      String key = "<AES_KEY_16_BYTES>";
      byte[] keyInUtf8 = key.getBytes("UTF-8");
      String iv = "<AES_IV_16_BYTES>";
      byte[] ivInUtf8 = iv.getBytes("UTF-8");
      byte[] bytesData = ResponseParser.hexStringToBytes(text);

      parser.init(keyInUtf8, ivInUtf8);
      byte[] input = parser.decrypt(bytesData);
      String utf8Text = new String(input, "UTF-8");

      return utf8Text;
    } catch (Exception e) {
      return null;
    }
  }
}
