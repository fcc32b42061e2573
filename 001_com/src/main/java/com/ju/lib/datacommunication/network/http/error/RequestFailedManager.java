/*
 * Turns a failed HTTP request into a RequestFailedBean and passes it to one registered listener.
 * When no bean is given, onRequestFailed builds one from the exception. It forces the
 * LocalNetworkDisConnect code if the detector reports no local network, attaches the server
 * address from the trace and, for POST requests, adds the body's parameters. The detector and
 * listener are set on the single shared instance beforehand; without a listener the bean is only
 * logged.
 */
package com.ju.lib.datacommunication.network.http.error;

import com.ju.lib.datacommunication.network.http.INetworkConnectDetector;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.request.HiFormBody;
import com.ju.lib.datacommunication.network.http.core.request.HiStringBody;
import com.ju.lib.datacommunication.network.http.core.signature.SignatureException;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

public class RequestFailedManager {

    private static final String TAG = "RequestFailedManager";
    /**
     * Receives every built bean; when null, failures are only logged as warnings.
     */
    IRequestFailedListener requestFailedListener;
    private INetworkConnectDetector mNetworkConnectDetector;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    static volatile RequestFailedManager sInstance;
    private RequestFailedManager() {
    }

    public static RequestFailedManager getInstance() {
        if (sInstance == null) {
            synchronized (RequestFailedManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestFailedManager();
                }
            }
        }
        return sInstance;
    }

    public void setNetworkConnectDetector(INetworkConnectDetector networkConnectDetector) {
        // A null detector is rejected and the previous one kept; with no detector at all, the
        // offline check is skipped.
        if (networkConnectDetector != null) {
            this.mNetworkConnectDetector = networkConnectDetector;
        } else {
            HttpLog.e(TAG, " mNetworkConnectDetector should not be null ");
        }
    }
    public void setRequestFailedListener(IRequestFailedListener requestFailedListener) {
        this.requestFailedListener = requestFailedListener;
    }

    public void onRequestFailed(HiRequest hiRequest, final HiResponse.Trace trace, final Exception e, RequestFailedBean requestFailedBean) {
        if (hiRequest == null) {
            HttpLog.e(TAG, " onRequestFailed request should not be null ");
            return ;
        }
        if (requestFailedBean == null) {
            // A caller-supplied bean keeps its own code and message; a null exception gives
            // UnknownError with the message "Unknown".
            requestFailedBean = new RequestFailedBean(parseCode(e), hiRequest.getUrl()).failMsg(e != null ? e.getMessage() : "Unknown");
        }

        // Offline status overrides any code, including one from a supplied bean.
        if (mNetworkConnectDetector != null && !mNetworkConnectDetector.isLocalNetworkConnected()) {
            requestFailedBean.code(NetworkErrorEnum.LocalNetworkDisConnect);
        }
        // Always assigned, so a null trace clears any address set earlier on the bean.
        requestFailedBean.ip(parseIp(trace));
        // 对于post请求需要透出参数；get请求拼接在url中了；
        if (hiRequest.getMethod() == HiRequest.Method.POST) {
            requestFailedBean.requestParams(parseQuery(hiRequest));
        }

        if (requestFailedListener != null) {
            requestFailedListener.onException(requestFailedBean);
        } else {
            HttpLog.w(TAG, " requestFailedListener is null，" + " requestFailedBean: ", requestFailedBean);
        }
    }

    public void onRequestFailed(HiRequest hiRequest, final HiResponse.Trace trace, final Exception e) {
        onRequestFailed(hiRequest, trace, e, null);
    }

    /**
     * Returns null for a missing body or for body types other than form and string; requestParams
     * ignores that null.
     */
    public HashMap<String, String> parseQuery(HiRequest request) {
        HashMap<String, String> params = null;
        HiRequest.Body body = request.getBody();
        if (body == null) {
            return null;
        }
        if (body instanceof HiFormBody) {
            HiFormBody hiFormBody = (HiFormBody) body;
            params = hiFormBody.getContent();
        } else if (body instanceof HiStringBody) {
            HiStringBody hiStringBody = (HiStringBody) body;
            params = hiStringBody.getContent();
        }
        return params;
    }

    // 解析异常
    private NetworkErrorEnum parseCode(Exception e) {
        if (e == null) {
            return NetworkErrorEnum.UnknownError;
        }
        HttpLog.d(TAG, " parseCode class: ", e.getClass());
        // Exceptions matching none of the checked types, such as a plain IOException, stay
        // UnknownError.
        NetworkErrorEnum code = NetworkErrorEnum.UnknownError;

        if (e instanceof UnknownHostException) {
            code = NetworkErrorEnum.UnknownHostException;
        } else if (e instanceof ConnectException) {
            code = NetworkErrorEnum.ConnectException;
        } else if (e instanceof SocketTimeoutException) {
            code = NetworkErrorEnum.SocketTimeoutException;
        } else if (e instanceof SSLException) {
            code = NetworkErrorEnum.SSLException;
        } else if (e instanceof SignatureException) {
            code = NetworkErrorEnum.SignatureException;
        }

        return code;
    }

    private String parseIp(HiResponse.Trace trace) {
        String ip = null;
        // 从trace中获取连接的ip和端口；
        if (trace != null && trace.getAddress() != null && trace.getAddress().getAddress() != null) {
            ip = trace.getAddress().getAddress().getHostAddress() + ":" + trace.getAddress().getPort();
        }
        return ip;
    }
}
