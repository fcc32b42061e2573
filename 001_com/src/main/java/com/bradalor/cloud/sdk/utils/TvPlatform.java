/*
 * Answers platform and device-model questions by reading Android system properties through
 * reflection, so each predicate does a fresh property lookup and no state is cached. Model
 * predicates split the 24-character ro.product.hitdeviceprefix value into its first 12 and last 9
 * characters and match them against pairs of constants. Flag predicates compare a property with
 * the exact string true, and version predicates read ro.product.vidaa.version. The aliases at the
 * top only forward to these predicates.
 */
package com.bradalor.cloud.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public final  class TvPlatform {

	// The names StartAppUtil calls, over the predicates below.
	public static boolean isVidaa() { return isSpecialDeviceA(); }
	public static boolean isVidaa2() { return isSpecialDeviceB(); }
	public static boolean isVidaa3() { return isSpecialDeviceC(); }
	public static boolean isVidaa4() { return isSpecialDeviceG(); }
	public static boolean isVidaaSilo() { return isReturnToVodFromSilo(); }
	public static boolean isPelvalor3() { return isSiloSupported(); }
	public static boolean isPx530() { return isVidaa6AppSiloSupported(); }
	public static boolean isAfterPelvalor4() { return isVidaaAtLeast4(); }
	public static boolean isPelvalor6() { return isVidaa6(); }

	/**
	 * A prefix that is missing, empty or not exactly 24 characters long fails; characters 12 to 14
	 * are never compared, so two prefixes that differ only there give the same answer.
	 */
	public static boolean isSpecialDeviceA() {
		String hitDevicePrefix = getSystemProperty("ro.product.hitdeviceprefix");
		
		if (TextUtils.isEmpty(hitDevicePrefix) || hitDevicePrefix.length() != 24 ) {
			return false;
		}
		
		String hitDevicePrefixHalfInfo = hitDevicePrefix.substring(0, 12);
		
		// substring(15, 24) takes the last nine characters, indexes 15 through 23.
		String hitDevicePrefixModelInfo = hitDevicePrefix.substring(15, 24);

		if ("861003009000".equals(hitDevicePrefixHalfInfo) 
				&& "000000056".equals(hitDevicePrefixModelInfo)) {
			return true;
		}
		return false;
	}

	public static boolean isSpecialDeviceB() {
		String hitDevicePrefix = getSystemProperty("ro.product.hitdeviceprefix");
		if (TextUtils.isEmpty(hitDevicePrefix) || hitDevicePrefix.length() != 24 ) {
			return false;
		}
		
		String hitDevicePrefixHalfInfo = hitDevicePrefix.substring(0, 12);
		String hitDevicePrefixModelInfo = hitDevicePrefix.substring(15, 24);

		// True when the prefix matches any one of the four head and tail pairs below.
		if (("861003009000".equals(hitDevicePrefixHalfInfo) 
				&& "000000703".equals(hitDevicePrefixModelInfo)) 
				|| ("861003009000".equals(hitDevicePrefixHalfInfo) 
				&& "000000059".equals(hitDevicePrefixModelInfo))
				|| ("861003090000".equals(hitDevicePrefixHalfInfo) 
				&& "000000706".equals(hitDevicePrefixModelInfo))
				|| ("861003009000".equals(hitDevicePrefixHalfInfo)
				&& "000000705".equals(hitDevicePrefixModelInfo))) {
			return true;
		}
		return false;
	}

	public static boolean isSpecialDeviceC() {
		String hitDevicePrefix = getSystemProperty("ro.product.hitdeviceprefix");
		if (TextUtils.isEmpty(hitDevicePrefix) || hitDevicePrefix.length() != 24 ) {
			return false;
		}
		String hitDevicePrefixHalfInfo = hitDevicePrefix.substring(0, 12);
		String hitDevicePrefixModelInfo = hitDevicePrefix.substring(15, 24);

		if (("861003009000".equals(hitDevicePrefixHalfInfo) 
				&& "000000710".equals(hitDevicePrefixModelInfo)) 
				|| ("861003009000".equals(hitDevicePrefixHalfInfo) 
				&& "000000709".equals(hitDevicePrefixModelInfo))) {
			return true;
		}
		return false;
	}

	/**
	 * True if either property is exactly true, so whenever isReturnToVodFromSilo holds this also
	 * holds; the match is case-sensitive, so TRUE fails.
	 */
	public static boolean isSiloSupported() {
		String siloSupported = getSystemProperty("AppStore.Silo_supported");
		if (!TextUtils.isEmpty(siloSupported) && siloSupported.equals("true")){
			return true;
		}
		String returnToVodFromSiloApp = getSystemProperty("ReturnToVODFromSiloApp");
		if (!TextUtils.isEmpty(returnToVodFromSiloApp) && returnToVodFromSiloApp.equals("true")){
			return true;
		}
		return false;
	}

	public static boolean isVidaa6AppSiloSupported() {
		String siloSupported = getSystemProperty("VIDAA6_AppSilo_supported");
		if (!TextUtils.isEmpty(siloSupported) && siloSupported.equals("true")){
			return true;
		}
		return false;
	}
	
	public static boolean isReturnToVodFromSilo() {
		String siloSupported = getSystemProperty("ReturnToVODFromSiloApp");
		if (!TextUtils.isEmpty(siloSupported) && siloSupported.equals("true")){
			return true;
		}
		return false;
	}
	
	public static boolean isSpecialDeviceG() {
		String hitDevicePrefix = getSystemProperty("ro.product.hitdeviceprefix");
		if (TextUtils.isEmpty(hitDevicePrefix) || hitDevicePrefix.length() != 24 ) {
			return false;
		}
		String hitDevicePrefixHalfInfo = hitDevicePrefix.substring(0, 12);
		String hitDevicePrefixModelInfo = hitDevicePrefix.substring(15, 24);

		if (("861003009000".equals(hitDevicePrefixHalfInfo) 
				&& "00000070a".equals(hitDevicePrefixModelInfo)) 
				|| ("861003009000".equals(hitDevicePrefixHalfInfo) 
				&& "000000257".equals(hitDevicePrefixModelInfo))) {
			return true;
		}
		return false;
	}
	
	public static boolean isVidaa6() {
		String vidaaVersion = getVidaaVersion();
		// This is a prefix test, not a parse: 6 and 6.2 match, and so would 60.
		if (!TextUtils.isEmpty(vidaaVersion)&& vidaaVersion.startsWith("6")) {
			return true;
		}
		return false;
	}
	
	public static boolean isVidaaAtLeast4(){
		String vidaaVersion = getVidaaVersion();
		// The version check comes first; the model table below decides only when the version is
		// empty or below 4.
		if (!TextUtils.isEmpty(vidaaVersion)&& isVersionAtLeast4(vidaaVersion)) {
			return true;
		}
		String hitDevicePrefix = getSystemProperty("ro.product.hitdeviceprefix");
		if (TextUtils.isEmpty(hitDevicePrefix) || hitDevicePrefix.length() != 24 ) {
		    return false;
		}
		String hitDevicePrefixHalfInfo = hitDevicePrefix.substring(0, 12);
		String hitDevicePrefixModelInfo = hitDevicePrefix.substring(15, 24);

		if (("861003009000".equals(hitDevicePrefixHalfInfo)
		        && "00000060a".equals(hitDevicePrefixModelInfo))
				|| ("861003009000".equals(hitDevicePrefixHalfInfo)
		                && "00000060b".equals(hitDevicePrefixModelInfo))
				|| ("861003009000".equals(hitDevicePrefixHalfInfo) 
                && "000000084".equals(hitDevicePrefixModelInfo))) {
            return true;
        }
		return false;
	}
	

	private static boolean isVersionAtLeast4(String version) {
		try {
			// Only the major number counts, so "4.0.1" is at least 4 as "4.0" is.
			int dot = version.indexOf('.');
			// A version such as 10.2 gives 10 and passes; 3.9 gives 3 and fails.
			return Integer.parseInt(dot == -1 ? version : version.substring(0, dot)) >= 4;
		} catch (NumberFormatException e) {
			// A non-numeric head such as V4, or a leading dot that leaves an empty string, ends
			// here as false rather than throwing.
			return false;
		}
	}

	private static String getVidaaVersion(){
		final String key = "ro.product.vidaa.version";
		String  vidaaVersion=getSystemProperty(key);
		// Logs the raw value at debug level under the tag test on every call, so each version
		// predicate writes one log line.
		Log.d("test", "vidaaVersion="+vidaaVersion);
		return vidaaVersion;
	}

	/**
	 * Calls android.os.SystemProperties.get(String) by reflection, invoking on null because the
	 * method is static. Any failure, such as the class being absent outside Android, prints the
	 * stack trace and returns the empty string, which every caller treats as no match.
	 */
	@SuppressWarnings("unchecked")
	private static final String getSystemProperty(String key) {
		String value = "";
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", new Class[] { String.class });
			value = (String) get.invoke(null, new Object[] { key });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}
}
