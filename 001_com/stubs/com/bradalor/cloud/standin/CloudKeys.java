package com.bradalor.cloud.standin;

import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.tls.HeldCertificate;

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

    /**
     * The HTTPS stand-ins' certificate (all their host names): keytool makes it for each test run
     * (001_com/pom.xml, standin-tls) and the test JVM trusts it from its start (javax.net.ssl.trustStore
     * in surefire's argLine), so TLS clients the app builds at any time accept it.
     */
    public static HeldCertificate tlsCertificate() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.tls.keystore"))) {
            store.load(in, "standin".toCharArray());
        }
        X509Certificate certificate = (X509Certificate) store.getCertificate("standin");
        PrivateKey key = (PrivateKey) store.getKey("standin", "standin".toCharArray());
        return new HeldCertificate(new KeyPair(certificate.getPublicKey(), key), certificate);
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
