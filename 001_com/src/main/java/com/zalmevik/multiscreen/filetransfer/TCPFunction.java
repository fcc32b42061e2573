/*
 * Frames messages over socket streams as a 4-byte length header from BytesTransUtils followed by
 * the payload. TCPSendData and TCPRecvData each handle one frame, while SendDataEncrypt and
 * ReceiveDataDecrypt pair up by sending the key index as its own 4-byte frame and then the XORed
 * payload, so both ends must use the same pair. Negative results mark failure: -1 for I/O errors
 * or a closed stream, -9 for an oversized frame.
 */
package com.zalmevik.multiscreen.filetransfer;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.FileTransActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCPFunction {

	private static String TAG = "TCPFunction";

	private static BytesTransUtils mBytesTransUtils = BytesTransUtils.getInstance();

	/**
	 * Returns null when the port cannot be bound, so the result must be checked before accepting
	 * connections.
	 */
	public static ServerSocket createServerSocket(int localport) {
		  ServerSocket s = null;
		    try {
		      s = new ServerSocket(localport);
		      Log. e(TAG, "socket ok ");
		    } catch (UnknownHostException e) {
		        Log. e(TAG, "socket UnknownHostException");
		        Log. e(TAG, e.getMessage());
		    } catch (IOException e) {
		        Log. e(TAG, "socket IOException");
		        Log. e(TAG, e.getMessage());
		    }
		    return s;
	}

	public static int TCPSendData(OutputStream clientOutSt,byte[] data,int datalen){
		//show the write index
		FileTransActivity.setCount_index_write(1);
	     if(clientOutSt == null){
		     return -1;
	     }

	    try {
	    	byte[] headBytes = mBytesTransUtils.getBytes(datalen);
	    	// Only the first 4 bytes of the header are written, matching the receiver, which reads
	    	// exactly 4 before the payload.
	    	clientOutSt.write(headBytes, 0, 4);
	    	Log.d(TAG, "####send datalen:" + datalen);
		} catch (IOException e1) {
			Log. e(TAG, "=========send dataSize fail ");
			Log. e(TAG, e1.getMessage());
			return -1;
		}

	     try {
	    	 clientOutSt.write(data, 0, datalen);
	    	 clientOutSt.flush();
		} catch (IOException e) {
			Log. e(TAG, "===========send data fail");
			Log. e(TAG, e.getMessage());
			mySleep(50);
			return -1;
		}

	 //show the write index
	 FileTransActivity.setCount_index_write(-1);

	 return datalen;
	}

	//data:1024 * 1024
	public static int TCPRecvData(InputStream sin,byte[] data){
		//buff
		if(sin == null){
			return -1;
		}

		//head
		int sendbuf = 0;
		byte[] buff = new byte[4];
		int datalen = 0;
		try {
			int headlen = 0;
			// read may return fewer bytes than asked, so the header is gathered in a loop; end of
			// stream or an empty read returns -1.
			while (headlen < 4) {
				sendbuf = sin.read(buff, headlen, 4 - headlen);
				if (sendbuf <= 0) {
					return -1;
				}
				headlen += sendbuf;
			}
			datalen = mBytesTransUtils.getInt(buff);
			Log. e(TAG,"==========recv head datalen:" + datalen);

			//show the read index
			FileTransActivity.setCount_index_read(0);

			//check
			if((datalen > 1024*1024) || (datalen > data.length)){
				// Frames over 1 MiB or larger than the caller's buffer, e.g. a 5,000-byte frame
				// into a 4,096-byte buffer, return -9 and leave their payload unread on the
				// stream.
				Log. e(TAG,"recv datalen error=1==");
				return -9;
			}

			//content
			int writelen = 0;//if lost data, error happen not the same
			// Same partial-read loop for the payload; on success the result is exactly datalen.
			while (writelen < datalen) {
				sendbuf = sin.read(data, writelen, datalen - writelen);
	            if (sendbuf > 0) {
	            	writelen += sendbuf;
	            }
	            else {
	               return -1;
	            }
			}

			return writelen;
		} catch (IOException e1) {
			Log. e(TAG,"TCPRecvData error=2===");
			Log. e(TAG,e1.getMessage());
			return -1;
		}
	}

	public static int SendDataEncrypt(OutputStream clientOutSt,byte[] data,int datalen){
	     if(clientOutSt == null){
		     return -1;
	     }

	     // A key index from 0 to 8 is chosen for each message and sent ahead of the data.
	     int index = Security.getRandomNum();

		byte[] seedBytes = mBytesTransUtils.getBytes(index);

		//send the seedBytes
		if (TCPSendData(clientOutSt, (byte[])seedBytes, seedBytes.length) < 0) {
			return -1;
		}

		//send the data
		byte[] dataEncode = Security.encrypt(data, datalen, index);
		// encrypt alters data in place, so after this call the caller's buffer holds the XORed
		// bytes.
		return TCPSendData(clientOutSt, dataEncode, datalen);
	}

	public static int ReceiveDataDecrypt(InputStream sin,byte[] data){
	     if(sin == null){
		     return -1;
	     }

	     //recv seedBytes
	     byte[] indexBuff = new byte[4];
	     // The index frame must carry at most 4 bytes, otherwise TCPRecvData returns -9 and this
	     // method passes it on.
	     int recvsize =  TCPRecvData(sin,indexBuff);
	     if(recvsize < 0){
	    	 return recvsize;
	     }

	     int keyIndex = mBytesTransUtils.getInt(indexBuff);
	     Log. e(TAG, "####recv keyindex:" + keyIndex);

	     //decrypt and recv the data
	     byte[] tmpdata = new byte[data.length];
	     // The payload lands in a scratch array sized like data, so data is only overwritten after
	     // a full frame has arrived and been decoded.
	     recvsize = TCPRecvData(sin, tmpdata);
	     if(recvsize < 0){
	    	 return recvsize;
	     }
	     byte[] decodeData = Security.decrypt(tmpdata,recvsize,keyIndex);
	     System.arraycopy(decodeData, 0, data, 0, recvsize);

	     return recvsize;
	}

	public static void Disconnect(Socket socket, InputStream sin, OutputStream clientOutSt){
		  //disconnect
		  try {
			  // Nothing is closed when socket is null, and an IOException from one close skips the
			  // closes after it.
			  if(socket != null){
				  if(clientOutSt != null){
					  clientOutSt.close();
				  }
				  if(sin != null){
					  sin.close();
				  }
				  socket.close();
			  }
		  } catch (IOException e) {
			  Log. e(TAG, e.getMessage());
		  }
	}

	public static void mySleep(int interval) {
		try {
			// Restores the interrupted status rather than dropping the interrupt.
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log. e(TAG, e.getMessage());
			Thread.currentThread().interrupt();
		}
	}
}
