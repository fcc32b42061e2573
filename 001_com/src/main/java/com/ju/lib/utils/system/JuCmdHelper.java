/*
 * Runs shell commands through Runtime.exec to force-stop or clear the data of the calling app's
 * own package, then waits for the child and releases its streams. java.lang.Process is written in
 * full because the Process class in this package would otherwise shadow it.
 */
package com.ju.lib.utils.system;

import android.app.Application;

import com.ju.lib.utils.log.LogUtil;

import java.io.IOException;

public class JuCmdHelper
{
    private static final String TAG = "CmdHelper";

    public static final void amStop(Application app)
    {
        String cmd = "am force-stop " + app.getPackageName();
        java.lang.Process process = execRuntimeProcess(cmd);
        if (process == null)
        {
            LogUtil.e(TAG, "amStop(), ", cmd, " FAILED !");
        }
        else
        {
            // SUCCESS here only means the command was started; its exit code is never read.
            LogUtil.e(TAG, "amStop(), ", cmd, " SUCCESS !");
            releaseProcess(process);
        }
    }

    public static final void pmClear(Application app)
    {
        String cmd = "pm clear " + app.getPackageName();
        java.lang.Process process = execRuntimeProcess(cmd);
        if (process == null)
        {
            LogUtil.e(TAG, "pmClear(), ", cmd, " FAILED !");
        }
        else
        {
            LogUtil.e(TAG, "pmClear(), ", cmd, " SUCCESS !");
            releaseProcess(process);
        }
    }

    public final static java.lang.Process execRuntimeProcess(String cmd)
    {
        java.lang.Process process = null;
        try
        {
            // Runtime.exec splits the command on whitespace, so the package name becomes its own
            // argument; an IOException yields null.
            process = Runtime.getRuntime().exec(cmd);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return process;
    }

    private static void releaseProcess(java.lang.Process process)
    {
        try
        {
            // Closing stdin first lets the child see end of input before waitFor blocks; destroy
            // in finally runs even after an interrupt or stream error.
            process.getOutputStream().close();
            process.waitFor();
            process.getInputStream().close();
            process.getErrorStream().close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        finally
        {
            process.destroy();
        }
    }
}
