/*
 * Tests the HiCloudKey signing helpers and the JSON and XML signature verifiers, using keys that
 * CloudKeys.install sets up before each test. Values are signed on one side, by mKeys or
 * HiCloudKey, and checked on the other. Each check pairs a value that passes with a changed one
 * that fails.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradalor.cloud.standin.CloudKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HiCloudKeyTest {
    /**
     * A fresh key set per test, installed in setUp before any signing call.
     */
    private CloudKeys mKeys;

    @Before
    public void setUp() throws Exception {
        mKeys = CloudKeys.install();
    }

    @Test
    public void rsaSignedMapVerifiesAndFailsWhenAValueChanges() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", "k1");
        params.put("deviceId", "d1");
        // encyptMapRSA returns a HashMap that carries the signature under the given key name, here
        // "sign". Changing deviceId afterwards must break the check.
        HashMap<String, String> signed = HiCloudKey.encyptMapRSA(params, HiCloudKey.getPublicKey(), "sign");
        assertTrue(mKeys.isSigned(signed, "sign"));
        signed.put("deviceId", "d2");
        assertFalse(mKeys.isSigned(signed, "sign"));
    }

    @Test
    public void md5SignDoesNotDependOnMapOrder() {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("b", "2");
        a.put("a", "1");
        Map<String, String> b = new TreeMap<>(a);
        assertEquals(HiCloudKey.encyptMapMD5(a), HiCloudKey.encyptMapMD5(b));
        // The map form must equal the MD5 of the keys sorted and joined as key=value with &. So a
        // LinkedHashMap filled b then a signs the same as "a=1&b=2".
        assertEquals(HiCloudKey.encyptStringMD5("a=1&b=2"), HiCloudKey.encyptMapMD5(a));
    }

    @Test
    public void jsonReplySignedInTheHeaderIsAcceptedAndAChangedOneRefused() throws Exception {
        String reply = "{\"resultCode\":0,\"data\":\"x\"}";
        String sign = mKeys.sign(reply);
        // With the signature passed separately, a valid reply comes back unchanged, and a reply
        // altered after signing gives null.
        assertEquals(reply, JsonSignature.createJsonSignature().verifySigner(reply, sign));
        assertNull(JsonSignature.createJsonSignature().verifySigner(reply.replace("x", "y"), sign));
    }

    @Test
    public void signInsideTheReplyIsCheckedAndTakenOut() throws Exception {
        String json = "{\"resultCode\":0}";
        // The sign is computed over the JSON without the sign field and then inserted into it.
        // verifySigner must strip it and return the original text, and it returns null when no
        // sign is present.
        String signedJson = "{\"resultCode\":0,\"sign\":\"" + mKeys.sign(json) + "\"}";
        assertEquals(json, JsonSignature.createJsonSignature().verifySigner(signedJson));
        assertNull(JsonSignature.createJsonSignature().verifySigner(json));
        String xml = "<response><resultCode>0</resultCode></response>";
        // The same for XML: the sign element goes just before the closing tag, and changing the
        // result code after signing makes verification return null.
        String signedXml = xml.replace("</response>", "<sign>" + mKeys.sign(xml) + "</sign></response>");
        assertEquals(xml, new XmlSignature().verifySigner(signedXml));
        assertNull(new XmlSignature().verifySigner(signedXml.replace(">0<", ">1<")));
    }
}
