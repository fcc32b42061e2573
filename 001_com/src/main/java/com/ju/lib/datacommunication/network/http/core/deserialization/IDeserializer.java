package com.ju.lib.datacommunication.network.http.core.deserialization;

/**
 * Turns a response text into an object of the given class.
 */
public interface IDeserializer {
    <T> T transform(String value, Class<T> clazz) throws DeserializeException;
}
