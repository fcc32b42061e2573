/*
 * Keeps one shared instance that listens for connectivity broadcasts. Each time the network comes
 * up, it fetches the tutorial video list and compares it with the list saved in SharedPreferences.
 * It then downloads new or changed light-theme videos into the app's files directory. The receiver
 * is registered when the instance is built, onCreate runs the first check, and onDestroy
 * unregisters the receiver and cancels the running coroutine. Comparing lists, deleting files and
 * saving are handed to VideoUtils, and each finished download is written back to the saved list
 * one item at a time.
 */
package com.zalmevik.multiscreen.screenhelper.lightvideotutorial

import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import com.zalmevik.baselibrary.utils.Log
import com.zalmevik.multiscreen.imagedownload.LoadGuidData
import com.zalmevik.multiscreen.imagedownload.Params
import com.zalmevik.multiscreen.screenhelper.ShareCenterApplication
import com.zalmevik.multiscreen.screenhelper.mouse.MouseConnectReceiver
import com.zalmevik.multiscreen.screenhelper.mouse.OnNetworkAndDongleChangedListener
import com.zalmevik.multiscreen.screenhelper.receiver.NetReceiver
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

class VideoHelper private constructor(val context: Context) : OnNetworkAndDongleChangedListener {

    private val client = OkHttpClient()
    /**
     * This preferences file holds the JSON list that VideoUtils reads and rewrites; it records
     * which video files are on disk and under which names.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    private var mConnectReceiver: MouseConnectReceiver? = null
    /**
     * Handle to the download coroutine. It is checked to drop repeated network events, polled
     * between downloads to stop early, and cancelled in onDestroy.
     */
    private var videoJob: Job? = null

    companion object {
        private const val TAG = "VideoHelper"

        // 页面parm的主题是明亮或者暗夜模式的定义
        private const val LIGHT_THEME = "lightTheme"

        const val CODE_AIRPLAY_I = "01"
        const val CODE_MIRACAST_ANYTIME_I = "02"
        const val CODE_MIRACAST_APP_NODISC_I = "03"
        const val CODE_MIRACAST_DISCONNECT_I = "04"

        const val SP_NAME = "VideoTutorialPrefs"

        @Volatile
        private var instance: VideoHelper? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads from each building a helper and
         * registering two receivers. Only the application context is kept.
         */
        fun getInstance(context: Context): VideoHelper {
            val appContext = context.applicationContext
            return instance ?: synchronized(this) {
                instance ?: VideoHelper(appContext).also {
                    instance = it
                }
            }
        }
    }

    init {
        Log.i(TAG, "init")
        mConnectReceiver = MouseConnectReceiver(this)
        val connectivityFilter = IntentFilter()
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // The receiver becomes live here, when the instance is built, before onCreate is called;
        // onDestroy is the matching unregister.
        context.registerReceiver(mConnectReceiver, connectivityFilter)
    }

    /**
     * Reuses the network-change path so the download check also runs at startup, when no broadcast
     * may arrive.
     */
    fun onCreate() {
        Log.i(TAG, "onCreate")
        // 先判断下当前网络状态、如果联网了就做下下载逻辑
        onNetworkConnectedChanged(NetReceiver.isConnected(context))
    }

    fun onDestroy() {
        Log.i(TAG, "onDestroy")
        mConnectReceiver?.let {
            context.unregisterReceiver(it)
            // Setting the field to null means a second onDestroy skips unregisterReceiver, which
            // throws for a receiver that is no longer registered.
            mConnectReceiver = null
        }
        videoJob?.cancel()
    }

    override fun onNetworkConnectedChanged(isConnected: Boolean) {
        Log.i(TAG, "onNetworkConnectedChanged")
        // 网络联通才能正常拉url下载接口
        if (isConnected) {
            // Only one download job runs at a time. An event that arrives while it is active is
            // ignored rather than queued.
            if (videoJob?.isActive == true) {
                Log.i(TAG, "Job is already running, ignoring new network change.")
                return
            }
            // This scope is not tied to any lifecycle, so cancelling videoJob is the only way to
            // stop it. Cancellation is cooperative, so the blocking OkHttp calls inside are not
            // interrupted.
            videoJob = CoroutineScope(Dispatchers.IO).launch {
                val resultBean = LoadGuidData.getInstance(
                    ShareCenterApplication.getAppContext()
                ).loadVideoTutorialData()
                Log.i(TAG, "onNetworkConnectedChanged resultBean:$resultBean")
                if (resultBean != null && resultBean.pageParams.isNotEmpty()) {
                    // 全量下载也只下载明亮模式的
                    val listOrigin = resultBean.pageParams[0].params.filter { it.theme == LIGHT_THEME }.toMutableList()
                    val listLocal = VideoUtils.getVideoTutorialList(sharedPreferences)

                    Log.i(TAG, "onNetworkConnectedChanged listOrigin:$listOrigin")
                    Log.i(TAG, "onNetworkConnectedChanged listLocal:$listLocal")
                    // 1、listLocal为空，下载listOrigin全部，下载以后保存到listLocal
                    // 2、listLocal不为空：下载listOrigin新增的和md5有变化的
                    // 3、listLocal不为空：listLocal比listOrigin多的删除（删除本地下载的文件、SharedPreferences里面的值直接覆盖）
                    if (listLocal.isNotEmpty()) {
                        // Order matters here. getNeedDownloadList removes entries whose md5
                        // changed, then dealNeedDownDeleteList drops codes the server no longer
                        // lists, and each saves listLocal. Example: local {01 md5 a, 03} and
                        // origin {01 md5 b, 02} give listAdd [01 b, 02]; the files for 01 a and 03
                        // are deleted, and the saved list ends up empty.
                        val listAdd = VideoUtils.getNeedDownloadList(context, sharedPreferences, listOrigin, listLocal)
                        VideoUtils.dealNeedDownDeleteList(context, sharedPreferences, listOrigin, listLocal)
                        // 以上逻辑以后、listLocal清洗过了、文件也删除了
                        downloadVideoAndUpdateLocalListForList(listAdd)
                    } else {
                        // 全量下载
                        downloadVideoAndUpdateLocalListForList(listOrigin)
                    }
                }
            }
        }
    }

    override fun onDonglePluggedChanged(isPlugged: Boolean) {
    }

    /**
     * Blocking call that returns true only after the whole body has been copied into
     * destinationFile. A response that is not successful, a missing body or any exception returns
     * false, and the streams are closed in finally.
     */
    private fun downloadFile(url: String, destinationFile: File): Boolean {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            Log.i(TAG, "downloadFile start download $url")
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                response.close()
                return false
            }
            val body = response.body() ?: return false
            inputStream = body.byteStream() ?: return false
            outputStream = FileOutputStream(destinationFile)

            inputStream.copyTo(outputStream)
            Log.i(TAG, "downloadFile end download ${url.substringAfterLast("/")}")
            return true

        } catch (e: Exception) {
            Log.e(TAG, "downloadFile Exception: ${e.message}")
            return false
        } finally {
            outputStream?.close()
            inputStream?.close()
        }
    }

    private fun downloadVideoAndUpdateLocalListForList(listAdd: List<Params>) {
        Log.i(TAG, "downloadVideoAndUpdateLocalListForList list.size = ${listAdd.size}")
        for (replace in listAdd) {
            // Checked once per item, so a cancel during a download takes effect only after that
            // file finishes.
            if (videoJob?.isCancelled == true) return
            // 删除本地文件
            VideoUtils.deleteFile(context, replace)

            // The name joins theme, code and md5, for example lightTheme_02_abc.mp4. A changed md5
            // therefore gives a new file rather than overwriting the old one.
            val targetFileName = "${replace.theme}${"_"}${replace.code}${"_"}${replace.md5}${".mp4"}"
            val destinationFile = File(context.filesDir, targetFileName)

            val isDownloaded = downloadFile(replace.videoUrl, destinationFile)

            if (isDownloaded) {
                Log.i(TAG, "isDownloaded success")
                // 记录下载好的video文件路径
                replace.videoFilePath = targetFileName
                // 更新本地SP保存的文件
                VideoUtils.replaceOrAddParamsInList(sharedPreferences, replace)
            } else {
                // A failed item is not recorded. The next connection event finds it missing from
                // the local list and tries it again.
                Log.i(TAG, "Failed to download video: ${replace.videoUrl}")
            }
        }
    }
}
