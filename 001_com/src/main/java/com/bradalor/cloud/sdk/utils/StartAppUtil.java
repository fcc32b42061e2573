/*
 * Turns a JSON launch descriptor into an Android Intent, then either starts it, broadcasts it, or
 * hands it to the TV's silo switcher through a SILO_SWITCH_EVENT broadcast. The string overloads
 * of startApp parse the descriptor. Legacy types 1 to 3 are rebuilt as a StartupInfo and passed to
 * startApp(StartupInfo). Type 4 builds the Intent from a key/value array, retargets it from the
 * host app-center metadata, and then calls dispatchLaunch or startActivity. startAppIntent repeats
 * the type-4 build but returns the Intent instead of starting it, checkPackageInfo drives every
 * not-installed fallback, and the backSilo methods send the return-to-silo broadcasts. The only
 * shared mutable state is lastToast.
 */
package com.bradalor.cloud.sdk.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.bradalor.cloud.sdk.bean.global.StartupInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper; nothing is instantiated, and all state lives in the static fields below.
 */
public class StartAppUtil {

	/**
	 * Toast text used when a descriptor is empty or has an unknown type, when the launch intent is
	 * null, or when startActivity throws.
	 */
	private static String openFailedMessage = "Не удалось открыть приложение";
	/**
	 * Toast text used only by backSilo(Context, String) when the platform matches none of its
	 * branches.
	 */
	private static String backSiloErrorMessage = "返回异常";

	/**
	 * Most recent toast from showToast, kept so the next call can cancel it; shared by every
	 * caller in the process.
	 */
	private static Toast lastToast;
	
	/**
	 * Shortcut that routes through the silo dispatcher (isStartSilo true) with the defaults of the
	 * next overload.
	 */
	public static void startApp(Context context, String param) {
		startApp(context, param, true);
	}
	
	/**
	 * Defaults: newTask true, needCheckAppInstall true, needSmartTvCheck false, rotateDirection
	 * "H", so an uninstalled target gets a real install check and the store fallback.
	 */
	public static void startApp(Context context, String param, boolean isStartSilo) {
		startApp(context, param, isStartSilo, true, true, false, "H");
	}

	/**
	 * Same defaults as above, but the caller picks rotateDirection; only "V" changes behaviour,
	 * and only on the non-silo SuperApp path below.
	 */
	public static void startApp(Context context, String param, boolean isStartSilo, String rotateDirection) {
		startApp(context, param, isStartSilo, true, true, false, rotateDirection);
	}

	/**
	 * Lets the caller drop FLAG_ACTIVITY_NEW_TASK. The flag is only added in the type-4 array
	 * path, so other paths ignore it.
	 */
	public static void startApp(Context context, String param, boolean isStartSilo, boolean newTask) {
		startApp(context, param, isStartSilo, newTask, true, false, "H");
	}

	/**
	 * Entry point for a JSON descriptor with startupType, startupUrl and packageName. Types 1 to 3
	 * are the legacy format, and type 4 carries a JSON array of {key, type, value} items inside
	 * startupUrl. needCheckAppInstall and needSmartTvCheck are never read here; they are only
	 * forwarded to checkPackageInfo.
	 */
	public static void startApp(Context context, String param, boolean isStartSilo, boolean newTask, boolean needCheckAppInstall, boolean needSmartTvCheck, String rotateDirection) {
		Log.d("StartAppUtil", "param="+param + "|| isStartSilo=" + isStartSilo + "|| newTask=" + newTask + "|| needCheckAppInstall=" + needCheckAppInstall
				+ "|| isInstall=" + needSmartTvCheck);
		if (TextUtils.isEmpty(param)) {
			showToast(context, openFailedMessage);
			return;
		}

		// A parse failure leaves jsonObject null, so startupType stays 0 and control ends at the
		// final else, which shows the failure toast.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int startupType = 0;
		String startupUrl = null;
		String packageName = null;
		if (jsonObject != null) {
			startupType = jsonObject.optInt("startupType");
			startupUrl = jsonObject.optString("startupUrl");
			packageName = jsonObject.optString("packageName");
		}

		// startupType can only be non-zero if parsing succeeded, so jsonObject is non-null inside
		// this branch.
		if (startupType == 1 || startupType == 2 || startupType == 3) {
			// 老版本数据
			StartupInfo startupInfo = new StartupInfo();
			startupInfo.setStartupType(startupType);
			startupInfo.setStartupCommand(jsonObject.optString("startupCommand"));
			startupInfo.setStartupUrl(jsonObject.optString("startupUrl"));
			startupInfo.setPackageName(jsonObject.optString("packageName"));
			// The two check flags land in the overload's isStartSilo/newTask slots, which it
			// forwards to dispatchLaunch and then to checkPackageInfo. The legacy path therefore
			// always goes through the dispatcher and ignores this method's isStartSilo.
			startApp(context, startupInfo, needCheckAppInstall, needSmartTvCheck);
			return;
		} else if (startupType == 4) { // 新版数据
			Intent intent = new Intent();
			// Caller's own package, read back by dispatchLaunch on the Pelvalor6 branch and copied
			// into the switch broadcast.
			intent.putExtra("thirdPackageName", context.getPackageName());
			// The whole raw descriptor travels with the intent unchanged.
			intent.putExtra("video_jump_param", param);
			JSONArray jsonArray = null;
			// optString returns "" when startupUrl is missing, and a non-array value fails to
			// parse. Either way jsonArray stays null and the else branch below launches the
			// top-level packageName instead.
			if (!TextUtils.isEmpty(startupUrl)) {
				try {
					jsonArray = new JSONArray(startupUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String appCenterVersion = null;
			
			// 如果配置了startupUrl，就按照配置的信息做处理
			if (jsonArray != null && jsonArray.length() > 0) {
				// Only the array path adds NEW_TASK; case 3 and the else branch may replace the
				// intent with a launcher intent that lacks it.
				if (newTask) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				
				Bundle extrasBundle = new Bundle();
				String activityName = null;
				int startupTypeContent = 0;
				// Items are applied in array order, so a packageName item must come before
				// className. Example: [{key:className,value:A},{key:packageName,value:P}] sets the
				// component from the top-level packageName, and P only affects the later checks.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObject = null;
					try {
						itemObject = jsonArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (itemObject == null) {
						continue;
					}
					String key = itemObject.optString("key");
					if (key.equals("startupType")) {
						// Also stored as an int extra, which dispatchLaunch reads with getIntExtra
						// to mark broadcast launches.
						startupTypeContent = itemObject.optInt("value");
						intent.putExtra("startupType", startupTypeContent);
					} else if (key.equals("packageName")) {
						packageName = itemObject.optString("value");
					} else if (key.equals("action")) {
						intent.setAction(itemObject.optString("value"));
					} else if (key.equals("className")) {
						intent.setClassName(packageName, itemObject.optString("value"));
						activityName = itemObject.optString("value");
					} else if (key.equals("intentType")) {
						intent.setType(itemObject.optString("value"));
					} else if (key.equals("category")) {
						intent.addCategory(itemObject.optString("value"));
					} else if (key.equals("intentFlags")) {
						intent.addFlags(itemObject.optInt("value"));
					} else if (key.equals("uri")) {
						intent.setData(Uri.parse(itemObject.optString("value")));
					} else {
						String type = itemObject.optString("type");
						if (type.equals("String")) {
							extrasBundle.putString(key, itemObject.optString("value"));
						} else if (type.equals("int")) {
							extrasBundle.putInt(key, itemObject.optInt("value"));
						} else if (type.equals("long")) {
							extrasBundle.putLong(key, itemObject.optLong("value"));
						} else if (type.equals("boolean")) {
							extrasBundle.putBoolean(key, itemObject.optBoolean("value"));
						} else if (type.equals("double")) {
							extrasBundle.putDouble(key, itemObject.optDouble("value"));
						}
					}
				}

				ApplicationInfo applicationInfo = null;
				boolean isHisenseVidaa = false;
				// Here only the property values "1.0" and "1.2" count; startAppIntent accepts any
				// non-empty value. When the property matches, the metadata lookup is skipped and
				// SuperApp is assumed.
				if ("1.0".equals(DeviceConfig.getProp("ro.product.linktv")) || "1.2".equals(DeviceConfig.getProp("ro.product.linktv"))) {
					isHisenseVidaa = true;
				}
				if (isHisenseVidaa) {
					appCenterVersion = "SuperApp";
				} else {
					// Reads the host package's package_version meta-data. If the package or its
					// metadata is missing, appCenterVersion stays null and the non-SuperApp
					// branches apply.
					try {
						applicationInfo = context.getPackageManager().getApplicationInfo("com.jamdeo.tv.vod", PackageManager.GET_META_DATA);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					if (applicationInfo != null && applicationInfo.metaData != null) {
						appCenterVersion = applicationInfo.metaData.getString("package_version");
					}
				}
				
				// With a SuperApp host, whitelisted targets are rerouted to the host's partner
				// activity with data cleared. Forcing startupTypeContent to 1 makes the switch
				// attach the extras and never broadcast.
				if ("SuperApp".equals(appCenterVersion) || "SuperApp_v4".equals(appCenterVersion)) {
					if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping") || //hitv shopping
							packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca") || //Education
							packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter") || // game center
							packageName.equalsIgnoreCase("com.zalmevik.store.tv")  || // appCenter(getApps)
							packageName.equalsIgnoreCase("com.jamdeo.tv.vod")  || // supperapp
							packageName.equalsIgnoreCase("com.ju.music")  || // music
							packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account")) { // account
						intent.setClassName("com.jamdeo.tv.vod", "com.ju.old.library.ui.thirdpartner.ThirdPartnerActivity");
						intent.setData(null);
						startupTypeContent = 1;
					}
				} else {
					// Without SuperApp, only the host package itself is checked. Example:
					// versionName "2018.3.1" splits to "2018", and 2018 >= 2017, so the component
					// becomes ThirdPartnerEntryActivity unless the descriptor named the detail
					// activity. A non-numeric first part is caught and leaves the intent
					// unchanged.
					if ("com.jamdeo.tv.vod".equals(packageName)) {
						String packageVersion = getPackageVersion(context, packageName);
						if (!TextUtils.isEmpty(packageVersion)) {
							String[] versions = packageVersion.split("\\.");
							if (versions != null && versions.length > 0) {
								try {
									int mainVersion = Integer.parseInt(versions[0]);
									if (mainVersion >= 2017) {
										if (!"com.jamdeo.tv.vod.detail.ContentDetailActivity".equals(activityName)) {
											intent.setClassName(packageName, packageName + ".ThirdPartnerEntryActivity");
										}
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
                 
				// Case 1 attaches the extras. Case 2 attaches them and broadcasts, returning at
				// once unless the linktv property matched, in which case the intent continues to
				// the launch step. Case 3 swaps in the launcher intent, and any other value keeps
				// the built intent without extras.
				switch (startupTypeContent) {
				case 1:
					intent.putExtras(extrasBundle);
					break;
				case 2:
					intent.putExtras(extrasBundle);
					if (!isHisenseVidaa) {
						context.sendBroadcast(intent);
						return;
					}
					break;
				case 3:
					if (!TextUtils.isEmpty(packageName)) {
						// A found launcher intent replaces everything built so far: action, data,
						// flags, thirdPackageName and the raw param. If none is found, the built
						// intent is kept.
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
						if (launchIntent != null) {
							intent = launchIntent;
						}
						// On Pelvalor3, whitelisted targets get startupType 3 on the fresh
						// launcher intent, since the earlier extra was lost with the replaced
						// intent.
						if (TvPlatform.isPelvalor3() && launchIntent != null &&
								(packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping") || //hitv shopping
								packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca") || //Education
								packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter") || // game center
								packageName.equalsIgnoreCase("com.zalmevik.store.tv")  || // appCenter(getApps)
								packageName.equalsIgnoreCase("com.jamdeo.tv.vod")  || // supperapp
								packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account"))) { // account
							intent.putExtra("startupType", startupTypeContent);
						}
					}
					break;
				default:
					break;
				}
			} else {
				// With no usable array, the target is the top-level packageName. An empty name
				// leaves the bare intent holding only the two extras put above.
				if (!TextUtils.isEmpty(packageName)) {
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					if (launchIntent != null) {
						intent = launchIntent;
					}
					if (TvPlatform.isPelvalor3() && launchIntent != null &&
							(packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping") || //hitv shopping
							packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca") || //Education
							packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter") || // game center
							packageName.equalsIgnoreCase("com.zalmevik.store.tv")  || // appCenter(getApps)
							packageName.equalsIgnoreCase("com.jamdeo.tv.vod")  || // supperapp
							packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account"))) { // account
						// Same whitelist tagging as case 3, but with startupType 0 to mark the
						// no-array launch.
						intent.putExtra("startupType", 0);
					}
				}
			}
			
			// The silo path hands install checking and the platform choice to dispatchLaunch,
			// using the two check flags.
			if (isStartSilo) {
				dispatchLaunch(context, intent, packageName, appCenterVersion, needCheckAppInstall, needSmartTvCheck);
			} else {
				// Direct path: this method starts the activity itself, after its own install
				// fallback.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if ("SuperApp".equals(appCenterVersion) || "SuperApp_v4".equals(appCenterVersion)) {

					// Whitelisted targets are opened through the host, so no install check is
					// made.
					if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping") || //hitv shopping
							packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca") || //Education
							packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter") || // game center
							packageName.equalsIgnoreCase("com.zalmevik.store.tv")  || // appCenter(getApps)
							packageName.equalsIgnoreCase("com.jamdeo.tv.vod")  || // supperapp
							packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account")) { // account
						// don't check app is install
					} else {
						// Not installed, or the check flags say so. A downType extra of 1 selects
						// the host's loading activity; otherwise the partner activity opens, told
						// the target through the packageName extra.
						if (!checkPackageInfo(context, packageName, needCheckAppInstall, needSmartTvCheck)) {
							int downType = intent.getIntExtra("downType", 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							if (downType == 1) {
								intent.setClassName("com.jamdeo.tv.vod", "com.zalmevik.base.activity.AppLoadingActivity");
							} else {
								intent.setClassName("com.jamdeo.tv.vod", "com.ju.old.library.ui.thirdpartner.ThirdPartnerActivity");
							}
							intent.putExtra("packageName", packageName);
							intent.setData(null);
						} else {
							// Installed target with a vertical request on a device whose
							// rotation_support property is "1": the launch is left to
							// dispatchLaunch instead of started here.
							if ("V".equalsIgnoreCase(rotateDirection) && "1".equals(DeviceConfig.getProp("ro.his.rotation_support"))) {
								dispatchLaunch(context, intent, packageName, appCenterVersion, needCheckAppInstall, needSmartTvCheck);
								return;
							}
						}
					}
				} else {
					// Non-SuperApp and not installed: the intent is replaced by a store details
					// URI with isAutoDownload=1 for the target package.
					if (!checkPackageInfo(context, packageName, needCheckAppInstall, needSmartTvCheck)) {
						intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setData(Uri.parse("himarket://details?id=" + packageName + "&isAutoDownload=1"));
					}
				}
				// startActivity throws when no activity matches or the launch is refused; both
				// cases end in the failure toast instead of propagating.
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					showToast(context, openFailedMessage);
				}
			}
		} else {
			// Reached for startupType 0 (including parse failure) or any value above 4.
			showToast(context, openFailedMessage);
		}
	}
	
	/**
	 * Shows a short toast near the top of the screen, replacing any toast this class showed
	 * before.
	 */
	public static void showToast(Context context, String message) {
		// Cancelling first keeps rapid repeated failures from queueing a stack of identical
		// toasts.
		if (lastToast != null) {
			lastToast.cancel();
		}
		// The application context keeps the static lastToast from holding the caller's Activity.
		lastToast = Toast.makeText(context.getApplicationContext(),message, Toast.LENGTH_SHORT);
		lastToast.setGravity(Gravity.TOP, 0, 30);
		lastToast.show();
	}
	
	/**
	 * Defaults isStartSilo true and newTask false; in the next overload both only serve as
	 * checkPackageInfo's needCheckAppInstall and needSmartTvCheck.
	 */
	public static Intent startAppIntent(Context context, String param) {
		return startAppIntent(context, param, true, false);
	}
	
	/**
	 * Builds the same type-4 intent as startApp but returns it, or null for empty input, bad JSON,
	 * legacy types and unknown types. Unlike startApp, it always adds NEW_TASK in the array path,
	 * does not store startupType as an extra, and still sends the case-2 broadcast as a side
	 * effect.
	 */
	public static Intent startAppIntent(Context context, String param, boolean isStartSilo,boolean newTask) {
		SDKUtil.LogD("StartAppUtil", "param="+param);
		if (TextUtils.isEmpty(param)) {
			return null;
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(param);
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike startApp, malformed JSON returns null here instead of showing a toast.
			return null;
		}
		int startupType = jsonObject.optInt("startupType");
		String startupUrl = jsonObject.optString("startupUrl");
		String packageName = jsonObject.optString("packageName");

		// Legacy types produce no intent here; the caller gets null and must use startApp instead.
		if (startupType == 1 || startupType == 2 || startupType == 3) {
			// 老版本数据
			StartupInfo startupInfo = new StartupInfo();
			startupInfo.setStartupType(startupType);
			startupInfo.setStartupCommand(jsonObject.optString("startupCommand"));
			startupInfo.setStartupUrl(jsonObject.optString("startupUrl"));
			startupInfo.setPackageName(jsonObject.optString("packageName"));
			return null;
		} else if (startupType == 4) { // 新版数据
			Intent intent = new Intent();
			intent.putExtra("thirdPackageName", context.getPackageName());
			JSONArray jsonArray = null;
			if (!TextUtils.isEmpty(startupUrl)) {
				try {
					jsonArray = new JSONArray(startupUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String appCenterVersion = null;
			
			// 如果配置了startupUrl，就按照配置的信息做处理
			if (jsonArray != null && jsonArray.length() > 0) {
				// NEW_TASK is added unconditionally here because no caller flag controls it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				Bundle extrasBundle = new Bundle();
				int startupTypeContent = 0;
				String activityName = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObject = null;
					try {
						itemObject = jsonArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (itemObject == null) {
						continue;
					}
					String key = itemObject.optString("key");
					if (key.equals("startupType")) {
						startupTypeContent = itemObject.optInt("value");
					} else if (key.equals("packageName")) {
						packageName = itemObject.optString("value");
					} else if (key.equals("action")) {
						intent.setAction(itemObject.optString("value"));
					} else if (key.equals("className")) {
						intent.setClassName(packageName, itemObject.optString("value"));
						activityName = itemObject.optString("value");
					} else if (key.equals("intentType")) {
						intent.setType(itemObject.optString("value"));
					} else if (key.equals("category")) {
						intent.addCategory(itemObject.optString("value"));
					} else if (key.equals("intentFlags")) {
						intent.addFlags(itemObject.optInt("value"));
					} else if (key.equals("uri")) {
						intent.setData(Uri.parse(itemObject.optString("value")));
					} else {
						String type = itemObject.optString("type");
						if (type.equals("String")) {
							extrasBundle.putString(key, itemObject.optString("value"));
						} else if (type.equals("int")) {
							extrasBundle.putInt(key, itemObject.optInt("value"));
						} else if (type.equals("long")) {
							extrasBundle.putLong(key, itemObject.optLong("value"));
						} else if (type.equals("boolean")) {
							extrasBundle.putBoolean(key, itemObject.optBoolean("value"));
						} else if (type.equals("double")) {
							extrasBundle.putDouble(key, itemObject.optDouble("value"));
						}
					}
				}

				ApplicationInfo applicationInfo = null;
				boolean isHisenseVidaa = false;
				// Any non-empty linktv property counts here, a wider test than the two values
				// checked in startApp.
				if (!TextUtils.isEmpty(DeviceConfig.getProp("ro.product.linktv"))) {
					isHisenseVidaa = true;
				}
				if (isHisenseVidaa) {
					appCenterVersion = "SuperApp";
				} else {
					try {
						applicationInfo = context.getPackageManager().getApplicationInfo("com.jamdeo.tv.vod", PackageManager.GET_META_DATA);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					if (applicationInfo != null && applicationInfo.metaData != null) {
						appCenterVersion = applicationInfo.metaData.getString("package_version");
					}
				}
				
				if ("SuperApp".equals(appCenterVersion) || "SuperApp_v4".equals(appCenterVersion)) {
					if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping") || //hitv shopping
							packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca") || //Education
							packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter") || // game center
							packageName.equalsIgnoreCase("com.zalmevik.store.tv")  || // appCenter(getApps)
							packageName.equalsIgnoreCase("com.jamdeo.tv.vod")  || // supperapp
							packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account")) { // account
						intent.setClassName("com.jamdeo.tv.vod", "com.ju.old.library.ui.thirdpartner.ThirdPartnerActivity");
						intent.setData(null);
						startupTypeContent = 1;
					}
				} else {
					if ("com.jamdeo.tv.vod".equals(packageName)) {
						String packageVersion = getPackageVersion(context, packageName);
						if (!TextUtils.isEmpty(packageVersion)) {
							String[] versions = packageVersion.split("\\.");
							if (versions != null && versions.length > 0) {
								try {
									int mainVersion = Integer.parseInt(versions[0]);
									if (mainVersion >= 2017) {
										if (!"com.jamdeo.tv.vod.detail.ContentDetailActivity".equals(activityName)) {
											intent.setClassName(packageName, packageName + ".ThirdPartnerEntryActivity");
										}
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				switch (startupTypeContent) {
				case 1:
					intent.putExtras(extrasBundle);
					break;
				// The broadcast goes out immediately, and the same intent is still returned below
				// for the caller to use.
				case 2:
					intent.putExtras(extrasBundle);
					context.sendBroadcast(intent);
					break;
                    
				// With no break, case 3 falls into default, which only breaks.
				case 3:
					if (!TextUtils.isEmpty(packageName)) {
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
						if (launchIntent != null) {
							intent = launchIntent;
						}
						if (TvPlatform.isPelvalor3() && launchIntent != null &&
								(packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping") || //hitv shopping
										packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca") || //Education
										packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter") || // game center
										packageName.equalsIgnoreCase("com.zalmevik.store.tv")  || // appCenter(getApps)
										packageName.equalsIgnoreCase("com.jamdeo.tv.vod")  || // supperapp
										packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account"))) { // account
							intent.putExtra("startupType", startupTypeContent);
						}
					}

				default:
					break;
				}
			} else {
				if (!TextUtils.isEmpty(packageName)) {
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					if (launchIntent != null) {
						intent = launchIntent;
					}
					if (TvPlatform.isPelvalor3() && launchIntent != null &&
							(packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping") || //hitv shopping
									packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca") || //Education
									packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter") || // game center
									packageName.equalsIgnoreCase("com.zalmevik.store.tv")  || // appCenter(getApps)
									packageName.equalsIgnoreCase("com.jamdeo.tv.vod")  || // supperapp
									packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account"))) { // account
						intent.putExtra("startupType", 0);
					}
				}
			}

			// Install fallback: whitelisted targets pass unchanged. Other targets, if not
			// installed, are pointed at the host's partner activity. The packageName extra is
			// written twice, so its final value is the target package.
			if ("SuperApp".equals(appCenterVersion) || "SuperApp_v4".equals(appCenterVersion)) {

				if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping") || //hitv shopping
						packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca") || //Education
						packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter") || // game center
						packageName.equalsIgnoreCase("com.zalmevik.store.tv") // appCenter(getApps)
						|| packageName.equalsIgnoreCase("com.jamdeo.tv.vod") // supperapp
						|| packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account")) { // account
					// don't check app is install
				} else {
					if (!checkPackageInfo(context, packageName, isStartSilo, newTask)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("packageName", "com.jamdeo.tv.vod");
						intent.setClassName("com.jamdeo.tv.vod", "com.ju.old.library.ui.thirdpartner.ThirdPartnerActivity");
						intent.putExtra("packageName", packageName);
						intent.setData(null);
					}
				}
			} else {
				// Non-SuperApp and not installed: the returned intent is the store details URI,
				// not the one built above.
				if (!checkPackageInfo(context, packageName, isStartSilo, newTask)) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setData(Uri.parse("himarket://details?id=" + packageName + "&isAutoDownload=1"));
				}
			}
			// May be a launcher intent, the built intent, the partner-activity redirect or the
			// store intent, depending on the checks above.
			return intent;
		} else {
			// Unknown startupType or a failed parse of the top-level value only logs and returns
			// null.
			Log.e("StartAppUtil", "param="+param);
			return null;
		}
	}
	
	/**
	 * Legacy launcher: startupUrl is read as JSON for broadcast extras, or as a URI for actions.
	 * Every non-null info ends in dispatchLaunch, which is passed a null app-center version.
	 */
	public static void startApp(Context context, StartupInfo info, boolean isStartSilo, boolean newTask) {
		if (info != null) {
			Intent intent = new Intent();

			JSONObject jsonObj = null;
			try {
				// A parse failure is tolerated for types 1 and 3, where startupUrl is a URI or
				// unused; only the broadcast type needs the JSON and aborts with a toast.
				jsonObj = new JSONObject(info.getStartupUrl());
			} catch (Exception e) {
				e.printStackTrace();
				if (info.getStartupType() == 2) {
					showToast(context, openFailedMessage);
					return;
				}
			}

			switch (info.getStartupType()) {
			// With no package name the intent stays bare. With no command, the launcher intent is
			// used, and it may be null when the package has no launcher activity.
			case 1: // activity
				try {
					if (!TextUtils.isEmpty(info.getPackageName())) {
						if (!TextUtils.isEmpty(info.getStartupCommand())) {
							intent.setComponent(new ComponentName(info.getPackageName(), info.getStartupCommand()));
						} else {
							// 没有具体activity，启动包名对应的launcher activity
							intent = context.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2: // broadcast
				// The broadcast is sent below within this case, so the launch intent is cleared
				// rather than reused.
				intent = null;
				Intent intentBroadcast = new Intent();
				try {
					intentBroadcast.setAction(info.getStartupCommand());
					Bundle bundle = new Bundle();
					Iterator<String> iterator = jsonObj.keys();
					while (iterator != null && iterator.hasNext()) {
						String key = iterator.next();
						// Every top-level key becomes a String extra, and getString coerces
						// non-strings, so {"id":5} yields extra id = "5".
						bundle.putString(key, jsonObj.getString(key));
					}
					intentBroadcast.putExtras(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				context.sendBroadcast(intentBroadcast);
				break;
			case 3: // action
				// The command is used as the action, and a non-empty startupUrl becomes the data
				// URI.
				intent.setAction(info.getStartupCommand());
				if (!TextUtils.isEmpty(info.getStartupUrl())) {
					intent.setData(Uri.parse(info.getStartupUrl()));
				}
				break;
			default:
				break;
			}
			// With appCenterVersion null, dispatchLaunch always takes its non-SuperApp branch, so
			// an uninstalled legacy target falls back to the store URI.
			dispatchLaunch(context, intent, info.getPackageName(), null, isStartSilo, newTask);
		} else {
			showToast(context, openFailedMessage);
		}
	}

	/**
	 * Applies the install fallback, which may rewrite both intent and packageName. It then picks
	 * the delivery by platform: a silo switch broadcast on Vidaa 1 to 4 and on later Pelvalor
	 * platforms, otherwise a direct startActivity.
	 */
	private static void dispatchLaunch(Context context, Intent intent, String packageName, String appCenterVersion, boolean isStartSilo, boolean newTask) {
		// 分发器
		if (intent != null) {
			// Whitelisted targets are attributed to the host package, so the silo lookup below
			// resolves the host's silo.
			if ("SuperApp".equals(appCenterVersion) || "SuperApp_v4".equals(appCenterVersion)) {
				if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping") || //hitv shopping
						packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca") || //Education
						packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter") || // game center
						packageName.equalsIgnoreCase("com.zalmevik.store.tv") // appCenter(getApps)
						|| packageName.equalsIgnoreCase("com.jamdeo.tv.vod") // supperapp
						|| packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account")) { // account
					packageName = "com.jamdeo.tv.vod";
					// don't check app is install
				} else {
					// Redirect to the host's loading or partner activity. startupType is removed
					// so the Vidaa branch takes its PendingIntent path and the Pelvalor6 branch
					// does not mark a broadcast.
					if (!checkPackageInfo(context, packageName, isStartSilo, newTask)) {
						int downType = intent.getIntExtra("downType", 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (downType == 1) {
							intent.setClassName("com.jamdeo.tv.vod", "com.zalmevik.base.activity.AppLoadingActivity");
						} else {
							intent.setClassName("com.jamdeo.tv.vod", "com.ju.old.library.ui.thirdpartner.ThirdPartnerActivity");
						}
						intent.putExtra("packageName", packageName);
						intent.setData(null);
						intent.removeExtra("startupType");
						packageName = "com.jamdeo.tv.vod";
					}
				}
			} else {
				// Example: needCheckAppInstall false with needSmartTvCheck false makes
				// checkPackageInfo return false, so this store fallback runs even for installed
				// apps. The silo then becomes the store package's.
				if (!checkPackageInfo(context, packageName, isStartSilo, newTask)) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setData(Uri.parse("himarket://details?id=" + packageName + "&isAutoDownload=1"));
					// 未安装时跳转应用商店的silo
					packageName = "com.zalmevik.store.tv";
				}
			}
			
			// 发送广播跳转silo
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Vidaa platforms switch by silo name. The name comes from a package table, optionally
			// overridden by the hosted-apps provider, and is broadcast with or without a
			// PendingIntent.
			if (TvPlatform.isVidaa() 
					|| TvPlatform.isVidaa2() 
					|| TvPlatform.isVidaa3()
					|| TvPlatform.isVidaa4()) {
				Log.d("StartAppUtil", "tv is vidaa 123");
				Log.d("StartAppUtil", "packageName is "+packageName);
				String silo = null;
				// Table: the host package maps to OnDemand. The game-center package maps to
				// AppCenter on Vidaa and Vidaa2, otherwise GameCenter. The education and shopping
				// packages get their own silo, or OnDemand on Pelvalor3 when isVidaaSilo is true,
				// and AppCenter elsewhere. An empty or unlisted package maps to AppCenter.
				if (!TextUtils.isEmpty(packageName)) {
					if (packageName.equalsIgnoreCase("com.jamdeo.tv.vod")) {
						silo = new String("OnDemand");
					} else if (packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter")){
						if (TvPlatform.isVidaa() || TvPlatform.isVidaa2()) {
							silo = new String("AppCenter");
						} else {
							silo = new String("GameCenter");
						}
					} else if (packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca")) {
						if (TvPlatform.isPelvalor3()) {
							if (TvPlatform.isVidaaSilo()) {
								silo = new String("OnDemand");
							} else {
								silo = new String("Education");
							}
						} else {
							silo = new String("AppCenter");
						}
					} else if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping")) {
						if (TvPlatform.isPelvalor3()) {
							if (TvPlatform.isVidaaSilo()) {
								silo = new String("OnDemand");
							} else {
								silo = new String("Shopping");
							}
						} else {
							silo = new String("AppCenter");
						}
					} else {
						silo = new String("AppCenter");
					}
				} else {
					silo = new String("AppCenter");
				}
				// Only when the calling app is itself the game-center package on Vidaa3 or Vidaa4
				// does the provider's silo column override the table. No row, or any exception,
				// keeps the table value.
				if ((TvPlatform.isVidaa3() || TvPlatform.isVidaa4()) && "com.zalmevik.tv.gamecenter".equals(context.getPackageName()) && !TextUtils.isEmpty(packageName)) {
					try {
						Uri uri = Uri.parse("content://com.jamdeo.tv.provider.hostedapps/hosted_apps");
						Cursor cursor = context.getContentResolver().query(uri, new String[] { "silo" }, "package=?", new String[] { packageName }, null);
						try {
							if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
								int j = cursor.getColumnIndex("silo");
								silo = cursor.getString(j);
							}
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// With no String startupType extra, the launch intent is wrapped in a
				// PendingIntent under three receiver keys; otherwise only the silo name is sent.
				if (TextUtils.isEmpty(intent.getStringExtra("startupType"))) {
					Intent intent1 = null;
					Log.d("StartAppUtil", "silo is "+silo);
					intent1 = new Intent();
					intent1.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
					// Request code 0 with FLAG_CANCEL_CURRENT cancels an earlier matching
					// PendingIntent, so the receiver sees this call's extras rather than stale
					// ones.
					PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					intent1.putExtra("jamdeo_silo_name", silo);
					intent1.putExtra("silo_name", silo);
					intent1.putExtra("com.jamdeo.tv.ui.internal.SiloConstants.PendingIntent", pi);
					intent1.putExtra("com.jamdeo.tv.ui.internal.KeyCodeIntentHandler.PendingIntent", pi);
					intent1.putExtra("com.jamdeo.tv.common.SiloConstants.PendingIntent", pi);
					context.sendBroadcast(intent1);
				} else {
					Log.d("StartAppUtil", "silo is "+silo);
					Intent intent1 = null;
					intent1 = new Intent();
					intent1.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
					intent1.putExtra("jamdeo_silo_name", silo);
					intent1.putExtra("silo_name", silo);
					context.sendBroadcast(intent1);
				}
			} else if (TvPlatform.isAfterPelvalor4()) {
				if (TvPlatform.isPelvalor6()) {
					Log.d("StartAppUtil", "tv is isPelvalor6 or isDoublehome");
					Intent intent1 = new Intent();
					intent1.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
					intent1.putExtra("silo_name", packageName);
					intent1.putExtra("app_switch_intent", intent);

					// Broadcast launches (startupType 2 from startApp's loop) tell the switcher to
					// send the intent instead of starting it.
					if (intent.getIntExtra("startupType", 0) == 2) {
						Log.d("StartAppUtil", "is broadcast");
						// 广播类型
						intent1.putExtra("action_type", "action_type_broadcast");
					}

					// 横版和竖版参数
					String superAppParam = intent.getStringExtra("superAppParam");
					String thirdPackageName = intent.getStringExtra("thirdPackageName");
					// superAppParam is a JSON string whose vertical value "1" requests
					// rotateDirection V; malformed JSON is logged and ignored.
					if (!TextUtils.isEmpty(superAppParam)) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(superAppParam);
							String vertical = obj.optString("vertical");
							if ("1".equals(vertical)) { // 竖版
								intent1.putExtra("rotateDirection", "V");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Carried over from the thirdPackageName extra put by startApp, which can be
					// absent on a replaced launcher intent.
					if (thirdPackageName != null){
						intent1.putExtra("thirdPackageName", thirdPackageName);
					}
					context.sendBroadcast(intent1);
				} else {
					Log.d("StartAppUtil", "tv is afterPelvalor4");
					Intent intent1 = new Intent();
					intent1.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
					intent1.putExtra("silo_name", packageName);
					// Other later platforms receive the launch only as a PendingIntent, with no
					// rotation or broadcast hints.
					intent1.putExtra("com.jamdeo.tv.common.SiloConstants.PendingIntent", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
					context.sendBroadcast(intent1);
				}
			} else {
				// Any platform not matched above starts the activity directly.
				Log.d("StartAppUtil", "tv is vision");
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					showToast(context, openFailedMessage);
				}
			}
		} else {
			showToast(context, openFailedMessage);
		}
	}
	
	/**
	 * Returns whether to treat the package as installed. With needCheckAppInstall false,
	 * needSmartTvCheck is returned unchanged, so (false, true) claims installed without looking.
	 * With needCheckAppInstall true, a null or empty name gives false; otherwise the package
	 * manager is asked.
	 */
	public static boolean checkPackageInfo(Context context, String packageName, boolean needCheckAppInstall, boolean needSmartTvCheck) {
		if (!needCheckAppInstall) {
			return needSmartTvCheck;
		} else {
			if (packageName == null || "".equals(packageName)) {
				return false;
			}
			try {
				// A missing package throws NameNotFoundException, which maps to false below.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				if (packageInfo == null) {
					return false;
				}
			} catch (NameNotFoundException e) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Returns the installed versionName, or "" for an empty name or missing package; callers test
	 * the result with TextUtils.isEmpty.
	 */
	public static String getPackageVersion(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return "";
		}
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 8192);
			if (packageInfo == null) {
				return "";
			}
			String versionName = packageInfo.versionName;
			return versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
	
	/**
	 * Only Pelvalor3 sends anything: a SILO_EVENT naming either the caller's package or, on Px530,
	 * the fixed previous silo OnDemand. All other platforms return silently.
	 */
	public static void backSilo(Context context) {
		Log.d("StartAppUtil", "backSilo:");

		if (TvPlatform.isPelvalor3()) {
			if (!TvPlatform.isPx530()) {
				Log.d("StartAppUtil", "isPelvalor3OTA:"+context.getPackageName());
				Intent intent = new Intent("com.jamdeo.tv.policy.SILO_EVENT");
				intent.putExtra("silo_prog_key", 88);
				intent.putExtra("silo_back_app_name", context.getPackageName());
				context.sendBroadcast(intent);
			} else {
				Log.d("StartAppUtil", "isPx530OTA:"+context.getPackageName());
				Intent intent = new Intent("com.jamdeo.tv.policy.SILO_EVENT");
				intent.putExtra("silo_prog_key", 88);
				intent.putExtra("jamdeo_previous_silo_back_app_name", "OnDemand");
				context.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * 切换到包名对应的silo界面
	 * @param context
	 * @param packageName
	 */
	public static void backSilo(Context context, String packageName) {
		// Mirrors dispatchLaunch's silo table, but on Pelvalor3 the education and shopping
		// packages always get their own silo, since isVidaaSilo is not consulted here. No
		// PendingIntent is attached, so the switcher only changes silo.
		if (TvPlatform.isVidaa() 
				|| TvPlatform.isVidaa2() 
				|| TvPlatform.isVidaa3()
				|| TvPlatform.isVidaa4()) {
			Log.d("StartAppUtil", "tv is vidaa 123");
			Log.d("StartAppUtil", "packageName is "+packageName);
			String silo = null;
			if (!TextUtils.isEmpty(packageName)) {
				if (packageName.equalsIgnoreCase("com.jamdeo.tv.vod")) {
					silo = new String("OnDemand");
				} else if (packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter")){
					if (TvPlatform.isVidaa() || TvPlatform.isVidaa2()) {
						silo = new String("AppCenter");
					} else {
						silo = new String("GameCenter");
					}
				} else if (packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca")) {
					if (TvPlatform.isPelvalor3()) {
						silo = new String("Education");
					} else {
						silo = new String("AppCenter");
					}
				} else if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping")) {
					if (TvPlatform.isPelvalor3()) {
						silo = new String("Shopping");
					} else {
						silo = new String("AppCenter");
					}
				} else {
					silo = new String("AppCenter");
				}
			} else {
				silo = new String("AppCenter");
			}
			// Same provider override as in dispatchLaunch: the calling app must be the game-center
			// package on Vidaa3 or Vidaa4.
			if ((TvPlatform.isVidaa3() || TvPlatform.isVidaa4()) && "com.zalmevik.tv.gamecenter".equals(context.getPackageName()) && !TextUtils.isEmpty(packageName)) {
				try {
					Uri uri = Uri.parse("content://com.jamdeo.tv.provider.hostedapps/hosted_apps");
					Cursor cursor = context.getContentResolver().query(uri, new String[] { "silo" }, "package=?", new String[] { packageName }, null);
					try {
						if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
							int j = cursor.getColumnIndex("silo");
							silo = cursor.getString(j);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// silo is never null here, because each path above assigns it before the optional
			// provider lookup.
			Log.d("StartAppUtil", "silo is "+silo);
			Intent intent = new Intent();
			intent.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
			intent.putExtra("jamdeo_silo_name", silo);
			intent.putExtra("silo_name", silo);
			context.sendBroadcast(intent);
		} else if (TvPlatform.isAfterPelvalor4()) {
			Log.d("StartAppUtil", "afterPelvalor4");
			Intent intent = new Intent();
			intent.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
			// Later platforms key silos by package name, so the caller's packageName is sent as
			// given, even when empty.
			intent.putExtra("silo_name", packageName);
			context.sendBroadcast(intent);
		} else {
			// Platforms outside both families cannot switch silos and only get the error toast.
			showToast(context, backSiloErrorMessage);
		}
	}
}
