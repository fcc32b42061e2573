/*
 * Holds shared constants: content types, URL scheme prefixes, a default host and API version, a
 * character encoding name, data-type codes, numeric language codes, a default time zone and a log
 * tag.
 */
package com.bradalor.cloud.sdk.utils;

public class Constants {
	public static final String CONTENTTYPE_JSON="application/json";
	public static final String CONTENTTYPE_URLENCODED="application/x-www-form-urlencoded";
	
	public static final String INVOKESOURCE_TERMINAL="1";
	public static final String PROTOCAL_HTTP="http://";
	public static final String PROTOCAL_HTTPS="https://";
	public static final String DEFAULT_DOMAINNAME="api.cloudtv.example";
	public static final String ENCODE="UTF-8";
	/**
	 * These two are int codes, unlike the String constants around them, so they cannot be compared
	 * with a String value.
	 */
	public static final int DATATYPE_XML =0;
	public static final int DATATYPE_JSON =1;	
	public static final String DEFAULTAPIVERSION="7.4";
	public static final String COMPRESSCONTENTTAG = "compressContent";
	/**
	 * 0-China
	 *1-English
	 *2-France
	 *3-Korean
	 *4-Russian
	 *5-Japan
	 *6-Spain
	 *7-Germany
	 *8-China (Traditional Chinese)
	 *9-Arabic
	 *10-Persian
	 *11-Thai
	 * 12-Italy
	 *13-Duth 
	 * */
	public static final String LANGUAGE_CHINESE="0";
	/**
	 * Language codes are decimal strings "0" to "13" in the order of the list above, so compare
	 * them with equals rather than ==.
	 */
	public static final String LANGUAGE_ENGLISH="1";
	public static final String LANGUAGE_FRENCH="2";
	public static final String LANGUAGE_KOREAN="3";
	public static final String LANGUAGE_RUSSIAN="4";
	public static final String LANGUAGE_JAPANESE="5";
	public static final String LANGUAGE_SPANISH="6";
	public static final String LANGUAGE_GERMAN="7";
	public static final String LANGUAGE_CHINESE_T="8";
	public static final String LANGUAGE_ARABIC="9";
	public static final String LANGUAGE_PERSIAN="10";
	public static final String LANGUAGE_THAI="11";
	public static final String LANGUAGE_ITALIAN="12";
	public static final String LANGUAGE_DUTCH="13";

	public static final String DEFAULTTIMEZONE="8";
	
	public static final String LOGTAG="HiCloudSDK";
}
