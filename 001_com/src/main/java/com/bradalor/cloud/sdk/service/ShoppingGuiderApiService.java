/*
 * Abstract client for a shopping-guide backend with twelve calls, all taking a command, a test
 * flag and a parameter map and returning the reply as a String. getService forwards the caller's
 * IHttpApi to ShoppingGuiderApiServiceImpl.getInstance, and the object it returns carries out the
 * calls.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.ShoppingGuiderApiServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class ShoppingGuiderApiService extends HiCloudService {
    /**
     * Protected so the implementation class sends its requests through the IHttpApi given to the
     * constructor.
     */
    protected IHttpApi httpApi;

    protected ShoppingGuiderApiService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static ShoppingGuiderApiService getService(IHttpApi httpApi) {
        return ShoppingGuiderApiServiceImpl.getInstance(httpApi);
    }

    public abstract String getAllGoodsList(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getGoodsDetail(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getbrowserhistory(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getModuleInfos(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getLayoutGoodsList(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getlabletemplatelist(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String testTest(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String postBrowserHistory(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String getGuideGoodsList(String cmd, boolean isTest, HashMap<String, String> value);

    /**
     * Java names are case-sensitive, so this method and initBasicConfig below are two separate
     * methods that a subclass must each implement, and callers must use the exact spelling they
     * mean.
     */
    public abstract String initbasicconfig(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String checkstatus(String cmd, boolean isTest, HashMap<String, String> value);

    public abstract String initBasicConfig(String cmd, boolean isTest, HashMap<String, String> value);

}
