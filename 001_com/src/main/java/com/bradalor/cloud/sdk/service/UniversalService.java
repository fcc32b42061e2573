package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.UniversalBean;
import com.bradalor.cloud.sdk.service.impl.UniversalServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import java.util.HashMap;

/**
 * @ClassName UniversalService
 * @Description: 通用请求类，用于TV等设备进行请求时获取数据，使用请自行构造请求体和响应体
 */
public abstract class UniversalService extends HiCloudService {
    /**
     * Subclasses reach the HTTP layer through this field. It is not final, so a subclass can
     * replace it after construction.
     */
    protected IHttpApi httpApi;

    /**
     * Protected, so instances come only from subclasses or this package, normally through
     * getService below.
     */
    protected UniversalService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    /**
     * Returns the instance from UniversalServiceImpl.getInstance. Each of get and post has eight
     * overloads: token as a String or as a map, with or without an ISignature, and with or without
     * a header map. A bare null for token does not compile because the call is ambiguous. The same
     * applies to a bare null fourth argument when it could be either an ISignature or a header
     * map. Cast the null to the intended type, for example (String) null or (ISignature) null.
     */
    public static UniversalService getService(IHttpApi httpApi) {
        return UniversalServiceImpl.getInstance(httpApi);
    }

    /**
     * get请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean get(String urlPath, String token, boolean sign);

    /**
     * get请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param iSignature 自行签名逻辑
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean get(String urlPath, String token, boolean sign, ISignature iSignature);

    /**
     * get请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param header 请求头 交给sdk加入请求，如token, travel, pkg等
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean get(String urlPath, String token, boolean sign, HashMap<String, String> header);

    /**
     * get请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param iSignature 自行签名逻辑
     * @param header 请求头 交给sdk加入请求，如token, travel, pkg等
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean get(String urlPath, String token, boolean sign, ISignature iSignature, HashMap<String, String> header);


    /**
     * get请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean get(String urlPath, HashMap<String, String> token, boolean sign);

    /**
     * get请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param iSignature 自行签名逻辑
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean get(String urlPath, HashMap<String, String> token, boolean sign, ISignature iSignature);

    /**
     * get请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param header 请求头 交给sdk加入请求，如token, travel, pkg等
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean get(String urlPath, HashMap<String, String> token, boolean sign, HashMap<String, String> header);

    /**
     * get请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param iSignature 自行签名逻辑
     * @param header 请求头 交给sdk加入请求，如token, travel, pkg等
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean get(String urlPath, HashMap<String, String> token, boolean sign, ISignature iSignature, HashMap<String, String> header);

    /**
     * post请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean post(String urlPath, String token, boolean sign);

    /**
     * post请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param iSignature 自行签名逻辑
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean post(String urlPath, String token, boolean sign, ISignature iSignature);

    /**
     * post请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param header 请求头 交给sdk加入请求，如token, travel, pkg等
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean post(String urlPath, String token, boolean sign, HashMap<String, String> header);

    /**
     * post请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param iSignature 自行签名逻辑
     * @param header 请求头 交给sdk加入请求，如token, travel, pkg等
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean post(String urlPath, String token, boolean sign, ISignature iSignature, HashMap<String, String> header);


    /**
     * post请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean post(String urlPath, HashMap<String, String> token, boolean sign);

    /**
     * post请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param iSignature 自行签名逻辑
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean post(String urlPath, HashMap<String, String> token, boolean sign, ISignature iSignature);

    /**
     * post请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param header 请求头 交给sdk加入请求，如token, travel, pkg等
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean post(String urlPath, HashMap<String, String> token, boolean sign, HashMap<String, String> header);

    /**
     * post请求，获取string类型的返回信息
     * @param urlPath 路径
     * @param token token
     * @param sign 是否签名
     * @param iSignature 自行签名逻辑
     * @param header 请求头 交给sdk加入请求，如token, travel, pkg等
     * @return UniversalBean，可根据需要自行构造响应体
     */
    public abstract UniversalBean post(String urlPath, HashMap<String, String> token, boolean sign, ISignature iSignature, HashMap<String, String> header);

}
