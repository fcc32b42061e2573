/*
 * Decides whether the home-screen mouse button is shown. onCreate checks device and ucast support,
 * and if both pass it registers a UhdManager state listener and a MouseConnectReceiver; otherwise
 * it hides the button at once. A network connection starts an IO coroutine that loads screen-lab
 * data, fills synchronizedList and sets mIsNetworkSwitchOpen, then refreshes the button on the
 * main thread, while dongle changes refresh directly. The button shows only when both support
 * checks pass, the dongle is plugged and the switch is open. onDestroy undoes onCreate's
 * registrations and cancels the pending load.
 */
package com.zalmevik.multiscreen.screenhelper.mouse

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.text.TextUtils

import com.zalmevik.baselibrary.utils.Log
import com.zalmevik.multiscreen.imagedownload.LoadGuidData
import com.zalmevik.multiscreen.screenhelper.ShareCenterApplication
import com.zalmevik.multiscreen.screenhelper.receiver.NetReceiver
import com.vt.sdk.base.IBaseManagerStateListener
import com.vt.uhd.sdk.UhdManager

import java.util.ArrayList
import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 手机屏幕镜像盒子后，鼠标开关逻辑
 *
 */
class MouseHelper(mouseListener: MouseListener) :
    OnNetworkAndDongleChangedListener {
    companion object {
        private const val iS_SHOW_LAB = "1"
        private const val TAG = "MouseHelper"
        private const val ACTION_SCREEN_LAB =
            "com.ms.ucast.ucastapp.douyin.splitscreen"

        private const val INTENT_KEY_GUIDE_LIST = "piclist"

    }

    /**
     * The listener must also be a Context, or this cast throws ClassCastException at construction.
     */
    private val mContext: Context = mouseListener as Context
    private val mMouseListener: MouseListener = mouseListener
    private var mMouseConnectReceiver: MouseConnectReceiver? = null

    /**
     * Guide picture URLs are written from the IO coroutine and read in startScreenLabPage, and the
     * list holds at most one entry because each load clears it first.
     */
    val synchronizedList = Collections.synchronizedList(ArrayList<String>())

    /**
     * Tracks only the latest screen-lab load, and each connected event cancels the previous one
     * before starting another.
     */
    private var requestScreenLabJob: Job? = null
    /**
     * Stays false until a load returns showLabFlag "1", and is reset by a disconnect or an empty
     * result.
     */
    private var mIsNetworkSwitchOpen: Boolean = false

    private var uhdManager: UhdManager? = null
    private var mStateListener: IBaseManagerStateListener? = null

    fun onCreate() {
        Log.i(TAG, "onCreate")
        //新硬件+新ucast支持鼠标能力
        if (MouseUtils.isSupportAirMouseProp() && MouseUtils.isUCastAppSupportMouse(mContext)) {
            uhdManager = UhdManager.getInstance(mContext)
            // Both callbacks re-run the network path, so the button is recomputed with the dongle
            // state read from uhdManager whenever the service comes or goes.
            val stateListener = object : IBaseManagerStateListener {
                override fun onServiceAvailable() {
                    Log.i(TAG, "onServiceAvailable")
                    onNetworkConnectedChanged(NetReceiver.isConnected(mContext))
                }

                override fun onServiceUnavailable() {
                    Log.i(TAG, "onServiceUnavailable")
                    onNetworkConnectedChanged(NetReceiver.isConnected(mContext))
                }
            }
            mStateListener = stateListener
            uhdManager?.addBaseManagerStateListener(stateListener)

            // The receiver is created only on the supported path, so the null check in onDestroy
            // skips unregistering otherwise.
            mMouseConnectReceiver = MouseConnectReceiver(this)
            val intentFilter = IntentFilter()
            intentFilter.addAction(MouseConnectReceiver.ACTION_DONDLE_STATUS)
            intentFilter.addAction(CONNECTIVITY_ACTION)
            mContext.registerReceiver(mMouseConnectReceiver, intentFilter)
        } else {
            mMouseListener.dealButtonVisible(false)
        }
    }

    fun onDestroy() {
        Log.i(TAG, "onDestroy")
        mMouseConnectReceiver?.let { mContext.unregisterReceiver(it) }
        mStateListener?.let { uhdManager?.removeBaseManagerStateListener(it) }
        mStateListener = null
        requestScreenLabJob?.cancel()
    }


    override fun onDonglePluggedChanged(isPlugged: Boolean) {
        Log.i(TAG, "onDonglePluggedChanged")
        refreshUI(isPlugged)
    }

    /**
     * Example: dongle plugged and both support checks true, but the last load gave showLabFlag
     * "0", so the button is passed false and hidden.
     */
    fun refreshUI(isPlugged: Boolean) {
        Log.i(TAG, "refreshUI isPlugged = $isPlugged")
        mMouseListener.dealButtonVisible(
            (MouseUtils.isSupportAirMouseProp()
                    && MouseUtils.isUCastAppSupportMouse(mContext)
                    && isPlugged && mIsNetworkSwitchOpen)
        )

    }


    override fun onNetworkConnectedChanged(connected: Boolean) {
        Log.i(TAG, "dealNetworkSwitchStatus")
        if (connected) {
            requestScreenLabJob?.cancel()
            // Each call creates a new scope tied to no lifecycle, so the job can be cancelled only
            // through requestScreenLabJob.
            requestScreenLabJob = CoroutineScope(Dispatchers.IO).launch {
                Log.i(TAG, "onNetworkConnectedChanged start job")
                val resultBean = LoadGuidData.getInstance(ShareCenterApplication.getAppContext())
                    .loadScreenLabData()
                // The load blocks and does not see cancel(): a job cancelled meanwhile (network
                // lost, helper destroyed) stops here instead of opening the switch.
                ensureActive()
                if (resultBean?.pageParams != null && resultBean.pageParams.isNotEmpty()) {
                    synchronizedList.clear()
                    // Only the first page param is used, and its screenVersion1 supplies both the
                    // picture and the flag.
                    val pic1 = resultBean.pageParams[0].screenVersion1.guidePic

                    Log.i(TAG, "onNetworkConnectedChanged picUrl = $pic1")
                    if (!TextUtils.isEmpty(pic1)) {
                        synchronizedList.add(pic1)
                    }

                    // The switch opens only when the flag equals "1" exactly, and any other value
                    // closes it.
                    mIsNetworkSwitchOpen = iS_SHOW_LAB == resultBean.pageParams[0].screenVersion1.showLabFlag
                } else {
                    synchronizedList.clear()
                    mIsNetworkSwitchOpen = false
                }

                Log.i(TAG, "onNetworkConnectedChanged resultBean:${resultBean}")
                // refreshUI drives the listener's UI, so it runs on the main dispatcher, where the
                // dongle state is also read.
                withContext(Dispatchers.Main) {
                    refreshUI(MouseUtils.isDonglePlugged(uhdManager))
                }
            }
        } else {
            // The disconnect path runs synchronously on the calling thread and hides the button by
            // clearing the switch.
            requestScreenLabJob?.cancel()
            synchronizedList.clear()
            mIsNetworkSwitchOpen = false
            refreshUI(MouseUtils.isDonglePlugged(uhdManager))
        }
    }

    fun startScreenLabPage() {
        // The intent is implicit and matched by action only; startActivity throws
        // ActivityNotFoundException when nothing handles it.
        val intent = Intent(ACTION_SCREEN_LAB)
        intent.putStringArrayListExtra(
            INTENT_KEY_GUIDE_LIST,
            ArrayList(synchronizedList)
        )
        Log.i(TAG, "startScreenLabPage synchronizedList:${synchronizedList}")
        mContext.startActivity(intent)
    }


}
