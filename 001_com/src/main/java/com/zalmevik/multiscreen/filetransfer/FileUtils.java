/*
 * Stores incoming transfer files in a fixed folder under external storage and hands them to an
 * external document viewer app. One instance writes one file at a time: createFile resolves the
 * name inside the folder, creates the file, sets its mode to 644 and opens mOutStream. WriteFile
 * then appends chunks to that stream, and CloseFile closes it and clears both fields. The static
 * helpers find the folder, empty it, and launch a viewer activity with a file Uri. createFile,
 * openWPS and openWPSFile each check the name with isInsideFolder, so names that resolve outside
 * the folder, such as "../x", are rejected.
 */
package com.zalmevik.multiscreen.filetransfer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.zalmevik.baselibrary.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
	public static String TAG = "FileUtils:";

	public static final String CLASSNAME = "cn.wps.moffice.documentmanager.PreStartActivity2";
	public static final String PACKAGENAME = "cn.wps.moffice";
	public static final String PACKAGENAME_ENT = "cn.wps.moffice_ent";
	public static final String PACKAGENAME_ENG = "cn.wps.moffice_eng";
	public static final String PACKAGENAME_I18N = "cn.wps.moffice_i18n";
	public static final String PACKAGENAME_I18N_TV = "cn.wps.moffice_i18n_TV";
	public static final String PATH = "/system/etc/whitelist/readme.pdf";
	/**
	 * Keys of the extras Bundle that openWPS and openWPSFile give to the viewer activity.
	 */
	public static final String USER_NAME = "UserName";
	public static final String CLEAR_TRACE = "ClearTrace";
	public static final String OPEN_MODE = "OpenMode";

	public static final String SEND_CLOSE_BROAD = "SendCloseBroad";

	/**
	 * Extra carrying the calling package name
	 */
	public static final String THIRD_PACKAGE = "ThirdPackage";

	/**
	 * State of the file being written: set by createFile, used by WriteFile, and reset to null by
	 * CloseFile after a successful close.
	 */
	public File mFile = null;
	public FileOutputStream mOutStream = null;

	// Create Files
	public boolean createFile(Context con, String filename) {
		Log.e(TAG, "##########createFile#########");
		String filepath = getFileTransferGlobalPath(con);
		mFile = new File(filepath, filename);
		if (!isInsideFolder(filepath, mFile)) {
			Log.e(TAG, "file name outside transfer folder:" + filename);
			mFile = null;
			return false;
		}
		
		// A name with a subfolder, such as "a/b.doc", gives a parent of the folder plus "a", which
		// mkdirs creates below.
		String parent = mFile.getParent();
		if(parent == null) {
			return false;
		}
		File parentDir = new File(parent);
		Log.e(TAG, "parentDir:" + parentDir);

		if(!parentDir.exists()) {
			parentDir.mkdirs();
		}

		try {
			// Returns false when the file already exists; that is only logged, and the
			// FileOutputStream opened below truncates the old contents.
			boolean result = mFile.createNewFile();
			Log.e(TAG, "result:" + result);
		} catch (IOException io) {
			Log.e(TAG, io.getMessage());
			Log.e(TAG, "create file fail:" + mFile.getAbsolutePath());
			return false;
		}

		// Mode 644 leaves write access to the owner and gives read access to group and others; a
		// failed chmod is only logged and the file is still opened.
		execChmod(mFile.getAbsolutePath());
		// A failed open is logged and the method returns false, with mOutStream left null.
		try {
			mOutStream = new FileOutputStream(mFile);
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The returned path always ends in "/", so callers can join a name with new File(path, name).
	 * mkdir makes only the last level, and when it fails the path is still returned.
	 */
	public static String getFileTransferGlobalPath(Context con) {
		String mfiletransferpath = Environment.getExternalStorageDirectory()
				+ "/wpsfile/";
		File root = new File(mfiletransferpath);
		if (!root.exists()) {
			boolean mk = root.mkdir();
			if (!mk)
				Log.e(TAG, "##########mkdir#########" + mfiletransferpath);
		}
		return mfiletransferpath;
	}

	/**
	 * Deletes only regular files directly inside the folder; subfolders and their contents stay.
	 * Any exception in the loop, including a null listing, is logged and ends the clearing.
	 */
	public static void clearFile(Context con) {
		Log.e(TAG, "##########clearFile#########");

		String filepath = getFileTransferGlobalPath(con);
        File root = new File(filepath);
    	if(root.exists() && root.isDirectory()) {
	    	try {
	    		File [] files = root.listFiles();
	    		for(File f : files) {
	    			if(f.isFile()) {
	    				boolean result = f.delete();
	    				Log.e(TAG, "delete file:" + f.getAbsolutePath() + " result = " + result);
	    			}
	    		}
	    	} catch (Exception e) {
	    		Log.e(TAG, e.getMessage());
    		}
    	}
	}

	// writer files
	public boolean WriteFile(byte[] bts, int size) {
		// Needs a prior successful createFile. Writes bytes 0..size-1 of bts, so size must not
		// exceed bts.length. Returns false if the bytes could not be written.
		Log.e(TAG, "##########WriteFile#########");
		try {
			mOutStream.write(bts, 0, size);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	// close the File
	public void CloseFile() {
		Log.e(TAG, "##########CloseFile#########");
		// Fields are cleared only after a successful close, so if close throws, mOutStream and
		// mFile still refer to the old file.
		try {
			mOutStream.close();
			mOutStream = null;
			mFile = null;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	// check package is exist
	public static boolean checkPackage(String packageName, Context con) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept; a missing
			// package throws NameNotFoundException, mapped to false.
			con.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// open the received file with an installed WPS app; returns true if the activity was started
	public static boolean openWPS(Context con, String filename) {
		String path = getFileTransferGlobalPath(con);

		Intent intent = new Intent();
		Uri uri;
		Bundle bundle = new Bundle();
		bundle.putString(OPEN_MODE, "Normal"); // normal read or edit
		bundle.putBoolean(SEND_CLOSE_BROAD, true);
		bundle.putString(THIRD_PACKAGE, con.getPackageName());
		bundle.putBoolean(CLEAR_TRACE, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The first installed package in this order wins: ENG, ENT, I18N_TV, then I18N; the
		// activity class is the same for all of them.
		if (checkPackage(PACKAGENAME_ENG, con)) {
			intent.setClassName(PACKAGENAME_ENG, CLASSNAME);
			Log.e(TAG, "PACKAGENAME_ENG");
		} else if (checkPackage(PACKAGENAME_ENT, con)) {
			intent.setClassName(PACKAGENAME_ENT, CLASSNAME);
			Log.e(TAG, "PACKAGENAME_ENT");
		}else if (checkPackage(PACKAGENAME_I18N_TV, con)) {
			intent.setClassName(PACKAGENAME_I18N_TV,CLASSNAME);
			Log.e(TAG,"PACKAGENAME_I18N_TV");
        }
        else if (checkPackage(PACKAGENAME_I18N, con)) {
            intent.setClassName(PACKAGENAME_I18N,CLASSNAME);
            Log.e(TAG,"PACKAGENAME_I18N");
        }else {
            Log.e(TAG,"5");
            return false;
        }

		// The name is checked only after a viewer package is found, so with no viewer the method
		// returns false without looking at the file.
		File file = new File(path, filename);
		if (!isInsideFolder(path, file)) {
			Log.e(TAG, "file name outside transfer folder:" + filename);
			return false;
		}
		if (!file.exists()) {
			Log.e(TAG, "file not exist");
			return false;
		}
		uri = getUri(con, file);
		Log.e(TAG, "wps open uri:" + uri);
		intent.setData(uri);
		intent.putExtras(bundle);

		try {
			con.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, e.getMessage());
			Log.e(TAG, e.toString());
			return false;
		}
		return true;
	}

	// open the received file read-only in the WPS TV app; a missing activity is only logged
	public static void openWPSFile(Context con, String filename) {
		String path = getFileTransferGlobalPath(con);
		File file = new File(path, filename);
		if (!isInsideFolder(path, file)) {
			Log.e(TAG, "file name outside transfer folder:" + filename);
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(OPEN_MODE, "ReadOnly"); // read-only mode
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The I18N_TV package is set without checking it is installed; when it is absent
		// startActivity throws ActivityNotFoundException, which is only logged.
		intent.setClassName(PACKAGENAME_I18N_TV, CLASSNAME);
		Uri uri = Uri.fromFile(file);
		Log.e(TAG, "wps open uri" + uri);
		intent.setData(uri);
		intent.putExtras(bundle);
		try {
			con.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Runs chmod as a separate process with an argument array, so no shell is involved and a path
	 * with spaces stays one argument. The error stream is read to its end and logged line by line
	 * before waitFor, and the exit value is only logged. An interrupt restores the thread's
	 * interrupt flag rather than swallowing it.
	 */
	private void execChmod(String absoluteFilename) {
		InputStream inputStream = null;
		InputStreamReader read = null;
		BufferedReader reader = null;
		try {
			String command = "chmod 644 " + absoluteFilename;
			Log.d(TAG, "command = " + command);
			Process process = Runtime.getRuntime().exec(new String[] {"chmod", "644", absoluteFilename});
			inputStream = process.getErrorStream();
			read = new InputStreamReader(inputStream);
			reader = new BufferedReader(read);
			String line = "";
			while ((line = reader.readLine()) != null) {
				Log.e(TAG, line);
			}

			int exitValue = process.waitFor();
			Log.d(TAG, "Process exitValue: " + exitValue);
			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} catch (InterruptedException e) { 
			Log.e(TAG, e.getMessage());
			Thread.currentThread().interrupt();
		} finally {
			try {
				if (read != null) {
					read.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The base gets a trailing
	 * separator so a sibling sharing the prefix fails: with base "/sdcard/wpsfile",
	 * "/sdcard/wpsfile2/x" does not start with "/sdcard/wpsfile/" and is rejected. The folder
	 * itself is rejected too, and any IOException gives false.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
	}

	public static Uri getUri(Context con, File file) {
		Log.e(TAG, "getUri file =========================" + " " + file);
		Uri uri = Uri.fromFile(file);
		Log.e(TAG, "getUri ===================================" + uri);
		return uri;
	}

}
