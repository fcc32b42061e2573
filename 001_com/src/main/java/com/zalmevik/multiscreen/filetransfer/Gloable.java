/*
 * Holds process-wide static values for the transfer code: the server port, status codes used as
 * Message.what values, the single FileTranseTCPServer instance, the text commands and error codes
 * of the transfer protocol, and buffer sizes.
 */
package com.zalmevik.multiscreen.filetransfer;

public class Gloable
{
	/**
	 * Not final, so it can be changed before FileTransferService opens the server socket on it.
	 */
	public static int fileTransePort = 64335;
	/**
	 * Status codes travel as Message.what; FileTransferService sends
	 * FILETRANFER_STATUE_START_DOWNLOAD_FILE_DATA to FileTransActivity's handler.
	 */
	public static final int FILETRANFER_STATUE_SET_MAXFILESIZE = 0;
	public static final int FILETRANFER_STATUE_UPDATE_PROGRESS = 1;
	public static final int FILETRANFER_STATUE_FINISH = 2;
	public static final int FILETRANFER_STATUE_CANCEL = 3;
	public static final int FILETRANFER_STATUE_REPEAT_CONNECT = 4;
	public static final int FILETRANFER_STATUE_10SECOND_NO_DATA = 5;
	public static final int FILETRANFER_STATUE_CLIENT_CONNECTED =6;
	public static final int FILETRANFER_STATUE_SOCKET_ERROR =7;
	public static final int FILETRANFER_STATUE_NO_SPACE =8;
	public static final int FILETRANFER_STATUE_START_DOWNLOAD_FILE_DATA =9;
	public static final int FILETRANFER_STATUE_OPEN_WPS_APP =10;
	public static final int FILETRANFER_STATUE_NO_WPS_APP =11;
	public static final int FILETRANFER_STATUE_NO_SUPPORT_FORMAT =12;
	public static final int FILETRANFER_STATUE_SEND_DATA_BLOCK =13;
	public static final int FILETRANFER_STATUE_FILE_NOT_COMPLETE =14;
	public static final int FILETRANFER_STATUE_COMPLETE_BY_USER =15;
	public static final int FILETRANFER_STATUE_DELAY_1S_HIDE_PROCESSBAR =16;
	public static final int FILETRANFER_STATUE_USER_BACKKEY_CANCEL =17;
	public static final int FILETRANFER_STATUE_PROCTCOL_ERROR =5;
	public static final int FILETRANFER_STATUE_ERROR =-1;


	/**
	 * Created when the class is first loaded; FileTransferService opens its socket in
	 * filetransInit and disconnects and closes it in onDestroy, so all users share one server.
	 */
	public static FileTranseTCPServer gFileTranseTCPServer = new FileTranseTCPServer();

	// 传输协议指令
	public static String FILE_CONNECT_REQUEST = "FILE_CONNECT_REQUEST";
	public static String FILE_CONNECT_ACK   =  "FILE_CONNECT_ACK";       
	public static String FILE_CONNECT_REFUSED   =  "CONNECT_REFUSED";

	public static String FILETYPE_SUPPORT_REQUEST = "FILETYPE_SUPPORT_REQUEST";
	public static String FILETYPE_SUPPORT_WPS  =   "#PPT#PPTX#DOC#DOCX#TXT#XLS#XLSX#PDF";

	/**
	 * Built as "FILETYPE_SUPPORT" followed by the same '#'-separated extension list as
	 * FILETYPE_SUPPORT_WPS.
	 */
	public static String FILETYPE_SUPPORT_ACK = "FILETYPE_SUPPORT" + "#PPT#PPTX#DOC#DOCX#TXT#XLS#XLSX#PDF";

	public static String FILEINFO = "FILEINFO";
	public static String FILEINFO_ACK = "FILEINFO_ACK";
	public static String FILEINFO_FAIL = "FILEINFO_FAIL" + "#ERROR:";

	public static String FILE_FINISH_ERROR   =  "FILE_FINISH" + "#ERROR:";
	public static String FILE_FINISH = "FILE_FINISH";
	public static String FILE_CANCEL =  "FILE_CANCEL";

	/**
	 * Error codes are three-digit strings from "000" to "006", not ints.
	 */
	public static String FILE_FINISH_ERRORCODE_UNKNOWN = "000";
	public static String FILE_FINISH_ERRORCODE_USERCANCEL = "001";
	public static String FILE_FINISH_ERRORCODE_NO_DATA = "002";    //标识数据传输中断错误
	public static String FILE_FINISH_ERRORCODE_NO_WPS  = "003";    //标识WPS应用不存在
	public static String FILE_FINISH_ERRORCODE_NO_SPACE  = "004";    //标识存储空间不足
	public static String FILE_FINISH_ERRORCODE_NO_SUPPORT_FORMAT  = "005";    //标识传递的文件不是支持的文档格式
	public static String FILE_FINISH_ERRORCODE_PROTOCOL_ERROR  = "006";    //标识传递的协议错误


	/**
	 * All four sizes are 32768 bytes (32 KiB), and none of them is final.
	 */
	public static  int FILEBUFFERSMALLSIZE = 32768 ;
	public static  int FILEBUFFERSIZE = 32768 ;
	public static  int FILEBUFFERBIGSIZE = 32768 ;
	public static  int FILEBUFFERSUPPERSIZE = 32768 ;
}
