/*
 * Request decoded from a client's JSON text; every field may be null.
 */
package com.server.serverlibrary.bean

data class SocketReceiveBean(
    var sender: String? = null,
    var method: String? = null,
    var data: String? = null
) {
    companion object {
        const val METHOD_CHECK = "check"
    }
}
