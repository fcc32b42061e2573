/*
 * Callback that receives each completed failure record from the failure manager.
 */
package com.ju.lib.datacommunication.network.http.error;

public interface IRequestFailedListener {
    /**
     * 当请求发生异常时回调
     */
    void onException(RequestFailedBean requestFailedBean);
}
