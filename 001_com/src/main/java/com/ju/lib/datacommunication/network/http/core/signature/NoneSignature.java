/*
 * Implements ISignature as a pass-through: both verifySigner overloads return their first argument
 * unchanged, and the public key is not used.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

public final class NoneSignature implements ISignature {
    @Override
    public final String verifySigner(String content) throws SignatureException {
        return content;
    }

    @Override
    public final String verifySigner(String signature, String publicKey) throws SignatureException {
        return signature;
    }
}
