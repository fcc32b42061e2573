/*
 * Loads or creates the app's RSA key pair for ADB and builds the public key text in the form adbd
 * uses. get reads the PKCS#8 private key and the X.509 public key from the device-protected files
 * directory. When either file is missing, it generates a 2048-bit pair and writes each file
 * through a temporary file and a rename. get is synchronized, so two callers in this process
 * cannot generate two pairs. adbFormat and putLittleEndian turn the public key into adbd's binary
 * layout, which is base64-encoded and followed by a name.
 */
package com.pelvalor.ru.universal;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The app's ADB identity: one RSA key pair made on first use and kept in device-protected storage,
 * so the key the TV once allowed stays the same across restarts and before unlock.
 */
final class KeyMaterial {
    private static final String PRIVATE_FILE = "adbkey";
    private static final String PUBLIC_FILE = "adbkey.pub";

    final PrivateKey privateKey;
    /** The public key as adbd stores it: base64 of its RSA key structure, then a name. */
    final String adbPublicKey;

    private KeyMaterial(PrivateKey privateKey, String adbPublicKey) {
        this.privateKey = privateKey;
        this.adbPublicKey = adbPublicKey;
    }

    static synchronized KeyMaterial get(Context context) throws IOException {
        File dir = context.createDeviceProtectedStorageContext().getFilesDir();
        File privateFile = new File(dir, PRIVATE_FILE), publicFile = new File(dir, PUBLIC_FILE);
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey;
            RSAPublicKey publicKey;
            // Both files must exist; when only one is present, a new pair is generated and
            // replaces both.
            if (privateFile.isFile() && publicFile.isFile()) {
                privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(privateFile.toPath())));
                publicKey = (RSAPublicKey) factory.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(publicFile.toPath())));
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                privateKey = pair.getPrivate();
                publicKey = (RSAPublicKey) pair.getPublic();
                // Each key goes to a .new file that is then renamed, so the target name never
                // holds a partly written key. The private key is written first.
                write(new File(dir, PRIVATE_FILE + ".new"), privateKey.getEncoded(), privateFile);
                write(new File(dir, PUBLIC_FILE + ".new"), publicKey.getEncoded(), publicFile);
            }
            return new KeyMaterial(privateKey, Base64.encodeToString(adbFormat(publicKey), Base64.NO_WRAP)
                    + " pelvalor@" + context.getPackageName());
        } catch (IOException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new IOException("ADB key unavailable", exception);
        }
    }

    private static void write(File temp, byte[] data, File target) throws IOException {
        target.getParentFile().mkdirs();
        // The data is synced to disk before the rename makes it visible under the target name.
        try (FileOutputStream stream = new FileOutputStream(temp)) { stream.write(data); stream.getFD().sync(); }
        if (!temp.renameTo(target)) throw new IOException("Cannot store " + target.getName());
    }

    /**
     * adbd's RSAPublicKey structure, all words little-endian: modulus length in 32-bit words,
     * n0inv = -1 / n mod 2^32, the modulus, R^2 mod n with R = 2^(32 * words), and the exponent.
     */
    private static byte[] adbFormat(RSAPublicKey key) {
        BigInteger n = key.getModulus();
        // Rounds the modulus up to whole 32-bit words, so a 2048-bit key gives 64 words.
        int words = (n.bitLength() + 31) / 32;
        BigInteger word = BigInteger.ONE.shiftLeft(32);
        // The inverse exists because an RSA modulus is odd. Negating it and reducing mod 2^32
        // gives the value n0inv as an unsigned word.
        BigInteger n0inv = n.mod(word).modInverse(word).negate().mod(word);
        // R^2 = 2^(64 * words) mod n; for 64 words that is 2^4096 mod n.
        BigInteger rr = BigInteger.ONE.shiftLeft(32 * words * 2).mod(n);
        // The length is the word count, n0inv, the modulus, R^2 and the exponent; for 64 words
        // that is 4 + 4 + 512 + 4 = 524 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + words * 4 * 2 + 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(words).putInt(n0inv.intValue());
        putLittleEndian(buffer, n, words);
        putLittleEndian(buffer, rr, words);
        // The exponent is written as one 32-bit word, which holds the usual 65537.
        buffer.putInt(key.getPublicExponent().intValue());
        return buffer.array();
    }

    private static void putLittleEndian(ByteBuffer buffer, BigInteger value, int words) {
        BigInteger mask = BigInteger.ONE.shiftLeft(32).subtract(BigInteger.ONE);
        // Words are written least significant first, and intValue keeps only the low 32 bits of
        // each masked word.
        for (int i = 0; i < words; i++) buffer.putInt(value.shiftRight(32 * i).and(mask).intValue());
    }
}
