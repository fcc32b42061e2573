package com.ju.lib.datacommunication.network.http.core.signature;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks a JSON reply of the cloud. With an X-Sign-For header the whole reply is checked against
 * it; without one the reply's last member must be "sign", the signature of the reply without that
 * member, and the reply is handed on without it. See HiCloudKey.
 */
public class JsonSignature implements ISignature {

    private static final Pattern SIGN = Pattern.compile(",\\s*\"sign\"\\s*:\\s*\"([^\"]*)\"\\s*\\}\\s*$");

    public static JsonSignature createJsonSignature() {
        return new JsonSignature();
    }

    @Override
    public String verifySigner(String body) throws SignatureException {
        Matcher m = body == null ? null : SIGN.matcher(body);
        if (m == null || !m.find()) {
            return null;
        }
        return HiCloudKey.verified(body.substring(0, m.start()) + "}", m.group(1));
    }

    @Override
    public String verifySigner(String body, String signHeader) throws SignatureException {
        return HiCloudKey.verified(body, signHeader);
    }
}
