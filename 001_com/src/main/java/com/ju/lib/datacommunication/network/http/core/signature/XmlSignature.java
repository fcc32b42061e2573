package com.ju.lib.datacommunication.network.http.core.signature;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks an XML reply of the cloud. With an X-Sign-For header the whole reply is checked against
 * it; without one the reply must hold a sign element, the signature of the reply without that
 * element, and the reply is handed on without it. See HiCloudKey.
 */
public class XmlSignature implements ISignature {

    private static final Pattern SIGN = Pattern.compile("<sign>([^<]*)</sign>");

    @Override
    public String verifySigner(String body) throws SignatureException {
        Matcher m = body == null ? null : SIGN.matcher(body);
        if (m == null || !m.find()) {
            return null;
        }
        return HiCloudKey.verified(body.substring(0, m.start()) + body.substring(m.end()), m.group(1));
    }

    @Override
    public String verifySigner(String body, String signHeader) throws SignatureException {
        return HiCloudKey.verified(body, signHeader);
    }
}
