/*
 * Keeps one process-wide connection to a speech core service, registers a callback with it, and
 * turns each recognized result into a matched command for an app-supplied listener. setContext or
 * bindAiCore must supply a Context first; most command-list methods hand work to UiCmds and log or
 * return -1 when it is missing. onNLUResult arrives on a binder thread, posts a MainThreadCallback
 * to mMainThreadHandler and waits, so matching and listener calls run on the handler's thread.
 * Binding picks the first installed candidate package, retries after bind exceptions, and rebinds
 * on disconnect or binder death, with onServiceConnected registering the listener again.
 */
package com.zalmevik.keylab.speech.uicmd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.zalmevik.keylab.speech.appcontrol.HisAppControl;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is shared by callers, binder threads and the handler thread; bindAiCore, unbindAiCore
 * and the death recipient all lock this same instance.
 */
public class AiCoreTarget {
	private final String TAG = "speech_AiCoreTarget";

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile AiCoreTarget singleton = null;

	/**
	 * Set in onServiceConnected and cleared by unbindAiCore and binderDied; while null, listener
	 * registration is skipped or triggers a new bind.
	 */
	private IAiCoreServices mAiCoreService = null;
	/**
	 * Kept while disconnected so onServiceConnected can register it again.
	 */
	private ICommandsInterface mCmdListener = null;
	private UiCmds mUiCmds = null;
    private Context mContext = null;

    private final String PACKAGENAME_CORE ="com.keylab.speech.core.vidaa";
    private final String PACKAGENAME_CORE_TRANSMIT ="com.keylab.speech.core.vidaa.transmit";
    private final String PACKAGENAME_FRIDGE_CORE ="com.zalmevik.speech.fridge.core";
    private final String PACKAGENAME_VIEWLITE = "com.speech.view.lite";
    private final String AiActionStr = "com.zalmevik.speech.core.STARTSERVICE";
    private final String AiViewLiteActionStr = "com.zalmevik.speech.view.STARTSERVICE";

    private final String PACKAGE_NAME_VOD = "com.jamdeo.tv.vod";
    /**
     * Read once in setContext; if setContext is never called, isVodSupportSeek stays false and no
     * seek offset is appended in doMatchWithSql.
     */
    private String version_vod = null;
    private boolean isVodSupportSeek = false;
    /**
     * Counts binds that threw; reset to 0 when the service connects or disconnects.
     */
    private int mRebindCount = 0;
    /**
     * Read and written only under synchronized(this), so a bind and an unbind cannot interleave
     * their updates.
     */
    private boolean mIsBound = false;
   
    public static AiCoreTarget getInstance() 
    {
          if(singleton == null)
          {
        	  synchronized (AiCoreTarget.class) 
        	  {
		          if(singleton == null)
		          {
		        	  singleton = new AiCoreTarget();
		          }
        	  }
          }
          return singleton;
     }

    /**
     * Must run before the command-list methods, since it creates mUiCmds; bindAiCore also sets it.
     */
    public void setContext(Context context)
    {
    	mContext = context;
    	mUiCmds = UiCmds.getInstance(mContext);
        mUiCmds.checkLogState();
        // Null when the package is not installed, which makes checkSupportSeek return false.
        version_vod = getCurrentVersionName(mContext,PACKAGE_NAME_VOD);
        isVodSupportSeek = checkSupportSeek(version_vod);
    }
    
    /**
     * True only when the version has a dot and its first segment parses above 3: "4.1.0" splits to
     * ["4","1","0"] and 4 > 3 gives true, "3.9" gives false, "12" has no dot and gives false, and
     * "v5.0" throws NumberFormatException, which is caught and gives false.
     */
    public boolean checkSupportSeek(String version){
    	boolean ret = false;
    	try {
	    	if(version != null && !version.equals("") && version.contains(".")) {
	    		// split takes a regex, so the dot is escaped.
	    		String[] strArray = version.split("\\.");
	    		if(strArray.length > 0) {
	    			int firstNumber = Integer.parseInt(strArray[0]);
	    			if(firstNumber > 3){
	    				ret = true;
	    			}
	    		}
	    	}
    	}
    	catch(NumberFormatException e){
    		e.printStackTrace();
    	}

    	return ret;
    }

    private static final int MESSAGE_REBIND = 1;
    private static final int REBIND_MAX_COUNT = 5;
    /**
     * Handler() binds to the Looper of the thread that builds the singleton; it runs
     * MESSAGE_REBIND retries here and, through post, each MainThreadCallback.
     */
    Handler mMainThreadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "bindAiCore fail,msg.what:"+msg.what);
            switch (msg.what) {
                case MESSAGE_REBIND: {
                    bindAiCore(mContext);
                    break;
                }
                default:
                    break;
            }
        }
    };

	/**
	 * Uses PACKAGENAME_CORE if installed, otherwise the first installed of the transmit, fridge
	 * and viewlite packages, and viewlite also switches the action; if none is installed it still
	 * tries PACKAGENAME_CORE.
	 */
	public void bindAiCore(Context context) 
	{
            Log.d(TAG, "bindAiCore started!sdk version 20201211,mRebindCount:"+mRebindCount);
            mContext = context;
            mUiCmds = UiCmds.getInstance(mContext);
            if (mContext!=null) {
             try {
                 String packagename = PACKAGENAME_CORE;
                 String actionStr = AiActionStr;
                 if(!AppUtil.isAppInstalled(mContext, packagename)){
                     if(AppUtil.isAppInstalled(mContext, PACKAGENAME_CORE_TRANSMIT)){
                         packagename = PACKAGENAME_CORE_TRANSMIT;
                     }else if(AppUtil.isAppInstalled(mContext, PACKAGENAME_FRIDGE_CORE)){
                         packagename = PACKAGENAME_FRIDGE_CORE;
                     }else if(AppUtil.isAppInstalled(mContext, PACKAGENAME_VIEWLITE)){
                         packagename = PACKAGENAME_VIEWLITE;
                         actionStr = AiViewLiteActionStr;
                     }
                 }
                 Intent intent = new Intent(actionStr);
                 Log.i(TAG, "setpackagename:" + packagename);
                 intent.setPackage(packagename);
                 synchronized (this) {
                     // A false return from bindService leaves mIsBound false and schedules no
                     // retry; only an exception does.
                     if (mContext.bindService(intent, mConnection,Context.BIND_AUTO_CREATE)) {
                         mIsBound = true;
                     }
                 }
             } catch (Exception e) {
                 e.printStackTrace();
                 Log.d(TAG, "bindAiCore fail,exception:"+e.toString());
                 // Each exception adds one and schedules a retry 2000 ms later while the count is
                 // at most 5: the first failure makes it 1, the fifth makes it 5 and both retry,
                 // and the sixth makes it 6 and stops, so at most six attempts run.
                 mRebindCount++;
                 if (mRebindCount<=REBIND_MAX_COUNT) {
                     mMainThreadHandler.sendEmptyMessageDelayed(MESSAGE_REBIND, 2000);
                 }
                 Log.d(TAG, "bindAiCore fail,mRebindCount:"+mRebindCount);
             }
            } else {
              Log.d(TAG, "mContext==null,return");
            }
	}
	
	/**
	 * Unbinds only when mIsBound is set and clears mAiCoreService, so the death recipient later
	 * finds null and does not rebind; mCmdListener is kept.
	 */
	public void unbindAiCore() 
	{
        Log.d(TAG, "unbindAiCore!");
        if (mContext!=null) {
          Log.d(TAG, "mContext != null");
          synchronized (this) {
          if(mIsBound)
          {
            Log.d(TAG, "aiCore is bound");
            mContext.unbindService(mConnection);
            Log.d(TAG, "unbindService ok!");
            mIsBound = false;
            mAiCoreService = null;
          }else{
            Log.d(TAG, "aiCore is not bound");
          }
          }
        }
    }
	
	/**
	 * Stores the listener and registers mAPPListener, not the listener itself, with the service.
	 * Returns true only when the remote setListener call succeeds; with no service yet it starts a
	 * bind, returns false, and registration follows in onServiceConnected.
	 */
	public boolean setUICmdsListener(ICommandsInterface listener) 
	{
		boolean ret = false;

		Log.d(TAG, "setUICmdsListener!");
		mCmdListener = listener;
		
	    if(mCmdListener != null)
	    {
	        Log.d(TAG, "cmdlistener != null!");
	        if(mAiCoreService != null)
	        {
                Log.d(TAG, "mAiCoreService != null");
	            try {
	            	mAiCoreService.setListener(mAPPListener);
	                Log.d(TAG, "set APPListener!");
	                ret = true;
	            } catch (RemoteException e) {
	                Log.d(TAG, "e:" + e.toString());
	                e.printStackTrace();
	            }  
	        }else{
                Log.d(TAG, "bindAiCore again!");
	        	bindAiCore(mContext);
	        }
	    }
	    else
	    {
	        Log.d(TAG, "cmdlistener == null then setListener = null!");
	        if(mAiCoreService != null)
	        {
	        	Log.d(TAG, "set APPListener = null\uff0cmAiCoreService != null");
	        	try {
	        		mAiCoreService.setListener(null);
	                Log.d(TAG, "set APPListener = null!");
	                ret = true;
	        	} catch (RemoteException e) {
	                Log.d(TAG, "e:" + e.toString());
	                e.printStackTrace();
	        	}   
	        }
	    }
	    
	    return ret;
	}
	
	/**
	 * Like passing null to setUICmdsListener, but without a result and without starting a bind.
	 */
	public void unsetUICmdsListener() 
	{
        Log.d(TAG, "unsetUICmdsListener!");
		mCmdListener = null;
        if(mAiCoreService == null)
        {
            Log.d(TAG, "mAiCoreService is null");
        }
        else
        {
        	try {
        		mAiCoreService.setListener(null);
                Log.d(TAG, "set APPListener = null!");
        	} catch (RemoteException e) {
                Log.d(TAG, "e:" + e.toString());
                e.printStackTrace();
        	}   
        }
	}

	public void setGlobalCmdlist(List<String> cmdlist) 
	{
		Log.i(TAG, "setGlobalCmdlist.size: " + cmdlist.size());
		// Passes null, the same argument clearCmds uses, before writing the new list.
		removeGlobalList(null);
		mUiCmds.writeGlobal(cmdlist);
	}
	
	public void addGlobalCmdlist(List<String> addcmdlist) 
	{
		Log.d(TAG, "addGlobalCmdlist.size: " + addcmdlist.size());
		if(mUiCmds != null){
		    mUiCmds.writeGlobal(addcmdlist);
		}else{
			Log.d(TAG, "addGlobalCmdlist,mUiCmds is null");
		}
	}
	
	public void addGlobalCmd(String cmd) 
	{
		if(mUiCmds != null){
			mUiCmds.addGlobal(cmd);
		}else{
			Log.d(TAG, "addGlobalCmd,mUiCmds is null");
		}
	}

	public void setLocalCmdlist(List<String> localcmdlist) 
	{
		Log.i(TAG, "setLocalCmdlist.size: " + localcmdlist.size());
		// Passes null before writing, so the new list is not merged with the previous one through
		// this call.
		removeLocalList(null);
		if(mUiCmds != null){
		    mUiCmds.writeLocal(localcmdlist);
		}else{
			Log.i(TAG, "setLocalCmdlist,mUiCmds is null");
		}
	}
	
	public void addLocalCmdlist(List<String> addlocalcmdlist) 
	{
		Log.d(TAG, "addLocalCmdlist.size: " + addlocalcmdlist.size());
		if(mUiCmds != null){
		    mUiCmds.writeLocal(addlocalcmdlist);
		}else{
			Log.d(TAG, "addLocalCmdlist,mUiCmds is null");
		}
	}
	
	public void addLocalCmd(String localcmd) 
	{
		if(mUiCmds != null){
			mUiCmds.addLocal(localcmd);
		}else{
			Log.d(TAG, "addLocalCmd,mUiCmds is null");
		}
	}
	
	/**
	 * Returns the sum of the two UiCmds removal results, or -1 when mUiCmds is missing.
	 */
	public int clearCmds() 
	{
		int ret = -1;
		Log.d(TAG, "removeList");
		if(mUiCmds != null)
		{
			ret = mUiCmds.removeGlobalList(null) + mUiCmds.removeLocalList(null);
		}else{
			Log.d(TAG, "clearCmds,mUiCmds is null");
		}

		return ret;
	}

	public int removeGlobalList(List<String> removelist) 
	{
		int ret = -1;
		Log.i(TAG, "removeGlobalList");
		if(mUiCmds != null)
		{
			ret = mUiCmds.removeGlobalList(removelist);
		}else{
			Log.d(TAG, "removeGlobalList,mUiCmds is null");
		}

		return ret;
	}
	
	public int removeLocalList(List<String> removelist) 
	{
		int ret = -1;
		Log.i(TAG, "removeLocalList");
		if(mUiCmds != null)
		{
			ret = mUiCmds.removeLocalList(removelist);
		}else{
			Log.i(TAG, "removeLocalList,mUiCmds is null");
		}

		return ret;
	}
	
	public boolean removeGlobalCmd(String removecmd) 
	{
		return mUiCmds.removeGlobal(removecmd);
	}
	
	public boolean removeLocalCmd(String removecmd) 
	{
		return mUiCmds.removeLocal(removecmd);
	}

	public int removeLocalCmdData(List<String> removelist) 
	{
		Log.d(TAG, "removeLocalCmdData");
		return mUiCmds.removeLocalCmdData(removelist);
	}

	public void setLocalCmdData(ConcurrentHashMap<String, String> cmddata) 
	{
	    // Passes null first, as setLocalCmdlist does for its list.
	    removeLocalCmdData(null);
		if(mUiCmds != null)
		{
		    mUiCmds.writeLocalCmdData(cmddata);
		}
	}
	
	/**
	 * Returns only versionName, or null when the package is not found.
	 */
	public String getCurrentVersionName(Context context, String packageName)
	{
		 String versionName = null;  
	        PackageManager packageManager = context.getPackageManager();  
	        PackageInfo packageInfo;  
	        try {  
	            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);  
	            versionName = packageInfo.versionName;  
	            Log.d(TAG, packageName + "--current versionname:" + versionName);
	        } catch (PackageManager.NameNotFoundException e) {  
	            e.printStackTrace();  
	        }  

		return versionName;
	}

	/**
	 * Empty until getMatchedStr succeeds; reset to empty at the start of each getMatchedStr run
	 * that has a UiCmds.
	 */
	private String mMatchedParam = "";
	
	public String getMatchedParam()
	{
		return mMatchedParam;
	}
	
	/**
	 * Matches result with empty ASR text, then reads action, index and para1 from result as JSON.
	 * With no matched command, only the three listed actions go on and the extracmd argument is
	 * the lookup key; otherwise the matched command is. Returns true after playVideo, false on no
	 * match, another action with no match, or bad JSON.
	 */
	public boolean doMatchWithSql(String result,String extracmd, int flag, int timeout)
	{
    	boolean ret = false;

    	ret = mUiCmds.doMatchWork(result, "");
        
        if (ret) 
        {
        	try {
        		JSONObject jsonObject = new JSONObject(result);
        		
        		String action = jsonObject.optString("action", "");
        		int index = jsonObject.optInt("index", 0);
        		int para1 = jsonObject.optInt("para1", 0);
        		String extracmdStr = jsonObject.optString("extracmd", "");
        		int priority = jsonObject.optInt("priority", 0);

        		String matchcmd = mUiCmds.getMatchCmd();

        		Log.d(TAG, "doCommands! action:" + action +  ";matchcmd:" + matchcmd + ";index:" + index + ";para1:" + para1 + ";extracmd:" + extracmdStr);

        		if(matchcmd == null || matchcmd.equals(""))
        		{
        			if(action.equals("Воспроизвести") || action.equals("Открыть") || action.equals("跳转"))
        			{
        				// isNeedSearch is 0 only for "Открыть" and 1 for the other two actions.
        				int isNeedSearch = 1;
        				if(action.equals("Открыть"))
        				{
        					isNeedSearch = 0;
        				}
        				
        				matchcmd = mUiCmds.getLocalCmdPara(extracmd);
        				// With seek support and para1 of 90, a key resolving to "X" becomes
        				// "X,90".
        				if(isVodSupportSeek && para1 > 0 && (action.equals("跳转") || action.equals("Воспроизвести") || action.equals("Открыть"))){
            				matchcmd = matchcmd + "," + String.valueOf(para1);
            			}
        				HisAppControl.playVideo(mContext, matchcmd, index, isNeedSearch);
        			}else{
        				return false;
        			}
        		}
        		else
        		{
        			int isNeedSearch = 1;
        			if(action.equals("Открыть"))
        			{
        				isNeedSearch = 0;
        			}

        			matchcmd = mUiCmds.getLocalCmdPara(matchcmd);
        			if(isVodSupportSeek && para1 > 0){
        				matchcmd = matchcmd + "," + String.valueOf(para1);
        			}

        			HisAppControl.playVideo(mContext, matchcmd, index, isNeedSearch);
        		}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
        } 
        else 
        {
        	return false;
        }
		
		return true;
	}
	
	/**
	 * Returns false without touching mMatchedParam when mUiCmds is missing. On a match, result's
	 * JSON gains a "title" holding the matched command and is stored whole, for example
	 * {"action":"a"} becomes {"action":"a","title":"T"}.
	 */
	public boolean getMatchedStr(String result)
	{
    	boolean ret = false;

    	if(mUiCmds == null){
            Log.d(TAG, "getMatchedStr mUiCmds==null");
    		return ret;
    	}
    	
    	ret = mUiCmds.doMatchWork(result, "");
    	mMatchedParam = "";
        
        if (ret) 
        {
        	try {
        		JSONObject jsonObject = new JSONObject(result);
        		jsonObject.put("title", mUiCmds.getMatchCmd());
        		mMatchedParam = jsonObject.toString();
        		Log.d(TAG, "getMatchedStr! mMatchedParam:" + mMatchedParam);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
        } 
        else 
        {
        	return false;
        }
		
		return true;
	}
	
    public String getMachedCmd()
    {
    	return mUiCmds.getMatchCmd();
    }

    /**
     * A false return from doCommands makes onNLUResult reply "fail" to the service.
     */
    public interface ICommandsInterface
	{
		boolean doCommands(String action, String title, int index, int para1, int CmdType, String extracmd);
		void onShowMediaList(String param);
	}

	/**
	 * Registered with the service through setListener; its methods run on binder threads.
	 */
	private IAPPListener mAPPListener = new IAPPListener.Stub() {

		// Runs the match on the main thread and blocks until it has finished.
		@Override
		public String onNLUResult(String result, final String asrtext) throws RemoteException 
		{

			MainThreadCallback mainThreadhand = new MainThreadCallback(result, asrtext);
			// Locking before post means run's notify in its finally block cannot fire until wait
			// has released the monitor, so no wakeup is lost.
			synchronized (mainThreadhand) {   
				try {
					mMainThreadHandler.post(mainThreadhand);
					mainThreadhand.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// restult can still be null if the wait is interrupted before run finishes.
			return mainThreadhand.restult;
		}

		// Forwarded directly on the binder thread, not through the handler, and dropped when no
		// listener is set.
		@Override
		public void onShowMediaList(String param) throws RemoteException {
			Log.d(TAG, "onShowMediaList:" + param);
			if(mCmdListener != null)
			{
				mCmdListener.onShowMediaList(param);
			}
		}
	};
	
	/**
	 * Carries one result and its ASR text to the handler thread and carries the reply back through
	 * the volatile restult.
	 */
	private class MainThreadCallback implements Runnable
	{
		String sdata;
		String asrtext;
		public volatile String restult; 

		public MainThreadCallback(String param, String asrtext) 
		{
			this.sdata = param;
			this.asrtext = asrtext;
		}

		@Override
		public void run() {
			try{
            Log.d(TAG, "MainThreadCallback--onNLUResult:" + sdata  + ";asrtext:" + asrtext);
            boolean ret = false;
            // Becomes the matched command on a match, and returns to "fail" if the listener
            // rejects it; with no listener the matched command is returned as is.
            String resultStr = "fail";
            try {
            	Log.d(TAG, "doMatchWorkWithSql start");
            	ret = mUiCmds.doMatchWork(sdata, asrtext);
            	Log.d(TAG, "doMatchWorkWithSql end");
				if (ret) 
				{
				        Log.d(TAG, "MatchWork Success!");
					resultStr = mUiCmds.getMatchCmd();

                    if (mCmdListener != null) 
                    {
                    	boolean res = false;
                    	String action = mUiCmds.getActionName();
        			    int index = mUiCmds.getVideoIndex();
        			    int cmdType = mUiCmds.getCmdType();
        			    int para1 = mUiCmds.getCmdPara1();
        			    String extracmd = mUiCmds.getExtraCmd();

        			    res = mCmdListener.doCommands(action, resultStr, index, para1, cmdType, extracmd);
        			    Log.d(TAG, "doCommands! action:" + action +  ";title:" + resultStr + ";index:" + index + ";para1:" + para1 + ";cmdtype:" + cmdType + ";extracmd:" + extracmd);
        			    Log.d(TAG, "doCommands ret:" + res);
			            if (!res) {
                                            resultStr = "fail";
                                    }
                    } 
                    else 
                    {
					    Log.d(TAG, "mCmdListener is null!");
                    }
				} 
				else 
				{
				    Log.d(TAG, "MatchWork Fail!");
				}
			} catch (Exception e) {
				Log.d(TAG, "e:" + e.toString());
				e.printStackTrace();
			}

			this.restult = resultStr;
            }catch(Exception e){
            } finally {
				// Runs whatever happens above, so the binder thread waiting in onNLUResult is
				// always released.
				synchronized(MainThreadCallback.this) {  
					MainThreadCallback.this.notify();
				}
			}
		}
	}
	

	/**
	 * Wraps the binder, watches it for death, registers the stored listener again, and resets the
	 * retry count.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			Log.d(TAG, "IAiCoreServices onServiceConnected started!");
			mAiCoreService = IAiCoreServices.Stub.asInterface(service);
			try{
				service.linkToDeath(deathRecipient, 0);
			}catch (RemoteException e) {
				e.printStackTrace();
			}
			if(mAiCoreService != null && mCmdListener != null) {
				Log.d(TAG, "setUICmdsListener again!");
				// With both values non-null this reaches the setListener(mAPPListener) branch.
				setUICmdsListener(mCmdListener);
			}
			mRebindCount = 0;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.d(TAG, "IAiCoreServices Disconnected!bindAiCore again");
			// Rebinds at once; the count is reset after, so later bind exceptions get the full
			// five retries.
			bindAiCore(mContext);
			mRebindCount = 0;
		}
	};

	/**
	 * Under the same lock as bind and unbind, it unlinks itself, unbinds, clears state and binds
	 * again.
	 */
	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient(){
        @Override
        public void binderDied() {
            Log.i(TAG, "binderDied——aiCore died");
                synchronized (AiCoreTarget.this) {
                // Null after unbindAiCore, so an explicit unbind is not undone by a rebind here.
                if(mAiCoreService == null){
					Log.i(TAG, "binderDied——mAiCoreService == null!");
					return;
                } 
                mAiCoreService.asBinder().unlinkToDeath(deathRecipient, 0);
                mContext.unbindService(mConnection);
                mIsBound = false;
                mAiCoreService = null;
                Log.i(TAG, "binderDied——rebind aiCore!");
                bindAiCore(mContext);
                }
        }
	};

}
