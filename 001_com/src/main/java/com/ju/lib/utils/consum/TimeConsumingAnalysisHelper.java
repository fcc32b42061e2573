/*
 * Logs elapsed-time measurements based on SystemClock.elapsedRealtime, filtered by a global level:
 * a message at level n prints only when n is at most the current level. The startup methods keep
 * two static stamps, one for the whole startup and one for the last step. The debug methods act
 * only at level Four and keep a Record per tag in a cache. startRecordForDebug creates it,
 * tagDurationForDebug appends segments, and printDurationForDebug removes and prints it.
 */
package com.ju.lib.utils.consum;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ju.lib.utils.base.JuLruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用启动、动作性耗时统计
 */
public class TimeConsumingAnalysisHelper {
	private static final String TAG = "TimeConsumingAnalysis";
	private static JuLruCache<String,Record> recordJuLruCache = new JuLruCache<String,Record>(1024);
	
	public static void setLogLevel(LogType level){
		// If TAG is loggable at DEBUG, the level becomes Four whatever is passed; otherwise a null
		// level leaves it unchanged.
		if(Log.isLoggable(TAG, Log.DEBUG)){
			sLogType = LogType.Four;
		}else if(level!=null){
			sLogType = level;
		}
		
		Log.w(TAG, "setLogLevel = "+level);
	}
	
	public static LogType getLogType(){
		return sLogType;
	}
	
	/**
	 * 
	 * 枚举说明：日志需要按一定维度打印耗时分析
	 * 
	 */
	public static enum LogType{
		One(1,"T_C_A_1"),Two(2,"T_C_A_2"),Three(3,"T_C_A_3")
		,Four(4,"T_C_A_4");
		int code;
		String msg;
		private LogType(int i,String msg){
			this.code = i;
			this.msg = msg;
		}
		public String toString(){
			return msg;
		}
		public int getLevel(){
			return code;
		}
	}
	
	private static boolean isPrint(LogType logType) {
		// Example: with level Two set, One and Two messages print, while Three and Four do not.
		return logType.getLevel() <= sLogType.getLevel();
	}

	/**
	 * 记录应用启动时间戳
	 */
	private static long sStartupStamp = 0;
	private static long sStartupStampAll = 0;
	
	/**
	 * 日志类型（发布时设置打印的日志等级，默认只打印1级日志）
	 * 1：格式化总结分析日志
	 * 2：详细分析日志
	 */
	private static LogType sLogType = LogType.One;

	public static long createStartStamp() {
		return SystemClock.elapsedRealtime();
	}
	
	public static void startupRecordStart() {
		// Both stamps start equal. sStartupStamp then moves on with each step, while
		// sStartupStampAll stays fixed.
		sStartupStampAll = sStartupStamp = createStartStamp();
	}
	
	public static long getStartupStampAll() {
		return sStartupStampAll;
	}
	
	
	/**
	 * 仅仅用来统计启动过程耗时
	 */
	public static void printStartupDuration(String content,Object... obj){
		// The returned stop stamp becomes the next step's start. Example: start at 1000, a call at
		// 1300 logs 300 ms with a 300 ms running total, and a call at 1500 then logs 200 ms with a
		// 500 ms total.
		sStartupStamp = printDuration(LogType.One, content, 
				sStartupStamp, createObjects("\u5e94\u7528\u542f\u52a8\u5df2\u7ecf\u8017\u65f6\uff1a"+ (SystemClock.elapsedRealtime() - sStartupStampAll) +"ms", obj));
	}
	
	/**
	 * 仅仅用来统计启动总耗时
	 */
	public static void printStartupAllDuration(String content){
		// Measures from the fixed startup stamp and leaves sStartupStamp unchanged.
		printDuration(LogType.One, content, 
				sStartupStampAll, "\u5e94\u7528\u542f\u52a8\u603b\u8017\u65f6\uff1a");
	}
	
	/**
	 * 输出耗时
	 */
	public static long printDuration(String  content,long startStamp,Object... obj){
		return printDuration(LogType.One, content, startStamp, obj);
	}
	/**
	 * 输出耗时
	 * 默认日志等级2
	 */
	public static long printDetailDuration(String  content,long startStamp,Object... obj){
		return printDuration(LogType.Two, content, startStamp, obj);
	}
	/**
	 * 输出耗时
	 */
	public static long printDuration(LogType logType, String  content,long startStamp,Object... obj){
		long stopStamp = createStartStamp();
		if(isPrint(logType)){
			log(logType, getDurationContent(content, (stopStamp - startStamp), obj));
		}
		// The stop stamp is returned even when nothing is printed, so callers can chain the next
		// measurement from it.
		return stopStamp;
	}
	
	/**
	 * 打印除耗时外的其他信息
	 */
	public static void printMessage(String content,Object... obj) {
		printMessage(LogType.One, content,obj);
	}
	
	public static void printDetailMessage(String content,Object... obj) {
		printMessage(LogType.Two, content,obj);
	}
	
	public static void printMessage(LogType logType,String content,Object... obj) {
		if(!isPrint(logType)){
			return;
		}
		log(logType, getContent(content, obj));
	}
	
	public static void printMessageForDebug(String content,Object... obj) {
		LogType logType = LogType.Four;
		if(!isPrint(logType)){
			return;
		}
		log(logType, getContent(content, obj));
	}

	/**
	 * 开始对每个分区打log
	 */
	public static void startRecordForDebug(String tagStr){
		if(!isPrint(LogType.Four)){
			return;
		}
		if(TextUtils.isEmpty(tagStr)){
			return;
		}
		Record record = recordJuLruCache.getData(tagStr);
		if(record==null){
			// Checks again under the lock so two threads starting the same tag create only one
			// Record. An existing Record is kept, so a repeated start does not reset its timer.
			synchronized(recordJuLruCache){
				if(recordJuLruCache.getData(tagStr)==null){
					recordJuLruCache.putData(tagStr, new Record(SystemClock.elapsedRealtime()));
				}
			}
		}
	}
	/**
	 * 对startRecordForDebug的每一段，打log的tag
	 */
	public static void tagDurationForDebug(String tagStr,Object... obj){

		LogType logType = LogType.Four;
		if(!isPrint(logType)){
			return;
		}
		Record record = recordJuLruCache.getData(tagStr);
		if(record==null){
			// 没有记录，必须先调用startRecordForDebug
			log(logType, "tagDurationForDebug(), not process startRecordForDebug("+tagStr+")");
			return;
		}
		long stopStamp = createStartStamp();
		record.add(create(stopStamp-record.startStamp, obj));
		// Each segment covers the time since the previous tag or the start. Example: start at 100,
		// then tags at 250 and 400 record 150 ms each.
		record.updateStartStamp(stopStamp);
	}
	
	private static Record.ConsumeEntity create(long duration, Object... obj){
		List<Object> list = null;
		if(obj!=null){
			list = new ArrayList<Object>();
			for(int i=0;i<obj.length;i++){
				list.add(obj[i]);
			}
		}
		return new Record.ConsumeEntity(duration, list);
	}
	
	/**
	 * 结束startRecordForDebug的统计，并打印各段的tag和耗时
	 */
	public static void printDurationForDebug(String tagStr){

		LogType logType = LogType.Four;
		if(!isPrint(logType)){
			return;
		}
		// Removing the record ends the run, so further tags for this name need a new
		// startRecordForDebug.
		Record record = recordJuLruCache.removeData(tagStr);
		if(record==null){
			// 没有记录，必须先调用startRecordForDebug
			log(logType, "printDurationForDebug(), not process startRecordForDebug("+tagStr+")");
			return;
		}
		
		StringBuffer buf = new StringBuffer();
		buf.append(tagStr).append(":").append("\n");
		for(Record.ConsumeEntity  e: record.list){
			if(e.list!=null){
				for(Object o : e.list){
					buf.append(o).append(" ");
				}
			}
			buf.append("duration = ").append(e.duration).append("ms").append("\n");
		}
		log(logType, buf.toString());
	}
	
	
	
	private static void log(LogType logType,String msg){
		Log.i(TAG, new StringBuffer().append(logType.toString()).append(" : ").append(msg).toString());
	}
	
	private static String getContent(String  content,Object... obj){
		return getContentBuffer(content, obj).toString();
	}
	
	private static String getDurationContent(String  content,long duration,Object... obj){
		return getContentBuffer(content, obj).append(" duration = ").append(duration).append("ms").toString();
	}
	
	private static StringBuffer getContentBuffer(String  content,Object... obj){
		StringBuffer sb = new StringBuffer();
		// Example: content "a" with objects 1 and 2 gives "a, 1, 2, ", and a null array gives "a,
		// ".
		sb.append(content).append(", ");
		if(obj!=null){
			for(int i=0;i<obj.length;i++){
				sb.append(obj[i]).append(", ");
			}
		}
		return sb;
	}
	
	private static Object[] createObjects(Object first, Object... rest) {
	        if (rest == null) {
	            rest = new Object[0];
	        }
	        // Puts first ahead of rest; a null rest yields a one-element array.
	        Object[] all = new Object[rest.length + 1];
	        all[0] = first;
	        if (all.length > 1) {
	            for (int i = 1; i < all.length; i++) {
	                all[i] = rest[i - 1];
	            }
	        }
	        return all;
	    }
}
