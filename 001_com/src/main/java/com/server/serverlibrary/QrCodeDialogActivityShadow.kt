/*
 * Activity reached through the companion startActivity helpers, which put an integer type, and
 * optionally a second one, into the intent extras. onCreate copies those extras into fields.
 * onResume branches on the first: 1 runs a fixed sequence of inherited calls, 2 finishes the
 * activity at once, and any other value does nothing. Each stop calls closeServer and then
 * startServer.
 */
package com.server.serverlibrary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message

class QrCodeDialogActivityShadow : QrCodeDialogActivity() {
    private val mHandler = Handler()
    private val message = Message.obtain()

    private var type = 0
    private var type2 = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0, which lands in the empty else branch of onResume.
        type = intent.getIntExtra(INTENT_KEY, 0)
        type2 = intent.getIntExtra(INTENT_KEY_2, 0)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so type 1 repeats the whole sequence each time the activity
        // comes back to the foreground.
        when (type) {
            1 -> {
                showQrCode()
                resetQrCodeDelay()
                setNetWorkName("Одна сеть")
                setNetWorkName("temp")
                showErrorQr()
                netWorkStateChanged(false)
                apStateChanged(false)
                resetQrCode()
            }
            2 -> {
                finish()
            }
            else -> {}
        }
    }

    override fun onStop() {
        super.onStop()
        closeServer()
        startServer()
    }

    companion object {
        internal const val INTENT_KEY = "intent_key"
        internal const val INTENT_KEY_2 = "intent_key_2"

        fun startActivity(context: Context, type: Int) {
            val intent =
                Intent(context, QrCodeDialogActivityShadow::class.java)
            // A context that is not an Activity cannot start an activity without
            // FLAG_ACTIVITY_NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(INTENT_KEY, type)
            context.startActivity(intent)
        }
        fun startActivity(context: Context, type: Int,type2: Int) {
            val intent =
                Intent(context, QrCodeDialogActivityShadow::class.java)
            intent.putExtra(INTENT_KEY, type)
            intent.putExtra(INTENT_KEY_2, type2)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
