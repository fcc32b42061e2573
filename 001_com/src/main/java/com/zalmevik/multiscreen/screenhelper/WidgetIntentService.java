/*
 * Handles widget requests on the IntentService worker thread, one intent at a time. An intent
 * carrying a TitleType extra opens ActivityMediashare at that scene and index. Any other intent
 * rebroadcasts the widget data cached in ShareCenterApplication.sWidgetData. When nothing is
 * cached and the network is up, it instead asks LoadGuidData to load widget and guide data. The
 * static mContext is set from the application context in onCreate, which runs before any intent is
 * handled.
 */
package com.zalmevik.multiscreen.screenhelper;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.baselibrary.widget.NetWorkManager;
import com.zalmevik.multiscreen.imagedownload.LoadGuidData;

public class WidgetIntentService  extends IntentService {
    private static final String TAG = WidgetIntentService.class.getSimpleName();
    private static  Context mContext;
    private static String productID="";
    private static String remotePackage="";
    private static int version=1;

    public WidgetIntentService() {
        super("WidgetIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) return;
        Log.i(TAG,"onHandleIntent()  received the message of launcher");

        // A missing Titleindex key reads as 0, the Bundle default.
        String taskName = intent.getExtras().getString("taskName");
        String titleType = intent.getExtras().getString("TitleType");
        int titleIndex = intent.getExtras().getInt("Titleindex");
        // TitleType alone decides the branch; when it is present, the widget-data path below is
        // skipped entirely.
        if (titleType != null) {
            MediaShareActivityStartOnClick(titleType, titleIndex);
            return;
        }
        Log.i(TAG, "do task getwidget");
        // When no data is cached, nothing is broadcast for this request; if the network is also
        // down, nothing else happens either.
        if(ShareCenterApplication.sWidgetData!=null) {
            Intent intent1=new Intent();
            intent1.putExtra("widgetdata", ShareCenterApplication.sWidgetData);
            intent1.setAction("com.zalmevik.multiscreen.screenhelper.send.widget");
            mContext.sendBroadcast(intent1);
            Log.i(TAG,"do task getwidget  send data success");
        }else {
            Log.i(TAG,"do task getwidget no data to  send reload");
            if (NetWorkManager.getInstance(ShareCenterApplication.getAppContext()).isNetworkAvailable()) {
                LoadGuidData.getInstance(getApplicationContext()).loadWidgetData();
                LoadGuidData.getInstance(ShareCenterApplication.getAppContext()).loadGuideData();
            }

        }
    }

    private  void MediaShareActivityStartOnClick(String type,int index)
    {
        Log.v(TAG,"isNetworkAvailable flt2tv android startActivity ActivityMediashare");
        Intent intent=new Intent(mContext, ActivityMediashare.class);
        // NEW_TASK is required because mContext is the application context, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("StartWidgetType",true);
        intent.putExtra("widgetSceneCode", type);
        intent.putExtra("Titleindex",index);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        mContext=getApplicationContext();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Only logs; the base class queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

}
