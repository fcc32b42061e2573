/*
 * Finds the name of the current process by matching its pid in the ActivityManager running-process
 * list, and ends the current process on request.
 */
package com.ju.lib.utils.system;

import android.app.ActivityManager;
import android.content.Context;

import com.ju.lib.utils.log.LogUtil;

import java.util.List;

public class Process
{
    public static synchronized String getProcessName(Context context)
    {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        // Returns null when the list is unavailable or no entry has this pid with a name.
        if (processInfoList == null) return null;
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList)
        {
            if (info.pid == pid && info.processName != null) { return info.processName; }
        }
        return null;
    }


    public static void quitCurrentProcess()
    {
        LogUtil.i("Process-BaseLib", "quitCurrentProcess");
        // System.exit follows as a second way to end the process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
