/*
 * Static file helpers for deleting everything under a directory, reading a file or an input stream
 * into a UTF-8 string, and checking that a path exists. I/O errors are caught and logged rather
 * than thrown. The one instance field holds an optional executor that ExecutorShutDown stops and
 * clears.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import com.zalmevik.baselibrary.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;

public class FlileProc {
	private static final String TAG = "FlileProc";

	private ExecutorService singleExecutor = null;



	/**
	 * Deletes everything below root but not root itself; each subdirectory is emptied by recursion
	 * before its own delete. A plain file passed as root lists as null, so nothing happens.
	 */
	public static void deleteAllFiles(final File root){

		File files[] = root.listFiles();
		Log.d(TAG, "DEL File");

		if(null != files){
			for(File f : files){
				if(f.isDirectory()){ // 判断是否为文件夹
					deleteAllFiles(f);
					try{
						boolean res = f.delete();
						Log.e(TAG, "result = " + res);}catch (Exception e){
						Log.e(TAG, e.getMessage());
					}
				}else{
					if(f.exists()){ // 判断是否存在
						deleteAllFiles(f);
						try{
							boolean res = f.delete();
							Log.e(TAG, "result = " + res);}catch (Exception e){
							Log.e(TAG, e.getMessage());
						}
					}
				}
			}
		}
	}


	/**
	 * Sizes the buffer from file.length() and reads once; a missing path or a directory gives an
	 * empty string, not null.
	 */
	public static String getFileContent(final File file){

		Log.d(TAG, "getFileContent:" + file.toString());

		byte[] strBytes = new byte[0];
		if(file.isFile() && file.exists()){
			strBytes = new byte[Long.valueOf(file.length()).intValue()];

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);

			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
			try {
				if(fis != null){
					fis.read(strBytes);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}finally{
				if(fis!=null){
					try {
						fis.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		}else{
			Log.d(TAG, "no find file");
		}


		try {
			return new String(strBytes,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		}

		return null;
	}

	/**
	 * Sizes the buffer from available() and reads once. The stream is always closed here, so the
	 * caller must not reuse it. A null stream returns null.
	 */
	public static String getAssetFileContent(final InputStream is){

		if(is == null){
			return null;
		}


		Log.d(TAG, "getFileContent:" + is.toString());

		byte[] strBytes = new byte[0];
		try {
			int size = is.available();
			strBytes = new byte[size];
			is.read(strBytes);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		try {
			return new String(strBytes,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		}


		return null;
	}


	public void ExecutorShutDown(){
		if(null != singleExecutor){
			singleExecutor.shutdownNow();
		}
		singleExecutor = null;
	}

	/**
	 * False for null, for a path that does not exist, or when the check throws.
	 */
	public static  boolean fileIsExists(String strFile)
	{
		if(strFile == null){
			return false;
		}
		try
		{
			File f=new File(strFile);
			if(!f.exists())
			{

				return false;
			}

		}
		catch (Exception e)
		{

			return false;
		}

		return true;
	}
	


}
