/*
 * Saves the list of downloaded tutorial videos as Gson JSON under one SharedPreferences key and
 * keeps the files in filesDir in line with it. getNeedDownloadList and dealNeedDownDeleteList
 * match a server list against the saved one by code, delete stale files and save the trimmed list.
 * replaceOrAddParamsInList then records each finished download. getVideoAssetFileDescriptor reads
 * the other way, opening the saved file for a code.
 */
package com.zalmevik.multiscreen.screenhelper.lightvideotutorial

import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetFileDescriptor
import android.os.ParcelFileDescriptor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalmevik.baselibrary.utils.Log
import com.zalmevik.multiscreen.imagedownload.Params
import java.io.File
import java.io.IOException

object VideoUtils {
    private const val TAG = "VideoUtils"
    private const val SP_KEY = "params_list"

    @Synchronized
    fun saveVideoTutorialList(sharedPreferences: SharedPreferences, videoList: List<Params>) {
        val json = Gson().toJson(videoList)
        // commit writes synchronously and blocks until the value is stored.
        sharedPreferences.edit().putString(SP_KEY, json).commit()
    }

    @Synchronized
    fun getVideoTutorialList(sharedPreferences: SharedPreferences): MutableList<Params> {
        val json = sharedPreferences.getString(SP_KEY, null)
        // The TypeToken keeps the generic element type, so Gson builds Params objects instead of
        // maps. A missing key gives an empty list.
        val type = object : TypeToken<List<Params>>() {}.type
        return if (json != null) {
            Gson().fromJson(json, type)
        } else {
            mutableListOf()
        }
    }

    fun getVideoAssetFileDescriptor(context: Context, sharedPreferences: SharedPreferences, fileCode: String): AssetFileDescriptor? {
        val videoTutorialList = getVideoTutorialList(sharedPreferences)
        // The first entry with that code wins. The result is null when the code is unknown, the
        // file is missing or opening it fails.
        val retParams = videoTutorialList.indexOfFirst { it.code == fileCode }
        if (retParams != -1) {
            val targetVideoPath = File(context.filesDir, videoTutorialList[retParams].videoFilePath)
            if (!targetVideoPath.exists()) {
                return null
            }
            try {
                val pfd = ParcelFileDescriptor.open(targetVideoPath, ParcelFileDescriptor.MODE_READ_ONLY)
                // Offset 0 and the file's full length describe the whole file.
                return AssetFileDescriptor(pfd, 0, targetVideoPath.length())
            } catch (e: IOException) {
                Log.e(TAG, "getVideoAssetFileDescriptor: ${e.message}")
            }
        }
        return null
    }

    fun getNeedDownloadList(context: Context, sharedPreferences: SharedPreferences, listOrigin: List<Params>, listLocal: MutableList<Params>): MutableList<Params> {
        // 过滤查找listOrigin有新增加的、md5有变化的
        val listAdd = mutableListOf<Params>()
        // associateBy keeps the last item when a code appears twice.
        val listLocalMap = listLocal.associateBy { it.code }
        for(item in listOrigin) {
            val local = listLocalMap[item.code]
            if (local == null) {
                // 新增的添加
                listAdd.add(item)
            } else if (item.md5 != local.md5){
                // md5不一样的也要更新
                Log.i(TAG, "getNeedDownloadList md5 changed ${item.md5} ${local.md5}")
                listAdd.add(item)
                // 这个也要提前删掉本地的listLocal里面的item、
                // 因为下载新文件的时候会替换算新位置、所以这个特例还是提前删掉本地旧的比较干净
                deleteFile(context, local)
                // listLocal is changed here, but the loop runs over listOrigin, and local was
                // already taken from the map.
                listLocal.remove(local)
            }
        }

        // The list is saved even when nothing was removed.
        saveVideoTutorialList(sharedPreferences, listLocal)
        Log.i(TAG, "getNeedDownloadList $listAdd")
        return listAdd
    }

    fun dealNeedDownDeleteList(context: Context, sharedPreferences: SharedPreferences,listOrigin: List<Params>, listLocal: MutableList<Params>) {
        // 找出listLocal有的listOrigin没有的、做删除
        val listOriginMap = listOrigin.associateBy { it.code }
        // The predicate deletes the file before returning true, so each entry dropped from the
        // list also loses its file.
        listLocal.removeAll { local ->
            if (listOriginMap[local.code] != null) {
                false
            } else {
                deleteFile(context, local)
                Log.i(TAG, "dealNeedDownDeleteList delete file $local")
                true
            }
        }
        Log.i(TAG, "dealNeedDownDeleteList delete after $listLocal")
        saveVideoTutorialList(sharedPreferences, listLocal)
    }

    fun deleteFile(context: Context, params: Params) {
        // 如果本地路径存在、那么将它删除
        if (params.videoFilePath.isNullOrEmpty()) {
            return
        }
        try {
            val targetFile = File(context.filesDir, params.videoFilePath)
            if (targetFile.exists()) {
                val deleted = targetFile.delete()
                if (deleted) {
                    Log.i(TAG, "Success to delete file: ${params.videoFilePath}")
                } else {
                    Log.i(TAG, "Failed to delete file: ${params.videoFilePath}")
                }
            }
        } catch (e: Exception) {
            Log.i(TAG, "Error deleting file: ${params.videoFilePath}, ${e.message}")
        }
    }

    fun replaceOrAddParamsInList(sharedPreferences: SharedPreferences, newParams: Params) {
        // 从 SharedPreferences 中获取保存的列表
        val paramsList = getVideoTutorialList(sharedPreferences)

        // 检查列表中是否存在相同 code 的 Params 对象
        val index = paramsList.indexOfFirst { it.code == newParams.code }

        // A replaced entry keeps its position; a new code is appended at the end.
        if (index != -1) {
            // 如果 code 相同，替换整个 Params 对象
            paramsList[index] = newParams
            Log.i(TAG, "replaceOrAddParamsInList replace ${newParams.code}")
        } else {
            // 如果 code 不存在，追加新的 Params 对象
            paramsList.add(newParams)
            Log.i(TAG, "replaceOrAddParamsInList add ${newParams.code}")
        }

        // 保存更新后的列表到 SharedPreferences
        saveVideoTutorialList(sharedPreferences, paramsList)
    }
}
