/*
 * Runs a WebSocket server on the given port and handles text frames from clients. Each text frame
 * is parsed as JSON into SocketReceiveBean. Only the method "check" triggers work. That work asks
 * AiDiagnoseConnector for the AirPlay and DLNA statuses and folds the pair into one reply code.
 * The reply goes out to every connected client, and the result is then reported to
 * CloudLogJuHaoKan. The other callbacks only log, and binary frames are logged but not handled.
 */
package com.server.serverlibrary.server

import android.content.Context
import com.google.gson.Gson
import com.zalmevik.baselibrary.utils.CloudLogJuHaoKan
import com.zalmevik.baselibrary.utils.Log
import com.zalmevik.baselibrary.widget.NetWorkManager
import com.server.serverlibrary.AiDiagnoseConnector
import com.server.serverlibrary.bean.SocketReceiveBean
import com.server.serverlibrary.bean.SocketSendBean
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class WebSocketServerImpl(val context: Context, port: Int) :
    WebSocketServer(InetSocketAddress(port)) {
    private val gson = Gson()

    override fun onOpen(conn: WebSocket?, handshake: ClientHandshake) {
        // The counter lives in the companion, so it is shared by all server instances. onClose
        // never lowers it, which makes it a count of connections opened, not of connections live
        // now.
        counter++
        Log.i(TAG, "WebSocket onOpen connection number $counter")
        Log.i(TAG, "WebSocket onOpen:" + conn?.remoteSocketAddress?.address?.hostAddress)
    }

    override fun onClose(conn: WebSocket?, code: Int, reason: String, remote: Boolean) {
        Log.i(TAG, "WebSocket onClose: " + conn?.remoteSocketAddress?.address?.hostAddress)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        Log.i(
            TAG,
            "WebSocket onError:" + conn?.remoteSocketAddress?.address?.hostAddress + " message: " + ex.message
        )
    }

    override fun onStart() {
        Log.i(TAG, "WebSocket onStart")
    }

    override fun onMessage(conn: WebSocket?, message: String) {
        Log.i(TAG, "WebSocket onMessage: $message")
        receiveSocket(message)
        Log.i(TAG, "WebSocket onMessage String " + conn?.remoteSocketAddress?.address?.hostAddress)
    }

    override fun onMessage(conn: WebSocket?, blob: ByteBuffer?) {
        Log.i(
            TAG,
            "WebSocket onMessage " + conn?.remoteSocketAddress?.address?.hostAddress + " ByteBuffer " + blob?.toString()
        )
    }

    /**
     * The super call sends the text to every open connection, not only to the client that asked.
     */
    override fun broadcast(text: String) {
        super.broadcast(text)
        Log.i(TAG, "WebSocket sendToPhone = $text")
    }

    override fun onClosing(conn: WebSocket?, code: Int, reason: String?, remote: Boolean) {
        super.onClosing(conn, code, reason, remote)
        Log.i(
            TAG,
            "WebSocket onClosing " + conn?.remoteSocketAddress?.address?.hostAddress + " reason " + reason
        )
    }

    private fun receiveSocket(message: String?) {
        // Gson yields null for empty input. The safe call on the next check then skips the work.
        val bean = gson.fromJson(message, SocketReceiveBean::class.java)

        Log.i(TAG, "receiveSocket bean = $bean")
        if (SocketReceiveBean.METHOD_CHECK == bean?.method) {
            val socketSendBean = SocketSendBean(SocketReceiveBean.METHOD_CHECK, SocketSendBean.STATUS_OK)
            val qrCodeLiveDataProvider = AiDiagnoseConnector.getInstance(context)
            // The connector is started before each pair of status queries.
            qrCodeLiveDataProvider.startConnector()
            var resultAirPlay: Int
            var resultDLNA: Int
            Log.i(TAG, "getUcastAppStatus VALUE_STATUS_PROTOCOL_AIRPLAY")
            resultAirPlay = qrCodeLiveDataProvider.getUcastAppStatus("AirPlayCast")
            Log.i(TAG, "getUcastAppStatus VALUE_STATUS_PROTOCOL_DLNA")
            resultDLNA = qrCodeLiveDataProvider.getUcastAppStatus("DLNACast")
            Log.i(TAG, "resultAirPlay!!! = $resultAirPlay ; resultDLNA = $resultDLNA ")
            // A status of 0 counts as working. The four branches cover all pairs; for example,
            // AirPlay 0 and DLNA 3 reach the DLNA_NO branch and send 1002.
            if (resultAirPlay == 0 && resultDLNA == 0) {
                // 正常
                socketSendBean.code = SocketSendBean.SCREEN_ERROR_CODE_ALL_YES
                val sendMessage = gson.toJson(socketSendBean)
                // The same socketSendBean is reused, so only its code differs between the four
                // replies.
                if (null != sendMessage) broadcast(sendMessage)
                Log.i(TAG, "send to phone 0 all yes")
            } else if (resultAirPlay != 0 && resultDLNA != 0) {
                //  两种协议都不行
                socketSendBean.code = SocketSendBean.SCREEN_ERROR_CODE_ALL_NO
                // 两个都不行
                val sendMessage = gson.toJson(socketSendBean)
                if (null != sendMessage)  broadcast(sendMessage)
                Log.i(TAG, "send to phone 1000 all no")
            } else if (resultAirPlay == 0 && resultDLNA != 0) {
                // dlna 不行
                socketSendBean.code = SocketSendBean.SCREEN_ERROR_CODE_DLNA_NO
                val sendMessage = gson.toJson(socketSendBean)
                if (null != sendMessage)  broadcast(sendMessage)
                Log.i(TAG, "send to phone 1002 dlna no")
            } else if (resultAirPlay != 0 && resultDLNA == 0) {
                // airplay 不行
                socketSendBean.code = SocketSendBean.SCREEN_ERROR_CODE_AIRPLAY_NO
                val sendMessage = gson.toJson(socketSendBean)
                if (null != sendMessage) broadcast(sendMessage)
                Log.i(TAG, "send to phone 1001 airPlay no")
            }

            // Runs after the reply whatever the outcome. The third argument is "1" only when the
            // code is 0, and the fourth is null on success or the code as text, such as "1001".
            val netWorkManager = NetWorkManager.getInstance(context)
            CloudLogJuHaoKan.EventLogReportScreenCheck(
                "2",
                netWorkManager.screenCheckConnect.toString(),
                if (socketSendBean.code == SocketSendBean.SCREEN_ERROR_CODE_ALL_YES) "1" else "0",
                if (socketSendBean.code == SocketSendBean.SCREEN_ERROR_CODE_ALL_YES) null else socketSendBean.code.toString(),
                null
            )
        }
    }

    companion object {
        /**
         * Mutated from onOpen without synchronization.
         */
        private var counter = 0

        private const val TAG = "WebSocketServerImpl"
    }
}
