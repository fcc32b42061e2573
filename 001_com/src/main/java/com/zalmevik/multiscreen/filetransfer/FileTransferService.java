/*
 * Runs as a started, unbound service that brings up the shared file transfer server. The first
 * start command opens its listening socket on Gloable.fileTransePort. It also registers a callback
 * that, when the server reports a transfer, posts FILETRANFER_STATUE_START_DOWNLOAD_FILE_DATA to
 * FileTransActivity's static handler. The static serviceStarted flag stops repeated start commands
 * from opening the socket again. onDestroy clears it, resets the static quit flags, then
 * disconnects and closes the socket, so a later start sets everything up afresh.
 */
package com.zalmevik.multiscreen.filetransfer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.screenhelper.FileTransActivity;

public class FileTransferService extends Service {

    private static Handler mNotifyHandler = null;

    /**
     * Static, so it outlives one service instance within the process; it goes back to false only
     * in onDestroy or when the process restarts.
     */
    private static boolean serviceStarted = false;

    private static final String TAG = "p2psharetv_MyService";

    public static void setNotifyHandler(final Handler h) {
        mNotifyHandler = h;
    }

    public FileTransferService() {
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, " onCreate");
        super.onCreate();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        Log.e(TAG, " onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand serviceStarted:" + serviceStarted);
        if (!serviceStarted) {
            Log.e(TAG, "onStartCommand service Started succeed:" + serviceStarted);
            serviceStarted = true;
            filetransInit();

        } else {
            Log.e(TAG, "onStartCommand service already Started do nothing return :" + serviceStarted);
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; since
        // serviceStarted is static, filetransInit runs again only if the process itself died.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");

        FileTranseTCPServer.Gloable_quit_flag = false;
        serviceStarted = false;
        RecvDataThread.ReadData_quit_flag = false;
        Gloable.gFileTranseTCPServer.disConnect();
        Gloable.gFileTranseTCPServer.closeServerSocket();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private void filetransInit() {
        Log.e(TAG, "=============gFileTranseTCPServer createServerSocket===============");
        Gloable.gFileTranseTCPServer.createServerSocket(Gloable.fileTransePort);

        // When the server reports a new transfer, tell FileTransActivity to start downloading
        Gloable.gFileTranseTCPServer.setOnCallBackListener(new FileTranseTCPServer.OnCallBackListener() {
            @Override
            public void onCallBackListener(final String param) {
                Log.e(TAG, "=============gFileTranseTCPServer start FileTransActivity ()===============");
                Message message = new Message();
                message.what = Gloable.FILETRANFER_STATUE_START_DOWNLOAD_FILE_DATA;
                // The message is dropped when FileTransActivity has no handler set at that moment.
                if (FileTransActivity.mHandlerStartThread!=null)
                {
                    FileTransActivity.mHandlerStartThread.sendMessage(message);
                }
            }
        });
    }
}
