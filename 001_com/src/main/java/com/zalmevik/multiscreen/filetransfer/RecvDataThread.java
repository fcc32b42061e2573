/*
 * Receives one file over the shared Gloable.gFileTranseTCPServer connection and stores it through
 * FileUtils. run picks a receive buffer from the expected file size in tiers below 1, 4 and 20
 * MiB, so a 3 MiB file gets FILEBUFFERSIZE. It then loops on ReceiveData: short packets are
 * checked for the finish and cancel markers, the first data packet creates the file, and each data
 * packet is written and added to downLoadFileSize. The loop ends on finish, cancel, a failed file
 * creation, too many failed receives, or when another thread clears ReadData_quit_flag; the first
 * four disconnect the server before leaving. Progress and outcome reach FileTransActivity.sendMsg
 * as codes 0, 1, 2, 3, 10, 14 and -1, and setMcontext must be called before run because file
 * creation reads mcontext.
 */
package com.zalmevik.multiscreen.filetransfer;

import android.content.Context;

import java.io.File;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.FileTransActivity;

public class RecvDataThread extends Thread{
	private final String TAG = "RecvDataThread";
	public Context mcontext;
	/**
	 * Loop condition for run and shared by every instance; another thread can set it false to stop
	 * the loop at its next check, and run sets it true again both on start and on exit.
	 */
	public static boolean ReadData_quit_flag = true;
	/**
	 * Bytes written so far; it only grows when WriteFile reports success, and it is compared with
	 * the expected size when the finish marker arrives.
	 */
	public static long downLoadFileSize;//下载文件大小
	public static FileUtils fileUtil;//文件操作类


	//setup init downloadfile param
	public static void setDownLoadFileSize(long size) {
		downLoadFileSize = size;
	}

	/**
	 * 获取下载文件大小
	 * @return the downLoadFileSize
	 */
	public static long getDownLoadFileSize() {
		return downLoadFileSize;
	}

	public void setMcontext(Context mcontext) {
		this.mcontext = mcontext;
	}

	//通过服务器下载文件
	@Override
	public void run() {

		//recv buff
		byte[] inputMsgData = new byte[(Gloable.gFileTranseTCPServer.fileSize < 1048576)? Gloable.FILEBUFFERSMALLSIZE:
				(Gloable.gFileTranseTCPServer.fileSize < 4*1048576)? Gloable.FILEBUFFERSIZE:
				(Gloable.gFileTranseTCPServer.fileSize < 20*1048576)? Gloable.FILEBUFFERBIGSIZE:
					Gloable.FILEBUFFERSUPPERSIZE];


		// Reset before the first packet so the final size check counts only this transfer's bytes.
		downLoadFileSize = 0;//reset filesize param
		FileTransActivity.sendMsg(0);
		fileUtil = new FileUtils();
		ReadData_quit_flag = true;
		// Counts consecutive failed receives; any successful packet sets it back to 0.
		int recvfailtime = 0;
		// True once the output file exists, so the file is created only once and CloseFile runs
		// only for a file that was opened.
		boolean createfile_flag = false;
		while(ReadData_quit_flag) {
			//recv data
			int recvsize = Gloable.gFileTranseTCPServer.ReceiveData(inputMsgData);

			//data received; failed receives are retried up to 8 times in a row
			if(recvsize > 0) {

				recvfailtime = 0;

				//file_finish file_cancel filename filesize
				String tmpstring = new String(inputMsgData,0,recvsize);

				// Only packets shorter than 50 bytes are compared with FILE_FINISH and
				// FILE_CANCEL; longer ones go straight to the file.
				if(recvsize < 50) {
					//file finish
					if(tmpstring.equals(Gloable.FILE_FINISH)) {
						//down load over
						Log.d(TAG, "=========recv file data finish ");
						//change param
						Gloable.gFileTranseTCPServer.disConnect();
						ReadData_quit_flag = false;
						FileTransActivity.sendMsg(2);

						//file flag
						if(createfile_flag)
							fileUtil.CloseFile();//need close

						//result check(filesize)
						if(downLoadFileSize != Gloable.gFileTranseTCPServer.fileSize) {
							// Sent when the written byte count differs from the announced
							// fileSize, e.g. 1,000,000 expected but 999,000 written; code 10 is
							// sent after it in both cases.
							FileTransActivity.sendMsg(14);
							Log. e(TAG, "=========recv downLoadFileSize :" + downLoadFileSize);
							Log. e(TAG, "=========recv Gloable.gFileTranseTCPServer.fileSize: " + Gloable.gFileTranseTCPServer.fileSize);
						}

						FileTransActivity.sendMsg(10);
						Log. e(TAG, "================RecvData thread quit safely  (1)============================");

						break;
					}

					//file cancel
					else if(tmpstring.equals(Gloable.FILE_CANCEL)) {
						//down load cancel
						Log.d(TAG, "=========recv file data cancel ");
						//change param
						Gloable.gFileTranseTCPServer.disConnect();
						ReadData_quit_flag = false;
						FileTransActivity.sendMsg(3);

						//file flag
						if(createfile_flag)
							fileUtil.CloseFile();//need close

						// Waits 2 s after the cancel before leaving the loop; an interrupt ends
						// the wait early and the catch restores the interrupted status.
						try {
							sleep(2000);
						} catch (InterruptedException e) {
							Log.d(TAG, "=========recv file data cancel ");
							Log. e(TAG, e.getMessage());
							Log.d(TAG, "=========recv file data cancel ");
							Thread.currentThread().interrupt();
						}
						Log. e(TAG, "================RecvData thread quit safely  (2)============================");

						break;
					}
				}

				//1 create file, do once when begin transmit
				if(!createfile_flag) {

					//record
					String strrecord = Gloable.gFileTranseTCPServer.fileName;
					// Removes every space and any directory part, so "docs/my file.txt" becomes
					// "myfile.txt" and only that last name segment reaches createFile.
					String strrecord_nospace = new File(strrecord.replace(" ", "")).getName(); // delete space and folder part


					Log.d(TAG, "tmpfile_nospace" + strrecord_nospace);
					// Empty, "." and ".." names are refused before createFile is tried; a refusal
					// or a createFile failure ends the transfer with code -1.
					if(strrecord_nospace.isEmpty() || strrecord_nospace.equals(".") || strrecord_nospace.equals("..")
							|| !fileUtil.createFile(mcontext.getApplicationContext(), strrecord_nospace)) {
						//down load cancel
						Log. e(TAG, "createFile:" + Gloable.gFileTranseTCPServer.fileName + "failed!");
						//change param
						Gloable.gFileTranseTCPServer.disConnect();
						ReadData_quit_flag = false;
						FileTransActivity.sendMsg(-1);

						//file flag
						if(createfile_flag)
							fileUtil.CloseFile();//need close

						try {
							sleep(2000);
						} catch (InterruptedException e) {
							Log. e(TAG,  e.getMessage());
							Thread.currentThread().interrupt();
						}

						break;
					}

					// Set only after creation succeeds, so a failed first packet never reaches
					// WriteFile.
					createfile_flag = true;
				}

				//2 write single packet data; bytes not written leave the file incomplete
				if (fileUtil.WriteFile(inputMsgData, recvsize))
					downLoadFileSize += recvsize;
				// Progress code 1 goes out for every data packet, whether or not the write
				// succeeded.
				FileTransActivity.sendMsg(1);

			}
			else {
				// With a limit of 8, the ninth consecutive failure reaches the else branch; each
				// retry waits 20 ms, about 160 ms in all before giving up.
				if(recvfailtime < 8) {
					recvfailtime++;
					Log. e(TAG, "====recvfailtime:" + recvfailtime);
					try {
						sleep(20);
					} catch (InterruptedException e) {
						Log. e(TAG,  e.getMessage());
						Thread.currentThread().interrupt();
					}
				}
				else {
			    	// Gives up on the transfer: drops the connection, reports -1, closes any open
			    	// file and waits 3 s before leaving the loop.
			    	ReadData_quit_flag = false;
			    	Gloable.gFileTranseTCPServer.disConnect();
					FileTransActivity.sendMsg(-1);

					//file flag
					if(createfile_flag)
						fileUtil.CloseFile();//need close

					try {
						sleep(3000);
					} catch (InterruptedException e) {
						Log. e(TAG,  e.getMessage());
						Thread.currentThread().interrupt();
					}

					break;
				}
			}
		}

		Log. e(TAG,"================RecvData thread quit safely (3) ============================");
		// Resets the flag on every way out of the loop, including one caused by another thread
		// clearing it.
		ReadData_quit_flag = true;
	}

}
