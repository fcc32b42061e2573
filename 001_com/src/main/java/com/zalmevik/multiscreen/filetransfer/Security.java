/*
 * XOR-scrambles byte buffers in place with one entry of a fixed key table picked by index; encrypt
 * and decrypt run the same loop, because XORing twice with the same key restores the original
 * bytes.
 */
package com.zalmevik.multiscreen.filetransfer;

import com.zalmevik.baselibrary.utils.Log;

public class Security {

	private static String TAG = "Security";

	// placeholder key values
	private static int[] keyArray = {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0A};

	public static int getRandomNum(){

	    // Truncating the product gives 0 to length-2, so with ten keys the index is 0 through 8.
	    return (int)(Math.random() * (keyArray.length - 1));
	}
	public static byte[] encrypt(byte[] data,int len,int keyindex){

		//use array
		if(data == null){
			return null;
		}
		Log. e(TAG,"encrypt keyindex:" + keyindex);
		Log. e(TAG,"datacode data:");
		Log.printBytes(data, len, 0);
		int key = keyArray[keyindex];
		for(int i = 0;i < len;i ++){
			// Changes the caller's array in place; only the first len bytes are touched and the
			// same array is returned.
			data[i] = (byte)(data[i] ^ key);
		}
		Log. e(TAG,"encode data:");
		Log.printBytes(data, len, 0);
	    return data;
	}

	public static byte[] decrypt(byte[] data,int len,int keyindex){
		Log. e(TAG,"enter decrypt=====================:" + keyindex);

		//use array
		if(data == null){
			return null;
		}
		Log. e(TAG,"decrypt keyindex:" + keyindex +", len:"+len);
		Log. e(TAG,"encode data:");
		Log.printBytes(data, len, 0);
		int key = keyArray[keyindex];
		for(int i = 0;i < len;i ++){
			data[i] = (byte)(data[i] ^ key);
		}
		Log. e(TAG,"decode data:");
		Log.printBytes(data, len, 0);
	    return data;
	}


}
