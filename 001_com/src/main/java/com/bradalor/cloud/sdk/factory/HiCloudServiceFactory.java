/*
 * Hands out cloud SDK service objects, all built on one shared IHttpApi that is created when the
 * class is first initialized. Each static getter passes that same iHttpApi to its service's static
 * getService method and returns the result, so every service gets the same timeout, DNS and
 * logging settings. Because iHttpApi is public, static and not final, assigning a new client to it
 * changes what every later getter call passes on.
 */
package com.bradalor.cloud.sdk.factory;

import com.bradalor.cloud.sdk.service.BaspService;
import com.bradalor.cloud.sdk.service.ChcaService;
import com.bradalor.cloud.sdk.service.DeviceRemoteCtlService;
import com.bradalor.cloud.sdk.service.EsnService;
import com.bradalor.cloud.sdk.service.FKNowService;
import com.bradalor.cloud.sdk.service.HiCloudAccountService;
import com.bradalor.cloud.sdk.service.HiVipEcifService;
import com.bradalor.cloud.sdk.service.IotService;
import com.bradalor.cloud.sdk.service.LauncherService;
import com.bradalor.cloud.sdk.service.LiveApiService;
import com.bradalor.cloud.sdk.service.LiveTVService;
import com.bradalor.cloud.sdk.service.MamService;
import com.bradalor.cloud.sdk.service.MessageService;
import com.bradalor.cloud.sdk.service.NetCheckService;
import com.bradalor.cloud.sdk.service.ProfessionApiService;
import com.bradalor.cloud.sdk.service.ShoppingGuiderApiService;
import com.bradalor.cloud.sdk.service.TVService;
import com.bradalor.cloud.sdk.service.UniversalService;
import com.bradalor.cloud.sdk.service.UpgradeService;
import com.bradalor.cloud.sdk.service.VIPCloudService;
import com.bradalor.cloud.sdk.service.VoiceBoxApiService;
import com.bradalor.cloud.sdk.service.VoiceService;
import com.bradalor.cloud.sdk.service.WallPaperService;
import com.bradalor.cloud.sdk.service.WebAppStoreApiService;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.IHttpApi;

public class HiCloudServiceFactory {

    /**
     * Built once during class initialization, before any getter can run: connect and read timeouts
     * are both set to 10000, HTTP DNS is switched off with null extra arguments, and logging is
     * enabled. These settings reach every service returned below.
     */
    public static IHttpApi iHttpApi = HttpManager.setupHttpApi(HttpManager.obtainHttpConfig().setConnectTimeOut(10000L)
            .setReadTimeOut(10000L).setHttpDns(false, null, null).setEnableLog(true));

    /**
     * Pattern for every getter that follows: it creates no client of its own and only forwards the
     * shared iHttpApi, so whether a new or a reused service object comes back is decided by that
     * service's getService.
     */
    public static HiCloudAccountService getHiCloudAccountService() {
        return HiCloudAccountService.getService(iHttpApi);
    }

    public static FKNowService getFKNowService() {
        return FKNowService.getService(iHttpApi);
    }

    public static BaspService getBaspService() {
        return BaspService.getService(iHttpApi);
    }

    public static WebAppStoreApiService getWebAppStoreApiService() {
        return WebAppStoreApiService.getService(iHttpApi);
    }

    public static UpgradeService getUpgradeService() {
        return UpgradeService.getService(iHttpApi);
    }

    public static MessageService getMessageService() {
        return MessageService.getService(iHttpApi);
    }

    public static ShoppingGuiderApiService getShoppingGuiderApiService() {
        return ShoppingGuiderApiService.getService(iHttpApi);
    }

    public static VoiceBoxApiService getVoiceBoxApiService() {
        return VoiceBoxApiService.getService(iHttpApi);
    }

    public static VIPCloudService getVIPCloudService() {
        return VIPCloudService.getService(iHttpApi);
    }

    public static HiVipEcifService getHiVipEcifService() {
        return HiVipEcifService.getService(iHttpApi);
    }

    public static LiveApiService getLiveApiService() {
        return LiveApiService.getService(iHttpApi);
    }

    public static LiveTVService getLiveTVService() {
        return LiveTVService.getService(iHttpApi);
    }

    public static ChcaService getChcaService() {
        return ChcaService.getService(iHttpApi);
    }

    public static LauncherService getLauncherService() {
        return LauncherService.getService(iHttpApi);
    }

    public static WallPaperService getWallPaperService() {
        return WallPaperService.getService(iHttpApi);
    }

    public static TVService getTVService() {
        return TVService.getService(iHttpApi);
    }

    public static MamService getMamService() {
        return MamService.getService(iHttpApi);
    }

    public static VoiceService getVoiceService() {
        return VoiceService.getService(iHttpApi);
    }

    public static ProfessionApiService getProfessionApiService() {
        return ProfessionApiService.getService(iHttpApi);
    }

    public static IotService getIotService() {
        return IotService.getService(iHttpApi);
    }

    public static UniversalService getUniversalService() {
        return UniversalService.getService(iHttpApi);
    }

    public static EsnService getEsnService() {
        return EsnService.getService(iHttpApi);
    }

    public static NetCheckService getNetCheckService() {
        return NetCheckService.getService(iHttpApi);
    }

    /**
     * A further service is exposed the same way: import its class and add a getter that passes
     * iHttpApi to its getService.
     */
    public static DeviceRemoteCtlService getDeviceRemoteCtlService() {
        return DeviceRemoteCtlService.getService(iHttpApi);
    }
}
