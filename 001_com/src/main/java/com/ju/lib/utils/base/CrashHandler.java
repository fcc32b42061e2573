/*
 * Installs a process-wide handler for uncaught exceptions. It logs the throwable and its cause
 * chain, hands the text to an observer and then ends the current process. init must run before
 * anything is caught. It keeps the previous default handler, which is used only when the throwable
 * is null. Both writeExceptionLog and the crash path schedule or perform the quit, so a crash ends
 * the process even without an observer.
 */
package com.ju.lib.utils.base;

import android.content.Context;
import android.os.Handler;

import com.ju.lib.utils.log.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	
	private Context mContext;// 程序的Context对象
	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * that thread needs a Looper.
	 */
	private Handler mHandler = new Handler();
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler mCrashHandler;

	/** 私有构造函数 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例，单例模式 */
	public static CrashHandler getInstance() {
		if (mCrashHandler == null) {
			mCrashHandler = new CrashHandler();
		}
		return mCrashHandler;
	}

	private ExceptionObserver mExceptionObserver;
	public void init(Context context,ExceptionObserver observer) {
		mContext = context;
		mExceptionObserver = observer;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** 当UncaughtException发生时会转入该重写的方法来处理 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException(ex)返回false，而且系统的默认处理器不为空
		if (!handleException(ex) && mDefaultHandler != null) {
			// 系统默认的异常处理器来处理
			LogUtil.i(TAG,"--zyl7a--系统默认的异常处理器来处理异常-- ");
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			LogUtil.i(TAG,"--zyl7a-- 自定义异常处理器--");
			try {
				// The caught path waits 3000 ms and then quits directly, without depending on the
				// runnable that writeExceptionLog posted.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				LogUtil.i(TAG,"--zyl7--Error--");
			}
			
			com.ju.lib.utils.system.Process.quitCurrentProcess();
		}
	}

	/** 自定义错误处理，打印并记录异常信息 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		LogUtil.i(TAG,"--zyl7a--handleException 1mf2--");
		ex.printStackTrace();
		writeExceptionLog(ex);
		return true;
	}
	
	/**
	 * 写入异常日志，并通知观察者，随后延迟退出当前进程
	 */
	public void writeExceptionLog(Throwable appException) {
		if (mExceptionObserver!= null) {
			String msg = appException.toString();
			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);
			appException.printStackTrace(pw);
			// Walks at most 1001 causes (depth 0 to 1000), which also stops a cause chain that
			// loops back on itself.
			int depth = 0;
			for (Throwable error = appException.getCause();
					error != null && depth <= 1000;
					depth++) {
				error.printStackTrace(pw);
				error = error.getCause();
			}
			pw.close();
			String errStr = writer.toString();
			LogUtil.i(TAG,msg+errStr);
			mExceptionObserver.onFindException(msg,errStr);
		}
		// 延迟1.5秒退出当前进程
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				com.ju.lib.utils.system.Process.quitCurrentProcess();
			}
		}, 1500);
	}
	
	
	public interface ExceptionObserver{
		public void onFindException(String msg,String errStr);
	}
	
}
