/*
 * Reply serialized to JSON and broadcast to clients; the code holds one of the status constants.
 */
package com.server.serverlibrary.bean

data class SocketSendBean(var method: String, var code: Int) {
    /**
     * These body fields are outside the data class constructor, so equals and toString ignore
     * them.
     */
    var sender: String = "server"
    var data: String = ""
    var message: String = ""

    companion object {
        const val STATUS_OK = 0

        // code 0 一切正常
        // code 1000 dlna 和 airPlay都没有了
        // code 1001 airPlay没有了
        // code 1002 dlna没有了
        const val SCREEN_ERROR_CODE_ALL_YES = 0
        const val SCREEN_ERROR_CODE_AIRPLAY_NO = 1001
        const val SCREEN_ERROR_CODE_ALL_NO = 1000
        const val SCREEN_ERROR_CODE_DLNA_NO = 1002
    }
}
