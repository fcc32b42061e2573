package com.bradalor.cloud.standin;

import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the cloud's signing keys, which can't be had here: an RSA pair made at test time.
 * The public key goes to the app through its setting (system property hicloud.public.key); the
 * private key stays with the stand-in servers, which check the app's request signs and sign their
 * replies with it, by the rule HiCloudKey describes.
 */
public class CloudKeys {
    private final KeyPair mPair;

    private CloudKeys(KeyPair pair) {
        mPair = pair;
    }

    /** Makes a new pair and hands its public key to the app. */
    public static CloudKeys install() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        CloudKeys keys = new CloudKeys(generator.generateKeyPair());
        System.setProperty(HiCloudKey.PUBLIC_KEY_PROPERTY,
                Base64.getEncoder().encodeToString(keys.mPair.getPublic().getEncoded()));
        return keys;
    }

    /** The reply's signature, for its X-Sign-For header. */
    public String sign(String reply) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(mPair.getPrivate());
        signature.update(reply.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** Whether the params carry, under signKey, the RSA sign of the others. */
    public boolean isSigned(Map<String, String> params, String signKey) {
        try {
            Map<String, String> rest = new HashMap<>(params);
            String sign = rest.remove(signKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mPair.getPrivate());
            String md5 = new String(cipher.doFinal(Base64.getDecoder().decode(sign)), StandardCharsets.UTF_8);
            return md5.equals(HiCloudKey.encyptMapMD5(rest));
        } catch (Exception e) {
            return false;
        }
    }
}
