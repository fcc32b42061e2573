/*
 * Declared by ISignature's verify methods to report a failed check.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

public class SignatureException extends Exception {
    public SignatureException(String message) {
        super(message);
    }
}
