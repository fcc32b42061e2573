package com.ju.lib.datacommunication.network.http.core.signature;

/**
 * Checks a response's signature. Returns the text to hand on; an empty or null result means the
 * check failed.
 */
public interface ISignature {
    String verifySigner(String body) throws SignatureException;

    /**
     * @param signHeader the value of the response's X-Sign-For header
     */
    String verifySigner(String body, String signHeader) throws SignatureException;
}
