/*
 * Runs a TCP server that takes one file-transfer client at a time and walks it through an
 * encrypted handshake before any file data moves. createServerSocket opens the socket through
 * TCPFunction and starts ListenThread. ListenThread accepts connections, turns away newcomers
 * while fileTransConnected is set, and otherwise stores the client socket and its streams in
 * fields for FileTransSessionThread. The session thread then exchanges three request/reply pairs:
 * connect, supported types, and file info. It parses the phone name, file type, size and name from
 * these messages. Any failure ends in an error reply and disConnect, while success sends
 * FILEINFO_ACK and calls the registered listener.
 */
package com.zalmevik.multiscreen.filetransfer;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.FileTransActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

public class FileTranseTCPServer {

	private String TAG = "FileTranseTCPServer";
	private int mPort = 0;
	private ServerSocket serverSocket = null;

	private Socket client;

	private InputStream inputStream;
	private OutputStream outputStream;

	private OnCallBackListener listener;

	/**
	 * Set when a client is taken and cleared by disConnect and closeServerSocket; while it is
	 * true, ListenThread refuses new connections instead of replacing the stored client and
	 * streams.
	 */
	public boolean fileTransConnected = false;
	/**
	 * Loop condition for ListenThread; each run sets it back to true first, so a clear only takes
	 * effect between accepts.
	 */
	public static boolean Gloable_quit_flag = true;

	/**
	 * Recomputed per session by matching the received file type against the list this server
	 * advertised in its support reply.
	 */
	private boolean isSupportFileType = false;
	public String fileType;
	public String fileName;
	public String phonename;
	public long fileSize = 0;

	/**
	 * Accept loop; a second client gets an encrypted FILE_CONNECT_REFUSED on its own stream, so
	 * the active session's fields stay untouched.
	 */
	class ListenThread extends Thread {
		public void run() {
			Gloable_quit_flag = true;
			while (Gloable_quit_flag) {
				try {
					// 服务器将一直等待状态，直到有客户端连接
					Log.e(TAG, "serverSocket.accept()======in");
					Socket mysocket = serverSocket.accept();
					Log.e(TAG, "serverSocket.accept()======out");
					// 显示客户端信息
					SocketAddress addr = mysocket.getRemoteSocketAddress();
					if (addr != null) {
						String peeraddress = addr.toString();
						Log.e(TAG, "======recv new connect============="
								+ peeraddress);
					}

					if (fileTransConnected == true) {
						Log.e(TAG, "already connected...... wait for finish 1");
						OutputStream testoutputStream = mysocket
								.getOutputStream();
						Log.e(TAG, "already connected...... wait for finish a");
						int resultc = SendDataEncrypt(testoutputStream, Gloable.FILE_CONNECT_REFUSED.getBytes(),
								Gloable.FILE_CONNECT_REFUSED.getBytes().length);
						Log.e(TAG, "already connected...... wait for finish b");
						if (resultc < 0) {
							Log.e(TAG, "send replay error");
						}
						Log.e(TAG, "already connected...... wait for finish c");
						testoutputStream.close();
						mysocket.close();
						// UI notice 4 marks a refused extra connection.
						FileTransActivity.sendMsg(4);
						Log.e(TAG, "already connected...... wait for finish 2");
						continue;
					}
					// From here the accepted socket becomes the shared session state read by every
					// send and receive method.
					client = mysocket;
					FileTransActivity.setCount_start(true);

					fileName = "";
					fileType = "";
					phonename = "";

					// 256 * 1024 = 262144 bytes of receive buffer; client and mysocket are the
					// same socket at this point.
					client.setReceiveBufferSize(256 * 1024);
					mysocket.setReceiveBufferSize(256 * 1024);
					// 得到客户端发送信息的输入流...........
					inputStream = client.getInputStream();
					outputStream = client.getOutputStream();

					fileTransConnected = true;
					Log.e(TAG, "======Create FileTransSessionThread");
					new FileTransSessionThread().start();

				} catch (Exception e) {
					Log.e(TAG,
							"============================================");
					Log.e(TAG, String.valueOf(e.getMessage()));
					
					// Closing the server socket makes the blocked accept throw, and
					// closeServerSocket also nulls the field, so the thread exits only here; other
					// errors just log and loop.
					if (serverSocket == null || serverSocket.isClosed()) {
						Log.e(TAG,
								"================listen thread quit abnormal============================");
						break;
					}
				}
			}
			Log.e(TAG,
					"================listen thread quit safely============================");
		}
	}

	/**
	 * Handshake with the client; every early return has already answered the client and
	 * disconnected.
	 */
	class FileTransSessionThread extends Thread {
		public void run() {
			fileTransConnected = true;
			int SendRet = -1;
			int Recvln = -1;
			String recvMsg = "";
			if (fileTransConnected == true) {
				byte[] recvbytes = new byte[1024];
				String sendMsg = "";
				Log.e(TAG,
						"=============Recv file session Thread:==");

				// All three replies land in the same 1024-byte buffer, and a non-positive length
				// counts as a receive failure.
				Recvln = ReceiveDataDecrypt(recvbytes);
				if (Recvln <= 0) {
					SendLengthError();
					return;
				}

				// 网络通信---》String
				String recvMsg1 = new String(recvbytes, 0, Recvln);

				Log.e(TAG, "recvMsg1:" + recvMsg1);

				if (Recvln <= 0
						|| recvMsg1.contains(Gloable.FILE_CONNECT_REQUEST) == false) {
					SendLengthError();
					return;
				}

				// The phone name is taken after the first ':' past the literal prefix; for example
				// "FILE_CONNECT_REQUEST#id:Pad" gives substr2 "id" and phonename "Pad".
				if (Recvln > (Gloable.FILE_CONNECT_REQUEST.getBytes()).length)
				{
					String substr1 = recvMsg1
							.substring(new String(
									"FILE_CONNECT_REQUEST#")
									.length());
					Log.e(TAG, "substr1:" + substr1);
					int nPos2 = substr1.indexOf(":");
					if (nPos2 < 0) {
						SendLengthError();
						return;
					}
					String substr2 = substr1.substring(0, nPos2);
					String substr3 = substr1.substring(nPos2 + 1);

					Log.e(TAG, "substr2:" + substr2);
					Log.e(TAG, "substr3:" + substr3);
					phonename = substr3;
					Log.e(TAG, "phonename:" + phonename);
				}

				FileTransActivity.sendMsg(6);
				SendRet = SendDataEncrypt(Gloable.FILE_CONNECT_ACK.getBytes(),
						Gloable.FILE_CONNECT_ACK.getBytes().length);

				if (SendRet < 0) {
					disConnect();
					return;
				}

				Recvln = ReceiveDataDecrypt(recvbytes);
				if (Recvln <= 0) {
					SendLengthError();
					return;
				}
				// The whole 1024-byte buffer is decoded, then trimmed to Recvln characters, and
				// the result must equal the request constant exactly.
				recvMsg = new String(recvbytes);
				recvMsg = recvMsg.substring(0, Recvln);

				Log.e(TAG, "recvMsg2:" + recvMsg);

				if (Recvln <= 0 || (recvMsg.equals(Gloable.FILETYPE_SUPPORT_REQUEST) == false)) {
					SendLengthError();
					return;
				}

				// 写到客户端...........
				sendMsg = Gloable.FILETYPE_SUPPORT_ACK + "#" + "APK";
				Log.e(TAG, "fileTypeSupportAck :" + sendMsg);
				SendRet = SendDataEncrypt(sendMsg.getBytes(),
						sendMsg.getBytes().length);

				if (SendRet < 0) {
					disConnect();
					return;
				}

				Recvln = ReceiveDataDecrypt(recvbytes);
				if (Recvln <= 0) {
					SendLengthError();
					return;
				}
				recvMsg = new String(recvbytes, 0, Recvln);

				Log.e(TAG, "recvMsg3:" + recvMsg);

				// Example of a message: "FILEINFO#t:apk#s:1024#n:/sdcard/a.apk" gives fileType
				// "APK", fileSize 1024 and fileName "a.apk"; the keys before each ':' are never
				// checked.
				if (Recvln <= 0
						|| recvMsg.contains("FILEINFO") == false
						|| recvMsg.length() < new String("FILEINFO#").length()) {
					SendLengthError();
					return;
				}

				String substr1 = recvMsg.substring(new String("FILEINFO#")
						.length());
				Log.e(TAG, "substr1:" + substr1);

				int nPos1 = substr1.indexOf("#");
				if (nPos1 < 0) {
					SendLengthError();
					return;
				}
				String substr2 = substr1.substring(0, nPos1);
				String substr3 = substr1.substring(nPos1 + 1);

				Log.e(TAG, "substr2:" + substr2);
				Log.e(TAG, "substr3:" + substr3);

				// With no ':' indexOf returns -1, so the whole segment becomes the type.
				int nPos2 = substr2.indexOf(":");
				fileType = substr2.substring(nPos2 + 1);
				Log.e(TAG, "fileType:" + fileType);
				fileType = fileType.toUpperCase();

				nPos2 = substr3.indexOf("#");
				if (nPos2 < 0) {
					SendLengthError();
					return;
				}
				substr2 = substr3.substring(0, nPos2);
				substr3 = substr3.substring(nPos2 + 1);
				String substr4 = substr2.substring(substr2.indexOf(":") + 1);
				try {
					// A non-numeric size is treated as a protocol error, not as zero.
					fileSize = Long.parseLong(substr4);
				} catch (NumberFormatException e) {
					SendLengthError();
					return;
				}
				Log.e(TAG, "fileSize:" + fileSize);

				// check file type support
				String fileTypeList = sendMsg.substring(new String(
						"FILETYPE_SUPPORT").length());

				isSupportFileType = false;
				// Each pass compares the text after the last '#' with fileType,
				// case-insensitively, and on a mismatch cuts that segment off together with its
				// '#'.
				while (fileTypeList.equals("#") == false
						&& (fileTypeList.equals("") == false)
						&& fileTypeList != null) {

					nPos2 = fileTypeList.lastIndexOf("#");
					if (fileTypeList.substring(nPos2 + 1).toUpperCase()
							.equals(fileType)) {
						isSupportFileType = true;
						break;
					} else {
						if (nPos2 != -1)
							fileTypeList = fileTypeList.substring(0, nPos2);
					}
				}

				// Strips any client directory path so the name cannot point outside the receiving
				// folder.
				fileName = baseName(substr3.substring(substr3.indexOf(":") + 1));

				Log.e(TAG, "fileName:" + fileName);

				// Empty names and the "." or ".." names are rejected even when the type is
				// supported.
				if (fileName.length() == 0 || fileName.equals(".")
						|| fileName.equals("..")) {
					SendLengthError();
					return;
				}
				
				// Unsupported types get a plain FILEINFO_FAIL with no error code, plus UI notice
				// 5.
				if(isSupportFileType==false)
				{
					Log.e(TAG, "don't support the fileType:"
							+ fileType);
					SendDataEncrypt(Gloable.FILEINFO_FAIL.getBytes(),
							Gloable.FILEINFO_FAIL.getBytes().length);
					FileTransActivity.sendMsg(5);
					disConnect();
					return;
				}
				

				// Disk space is checked before the WPS check, so an oversized non-APK file reports
				// no-space (notice 8) rather than missing WPS (notice 11).
				if (FileTransActivity.getAvailableDiskSpace() < fileSize) {
					sendFINFOErrorCode(Gloable.FILE_FINISH_ERRORCODE_NO_SPACE);
					disConnect();
					FileTransActivity.sendMsg(8);
					return;
				} else if (FileTransActivity.isWpsAppInstalled() == false && (fileType.contains("APK") == false)) {
					sendFINFOErrorCode(Gloable.FILE_FINISH_ERRORCODE_NO_WPS);
					disConnect();
					FileTransActivity.sendMsg(11);
					return;
				} else if (isSupportFileType == false) {
					sendFINFOErrorCode(Gloable.FILE_FINISH_ERRORCODE_NO_SUPPORT_FORMAT);
					disConnect();
					FileTransActivity.sendMsg(12);
					return;
				}

				// send protocol ack
				SendRet = SendDataEncrypt(Gloable.FILEINFO_ACK.getBytes(),
						Gloable.FILEINFO_ACK.getBytes().length);
				
				if (SendRet < 0) {
					disConnect();
					return;
				}
				
				listener.onCallBackListener("ll");
			}

			Log.e(TAG,
					"================TransSessionThread thread quit safely============================");
		}
	}

	/**
	 * Cuts at the last '/' or '\\'; "C:\\d\\a.apk" gives "a.apk", and with no separator sep is -1,
	 * so the whole name is kept.
	 */
	private static String baseName(String name) {
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(sep + 1);
	}

	public void listen() {
		new ListenThread().start();
	}

	/**
	 * On failure the listen thread is not started, and UI notice 7 reports it.
	 */
	public boolean createServerSocket(int port) {
		mPort = port;
		serverSocket = TCPFunction.createServerSocket(mPort);

		if (serverSocket == null) {
			Log.e(TAG, "socket fail");
			FileTransActivity.sendMsg(7);
			return false;
		}

		Log.e(TAG, "socket ok");
		listen();
		return true;
	}

	/**
	 * The synchronized methods lock on this server and use whatever stream the current session
	 * stored.
	 */
	public synchronized int ReceiveData(byte[] buf) 
	{
		return TCPFunction.TCPRecvData(inputStream,buf);
	}	
	
	public synchronized int SendData(byte[] databuff, int size) 
	{
		return TCPFunction.TCPSendData(outputStream,databuff, size);
	}
	
	public synchronized int ReceiveDataDecrypt(byte[] buf) 
	{
		return TCPFunction.ReceiveDataDecrypt(inputStream,buf);
	}	
	
	/**
	 * Takes an explicit stream so a refused socket can be answered without touching the session's
	 * output stream.
	 */
	public int SendDataEncrypt (OutputStream tmpoutputStream, byte[] databuff, int size) 
	{
		return TCPFunction.SendDataEncrypt(tmpoutputStream,databuff, size);
	}
	
	public int SendDataEncrypt (byte[] databuff, int size) 
	{
		return TCPFunction.SendDataEncrypt(outputStream,databuff, size);
	}

	/**
	 * Prefixes the code with FILE_FINISH_ERROR and drops the connection if the send fails.
	 */
	public void sendErrorCode(String error) // sent when have error
	{
		String error1 = Gloable.FILE_FINISH_ERROR + error;
		Log.d(TAG, "sendErrorCode" + error1);
		int ret = 0;
		ret = SendDataEncrypt(error1.getBytes(),
				(error1.getBytes()).length);
		if (ret < 0) {
			disConnect();
		}
	}
	
	/**
	 * Like sendErrorCode but with the FILEINFO_FAIL prefix, used for handshake rejections.
	 */
	public void sendFINFOErrorCode(String error) // sent when have error
	{
		String error1 = Gloable.FILEINFO_FAIL + error;
		Log.d(TAG, "sendFINFOErrorCode" + error1);
		int ret = 0;
		ret = SendDataEncrypt(error1.getBytes(),
				(error1.getBytes()).length);
		if (ret < 0) {
			disConnect();
		}
	}

	/**
	 * Leaves the server socket open, so clearing the flag lets ListenThread accept the next
	 * client.
	 */
	public void disConnect() {
		fileTransConnected = false;

		Log.e(TAG, "==disConnect()");
		FileTransActivity.setCount_start(false);

		TCPFunction.Disconnect(client, inputStream, outputStream);
	}

	/**
	 * Closing first makes a pending accept throw; nulling the field then makes ListenThread break
	 * out instead of looping.
	 */
	public void closeServerSocket() {
		fileTransConnected = false;
		Log.e(TAG, "==closeServerSocket()");
		try {

			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}

		if (serverSocket != null)
			serverSocket = null;

		TCPFunction.Disconnect(client, inputStream, outputStream);
	}

	public interface OnCallBackListener {
		public void onCallBackListener(String str);
	}

	public void setOnCallBackListener(OnCallBackListener listener) {
		this.listener = listener;
	}

	/**
	 * Used for every malformed or missing handshake message, not only length problems; it sends
	 * the protocol error code, shows UI notice 5, and disconnects.
	 */
	public void SendLengthError()
	{
		sendFINFOErrorCode(Gloable.FILE_FINISH_ERRORCODE_PROTOCOL_ERROR);
		FileTransActivity.sendMsg(5);
		disConnect();
	}
	
	public boolean isFileTransConnected() {
		return fileTransConnected;
	}
}
