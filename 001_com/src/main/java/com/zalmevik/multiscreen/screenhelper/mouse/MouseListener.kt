/*
 * Callback through which MouseHelper shows or hides the home-screen mouse button.
 */
package com.zalmevik.multiscreen.screenhelper.mouse

interface MouseListener {
    /**
     * 处理首页鼠标按钮是否展示样式
     */
    fun dealButtonVisible(isVisible: Boolean)

}
