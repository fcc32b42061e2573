/*
 * Gathers the installer's shared constants: the service notification id and channel, key names for
 * app key, secret and device serial, the intent extra keys and broadcast action used for package
 * install and uninstall results, settings keys for the install allow and deny lists, and the
 * IInstallResult status codes.
 */
package com.zalmevik.installer;

/**
 * 
 * 提供常量静态类
 *
 */
public class Constants {
	public static final int NOTIFICATION_ID_SERVICE = 909099;
	public static final String NOTIFICATION_CHANNEL_ID = "installer_id";
	/**
	 * Only key names are held here, not the values stored under them.
	 */
	public static final String APP_KEY = "app_key";
	public static final String APP_SECRET = "app_secret";
	public static final String DEV_SERIAL = "devSerial";
	public static final String AUTH_DOMAIN_NAME = "anony-auth.example";

	/** 包安装/卸载 session id **/
	public static final String EXTRA_SESSION_ID = "android.content.pm.extra.SESSION_ID";
	/** 包安装/卸载 包名 **/
	public static final String EXTRA_PACKAGE_NAME = "android.content.pm.extra.PACKAGE_NAME";

	/** 包安装/卸载 遗留状态值 **/
	public static final String EXTRA_LEGACY_STATUS = "android.content.pm.extra.LEGACY_STATUS";

	/** 包安装成功,失败广播**/
	public static final String ACTION_INSTALL_COMPLETE = "com.zalmevik.install_complete";

	/** 应用安装白名单**/
	public static final String SETTINGS_INSTALL_WHITELIST = "install_white_list";

	/** 应用安装黑名单**/
	public static final String SETTINGS_INSTALL_BLACKLIST = "install_black_list";

	/**
	 * Status codes for one install: 0 means still in progress and 1 success; every other value is
	 * a failure, with 2 to 7 and 100 defined locally and the negative values below.
	 */
	public interface IInstallResult{
		public static final int INSTALLING = 0;
		public static final int INSTALL_SUCCEEDED = 1;
		public static final int INSTALL_FAILED_CAN_NOT_GET_PKGMANAGER = 2;
		public static final int INSTALL_FAILED_PKGNAME_ILLEGAL = 3;
		public static final int INSTALL_FAILED_APK_ILLEGAL = 4;
		public static final int INSTALL_FAILED_NO_PERMISSION= 5;
		public static final int INSTALL_FAILED_SYSTEM_RESPONSE_OVERTIME = 6;
		public static final int INSTALL_FAILED_INTERRRUPTED_EXCEPTION = 7;
		public static final int INSTALL_FAILED_TIMEOUT = 100;

		/**
		 * Negative codes follow the names and numbering of the platform's PackageManager install
		 * failure codes, so one int can hold either a local or a platform result.
		 */
		public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
		public static final int INSTALL_FAILED_INVALID_APK = -2;
		public static final int INSTALL_FAILED_INVALID_URI = -3;
		public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
		public static final int INSTALL_FAILED_DUPLICATE_PACKAGE = -5;
		public static final int INSTALL_FAILED_NO_SHARED_USER = -6;
		public static final int INSTALL_FAILED_UPDATE_INCOMPATIBLE = -7;
		public static final int INSTALL_FAILED_SHARED_USER_INCOMPATIBLE = -8;
		public static final int INSTALL_FAILED_MISSING_SHARED_LIBRARY = -9;
		public static final int INSTALL_FAILED_REPLACE_COULDNT_DELETE = -10;
		public static final int INSTALL_FAILED_DEXOPT = -11;
		public static final int INSTALL_FAILED_OLDER_SDK = -12;
		public static final int INSTALL_FAILED_CONFLICTING_PROVIDER = -13;
		public static final int INSTALL_FAILED_NEWER_SDK = -14;
		public static final int INSTALL_FAILED_TEST_ONLY = -15;
		public static final int INSTALL_FAILED_CPU_ABI_INCOMPATIBLE = -16;
		public static final int INSTALL_FAILED_MISSING_FEATURE = -17;
		public static final int INSTALL_FAILED_CONTAINER_ERROR = -18;
		public static final int INSTALL_FAILED_INVALID_INSTALL_LOCATION = -19;
		public static final int INSTALL_FAILED_MEDIA_UNAVAILABLE = -20;
		public static final int INSTALL_FAILED_VERIFICATION_TIMEOUT = -21;
		public static final int INSTALL_FAILED_VERIFICATION_FAILURE = -22;
		public static final int INSTALL_FAILED_PACKAGE_CHANGED = -23;
		public static final int INSTALL_FAILED_UID_CHANGED = -24;
		public static final int INSTALL_FAILED_VERSION_DOWNGRADE = -25;
	
		   /**
	     * Installation parse error constant
	     */
	    public static final int INSTALL_PARSE_FAILED_NOT_APK = -100;
	    public static final int INSTALL_PARSE_FAILED_BAD_MANIFEST = -101;
	    public static final int INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION = -102;
	    public static final int INSTALL_PARSE_FAILED_NO_CERTIFICATES = -103;
	    public static final int INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = -104;
	    public static final int INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING = -105;
	    public static final int INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME = -106;
	    public static final int INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID = -107;
	    public static final int INSTALL_PARSE_FAILED_MANIFEST_MALFORMED = -108;
	    public static final int INSTALL_PARSE_FAILED_MANIFEST_EMPTY = -109;
	    /**
	     * Installation failed constant
	     */
	    public static final int INSTALL_FAILED_INTERNAL_ERROR = -110;
	    public static final int INSTALL_FAILED_USER_RESTRICTED = -111;
	}
}
