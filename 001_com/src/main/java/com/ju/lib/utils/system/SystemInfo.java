/*
 * Reads device facts: total RAM from /proc/meminfo (cached after the first positive result), the
 * first IPv4 address of an active non-loopback interface, and block counts for external storage
 * and the data partition via StatFs. Each method stands alone; only getTotalMemory keeps state.
 */
package com.ju.lib.utils.system;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class SystemInfo
{
    private final static String TAG = "SystemInfo";

    private static long sTotalMemory;

    public static long getTotalMemory()
    {
        // A failed read stores 0, so this check lets the next call try again.
        if (sTotalMemory > 0)
        {
            return sTotalMemory;
        }
        String str1 = "/proc/meminfo";
        String str2;
        String[] arrayOfString;
        long totalMemorySize = 0;
        try
        {
            InputStreamReader localFileReader = new InputStreamReader(new FileInputStream(str1), "UTF-8");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            str2 = localBufferedReader.readLine();

            if (str2 != null)
            {
                // For "MemTotal:  2048000 kB" the split gives ["MemTotal:", "2048000", "kB"];
                // index 1 times 1024 is 2097152000 bytes. Any parse error is caught and leaves 0.
                arrayOfString = str2.split("\\s+");
                for (String num : arrayOfString)
                {
                    Log.i(str2, num + "\t");
                }
                // first line is "MemTotal: <kB> kB"
                totalMemorySize = Long.parseLong(arrayOfString[1]) * 1024;
            }
            localBufferedReader.close();
            localFileReader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        sTotalMemory = totalMemorySize;
        return totalMemorySize;
    }

    public static String getIpAddress()
    {
        try
        {
            // Interfaces and addresses are checked in the order the system lists them and the
            // first match wins; a SocketException or no match gives the loopback string.
            List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : nis)
            {
                List<InetAddress> ias = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress inetAddress : ias)
                {
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address && networkInterface.isUp())
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    public static SpaceInfo getSdCardSpaceInfo()
    {
        // Null when external storage is not mounted, so callers must check before use.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File pathFile = Environment.getExternalStorageDirectory();
            return getSpaceInfo(pathFile.getPath());
        }
        return null;
    }

    public static SpaceInfo getSystemDataSpaceInfo()
    {
        File pathFile = Environment.getDataDirectory();
        return getSpaceInfo(pathFile.getPath());
    }

    private static SpaceInfo getSpaceInfo(String path)
    {
        // Counts stay in raw blocks; bytes are blockSize times a count, e.g. 4096 × 1000 =
        // 4096000. getAvailableBlocks goes third and getFreeBlocks fourth.
        StatFs stat = new StatFs(path);
        int blockSize = stat.getBlockSize();
        int blockCount = stat.getBlockCount();
        int freeBlock = stat.getAvailableBlocks();
        int unfreeBlock = stat.getFreeBlocks();
        return new SpaceInfo(blockSize, blockCount, freeBlock, unfreeBlock);
    }
}
