/*
 * Dialog activity that shows a QR code holding an http address made from the device IP and
 * WEB_SERVER_PORT, and runs an HTTP server on that port plus a WebSocket server on
 * WEB_SOCKET_PORT. onCreate builds the views and draws the QR or error state through resetQrCode,
 * then starts the connector, an external service and both servers on an IO coroutine. Network and
 * hotspot events are debounced through baseHandler into resetQrCode, which restarts the servers
 * when the IP changes and stops them when there is no IP. A local ACTION_CLOSE_ACTIVITY broadcast
 * finishes the activity, and onDestroy stops the servers and the connector.
 */
package com.server.serverlibrary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalmevik.baselibrary.utils.CheckAppUtil
import com.zalmevik.baselibrary.utils.Common
import com.zalmevik.baselibrary.utils.Log
import com.zalmevik.baselibrary.widget.NetWorkManager
import com.server.serverlibrary.server.HttpServerImpl
import com.server.serverlibrary.server.WebSocketServerImpl
import com.server.serverlibrary.util.ImageUtil
import com.server.serverlibrary.util.NetUtils
import com.vt.qrcodeutils.QRCodeUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class QrCodeDialogActivity : BaseQrCodeActivity() {

    companion object {

        private const val TAG = "QrCodeDialogActivity"
        /**
         * The port encoded in the QR URL and served by HttpServerImpl.
         */
        const val WEB_SERVER_PORT = 10645
        const val WEB_SOCKET_PORT = 10646

        /**
         * Debounce delay in milliseconds for resetQrCodeDelay.
         */
        const val DELAY_TIME = 100L
    }

    var ivQr: ImageView? = null
    var ivQrError: ImageView? = null
    var tvQrError: TextView? = null
    private var tvStepOneName: TextView? = null
    private var httpServer: HttpServerImpl? = null
    private var webSocketServer : WebSocketServerImpl? = null
    private var llRoot: View? = null
    /**
     * The IP last encoded into the QR code. It stays null until showQrCode's IO block first runs,
     * and resetQrCode compares against it to decide whether the servers must be restarted.
     */
    var currentIp: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_dialog)
        setFinishOnTouchOutside(true)
        Log.i(TAG, "onCreate")
        initView()
        resetQrCode()
        // lifecycleScope cancels this coroutine when the activity is destroyed. If that happens
        // during startup, onDestroy's closeServer may run before the servers exist, so the
        // isActive check stops any servers started after it.
        lifecycleScope.launch(Dispatchers.IO) {
            Log.i(TAG, "onCreate startConnector")
            AiDiagnoseConnector.getInstance(mActivity).startConnector()
            Log.i(TAG, "onCreate startExternalService")
            CheckAppUtil.startExternalService(mActivity)
            Log.i(TAG, "onCreate startHttpServer and webServer")
            startServer()
            if (!isActive) {
                closeServer()
            }
        }
        // closeReceiver is initialised when the object is built, so it already exists here.
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(closeReceiver, IntentFilter("ACTION_CLOSE_ACTIVITY"))
    }

    private fun initView() {
        tvStepOneName = findViewById(R.id.tvStepOneName)
        ivQr = findViewById(R.id.ivQr)
        tvQrError = findViewById(R.id.tvQrError)
        ivQrError = findViewById(R.id.ivQrError)
    }

    fun setNetWorkName(name: String) {
        Log.i(TAG, "setNetWorkName = $name")
        var stepOneStr = name

        // Only the exact name "Одна сеть" is shown unchanged. Every other name, including the
        // empty string passed for a missing name, is formatted into step_one_2. All theme branches
        // except the second use color_3CE2FF.
        if ("Одна сеть" == stepOneStr) {
            tvStepOneName?.setTextColor(resources.getColor(R.color.color_fff_80))
        } else if (Common.isLight()) {
            tvStepOneName?.setTextColor(resources.getColor(R.color.color_3CE2FF))
            stepOneStr = getString(R.string.step_one_2, name)
        } else if (Common.isLeicaTheme()) {
            tvStepOneName?.setTextColor(resources.getColor(R.color.color_F0141C))
            stepOneStr = getString(R.string.step_one_2, name)
        } else if (Common.isRedBlack()) {
            tvStepOneName?.setTextColor(resources.getColor(R.color.color_3CE2FF))
            stepOneStr = getString(R.string.step_one_2, name)
        }else{
            tvStepOneName?.setTextColor(resources.getColor(R.color.color_3CE2FF))
            stepOneStr = getString(R.string.step_one_2, name)
        }
        tvStepOneName?.text = stepOneStr
    }

    fun showQrCode() {
        Log.i(TAG, "showQrCode")
        lifecycleScope.launch(Dispatchers.Main) {
            val bitmap = withContext(Dispatchers.IO) {
                Log.i(TAG, "createBitmap")
                currentIp = NetUtils.getIPString()
                val qrString = "http://${NetUtils.getIPString()}:$WEB_SERVER_PORT"
                Log.i(TAG, "qrString = $qrString")
                val qrSize = resources.getDimension(R.dimen.d170dp).toInt()
                val bitmap = QRCodeUtil.createQRCode(qrString, qrSize, qrSize)
                val root = ImageUtil.getRoundedCornerBitmap(bitmap, resources.getDimensionPixelSize(R.dimen.d6dp))
                root
            }
            Log.i(TAG, "setImageView")
            ivQr?.setImageBitmap(bitmap)
            ivQrError?.visibility = View.GONE
            tvQrError?.visibility = View.GONE
        }
    }

    /**
     * Replaces the QR with the error background and shows the error icon and text. showQrCode
     * hides them again.
     */
    fun showErrorQr() {
        Log.i(TAG, "showErrorQr")
        ivQr?.setImageResource(R.drawable.shape_qr_error_bg)
        ivQrError?.visibility = View.VISIBLE
        tvQrError?.visibility = View.VISIBLE
    }

    /**
     * isConnected is not used: both kinds of event lead to the same delayed reset.
     */
    override fun netWorkStateChanged(isConnected:Boolean){
        Log.i(TAG, "netWorkStateChanged")
        resetQrCodeDelay()
    }

    override fun apStateChanged(isConnected:Boolean){
        Log.i(TAG, "apStateChanged")
        resetQrCodeDelay()
    }

    /**
     * Removing the pending runnable before posting it collapses a burst of events into one reset.
     * For example, a connectivity and a hotspot broadcast arriving 30 ms apart give a single
     * resetQrCode 100 ms after the second one.
     */
    fun resetQrCodeDelay() {
        baseHandler.removeCallbacks(runnableResetQrCode)
        baseHandler.postDelayed(runnableResetQrCode, DELAY_TIME)
    }

    fun resetQrCode() {
        Log.i(TAG, "resetQrCode")
        val netWorkName = NetWorkManager.getInstance(mActivity).netWorkNameScreenCheck
        setNetWorkName(netWorkName ?: "")

        val ip = NetUtils.getIPString()
        if (TextUtils.isEmpty(ip)) {
            Log.i(TAG, "TextUtils.isEmpty(ip)")
            showErrorQr()
            closeServer()
        }else {
            if(currentIp!=null && ip!=currentIp){
                Log.i(TAG, "startServer ip = $ip")
                startServer()
            }
            showQrCode()
        }
    }

    /**
     * A single stored instance, so removeCallbacks in resetQrCodeDelay matches what was posted
     * earlier.
     */
    private val runnableResetQrCode = Runnable {
        Log.i(TAG, "runnableResetQrCode delay ${DELAY_TIME} s")
        resetQrCode()
    }

    /**
     * The close receiver is unregistered first, then the servers are stopped, then the connector
     * is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        closeServer()
        AiDiagnoseConnector.getInstance(mActivity).stopConnector()
    }

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == "ACTION_CLOSE_ACTIVITY") {
                Log.i(TAG, "receiver close activity TV_ZHUANCHANG_SWITCHAPP")
                finish()
            }
        }
    }

    /**
     * The server references are not cleared, so a second call stops the same instances again.
     * Failures from the WebSocket stop are logged and swallowed.
     */
    fun closeServer() {
        httpServer?.let {
            it.stop()
            Log.i(TAG, "releaseServer httpServer stop")
        }
        try {
            webSocketServer?.let {
                it.stop()
                Log.i(TAG, "releaseServer webSocketServer stop")
            }
        } catch (e: Exception) {
            Log.e(TAG, "releaseServer Exception ${e.message}")
        }
    }

    /**
     * The existing servers are closed first so their ports are released before new instances bind.
     * An HTTP start failure is logged, and the WebSocket server is still started.
     */
    fun startServer() {
        closeServer()
        try {
            Log.i(TAG, "startHttpServer HttpServerImpl")
            httpServer = HttpServerImpl(getApplicationContext(), WEB_SERVER_PORT)
            httpServer!!.start()
        } catch (e: Exception) {
            Log.e(TAG, "startHttpServer Exception ${e.message}")
        }
        startWebServer()
    }

    private fun startWebServer(){
        try {
            Log.i(TAG, "startWebServer WebSocketServerImpl")
            webSocketServer = WebSocketServerImpl(this,WEB_SOCKET_PORT)
            // Reuse-address lets the new socket bind the port while a socket from the previous run
            // may still be lingering after a restart.
            webSocketServer?.setReuseAddr(true)
            webSocketServer?.start()
        } catch (e: Exception) {
            Log.e(TAG, "startWebServer Exception ${e.message}")
        }
    }
}
