/*
 * Turns a response string into an instance of the requested class with LoganSquare, and wraps any
 * failure in a DeserializeException whose message includes the raw input.
 */
package com.ju.lib.datacommunication.network.http.core.deserialization;

import com.bluelinelabs.logansquare.LoganSquare;

public class JsonDeserializer implements IDeserializer {

    @Override
    public <T> T transform(String value, Class<T> clazz) throws DeserializeException {
        try {
            return LoganSquare.parse(value, clazz);
        } catch (Exception e) {
            throw new DeserializeException("Parse response error! " + value, e);
        }
    }

}
