/*
 * Converts a JSON string into an instance of the given class with a new Gson, and returns null
 * when parsing fails.
 */
package com.zalmevik.multiscreen.imagedownload

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.gallemex.hoverlibrary.util.Log

/**
 * json解析帮助类
 */
object JsonParser {
    private const val TAG = "JsonParser"

    @JvmStatic
    fun <T> parseJson(json: String, clazz: Class<T>): T? {
        var bean: T? = null;
        try {
            // Every failure is only logged, so a null result stands for both malformed JSON and
            // any other exception.
            bean = Gson().fromJson<T>(json, clazz)
        } catch (e: JsonSyntaxException) {
            Log.e(TAG, "JsonSyntaxException = ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "Exception = ${e.message}")
        }
        return bean
    }
}
