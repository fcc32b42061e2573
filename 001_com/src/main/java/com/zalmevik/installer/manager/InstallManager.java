/*
 * One process-wide instance hands APK installs to InstallService, keeps a map from install session
 * id to package name, and passes progress, success and failure events on to registered
 * IUpdateListener objects. installPackage only checks the file and starts the service; listeners
 * hear about results only when the notify methods are called. The session map is guarded by
 * locking on the map itself, while listener changes lock the manager and notifications walk the
 * copy-on-write list with no lock. The first getInstance call with a non-null context fixes the
 * application context that installPackage needs.
 */
package com.zalmevik.installer.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zalmevik.installer.listener.IUpdateListener;
import com.zalmevik.installer.service.InstallService;
import com.zalmevik.installer.utils.InstallUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InstallManager {

    private static final String TAG = "InstallManager";

    private Context mContext;
    /**
     * A plain HashMap, so every access goes through the synchronized blocks below; putting an
     * existing session id replaces its package name.
     */
    private HashMap<Integer, String> mInstallSessionIdMap = new HashMap<>();
    /**
     * Copy-on-write lets the notify methods loop over listeners without holding a lock.
     */
    private List<IUpdateListener> mUpdateListeners = new CopyOnWriteArrayList<>();

    private InstallManager(){
    }

    public static InstallManager getInstance(Context context){
        // The context is stored only once; a call with null before any real context returns the
        // instance with no context, and installPackage would then pass null to the intent.
        if(context != null && null == SingletonHolder.instance.mContext){
            SingletonHolder.instance.mContext = context.getApplicationContext();
            SingletonHolder.instance.init();
        }
        return SingletonHolder.instance;
    }

    private void init(){

    }


    public void putSesionId(int sessionId,String packageName){
        synchronized (mInstallSessionIdMap) {
            mInstallSessionIdMap.put(sessionId, packageName);
        }
    }

    public void removeSesionId(int sessionId){
        synchronized (mInstallSessionIdMap) {
            mInstallSessionIdMap.remove(sessionId);
        }
    }

    /**
     * Gives null for a session id that was never put or already removed.
     */
    public String getPackageNameBySesionId(int sessionId){
        synchronized (mInstallSessionIdMap) {
            return mInstallSessionIdMap.get(sessionId);
        }
    }

    /**
     * The contains check and add run under the manager's lock, so registering the same listener
     * twice keeps a single entry.
     */
    public synchronized void registerUpdateLisener(IUpdateListener listener){
        if(!mUpdateListeners.contains(listener)) {
            Log.d(TAG,"registerUpdateLisener:"+listener);
            mUpdateListeners.add(listener);
        }
    }

    public synchronized void unregisterUpdateLisener(IUpdateListener listener){
        if(mUpdateListeners.contains(listener)) {
            mUpdateListeners.remove(listener);
        }
    }

    public void notifyUpdateSuccess(String packageName){
        Log.i(TAG,"notifyUpdateSuccess:"+packageName);
        if(mUpdateListeners != null && mUpdateListeners.size() >0){
            // Listeners are called in registration order; one that registers or unregisters during
            // the callback does not change the listeners visited by the current loop.
            for(IUpdateListener listener : mUpdateListeners){
                listener.onUpdateSuccess(packageName);
            }
        }
    }

    public void notifyUpdateFailed(String packageName, int reason){
        Log.i(TAG,"notifyUpdateFailed:"+packageName+", error:"+reason);
        if(mUpdateListeners != null && mUpdateListeners.size() >0){
            for(IUpdateListener listener : mUpdateListeners){
                listener.onUpdateFailed(packageName,reason);
            }
        }
    }

    public void notifyUpdateProgress(String packageName,float progress){
        Log.i(TAG,"notifyUpdateProgress:"+packageName+", progress:"+progress);
        if(mUpdateListeners != null && mUpdateListeners.size() >0){
            for(IUpdateListener listener : mUpdateListeners){
                listener.onProgress(packageName,progress);
            }
        }
    }

    public void installPackage(String packageName, String path){
        Log.i(TAG,"installPackage, packageName :"+packageName+", path:"+path);
        File file = new File(path);
        // A missing file is only logged; no listener is told of a failure.
        if(!file.exists()){
            Log.i(TAG, "update file does not exist, download again");
            return;
        }
        Uri uri = Uri.fromFile(file);

        Intent installIntent = new Intent();
        installIntent.setClass(mContext,InstallService.class);
        InstallUtils.setInstallService(mContext, installIntent);
        installIntent.setData(uri);
        installIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, packageName);
        InstallUtils.startServiceInternal(mContext, installIntent);
    }

    /**
     * The JVM creates the instance when this holder class is first used, which is lazy and
     * thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        public static InstallManager instance = new InstallManager();
    }
}
