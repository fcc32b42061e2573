/*
 * Decrypts bytes with a key and IV given as bytes, and fills the upgrade reply beans from XML. The
 * decrypter keeps one Cipher, so init must run before decrypt. Each parseX method creates its own
 * empty bean and hands it to the generic parse, which visits every start tag in the document.
 * Matching tags are therefore taken at any depth, tag names match ignoring case, and a later
 * repeat overwrites an earlier value.
 */
package com.bradalor.cloud.sdk.utils;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.global.ErrorInfo;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckAppUpgradeListReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckSilentSppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.DevUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.PhoneDevUpgradeReply;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two roles under one name: an AES/CBC/PKCS5Padding decrypter (init, then decrypt; used by
 * TextDecoder) and the static parsers of the upgrade server's XML replies (used by
 * UpgradeServiceImpl). The parsers read resultCode, errorCode and errorDesc of the response
 * element; empty input gives null.
 */
public class UpgradeReplyParser {

    /**
     * Null until init runs, so decrypt before init fails with a NullPointerException.
     */
    private Cipher cipher;

    /**
     * The key must be a valid AES length (16, 24 or 32 bytes) and the IV must be 16 bytes, or init
     * throws and the cipher field keeps its earlier value.
     */
    public void init(byte[] key, byte[] iv) throws Exception {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    }

    /**
     * Decrypts one whole message per call; after doFinal the cipher returns to its initialised
     * state, so the next call reuses the same key and IV. Wrong padding or length throws.
     */
    public byte[] decrypt(byte[] data) throws Exception {
        return cipher.doFinal(data);
    }

    public static ReplyInfo parseReplyInfo(String xml) throws IOException {
        return parse(xml, new ReplyInfo());
    }

    public static DevUpgradeReply parseDevUpgradeReply(String xml) throws IOException {
        return parse(xml, new DevUpgradeReply());
    }

    public static PhoneDevUpgradeReply parsePhoneDevUpgradeReply(String xml) throws IOException {
        return parse(xml, new PhoneDevUpgradeReply());
    }

    public static AppUpgradeReply parseAppUpgradeReply(String xml) throws IOException {
        return parse(xml, new AppUpgradeReply());
    }

    public static AppDiffUpgradeReply parseAppDiffUpgradeReply(String xml) throws IOException {
        return parse(xml, new AppDiffUpgradeReply());
    }

    public static CheckSilentSppUpgradeReply parseCheckSilentSppUpgradeReply(String xml) throws IOException {
        return parse(xml, new CheckSilentSppUpgradeReply());
    }

    public static CheckAppUpgradeListReply parseCheckAppUpgradeListReply(String xml) throws IOException {
        return parse(xml, new CheckAppUpgradeListReply());
    }

    /**
     * Generic so that each public parser gets back its own bean subclass; fields other than the
     * three read here keep the bean's defaults.
     */
    private static <T extends ReplyInfo> T parse(String xml, T reply) throws IOException {
        // Null or "" gives null rather than an empty bean.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            // Walks events until END_DOCUMENT; text, end tags and other events are skipped by the
            // check below.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // nextText reads the element's text, which is trimmed before parseInt, so " 0 "
                // gives 0; a non-number throws and is rethrown below as IOException.
                if (name.equalsIgnoreCase("resultCode")) {
                    reply.setReply(Integer.parseInt(parser.nextText().trim()));
                } else if (name.equalsIgnoreCase("errorCode")) {
                    // errorOf creates the ErrorInfo only when an error tag appears, so a reply
                    // without errorCode or errorDesc keeps a null error.
                    errorOf(reply).setErrorCode(parser.nextText().trim());
                } else if (name.equalsIgnoreCase("errorDesc")) {
                    errorOf(reply).setErrorName(parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            // Any failure, whether creating the parser, malformed XML or a bad resultCode, becomes
            // an IOException with the cause, and the partly filled bean is dropped.
            throw new IOException("bad upgrade reply", e);
        }
        return reply;
    }

    /**
     * Lazily creates one ErrorInfo per reply, so errorCode and errorDesc end up in the same object
     * whichever tag comes first.
     */
    private static ErrorInfo errorOf(ReplyInfo reply) {
        if (reply.getError() == null) {
            reply.setError(new ErrorInfo());
        }
        return reply.getError();
    }
}
