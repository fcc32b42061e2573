package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.HeadBuilder;
import com.ju.lib.datacommunication.network.http.builder.OtherRequestBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFileBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostMultipartBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.ICallback;
import com.ju.lib.datacommunication.network.http.core.deserialization.IDeserializer;

import okhttp3.OkHttpClient;

/**
 * 网络请求api
 */
public interface IHttpApi {

    /**
     * Asynchronously send the request and notify callback of its response or if an error occurred
     * talking to the server, creating a request, or processing the response.
     *
     * @param request
     * @param callback
     */
    void enqueue(HiRequest request, ICallback callback);

    /**
     * 取消 tag 对应的 请求
     * @param tag
     */
    void cancel(String tag);

    /**
     * 取消 tag 对应的 请求
     * @param tag
     */
    void cancelByTag(Object tag);

    /**
     * 取消 requestId 对应的 请求
     * @param requestId
     */
    void cancelById(int requestId);

    /**
     * 取消 request 对应的 请求
     * @param request
     */
    void cancel(HiRequest request);

    /**
     * Takes a request id, like cancelById.
     */
    void cancel(int requestId);

    /**
     * 取其下所有请求
     */
    void cancelAll();


    /**
     * 执行请求
     * @param request
     * @param clz
     * @param deserializer 序列化处理
     * @param <T>
     * @return
     * @throws HttpException
     */
    <T> T execute(HiRequest request, Class<T> clz, IDeserializer deserializer) throws HttpException;

    /**
     * 执行请求
     * @param request
     * @param clz
     * @param <T>
     * @return
     * @throws HttpException
     */
    <T> T execute(HiRequest request, Class<T> clz) throws HttpException;

    /**
     * 执行请求
     * @param request
     * @return
     * @throws HttpException
     */
    HiResponse execute(HiRequest request) throws HttpException;

    /**
     * 获取系统网络配置host
     *
     * @return
     */
    String getSystemSettingsHost();

    /**
     * HttpManager reads this client's stack when it rebuilds with http dns enabled.
     */
    HiHttpClient getHttpClient();

    /**
     * okhttp
     *
     * @return
     */
    OkHttpClient getOkHttpClient();

    /**
     * Builders for requests, one per HTTP method.
     */
    GetBuilder get();

    HeadBuilder head();

    PostStringBuilder postString();

    PostFormBuilder postForm();

    PostFileBuilder postFile();

    PostMultipartBuilder postMultipart();

    /**
     * delete, put and patch all use OtherRequestBuilder.
     */
    OtherRequestBuilder delete();

    OtherRequestBuilder put();

    OtherRequestBuilder patch();

}
