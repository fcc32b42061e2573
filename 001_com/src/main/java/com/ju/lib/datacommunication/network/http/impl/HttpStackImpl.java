/*
 * Runs the library's HiRequest objects on OkHttp and turns the results back into HiResponse
 * objects. The constructor builds one OkHttpClient from an HttpStackConfig, optionally starting
 * from an earlier stack's client. It adds a custom resolver, cache, timeouts, TLS settings, and
 * two chains of interceptors (application and network). execute and enqueue convert each request
 * and attach a RequestTag as the OkHttp tag. They then run the call, verify an optional response
 * signature, report failures to RequestFailedManager and wrap the response. The tag is how
 * getRunningRequests and response conversion recover the original HiRequest and its trace.
 */
package com.ju.lib.datacommunication.network.http.impl;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.INetworkConnectDetector;
import com.ju.lib.datacommunication.network.http.address.DynamicAddressUseCase;
import com.ju.lib.datacommunication.network.http.core.HiHttpHeaders;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.core.ICallback;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;
import com.ju.lib.datacommunication.network.http.core.signature.SignatureException;
import com.ju.lib.datacommunication.network.http.debug.DebugHelper;
import com.ju.lib.datacommunication.network.http.debug.DebugTrace;
import com.ju.lib.datacommunication.network.http.error.NetworkErrorEnum;
import com.ju.lib.datacommunication.network.http.error.RequestFailedBean;
import com.ju.lib.datacommunication.network.http.error.RequestFailedManager;
import com.ju.lib.datacommunication.network.http.impl.interceptor.ConnectionFailedInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.ContentLengthInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.DynamicAddressInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.HostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.HttpsDegradeInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.RetryInterceptor;
import com.ju.lib.datacommunication.network.http.impl.networkinterceptor.HeadHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.networkinterceptor.LogInterceptor;
import com.ju.lib.datacommunication.network.http.impl.networkinterceptor.RedirectHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.networkinterceptor.TraceInterceptor;
import com.ju.lib.datacommunication.network.http.utils.CacheUtils;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;
import com.ju.lib.datacommunication.network.http.utils.ReflectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

/**
 * the core implement class for http request,be used in default.
 * 默认的http请求底层框架的实现类，对okhttp的封装
 */
public class HttpStackImpl extends HttpStack {

    private static final String TAG = "HTTP2.Stack";

    /**
     * the okhttp client
     */
    private final OkHttpClient mClient;

    /**
     * Travels with each OkHttp call as its tag, so code that only sees an OkHttp Request or
     * Response can get back to the HiRequest. This class only reads mTrace; whatever it holds when
     * a call ends is what gets passed to failure reports and exceptions.
     */
    public final static class RequestTag {
        public final HiRequest mRequest;
        public HiResponse.Trace mTrace;

        /**
         * debug trace
         */
        public DebugTrace debugTrace;

        RequestTag(HiRequest request) {
            mRequest = request;
        }
    }

    /**
     * Null unless the persisted system property passes isValidHostDomain; a non-null value
     * switches on HostReplaceInterceptor and RedirectHostReplaceInterceptor.
     */
    private final String mSystemSettingsHostDomain;

    private final DynamicAddressUseCase mDynamicAddress;
    private final INetworkConnectDetector mNetworkConnectDetector;
    /**
     * When non-null, it serves as the client's resolver through change(Dns) and is also handed to
     * ConnectionFailedInterceptor.
     */
    private final Dns mDns;

    /**
     * the constructor
     * @param config the http stack config
     */
    public HttpStackImpl(HttpStackConfig config) {
    	this(config, null);
    }
    
    /**
     * With oldStackImpl set, the new client starts from the old client's builder, so OkHttp keeps
     * sharing the old connection pool and dispatcher. Only the settings below are re-applied on
     * top.
     */
    public HttpStackImpl(HttpStackConfig config, HttpStackImpl oldStackImpl) {
        HttpLog.d(TAG, config);

        this.mHttpStackConfig = config;
        OkHttpClient.Builder builder;
        if (oldStackImpl == null) {
            builder = new OkHttpClient.Builder();
       } else {
            builder = oldStackImpl.mClient.newBuilder();
            // 避免list不清空，导致反复操作list组装builder时导致list越来越大
            builder.interceptors().clear();
            builder.networkInterceptors().clear();
       }

        // The host domain, dynamic address and Dns fields must all be assigned before
        // setInterceptor and setNetworkInterceptor run at the end, because both read these fields.
        String systemSettingsHostDomain = getSystemSettingsHostInternal();

        mSystemSettingsHostDomain = isValidHostDomain(systemSettingsHostDomain)
                ? systemSettingsHostDomain : null;

        mDynamicAddress = config.getDynamicAddress();

        mNetworkConnectDetector = config.getNetworkConnectDetector();

        mDns = config.getDns();

        // SYSTEM is set explicitly rather than left alone, so that a rebuilt builder does not keep
        // a custom resolver from the previous client.
        if (mDns != null) {
            builder.dns(change(mDns));
        }else{
            builder.dns(okhttp3.Dns.SYSTEM);
        }

        if (config.getCacheDirectory() != null && config.getCacheSize() > 0) {
            builder.cache(CacheUtils.initDiskCache(config.getCacheDirectory(), config.getCacheSize()));
        } else {
            // Clears any cache inherited from the old builder when the config has no directory or
            // a size of zero or less.
            builder.cache(null);
        }

        // Non-positive timeouts leave the builder's value untouched: OkHttp's default for a new
        // builder, or the previous client's value for a rebuilt one. The same holds for the TLS
        // and hostname settings below.
        if (config.getConnectTimeOut() > 0) {
            builder.connectTimeout(config.getConnectTimeOut(), TimeUnit.MILLISECONDS);
        }
        if (config.getReadTimeOut() > 0) {
            builder.readTimeout(config.getReadTimeOut(), TimeUnit.MILLISECONDS);
        }

        if (config.getSSLSocketFactory() != null && config.getX509TrustManager() != null) {
            builder.sslSocketFactory(config.getSSLSocketFactory(), config.getX509TrustManager());
        }

        if (config.getHostnameVerifier() != null) {
            builder.hostnameVerifier(config.getHostnameVerifier());
        }

        setInterceptor(config, builder);
        setNetworkInterceptor(config, builder);

        mClient = builder.build();
    }

    /**
     * The list is raw because built-in and custom interceptors are mixed; the comparator casts
     * each element, so every entry must be an AbsInterceptor. Collections.sort is stable, so
     * entries with equal priority() keep the insertion order. That order is: dynamic address, host
     * replace, HTTPS degrade, content length, retry, connection failed, then custom ones.
     * Ascending priority puts the smallest value first, which OkHttp runs outermost.
     */
    private void setInterceptor(HttpStackConfig config, OkHttpClient.Builder builder) {
        List interceptors = new ArrayList();

        if (mDynamicAddress != null) {
            DynamicAddressInterceptor dynamicAddressInterceptor = new DynamicAddressInterceptor(mDynamicAddress);
            interceptors.add(dynamicAddressInterceptor);
        }

        if (mSystemSettingsHostDomain != null) {
            HttpLog.i(TAG, "setInterceptor(), has set host domain");
            interceptors.add(new HostReplaceInterceptor(mSystemSettingsHostDomain));
        } else {
            HttpLog.i(TAG, "setInterceptor(), has not set valid host domain");
        }

        interceptors.add(new HttpsDegradeInterceptor());

        interceptors.add(new ContentLengthInterceptor());

        if (config.isEnableRetry()) {
            interceptors.add(new RetryInterceptor(config.getBackoffRetry()));
        }

        if (mDns != null) {
            interceptors.add(new ConnectionFailedInterceptor(mDns));
        }

        List<AbsInterceptor> customInterceptors = config.getCustomInterceptors();
        if (customInterceptors != null && !customInterceptors.isEmpty()) {
            interceptors.addAll(customInterceptors);
        }

        Collections.sort(interceptors, new Comparator<AbsInterceptor>() {
            @Override
            public int compare(AbsInterceptor o1, AbsInterceptor o2) {
                return o1.priority().compareTo(o2.priority());
            }
        });

        // Added into the builder's own list, which was cleared earlier when rebuilding, so
        // repeated rebuilds do not stack duplicates.
        builder.interceptors().addAll(interceptors);

        HttpLog.i(TAG, " interceptors: " + builder.interceptors());
    }

    /**
     * Network interceptors are not sorted; they run in the order added: log (if enabled), head
     * host replace, trace, redirect host replace (if a host is set), then custom ones. OkHttp
     * calls them for each network hop, including redirects.
     */
    private void setNetworkInterceptor(HttpStackConfig config,
                                       OkHttpClient.Builder builder) {
        if (config.isEnableLog()) {
            builder.addNetworkInterceptor(new LogInterceptor());
        }

        builder.addNetworkInterceptor(new HeadHostReplaceInterceptor());
        builder.addNetworkInterceptor(new TraceInterceptor());

        if (mSystemSettingsHostDomain != null) {
            HttpLog.i(TAG, "setNetworkInterceptor(), has set host domain");
            builder.addNetworkInterceptor(new RedirectHostReplaceInterceptor(mSystemSettingsHostDomain));
        } else {
            HttpLog.i(TAG, "setNetworkInterceptor(), has not set valid host domain");
        }

        List<okhttp3.Interceptor> customNetworkInterceptors = config.getCustomNetworkInterceptors();
        if (customNetworkInterceptors != null && !customNetworkInterceptors.isEmpty()) {
            for (okhttp3.Interceptor customNetworkInterceptor : customNetworkInterceptors) {
                HttpLog.i(TAG, "networkInterceptor: ", customNetworkInterceptor);
                builder.addNetworkInterceptor(customNetworkInterceptor);
            }
        }

    }

    /**
     * Null or empty input is invalid, and so is any string holding one of the listed characters.
     * For example "a.b.c" passes, while "a.b.c:8080" fails on ":" and "a.b/c" fails on "/". The
     * host therefore cannot carry a port or path; whitespace is not checked.
     */
    private boolean isValidHostDomain(String hostDomain) {
        // 含有以下特殊字符的域名视为无效
        String [] s = {"~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "?","|","/",";",":",",","=","+","{","}","[","]"};

        if (TextUtils.isEmpty(hostDomain)) {
            return false;
        }

        for (String k : s) {
            if (hostDomain.contains(k)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getSystemSettingsHost() {
        return mSystemSettingsHostDomain;
    }

    private String getSystemSettingsHostInternal() {
        // Returns "" when the property is unset, which isValidHostDomain then rejects, leaving the
        // domain null.
        String hostDomain = SystemProperties.get("persist.his.domain", "");
        HttpLog.i(TAG, "persist.his.domain = ", hostDomain);
        return hostDomain;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    /**
     * A URL such as "null/api" or "NULL..." is rejected with code -1 before any call is made;
     * other casings such as "Null" are not caught. A request with an unsupported method makes
     * change(HiRequest, RequestTag) throw IllegalArgumentException, which is outside the try and
     * is not wrapped.
     */
    @Override
    public HiResponse execute(HiRequest request) throws HttpException {
        String url = request.getUrl();
        if (TextUtils.isEmpty(url) || url.startsWith("null")
                || url.startsWith("NULL")) {
            throw new HttpException(-1, "url is invalid");
        }

        HttpLog.i(TAG, " execute: ", request.getId(), ", ", request.getUrl());
        RequestTag requestTag = new RequestTag(request);
        if (DebugHelper.isDebugModel()) {
            requestTag.debugTrace = DebugHelper.getInstance().buildDebugTrace(request, null);
        }


        Request okhttpRequest = change(request, requestTag);
        try {
            Call call = mClient.newCall(okhttpRequest);

            // Bound before the blocking execute so that cancel(request) from another thread can
            // reach the call while it waits.
            bindCancelable(request, new CancelableImpl(call));
            Response response = null;
            try {
                // Transport failures are reported here and rethrown to the outer catch. Failures
                // while parsing are reported inside parseResponse instead, so each failure path
                // reports once.
                response = call.execute();
            } catch (IOException e) {
                RequestFailedManager.getInstance().onRequestFailed(request, requestTag.mTrace, e);
                throw e;
            }
            return parseResponse(request, response, requestTag);
        } catch (IOException e) {
            // May append a marker to e's message before it is wrapped, so the HttpException cause
            // carries it. Any IOException, including one raised while reading a signed body, ends
            // up as code 1001.
            checkLocalNetworkConnect(e);
            HttpException httpException = new HttpException(1001, "Connect error! ", e);
            httpException.setTrace(requestTag.mTrace);
            throw httpException;

        } catch (SignatureException e) {
            throw new HttpException(1003, "Verify signature error! ", e);
        }

    }

    /**
     * Unlike execute, no URL check is made here; the call is created and bound for cancellation
     * before it is queued.
     */
    @Override
    public void enqueue(final HiRequest request, final ICallback callback) {
        HttpLog.i(TAG, "enqueue: ", request.getId(), ", ", request.getUrl());
        final RequestTag requestTag = new RequestTag(request);
        if (DebugHelper.isDebugModel()) {
            requestTag.debugTrace = DebugHelper.getInstance().buildDebugTrace(request, callback);
        }

        Request okhttpRequest = change(request, requestTag);
        Call call = mClient.newCall(okhttpRequest);
        bindCancelable(request, new CancelableImpl(call));


        // Without a callback the call is fire-and-forget: failures are only logged and reported. A
        // response body is closed at once so OkHttp can release the connection.
        if (callback == null) {
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    HttpLog.w(TAG, e, "failure: ", call.request().url());

                    RequestFailedManager.getInstance().onRequestFailed(request, requestTag.mTrace, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    HttpLog.i(TAG, "response: ", request.getId(), ", ", response.code());
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            });
        } else {
            call.enqueue(
                    new okhttp3.Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {

                            try {
                                // parseResponse declares no HttpException, so the catch below
                                // handles one thrown by callback.response itself. It is logged,
                                // reported as a deserialize failure only when its code is 1002,
                                // and not passed to callback.failure.
                                callback.response(parseResponse(request, response, requestTag));
                            } catch (HttpException e) {
                                HttpLog.w(TAG, e, "Async http error! ");
                                if(e.getCode() == 1002) {
                                    RequestFailedManager.getInstance().onRequestFailed(request, requestTag.mTrace, null,
                                            new RequestFailedBean(NetworkErrorEnum.DeserializeException, request.getUrl()).
                                                    failMsg(e.getMessage()));
                                }
                            } catch (SignatureException e) {
                                // Other exceptions, including an IOException from reading the
                                // body, reach the callback unwrapped.
                                callback.failure(request, requestTag.mTrace, new HttpException(1003, "Verify signature error! ", e));
                            } catch(Exception e) {
                                callback.failure(request, requestTag.mTrace, e);
                            }

                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            HttpLog.w(TAG, e, "failure: ", call.request().url());
                            // Runs before the callback and the report, so both see the
                            // local-network marker if it is added.
                            checkLocalNetworkConnect(e);
                            callback.failure(request, requestTag.mTrace, e);
                            RequestFailedManager.getInstance().onRequestFailed(request, requestTag.mTrace, e);
                        }
                    });
        }
    }

    /**
     * Reports any failure from parsing, then rethrows it. Java's precise rethrow lets the method
     * still declare only IOException and SignatureException.
     */
    private HiResponse parseResponse(HiRequest request, Response response, RequestTag requestTag)
            throws IOException, SignatureException {
        try {
            return parseResponseImpl(request, response, requestTag);
        }catch (Exception e) {
            RequestFailedManager.getInstance().onRequestFailed(request, requestTag.mTrace, e);
            throw e;
        }
    }

    /**
     * Signatures are checked only on 2xx responses. The whole body is read into a string, which
     * consumes it, and the X-Sign-For header picks the two-argument verifier. An empty result
     * throws SignatureException. Otherwise the body is rebuilt from the verified string with the
     * original media type. A non-2xx status is reported but still returned: a 404 is reported with
     * subCode "404", and a HiResponse with code 404 comes back without an exception.
     */
    private HiResponse parseResponseImpl(HiRequest request, Response response, RequestTag requestTag)
            throws IOException, SignatureException {
        ISignature signature = request.getSignature();
        HttpLog.i(TAG, "response: ", request.getId(), ", ", response.code());
        if (response.isSuccessful()) {
            if (signature != null) {
                String responseString = response.body().string();
                String sign = response.header("X-Sign-For");
                String singerResponseString = TextUtils.isEmpty(sign) ? signature.verifySigner(responseString) :
                        signature.verifySigner(responseString, sign);
                if (TextUtils.isEmpty(singerResponseString)) {
                    throw new SignatureException(singerResponseString);
                } else {
                    HttpLog.i(TAG, "Signer checked! ");
                }
                // replace the neutralized json string
                MediaType mediaType = response.body().contentType();
                response = response.newBuilder()
                        .body(ResponseBody.create(mediaType, singerResponseString))
                        .build();
            }
        } else {
            RequestFailedManager.getInstance().onRequestFailed(request, requestTag.mTrace, null,
                    new RequestFailedBean(NetworkErrorEnum.UnhappyResponse, request.getUrl())
                            .subCode(String.valueOf(response.code()))
                            .failMsg(response.message()));
        }

        // Sees the rebuilt response when a signature was verified.
        if (DebugHelper.isDebugModel()) {
            DebugHelper.getInstance().handleResponse(response, requestTag.debugTrace);
        }
        return change(response, request);
    }

    /**
     * Does nothing without a detector or when the detector reports a local connection. Otherwise
     * it rewrites the exception's message through reflection on Throwable's detailMessage:
     * "timeout" becomes "timeout ;; LOCAL_NETWORK_NOT_CONNECTED", and a null message becomes "null
     * ;; LOCAL_NETWORK_NOT_CONNECTED". If reflection fails, the error is only logged and e keeps
     * its message.
     */
    private void checkLocalNetworkConnect(IOException e) {
        if (e == null) {
            return;
        }

        // Requires the client to provide the detection capability
        INetworkConnectDetector detector = mNetworkConnectDetector;
        if (detector == null) {
            return;
        }

        boolean localConnected = detector.isLocalNetworkConnected();
        if (localConnected) {
            return;
        }

        // Local network not connected, append a marker to the exception message
        String oldMessage = e.getMessage();
        StringBuffer message = new StringBuffer().append(oldMessage)
                .append(" ;; LOCAL_NETWORK_NOT_CONNECTED");
        try {
            ReflectUtil.setField(Throwable.class, e, "detailMessage", message.toString());
        } catch (Exception err) {
            HttpLog.e(TAG, err.getMessage());
        }
    }

    /**
     * Uses the Cancelable bound in execute or enqueue; the log line is guarded by the stack log
     * switch.
     */
    @Override
    public void cancel(HiRequest request) {
    	if (HttpLog.isHttpStackLogAble()) {
	        HttpLog.i(TAG, "cancel: ", request.getId(), ", ", request.getUrl());
    	}
        getCancelable(request).cancel();
    }


    /**
     * @return running requests
     */
    @Override
    public List<HiRequest> getRunningRequests() {
        // Queued calls come first, then running ones; OkHttp's runningCalls also covers
        // synchronous execute calls. Calls whose tag is not a RequestTag are skipped.
        List<HiRequest> runningRequests = new ArrayList<HiRequest>();
        addList(runningRequests, mClient.dispatcher().queuedCalls());
        addList(runningRequests, mClient.dispatcher().runningCalls());
        return runningRequests;
    }

    private void addList(List<HiRequest> target, List<Call> calls) {
        if (calls != null && !calls.isEmpty()) {
            for (Call call : calls) {
                Object tag = call.request().tag();
                if (tag instanceof RequestTag) {
                    target.add(((RequestTag) tag).mRequest);
                }
            }
        }
    }


    @Override
    public void cancelAll() {
        HttpLog.d(TAG,"cancelAll");
        // Because a rebuilt client shares the previous client's dispatcher, this also cancels
        // calls started through the older stack.
        mClient.dispatcher().cancelAll();
    }

    /**
     * The constructor does not start dynamic addressing; this must be called for the
     * DynamicAddressUseCase to begin.
     */
    @Override
    public void initDynamicAddress() {
        if (mDynamicAddress != null) {
            mDynamicAddress.start();
        }
    }

    /**
     * 私有请求TAG   主要是可以在TAG添加私有属性进行判断
     */
    private Request change(HiRequest request, RequestTag requestTag) {
        // OkHttp throws IllegalArgumentException for a malformed URL. Headers are added in order,
        // and addHeader keeps repeated names.
        Request.Builder builder = new Request.Builder().url(request.getUrl()).tag(requestTag);
        HiHttpHeaders headers = request.getHeaders();
        for (int i = 0; i < headers.size(); i++) {
            builder.addHeader(headers.getName(i), headers.getValue(i));
        }
        switch (request.getMethod()) {
            case GET:
                builder.get();
                break;
            case POST:
                // OkHttp requires a body for POST, PUT and PATCH, so a request with a null body
                // fails here. DELETE accepts a null body.
                builder.post(change(request.getBody()));
                break;
            case HEAD:
                builder.head();
                break;
            case PUT:
                builder.put(change(request.getBody()));
                break;
            case DELETE:
                builder.delete(change(request.getBody()));
                break;
            case PATCH:
                builder.patch(change(request.getBody()));
                break;
            default:
                throw new IllegalArgumentException("METHOD = " + request.getMethod());
        }

        return builder.build();
    }

    /**
     * Maps a null HostInfo or an empty address list to UnknownHostException so OkHttp treats it as
     * a failed lookup. Proxy addresses go after the primary ones, and OkHttp tries addresses in
     * list order, so primaries are tried first.
     */
    private okhttp3.Dns change(final Dns dns) {
        return new okhttp3.Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                HostInfo hostInfo = dns.parse(hostname);
                if (hostInfo == null) {
                    //if dns resolve domain null,return UnknownHostException.
                    UnknownHostException unknownHostException = new UnknownHostException(hostname);
                    throw unknownHostException;
                }
                List<InetAddress> inetAddresseslist = hostInfo.getInetAddress();
                if (inetAddresseslist == null || inetAddresseslist.isEmpty()) {
                    //if dns resolve the list null,return UnknownHostException.
                    UnknownHostException unknownHostException = new UnknownHostException(hostname);
                    throw unknownHostException;
                }
                List<InetAddress> proxyInetAddresseslist = hostInfo.getProxyInetAddress();
                if(proxyInetAddresseslist != null && !proxyInetAddresseslist.isEmpty()) {
                    inetAddresseslist.addAll(proxyInetAddresseslist);
                }
                HttpLog.d(TAG, "inetAddresseslist=", inetAddresseslist);
                return inetAddresseslist;
            }
        };
    }

    private RequestBody change(final HiRequest.Body body) {
        return body == null ? null : new OkHttpRequestBody(body);
    }

    /**
     * Copies status, message, headers and the tag's trace. The body is wrapped, not read, so the
     * response stream stays open until the HiResponse body is consumed.
     */
    private HiResponse change(Response response, HiRequest request) {
        HiResponse.Builder builder = new HiResponse.Builder();
        builder.request(request).code(response.code()).message(response.message());
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            builder.addHeader(headers.name(i), headers.value(i));
        }
        Object tag = response.request().tag();
        if (tag instanceof RequestTag) {
            builder.trace(((RequestTag) tag).mTrace);
        }
        if (response.body() != null) {
            builder.body(change(response.body()));
        }

        return builder.build();
    }

    private HiResponse.Body change(final ResponseBody body) {
        return body == null ? null : new HiResponseBody(body);
    }

    /**
     * Adapts HiRequest.Body to OkHttp by delegation. A content type that MediaType.parse cannot
     * read becomes null, leaving the body untyped.
     */
    private static final class OkHttpRequestBody extends RequestBody {
        private HiRequest.Body mBody;

        public OkHttpRequestBody(HiRequest.Body body) {
            mBody = body;
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            mBody.writeTo(sink.outputStream());
        }

        @Override
        public MediaType contentType() {
            String contentType = mBody.contentType();
            return contentType == null ? null : MediaType.parse(contentType);
        }
    }

    /**
     * Wraps the live OkHttp body. bytes() and string() read it fully, so only one of them can be
     * used. Read errors are mapped to code 1001, the same as connection errors in execute.
     */
    private static final class HiResponseBody extends HiResponse.Body {

        private ResponseBody mBody;

        public HiResponseBody(ResponseBody body) {

            mBody = body;
        }

        @Override
        public InputStream getInputStream() {
            return mBody.byteStream();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public byte[] bytes() throws HttpException {
            try {
                return mBody.bytes();
            } catch (IOException e) {
                throw new HttpException(1001,
                        "Connect error! ", e);
            }
        }

        @Override
        public String string() throws HttpException {
            try {
                return mBody.string();
            } catch (IOException e) {
                throw new HttpException(1001,
                        "Connect error! ", e);
            }
        }
    }

    /**
     * Lets the superclass cancel a request through its bound OkHttp call without knowing about
     * OkHttp.
     */
    private static class CancelableImpl implements Cancelable {
        private final Call mCall;

        CancelableImpl(Call call) {

            mCall = call;
        }

        @Override
        public void cancel() {
            mCall.cancel();
        }
    }
}
