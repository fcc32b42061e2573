/*
 * Abstract client for upgrade checks and upgrade event reports. Unlike the String-returning
 * services beside it, every call here returns a typed reply bean: the device, phone, app, diff,
 * app-list and silent checks each have their own reply class, while the three report calls share
 * ReplyInfo. getService passes the caller's IHttpApi to UpgradeServiceImpl.getInstance, and each
 * method takes the same command, test flag and parameter map.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckAppUpgradeListReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckSilentSppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.DevUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.PhoneDevUpgradeReply;
import com.bradalor.cloud.sdk.service.impl.UpgradeServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class UpgradeService extends HiCloudService {
    /**
     * Protected so the implementation class issues its requests through the IHttpApi handed to the
     * constructor.
     */
    protected IHttpApi httpApi;

    protected UpgradeService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static UpgradeService getService(IHttpApi httpApi) {
        return UpgradeServiceImpl.getInstance(httpApi);
    }

    public abstract DevUpgradeReply checkVersion(String cmd, boolean isTest,
            HashMap<String, String> value);

    /**
     * Phone counterpart of checkVersion: it takes the same arguments, but its reply type is
     * PhoneDevUpgradeReply rather than DevUpgradeReply.
     */
    public abstract PhoneDevUpgradeReply detectVersion(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract AppUpgradeReply checkAppVersion(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract AppDiffUpgradeReply checkAppDiffVersion(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract CheckAppUpgradeListReply checkAppUpgradeList(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ReplyInfo reportUpgradeEvent(String cmd, boolean isTest,
            HashMap<String, String> value);

    /**
     * Pairs with reportSilentAppUpgradeEvent below, which reports on the silent upgrade this call
     * checks and returns the shared ReplyInfo.
     */
    public abstract CheckSilentSppUpgradeReply checkSilentSppUpgrade(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ReplyInfo reportPhoneUpgradeEvent(String cmd, boolean isTest,
            HashMap<String, String> value);

    public abstract ReplyInfo reportSilentAppUpgradeEvent(String cmd, boolean isTest,
            HashMap<String, String> value);

}
