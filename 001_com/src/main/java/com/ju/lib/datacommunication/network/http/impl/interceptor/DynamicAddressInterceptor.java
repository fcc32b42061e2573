package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.address.DynamicAddressUseCase;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;
import com.ju.lib.datacommunication.network.http.impl.InterceptorPriority;

import java.io.IOException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 动态寻址，将请求的host替换为动态选取的host（IP地址不处理）
 */
public class DynamicAddressInterceptor extends AbsInterceptor {

    private static final String TAG = "HTTP2.DynamicAddressInterceptor";

    private final DynamicAddressUseCase mDynamicAddress;

    public DynamicAddressInterceptor(DynamicAddressUseCase dynamicAddress) {
        this.mDynamicAddress = dynamicAddress;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!checkIP(url.host())) {
            try {
                String host = url.scheme() + "://" + url.host();
                if (mDynamicAddress != null) {
                    String newHost = mDynamicAddress.getRandomHost(host);
                    if (newHost != null && !newHost.isEmpty()) {
                        // 未发生改变的情况下不处理，否则替换host
                        if (!(host.equals(newHost))) {
                            String newUrlStr = newHost;
                            if (!newHost.contains("http://") && !newHost.contains("https://")) {
                                newUrlStr = url.scheme() + "://" + newHost;
                            }
                            URL newUrl = new URL(newUrlStr);
                            HttpUrl.Builder httpUBuilder = url.newBuilder()
                                    .scheme(newUrl.getProtocol())
                                    .host(newUrl.getHost());
                            // URL.getPort() is -1 when the pick names no port, so the original
                            // URL's port stays.
                            if (newUrl.getPort() != -1) {
                                httpUBuilder.port(newUrl.getPort());
                            }
                            request = request.newBuilder()
                                    .url(httpUBuilder.build())
                                    .header("Host", newUrl.getHost())
                                    .build();
                        }
                    }
                }
            } catch (Exception e) {
                // An unparsable pick lands here while request still holds the original, so the
                // call proceeds unchanged.
                e.printStackTrace();
            }
        }
        return chain.proceed(request);
    }

    @Override
    protected InterceptorPriority priority() {
        return InterceptorPriority.DYNAMIC_DOMAIN_SELECT;
    }
}
