/*
 * Network-level interceptor that lets the request run, then rewrites the host in the Location
 * header of redirect responses so the follow-up request targets the host from createNewHost. Only
 * that header changes; status, body and other headers are passed back as received. Logging of the
 * request and of both responses happens only when isHttpStackLogAble is true.
 */
package com.ju.lib.datacommunication.network.http.impl.networkinterceptor;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.impl.AbsHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.net.URL;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 302重定向
 */
public class RedirectHostReplaceInterceptor extends AbsHostReplaceInterceptor {

    private static final String TAG = "HTTP2.302Interceptor";

    public RedirectHostReplaceInterceptor(String userAgent) {
        super(userAgent);
    }

    @Override
    protected Response interceptCustomImp(Interceptor.Chain chain) throws IOException {
        if (HttpLog.isHttpStackLogAble()) {
            HttpLog.i(getTag(), "interceptCustomImp(), request = ", chain.request());
        }

        // The rewrite must happen after proceed, because the Location header exists only on the
        // response returned by the rest of the chain.
        Response response = chain.proceed(chain.request());
        Response newResponse = handleRedirectHost(response);

        if (HttpLog.isHttpStackLogAble()) {
            HttpLog.i(getTag(), "interceptCustomImp(), originalResponse = ", response.toString(), " ,-------- header = ", response.headers().toString());
            HttpLog.i(getTag(), "interceptCustomImp(), response = ", newResponse.toString(), " ,-------- header = ", newResponse.headers().toString());
        }

        return newResponse;
    }

    /**
     * 针对 3xx重定向的处理
     * status
     * <p>
     * 300     Multiple Choices 多重选择
     * 301     Moved Permanently 永久移动
     * 302     Found 临时移动
     * 303     See Other 查看其他位置
     * 307     Temporary Redirect 临时重定向
     * 308     Permanent Redirect 永久重定向
     * <p>
     * method
     * <p>
     * 300、301、302、303 均处理
     * 307、308 仅针对HEAD、GET请求处理
     */
    private Response handleRedirectHost(Response response) {
        if (response == null) {
            return null;
        }

        int code = response.code();
        String method = response.request().method();
        // Codes 300 to 303 fall through to the rewrite for every method, and 307 and 308 reach it
        // only for GET and HEAD. Anything else, e.g. 200 or 304, returns untouched.
        switch (code) {
            case 300:
            case 301:
            case 302:
            case 303:
                break;
            case 307:
            case 308:
                if (method.equals("GET") || method.equals("HEAD")) {
                    break;
                }
                return response;
            default:
                return response;
        }

        String location = response.header("Location");
        if (!TextUtils.isEmpty(location)) {
            try {
                // new URL rejects a relative Location such as "/next", so the exception is caught
                // below and the response stays as it was.
                URL oldUrl = new URL(location);
                if (needChangedHost(oldUrl.getHost())) {
                    String newLocation = location.replaceFirst(oldUrl.getHost(), createNewHost(oldUrl.getHost()));
                    HttpLog.i(getTag(), "handleRedirectHost(), location = ", location, " , newLocation = ", newLocation);
                    response = response.newBuilder().header("Location", newLocation).build();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.NORMAL;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
