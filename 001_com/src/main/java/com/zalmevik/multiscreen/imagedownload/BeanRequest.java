/*
 * Fetches screen-casting page content from remote configuration services and turns it into the
 * main banners, guide images and widget data that the rest of the app shows. Each request builds a
 * parameter map, either by hand or through setCommonParams, and sends it with
 * TvFeatureRequest.getInfoFromCloudSuper. The home, topic and widget requests run on the
 * application's shared executor, while the tutorial and screen-lab requests block the caller.
 * Parsed results go into static state on ShareCenterApplication, and handlers on
 * ActivityMediashare and NewEntranceActivity get numeric message codes. The home result must be
 * loaded before any topic request, because topic requests look up their sub-banner by index in the
 * list the home result publishes.
 */
package com.zalmevik.multiscreen.imagedownload;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmevik.baselibrary.utils.AppUtils;
import com.zalmevik.baselibrary.utils.CheckAppUtil;
import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Configs;
import com.zalmevik.baselibrary.utils.Log;
import com.zalmevik.multiscreen.bean.ColumnBean;
import com.zalmevik.multiscreen.bean.MainPageBean;
import com.zalmevik.multiscreen.bean.ParamsBean;
import com.zalmevik.multiscreen.bean.TileBean;
import com.zalmevik.multiscreen.bean.TopicParamsBean;
import com.zalmevik.multiscreen.bean.WidgetBean;
import com.zalmevik.multiscreen.httpdns.TvFeatureRequest;
import com.zalmevik.multiscreen.screenhelper.ActivityMediashare;
import com.zalmevik.multiscreen.screenhelper.MainPageAdapter;
import com.zalmevik.multiscreen.screenhelper.NewEntranceActivity;
import com.zalmevik.multiscreen.screenhelper.ShareCenterApplication;
import com.zalmevik.multiscreen.screenhelper.utils.PersistenceHelper;
import com.zalmevik.multiscreen.screenhelper.widgets.GuideImage;
import com.zalmevik.multiscreen.screenhelper.widgets.MainBanner;
import com.zalmevik.multiscreen.screenhelper.widgets.SubBanner;
import com.bradalor.cloud.sdk.utils.DeviceConfig;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanRequest {
    private static final String TAG = "BeanRequest";
    private static final String SERVER_VERSION_1_8_2 = "t.43.1.00.002";
    private static final String SERVER_VERSION_1_9_0 = "t.43.1.00.004";
    /**
     * Theme-type value that marks a guide-image tile as belonging to the light theme;
     * processTopicResult compares each tile's hiScreenThemeType against it.
     */
    private static final String THEME_LIGHT = "2";
    /**
     * Static, so every constructor call replaces it for all instances; request methods and
     * background runnables read whichever context was set last.
     */
    private static Context mContext;
    /**
     * Static and created lazily inside the background runnables, so all instances share one
     * TvFeatureRequest after the first home, topic or widget request runs.
     */
    private static TvFeatureRequest mTvFeatureRequest;
    private HiAccountManager mAccount;
    /**
     * Rebuilt from scratch by each createMainBannerList call, then read by processHomeResult,
     * which publishes it to ShareCenterApplication.sMainBannerList.
     */
    private ArrayList<MainBanner> mLoadMainBannerList;
    /**
     * Caches the version code read by isFileTransFerShow; 0 means it has not been read yet, so the
     * lookup runs again on the next call.
     */
    private int mVersioncode = 0;

    /**
     * Stores the context in the shared static field and gets the account singleton used for tokens
     * and customer ids in every request.
     */
    public BeanRequest(Context context) {
        mContext = context;
        mAccount = HiAccountManager.getSingleton();
    }


    /**
     * Runs synchronously on the caller's thread and returns the parsed tutorial-video
     * configuration, or null when the service gives back an empty or null string. It builds its
     * parameters by hand rather than through setCommonParams, so it sends fixed subscriber and
     * language ids and the version of a named package instead of mac, album status and resource
     * type.
     */
    public VideoTutorialResult requestVideoTutorialBean() {
        String url = "https://param-launcher.tvcloud.example/paramApi/v1.0/staticSecondParams";
        Log.d(TAG, "requestVideoTutorialBean mUrl:" + url);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", DeviceConfig.getDeviceId(mContext));
        params.put("appVersion", SERVER_VERSION_1_9_0);
        params.put("accessToken", mAccount.getToken(mContext));

        params.put("license", Common.getLicense(mContext));
        params.put("customerId", mAccount.getCustomerId(mContext));

        params.put("subscriberId", "0");
        params.put("appPackageName", "com.pelvalor.ru.screenhelper");

        // The service gets the time in whole seconds, so 1700000000123 ms is sent as "1700000000".
        long timeStamp = System.currentTimeMillis() / 1000;
        params.put("timeStamp", "" + timeStamp);

        params.put("languageId", "0");
        params.put("appVersionName", AppUtils.getVersionNameForPackage(mContext, "com.pelvalor.ru.screenhelper"));
        params.put("appVersionCode", String.valueOf(AppUtils.getVersionCodeForPackage(mContext, "com.pelvalor.ru.screenhelper")));
        params.put("productCode", "43");
        params.put("sceneCode", "STATIC_HITOUPING_TUTORIAL_VIDEOS");

        logParams(params);

        // Uses TvFeatureRequest.getInstance directly instead of the lazily cached static field
        // used by the background requests.
        String result = TvFeatureRequest.getInstance(mContext).getInfoFromCloudSuper(params, url);
        Common.e(TAG, "requestVideoTutorialBean result = " + result);

        // TextUtils.isEmpty is true for both null and "", so either case ends with a null result
        // and no parsing.
        if(TextUtils.isEmpty(result)){
            Log.e(TAG, "requestVideoTutorialBean json is empty. ");
            return null;
        } else {
            return  JsonParser.parseJson(result, VideoTutorialResult.class);
        }
    }

    /**
     * Same request shape as requestVideoTutorialBean. Only the scene code and the result class
     * differ, and it also blocks the calling thread until the response arrives.
     */
    public ScreenLabResult requestScreenLabBean() {
        String url = "https://param-launcher.tvcloud.example/paramApi/v1.0/staticSecondParams";
        Log.d(TAG, "requestScreenLabBean mUrl:" + url);

        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", DeviceConfig.getDeviceId(mContext));
        params.put("appVersion", SERVER_VERSION_1_9_0);
        params.put("accessToken", mAccount.getToken(mContext));

        params.put("license", Common.getLicense(mContext));
        params.put("customerId", mAccount.getCustomerId(mContext));

        params.put("subscriberId", "0");
        params.put("appPackageName", "com.pelvalor.ru.screenhelper");

        long timeStamp = System.currentTimeMillis() / 1000;
        params.put("timeStamp", "" + timeStamp);

        params.put("languageId", "0");
        params.put("appVersionName", AppUtils.getVersionNameForPackage(mContext, "com.pelvalor.ru.screenhelper"));
        params.put("appVersionCode", String.valueOf(AppUtils.getVersionCodeForPackage(mContext, "com.pelvalor.ru.screenhelper")));
        params.put("productCode", "43");
        params.put("sceneCode", "STATIC_HI_SCREEN_CONFIG");

        logParams(params);

        String result = TvFeatureRequest.getInstance(mContext).getInfoFromCloudSuper(params, url);
        Common.e(TAG, "requestScreenLabBean result = " + result);

        if(TextUtils.isEmpty(result)){
            Log.e(TAG, "requestScreenLabBean json is empty. ");
            return null;
        } else {
            return  JsonParser.parseJson(result, ScreenLabResult.class);
        }
    }

    /**
     * Fetches the home layout in the background and hands a non-empty response to
     * processHomeResult. An empty response makes ActivityMediashare's handler, if one exists,
     * receive 1114.
     */
    public void requestHomeBean() {
        ShareCenterApplication.getExecutorPoolSingle().execute(new Runnable() {
            @Override
            public void run() {
                // The null check and assignment are not synchronized, so two runnables racing here
                // may each call getInstance; the field ends up holding whichever result is written
                // last.
                if (mTvFeatureRequest == null) {
                    mTvFeatureRequest = TvFeatureRequest.getInstance(mContext);
                    Log.d(TAG, "requestHomeBean get mTvFeatureRequest:" + mTvFeatureRequest);
                }

                String url  = "https://layout-launcher.tvcloud.example/api/activityResources";
                Log.d(TAG, "requestHomeBean mUrl:" + url);

                HashMap<String, String> params = new HashMap<String, String>();
                // Home requests send the "hiThrowingScreen" scene code with id omitted, product
                // code 0 and type 100001, so the key used is "sceneCode" rather than
                // "sceneCodeFV".
                params = setCommonParams(mContext,false,"hiThrowingScreen",0,0,100001);

                Log.d(TAG, "requestHomeBean params::::::: size" + params.size());
                logParams(params);

                // Stays empty when no TvFeatureRequest could be obtained, which then takes the
                // empty-result path below.
                String result = "";
                if (mTvFeatureRequest != null){
                    result = mTvFeatureRequest.getInfoFromCloudSuper(params, url);
                }

                Log.e(TAG, "requestHomeBean start========================================");
                Common.e(TAG, "requestHomeBean result = " + result);
                Log.e(TAG, "requestHomeBean end========================================");

                // Runs before the empty check, so when the debug property is enabled the raw
                // response is written to disk even if it is empty.
                save(result);

                if (TextUtils.isEmpty(result)) {
                    Log.e(TAG, "requestHomeBean json is empty. ");
                    if (ActivityMediashare.mActivityHandler != null) {
                        ActivityMediashare.mActivityHandler.sendEmptyMessage(1114);
                    }
                } else {
                    processHomeResult(result);
                }
            }
        });
    }

    /**
     * Loads the guide images for one sub-banner, found by its position in ShareCenterApplication's
     * main banner list. The index check and the reads of id and product code happen on the calling
     * thread. The network call and processTopicResult then run on the executor. Invalid indices
     * post 1114 at once and send no request.
     */
    public void requestTopicBean(final String sceneCode, final int mainbanner_index, final int subbanner_position) {
        if (!ActivityMediashare.hasData(mainbanner_index, subbanner_position)) {
            Log.e(TAG, "requestTopicBean getMainBannerList() == null");
            if (ActivityMediashare.mActivityHandler != null) {
                ActivityMediashare.mActivityHandler.sendEmptyMessage(1114);
            }
            return;
        }

        // Safe only because hasData returned true just above; both values are read from the global
        // list before the background task starts, so a later list swap does not change what gets
        // requested.
        int id = ShareCenterApplication.getMainBannerList().get(mainbanner_index).getSubBannerList().get(subbanner_position).getId();
        int productCode = ShareCenterApplication.getMainBannerList().get(mainbanner_index).getSubBannerList().get(subbanner_position).getProductCode();

        Log.d(TAG, "requestTopicBean get mTvFeatureRequest: mainbanner_index" + mainbanner_index + "      subbanner_position" + subbanner_position);
        Log.d(TAG, "requestTopicBean get mTvFeatureRequest: id" + id + "      productCode" + productCode);

        ShareCenterApplication.getExecutorPoolSingle().execute(new Runnable() {
            @Override
            public void run() {
                if (mTvFeatureRequest == null) {
                    mTvFeatureRequest = TvFeatureRequest.getInstance(mContext);
                    Log.d(TAG, "requestTopicBean get mTvFeatureRequest:" + mTvFeatureRequest);
                }

                String url = "https://topic-launcher.tvcloud.example/api/topicDetail";

                Log.d(TAG, "requestTopicBean mUrl:" + url);
                HashMap<String, String> params = new HashMap<String, String>();

                // Topic requests pass needId true, so the sub-banner's id goes out as the "id"
                // parameter together with its product code.
                params = setCommonParams(mContext,true,sceneCode,id,productCode,100001);
                logParams(params);

                String result = "";
                if (mTvFeatureRequest != null){
                    result = mTvFeatureRequest.getInfoFromCloudSuper(params, url);
                }

                Common.e(TAG, "=====================================");
                Common.e(TAG, "requestTopicBean result = " + result);
                Common.e(TAG, "=====================================");

                if (TextUtils.isEmpty(result)) {
                    Log.e(TAG, "requestTopicBean json is empty. ");
                    if (ActivityMediashare.mActivityHandler != null) {
                        ActivityMediashare.mActivityHandler.sendEmptyMessage(1114);
                    }
                } else {
                    processTopicResult(result, mainbanner_index, subbanner_position);
                }
            }
        });
    }
    /**
     * Fetches widget configuration in the background and passes a non-empty response to
     * processWidgetResult. An empty response is only logged and no handler is notified.
     */
    public void requestWidget() {
        ShareCenterApplication.getExecutorPoolSingle().execute(new Runnable() {
            @Override
            public void run() {
                if (mTvFeatureRequest == null) {
                    mTvFeatureRequest = TvFeatureRequest.getInstance(mContext);
                    Log.d(TAG, "requestWidget get mTvFeatureRequest:" + mTvFeatureRequest);
                }

                String url = "https://layout-launcher.tvcloud.example/api/v1.1.0/layoutApi/secondParams";
                Log.d(TAG, "requestWidget mUrl:" + url);

                HashMap<String, String> params = new HashMap<String, String>();
                // Type 100002 makes setCommonParams send the scene code under "sceneCodeFV"
                // instead of "sceneCode".
                params = setCommonParams(mContext,false,"WIDGET_JUMP_APP_HI_PORJECTION_FV",0,0,100002);
                Log.d(TAG, "requestWidget params::::::: size" + params.size());
                logParams(params);

                String result = "";
                if (mTvFeatureRequest != null){
                    result = mTvFeatureRequest.getInfoFromCloudSuper(params, url);
                }

                Common.e(TAG, "requestWidget json :" + result);
                if (TextUtils.isEmpty(result)) {
                    Log.e(TAG, "requestWidget json is empty. ");
                } else {
                    processWidgetResult(result);
                }
            }
        });
    }

    /**
     * Logs every parameter as key and value but prints "***" for accessToken, so the token never
     * reaches the log through this method.
     */
    private void logParams(HashMap<String, String> params) {
        Log.v(TAG, "params===================================================start");

        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            String value = "accessToken".equals(stringStringEntry.getKey()) ? "***" : stringStringEntry.getValue();
            Log.d(TAG, stringStringEntry.getKey() + ": " + value);
        }

        Log.v(TAG, "params====================================================end");
    }
    /**
     * Keeps the widget response only when it parses and its jump-app list has at least one entry.
     * It then stores the raw JSON string, not the parsed bean, in
     * ShareCenterApplication.sWidgetData and broadcasts it under the "widgetdata" extra. Any
     * exception is logged and nothing is stored or sent.
     */
    void processWidgetResult(String result) {
        try {
            WidgetBean bwidgetTopicData = new Gson().fromJson(result, WidgetBean.class);
            Log.e(TAG, "processWidgetResult bean:" + bwidgetTopicData);
            if (bwidgetTopicData == null || bwidgetTopicData.pageParamsFV == null || bwidgetTopicData.pageParamsFV.WIDGET_JUMP_APP_HI_PORJECTION_FV.size() == 0) {
                Log.e(TAG, "processWidgetResult bean has some null params.");
                return;
            }
            ShareCenterApplication.sWidgetData = result;
            Intent intent_widget = new Intent();
            intent_widget.putExtra("widgetdata",result);
            intent_widget.setAction("com.zalmevik.multiscreen.screenhelper.send.widget");
            mContext.sendBroadcast(intent_widget);
            Log.v(TAG, "send widget data through Broadcast");
            Log.d(TAG, "widget get Succeed");

        } catch (Exception e){
            Log.e(TAG, "processWidgetResult fromJson() processWidgetResult EXCEPTION " + e.getMessage());
        }
    }
    /**
     * Checks the parsed home page, builds the banner list, lets MainPageAdapter adjust it,
     * publishes it, notifies the UI handlers and persists it. Parse failures and other exceptions
     * are caught and logged, and they leave the previously published list in place.
     */
    void processHomeResult(String result) {
        try {
            MainPageBean bhomeTopicData = new Gson().fromJson(result, MainPageBean.class);
            Log.e(TAG, "processHomeResult bean:" + bhomeTopicData);
            // Stricter than createMainBannerList's own check: the first column must have a first
            // tile that has showInfo, or the whole response is dropped before any list is built.
            if (bhomeTopicData == null || bhomeTopicData.columns == null || bhomeTopicData.columns.size() == 0
                    || bhomeTopicData.columns.get(0) == null
                    || bhomeTopicData.columns.get(0).tiles == null
                    || bhomeTopicData.columns.get(0).tiles.size() == 0
                    || bhomeTopicData.columns.get(0).tiles.get(0) == null
                    || bhomeTopicData.columns.get(0).tiles.get(0).showInfo == null
                    ) {
                Log.e(TAG, "processHomeResult bean has some null params.");
                return;
            }

            boolean isSucceed = createMainBannerList(bhomeTopicData);

            if (isSucceed) {
                Log.v(TAG, "processHomeResult createMainBannerList() Succeed");

                // Both MainPageAdapter calls receive the freshly built list before it is
                // published, so any entries they change or remove are already reflected when the
                // handlers are notified.
                MainPageAdapter.checkNeedRemove(ShareCenterApplication.getAppContext(), mLoadMainBannerList);
                Log.i(TAG, "processHomeResult MainPageAdapter.dealUsbCast");
                MainPageAdapter.dealUsbCast(ShareCenterApplication.getAppContext(),mLoadMainBannerList);

                if (mLoadMainBannerList != null) {
                    // Publishing before sending 1111 and 1117 lets the handlers read the new list
                    // as soon as they get the messages; it also replaces the list that
                    // requestTopicBean and processTopicResult index into.
                    ShareCenterApplication.sMainBannerList = mLoadMainBannerList;
                    Log.i(TAG, "processHomeResult cache_data net != local");
                } else {
                    Log.i(TAG, "processHomeResult cache_data net == local");
                }

                if (NewEntranceActivity.mEntraceActivityHandler != null) {
                    NewEntranceActivity.mEntraceActivityHandler.sendEmptyMessage(1111);
                }
                if (ActivityMediashare.mActivityHandler != null) {
                    ActivityMediashare.mActivityHandler.sendEmptyMessage(1117);
                }

                // The same list that was just published is persisted through PersistenceHelper.
                PersistenceHelper.setRecyclerListForSp(ShareCenterApplication.getAppContext(), mLoadMainBannerList);

            } else {
                Log.v(TAG, "processHomeResult createMainBannerList() Failed");
            }

        } catch (Exception e) {
            Log.e(TAG, "processHomeResult fromJson() processHomeResult EXCEPTION " + e.getMessage());
        }

    }

    /**
     * Turns a topic response into GuideImage entries for one sub-banner and reports the outcome
     * with a Message whose arg1 and arg2 are the two indices. The indices are checked again with
     * hasData because processHomeResult may have replaced the global list while the request was
     * running.
     */
    void processTopicResult(String result, int mainbanner_index, final int subbanner_position) {
        ArrayList<GuideImage> mGuideImageList = new ArrayList<GuideImage>();

        if (!ActivityMediashare.hasData(mainbanner_index, subbanner_position)) {
            Log.e(TAG, "processTopicResult getMainBannerList() == null");
            if (ActivityMediashare.mActivityHandler != null) {
                ActivityMediashare.mActivityHandler.sendEmptyMessage(1114);
            }
            return;
        }

        // Fetched before parsing; if parsing fails, this object is left unchanged.
        SubBanner mSubBanner = ShareCenterApplication.getMainBannerList().get(mainbanner_index).getSubBannerList().get(subbanner_position);

        // A parse exception is caught here so that the null checks below treat it like a missing
        // body and post 1114.
        TopicParamsBean topicParamsBean = null;
        try {
            topicParamsBean = new Gson().fromJson(result, TopicParamsBean.class);
            Log.v(TAG, "processSecondTopicResult====================================================start");
            Log.d(TAG, "processSecondTopicResult Gson fromJson -> topicTopicData = " + topicParamsBean);

            Log.v(TAG, "processSecondTopicResult====================================================start");
        } catch (Exception e) {
            Log.e(TAG, "processTopicResult fromJson() processTopicResult EXCEPTION " + e.getMessage());
        }

        // Only the first column of the first topic info is used; any further topic infos or
        // columns in the response are ignored.
        if (topicParamsBean == null || topicParamsBean.topicInfos == null || topicParamsBean.topicInfos.isEmpty()
                || topicParamsBean.topicInfos.get(0) == null
                || topicParamsBean.topicInfos.get(0).getColumns() == null
                || topicParamsBean.topicInfos.get(0).getColumns().isEmpty()
                || topicParamsBean.topicInfos.get(0).getColumns().get(0) == null
                || topicParamsBean.topicInfos.get(0).getColumns().get(0).getTiles() == null
                || topicParamsBean.topicInfos.get(0).getColumns().get(0).getTiles().size() < 1) {
            Log.e(TAG, "processTopicResult some parameter is null");
            if (ActivityMediashare.mActivityHandler != null) {
                ActivityMediashare.mActivityHandler.sendEmptyMessage(1114);
            }
            return;
        }
        Log.d(TAG, "processTopicResult topicParamsBean.topicInfos.get(0).getColumns().get(0).getTiles().size() = " + topicParamsBean.topicInfos.get(0).getColumns().get(0).getTiles().size());

        List<TileBean> tilelist = topicParamsBean.topicInfos.get(0).getColumns().get(0).getTiles();
        // Theme filter: in light theme only tiles whose type is "2" are kept, and in dark theme
        // every tile except type "2" is kept. A tile with type "1" is skipped in light theme, and
        // a tile with a null type is kept in dark theme.
        boolean isLightTheme = Common.isLight();

        for (int i = 0; i < tilelist.size(); i++) {
            Log.i(TAG, "processTopicResult tilelist.for i = " + i + "=================================================start");
            TileBean bean = tilelist.get(i);
            // Tiles without a front picture are skipped and produce no guide image.
            if (bean != null && bean.showInfo != null && bean.showInfo.getFrontPic() != null) {

                // only keep images that match the current theme
                if (isLightTheme && !THEME_LIGHT.equals(bean.showInfo.hiScreenThemeType)) {
                    Log.v(TAG, "processTopicResult isLightTheme = true; bean.showInfo.hiScreenThemeType = " + bean.showInfo.hiScreenThemeType);
                    continue;
                } else if (!isLightTheme && THEME_LIGHT.equals(bean.showInfo.hiScreenThemeType)) {
                    Log.v(TAG, "processTopicResult isLightTheme = false; bean.showInfo.hiScreenThemeType = " + bean.showInfo.hiScreenThemeType);
                    continue;
                }

                // Created before the params checks; every continue below discards it, so only
                // tiles that pass all checks reach the list.
                GuideImage mImageMedia = new GuideImage();

                mImageMedia.setImageNetUrl(bean.showInfo.getFrontPic());
                mImageMedia.setImageNetUrlPort(bean.showInfo.getFrontPicSmall());
                mImageMedia.imageTitle = bean.showInfo.getTitle();

                // A tile with null params is still added, with no action or package name set.
                if (bean.getParams() != null) {
                    Log.v(TAG, "processTopicResult tilebean.getParams()" + bean.getParams());

                    // A substring test on the raw JSON text: both key names must occur somewhere
                    // in the string before it is parsed as ParamsBean.
                    if (bean.getParams().contains(Configs.PARAMS_PACKAGENAME) && bean.getParams().contains(Configs.PARAMS_ACTION)) {
                        ParamsBean paramsbean = null;
                        try {
                            paramsbean = new Gson().fromJson(bean.getParams(), ParamsBean.class);
                        } catch (JsonSyntaxException e) {
                            mImageMedia.setAction(null);
                            mImageMedia.setPackageName(null);
                            Log.v(TAG, "processTopicResult continue 1 fromJson() EXCEPTION:" + e.getMessage());

                            continue;
                        }
                        // If the JSON names the keys but either value is null, the tile is dropped
                        // entirely instead of being kept without an action.
                        if (paramsbean.getPackagename() == null || paramsbean.getAction() == null) {
                            Log.v(TAG, "processTopicResult continue 2");
                            continue;
                        } else {
                            Log.v(TAG, "tile::[" + i + "]");

                            Log.v(TAG, "processTopicResult paramsbean.getPackagename()::" + paramsbean.getPackagename());
                            Log.v(TAG, "processTopicResult paramsbean.getAction()::" + paramsbean.getAction());
                            Log.v(TAG, "processTopicResult paramsbean.getInfo()::" + paramsbean.getInfo());
                            Log.v(TAG, "processTopicResult paramsbean.getType()::" + paramsbean.getType());
                            Log.v(TAG, "processTopicResult paramsbean.getButtonName()::" + bean.showInfo.getTitle());

                            // The target must be installed, be a wifidisplay package the device
                            // supports, be one of the two listed packages, or be the nfc
                            // pseudo-package on an NFC cast model; any other package drops the
                            // tile.
                            if (Common.isAppInstalled(mContext, paramsbean.getPackagename()) || isSupport(paramsbean.getPackagename())
                                    || "com.zalmevik.documentcast".equals(paramsbean.getPackagename())
                                    || "com.zalmevik.fastconncetpage".equals(paramsbean.getPackagename())
                                    || ("nfc.nfc.nfc".equals(paramsbean.getPackagename()) && Common.isNfcCastmodel(mContext))) {
                                // For wifidisplay, the tile's info must match the device's
                                // Miracast type: "miracast" with 0, "anytime" with 1,
                                // "halfanytime" with 2. For example, info "anytime" on a type-0
                                // device drops the tile.
                                if (paramsbean.getPackagename().equals("com.zalmevik.wifidisplay")) {
                                    if (paramsbean.getInfo() == null) {
                                        Log.e(TAG, "processTopicResult continue 3 juhaokan  server Config ERROR PAKAGE_WIFIDISPLAY info should not null");
                                        continue;
                                    } else {
                                        int type = ShareCenterApplication.getMiracastType();

                                        if (paramsbean.getInfo().equals("anytime") && type == 1) {
                                            Log.v(TAG, "processTopicResult TV install anytime mode wifidisplay");
                                        } else if (paramsbean.getInfo().equals("miracast") && type == 0) {
                                            Log.v(TAG, "processTopicResult TV install miracast mode wifidisplay");
                                        } else if (paramsbean.getInfo().equals("halfanytime") && type == 2) {
                                            Log.v(TAG, "processTopicResult TV install halfanytime mode wifidisplay");
                                        } else {
                                            Log.v(TAG, "processTopicResult continue 4 server Config ERROR PAKAGE_WIFIDISPLAY info should in[halfanytime] [anytime] or [miracast]  current type is " + type);
                                            continue;
                                        }
                                    }
                                }

                                // Only tiles that pass every check above carry an action, package,
                                // button title and picture index of 1.
                                mImageMedia.setAction(paramsbean.getAction());
                                mImageMedia.setPackageName(paramsbean.getPackagename());
                                mImageMedia.setIndexOfPictureWithApp(1);
                                mImageMedia.setButtonName(bean.showInfo.getTitle());
                            } else {
                                Log.v(TAG, "processTopicResult continue 5");
                                continue;
                            }
                        }
                    } else {
                        // Params that lack either key give an image with no action; it is still
                        // added to the list.
                        mImageMedia.setAction(null);
                        mImageMedia.setPackageName(null);
                    }
                }
                Log.i(TAG, "processTopicResult add(imageMedia) = " + mImageMedia);
                mGuideImageList.add(mImageMedia);
            } else {
                Log.d(TAG, "----------processSecondTopicResult---[" + i + "]---images is null");
            }

            Log.i(TAG, "processTopicResult tilelist.for i = " + i + "=================================================end");
        }

        // An empty result leaves the sub-banner's existing image list and info flag as they were.
        if (mGuideImageList.size() > 0) {
            Log.i(TAG, "processTopicResult setHelperImageList = " + mGuideImageList);
            mSubBanner.setHelperImageList(mGuideImageList);
            mSubBanner.setInfo_ok(0x1B59);
        }
        // The message carries both indices so the handler can find the same sub-banner; what is
        // 1113 when images were found and 1114 when none were.
        Message mmes = Message.obtain();
        mmes.arg1 = mainbanner_index;
        mmes.arg2 = subbanner_position;

        if (mGuideImageList.size() <= 0) {
            mmes.what = 1114;
        }else{
            mmes.what = 1113;
        }

        if (ActivityMediashare.mActivityHandler != null) {
            Log.d(TAG, "processTopicResult mGuideImageList.size() sendMessage " + mmes.what);
            ActivityMediashare.mActivityHandler.sendMessage(mmes);
        } else {
            Log.v(TAG, "processTopicResult mGuideImageList.size() mActivityHandler == null");
        }
    }

    /**
     * True only for the wifidisplay package on a device that CheckAppUtil reports as supporting
     * it; every other package returns false.
     */
    private boolean isSupport(String packageName) {
        boolean support = false;
        if ("com.zalmevik.wifidisplay".equals(packageName)) {
            support = CheckAppUtil.checkSupportWifiDisplay(mContext);
        }

        return support;
    }

    /**
     * Builds mLoadMainBannerList from the home page bean: one MainBanner per column that has
     * tiles, with one SubBanner per tile that survives filtering. Returns false only when the bean
     * or its column list is null or empty. Otherwise it returns true even if every column ends up
     * dropped, which publishes an empty list.
     */
    public boolean createMainBannerList(MainPageBean bhomeTopicData) {
        // Replaced at the start of each call, so a false return also leaves an empty list in the
        // field.
        mLoadMainBannerList = new ArrayList<MainBanner>();
        int paramsType = -1;
        if (bhomeTopicData == null || bhomeTopicData.columns == null || bhomeTopicData.columns.size() <= 0) {
            Log.e(TAG, "createMainBannerList error bean ==null  && bean.columns.size()<=0.");
            return false;
        }

        for (int i = 0; i < bhomeTopicData.columns.size(); i++) {
            MainBanner mainBanner = new MainBanner();
            ColumnBean columnbean = bhomeTopicData.columns.get(i);

            mainBanner.setImageNetUrl(columnbean.getColumnBackImage());
            mainBanner.setTitle(columnbean.getTitle());

            // Widget text and subtitle come only from the first tile; they are set before the
            // empty-tiles check, but a column with no tiles is skipped anyway.
            if (columnbean.getTiles() != null && !columnbean.getTiles().isEmpty()) {
                if (!(columnbean.getTiles().get(0) == null)) {
                    if (columnbean.getTiles().get(0).topicInfo != null) {
                        mainBanner.setWidget(columnbean.getTiles().get(0).topicInfo.desc);
                    }
                    if (columnbean.getTiles().get(0).showInfo != null) {
                        mainBanner.setSubTitle(columnbean.getTiles().get(0).showInfo.subTitle);
                    }
                }
            }

            if (columnbean.getTiles() == null || columnbean.getTiles().size() <= 0) {
                Log.v(TAG, "createMainBannerList BannerList()==null or size is zero::" + i);
                continue;
            }

            ArrayList<SubBanner> subBannerList = new ArrayList<SubBanner>();
            SubBanner subBanner = new SubBanner();
            // The SubBanner created before the loop is replaced for every tile that is kept, so
            // each added entry is a fresh object.
            for (int x = 0; x < columnbean.getTiles().size(); x++) {
                TileBean tileBean = columnbean.getTiles().get(x);
                // skip the file transfer tile on TV versions that don't support it
                if (tileBean == null || tileBean.showInfo == null) {
                    continue;
                }
                // Filters by the Russian voice title text; tiles with any other title pass this
                // check whatever the TV version.
                if (!isFileTransFerShow() && "Передача файлов".equals(tileBean.showInfo.getVoiceTitle())) {
                    continue;
                }
                subBanner = new SubBanner();

                // The type code set here is replaced by setStartStyle(1) below, so the start style
                // ends as 1 unless the installed-app branch sets it to 2.
                subBanner.setStartStyle(tileBean.getTypeCode());
                subBanner.setImageNetUrl(tileBean.getColumnBackImage());
                subBanner.setTitle(tileBean.showInfo.getVoiceTitle());

                subBanner.setIndex(tileBean.getIndex());
                subBanner.setId(tileBean.getId());
                subBanner.setProductCode(tileBean.getProductCode());

                subBanner.setStartStyle(1);

                // A tile with null params is added with its defaults and no action.
                if (tileBean.getParams() != null) {
                    Log.v(TAG, "createMainBannerList tilebean.getParams()" + tileBean.getParams());

                    // A params string that is not valid JSON drops the tile; the action and
                    // package resets just before continue only touch the discarded object.
                    ParamsBean paramsbean = null;
                    try {
                        paramsbean = new Gson().fromJson(tileBean.getParams(), ParamsBean.class);

                    } catch (JsonSyntaxException e) {
                        subBanner.setAction(null);
                        subBanner.setPackageName(null);
                        Log.v(TAG, "createMainBannerList fromJson(ParamsBean.class) EXCEPTION::" + e.getMessage());

                        continue;
                    }

                    Log.v(TAG, "createMainBannerList columns::[" + i + "]tile::[" + x + "]");

                    Log.v(TAG, "createMainBannerList paramsbean.getPackagename()::" + paramsbean.getPackagename());
                    Log.v(TAG, "createMainBannerList paramsbean.getAction()::" + paramsbean.getAction());
                    Log.v(TAG, "createMainBannerList paramsbean.getInfo()::" + paramsbean.getInfo());
                    Log.v(TAG, "createMainBannerList paramsbean.getType()::" + paramsbean.getType());

                    // Type "page" gives paramsType 1; any other value, including null, gives 0.
                    if (paramsbean.getType() != null && paramsbean.getType().equals("page")) {
                        paramsType = 1;
                    } else {
                        paramsType = 0;
                    }

                    // Same raw-text key check as in processTopicResult: both key names must appear
                    // in the params string.
                    if (tileBean.getParams().contains(Configs.PARAMS_PACKAGENAME) && tileBean.getParams().contains(Configs.PARAMS_ACTION)) {
                        if (paramsbean.getPackagename() == null || paramsbean.getAction() == null) {
                            continue;
                        } else {

                            // Page tiles keep their action unless they point to the nfc
                            // pseudo-package on a non-NFC model or to unsupported wifidisplay.
                            // Non-page tiles get an action and start style 2 only when the package
                            // is installed; otherwise they are still added, but with no action.
                            if (paramsType != 0) {
                                if (paramsbean.getPackagename().equals("nfc.nfc.nfc") && !Common.isNfcCastmodel(mContext)) {
                                    Log.v(TAG, "createMainBannerList not show nfc page");
                                    continue;
                                } else if (paramsbean.getPackagename().equals("com.zalmevik.wifidisplay") && !CheckAppUtil.checkSupportWifiDisplay(mContext)) {
                                    Log.v(TAG, "createMainBannerList not show miracast page");
                                    continue;
                                }

                                subBanner.setAction(paramsbean.getAction());
                                subBanner.setPackageName(paramsbean.getPackagename());
                                subBanner.setStartStyle(1);

                            } else {
                                // only installed apps get an action
                                if (Common.isAppInstalled(mContext, paramsbean.getPackagename())) {
                                    subBanner.setAction(paramsbean.getAction());
                                    subBanner.setPackageName(paramsbean.getPackagename());
                                    subBanner.setStartStyle(2);
                                }
                            }
                        }

                    } else {
                        // Tiles without both keys still apply the nfc and wifidisplay filters,
                        // using null-tolerant equals because the package may be absent; the tiles
                        // that remain have no action.
                        if ("nfc.nfc.nfc".equals(paramsbean.getPackagename()) && !Common.isNfcCastmodel(mContext)) {
                            Log.v(TAG, "createMainBannerList not show nfc page");
                            continue;
                        } else if ("com.zalmevik.wifidisplay".equals(paramsbean.getPackagename()) && !CheckAppUtil.checkSupportWifiDisplay(mContext)) {
                            Log.v(TAG, "createMainBannerList not show WIFIDISPLAY page");
                            continue;
                        }
                        subBanner.setAction(null);
                        subBanner.setPackageName(null);
                    }
                }
                subBannerList.add(subBanner);

            }

            // Columns whose tiles were all filtered out get an empty sub list and are not added.
            mainBanner.setSubBannerList(subBannerList);
            if (mainBanner.getSubBannerList().size() != 0) {
                mLoadMainBannerList.add(mainBanner);
            }
        }

        if (mLoadMainBannerList == null) {
            Log.d(TAG, "createMainBannerList mLoadMainBannerList == null");
        }
        return true;
    }

    /**
     * Decides from the installed version code of a named video package whether the file transfer
     * tile is shown. The code must be at least 1500004000 and either at most 1500005000 or at
     * least 1500009001. For example, 1500004500 and 1500009500 give true, while 1500007000 and 0
     * give false.
     */
    private boolean isFileTransFerShow() {
        if (mVersioncode == 0) {
            mVersioncode = AppUtils.getVersionCodeForPackage(ShareCenterApplication.getAppContext(), "com.jamdeo.tv.vod");
        }
        if (mVersioncode >= 1500004000 && (mVersioncode <= 1500005000 || mVersioncode >= 1500009001)) {
            return true;
        }
        return false;
    }

    /**
     * Asks for external storage read access when it is not already granted. It casts the stored
     * context to Activity, so it only works when the instance was built with an Activity. The
     * request code is 0, and granting is not awaited here.
     */
    private void checkPermission() {
        int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    (Activity) mContext,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
            return;
        }
    }

    /**
     * Writes a response string to the app-private file "jsondata_ronghe", replacing its contents.
     * It does so only when the system property screenhelper.save.data is set to something other
     * than "0"; an unset property defaults to "0", so nothing is written.
     */
    private void save(String inputText) {
        if ("0".equals(SystemProperties.get("screenhelper.save.data", "0"))) {
            return;
        }
        BufferedWriter writer = null;
        try {
            // Mode 0 equals Context.MODE_PRIVATE, so each call overwrites the file instead of
            // appending.
            FileOutputStream out = mContext.openFileOutput("jsondata_ronghe",
                    0);
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(inputText);
            Log.d(TAG, "save writer.write(inputText);");
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Closing the BufferedWriter flushes it and closes the underlying stream; without this
            // the buffered text may never reach the file.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "save" + e.getMessage());
            }
        }
    }

    /**
     * Builds the parameter map shared by the home, topic and widget requests. The context
     * parameter shadows the static field. As a side effect it stores the customer id in the global
     * Configs.commonCustomerId. It always sets resourceType to "1". It adds "id" only when needId
     * is true, and puts the scene code under "sceneCodeFV" for type 100002 or under "sceneCode"
     * for any other type.
     */
    private HashMap<String,String>setCommonParams(Context mContext,boolean needId, String sceneCode,int id,int productCode,int type){
        HashMap<String,String> params = new HashMap<String, String >();
        Log.w(TAG, "mAccount.getToken(mContext) ==in");
        String token = mAccount.getToken(mContext);
        Log.w(TAG, "mAccount.getToken(mContext) ==out");
        params.put("accessToken", token);
        // Only whether the token is null is logged; its value is masked here just as in logParams.
        Log.w(TAG, "requestHomeBean accessToken=" + (token == null ? "null" : "***"));

        String deviceId = DeviceConfig.getDeviceId(mContext);
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        String mac = DeviceConfig.getMacAddress(mContext).replaceAll(":", "").trim();
        params.put("deviceId", deviceId);
        params.put("mac", mac);
        Log.w(TAG, "mMac=" + mac);

        String versionName = AppUtils.getAppVersionName(mContext);
        params.put("appversionname", versionName);
        Log.w(TAG, "appversionname=" + versionName);

        // Sends album status "1" when isCloudOpen is true and "0" otherwise.
        if(isCloudOpen(mContext)){
            params.put("albumstatus", "1");
        }else{
            params.put("albumstatus", "0");
        }
        params.put("appPackageName", "com.pelvalor.ru.screenhelper");
        params.put("appVersion", SERVER_VERSION_1_9_0);
        // Written on every call, so the global value always holds the customer id from the most
        // recent common request.
        Configs.commonCustomerId  = mAccount.getCustomerId(mContext);
        params.put("customerId", Configs.commonCustomerId);
        params.put("license", Common.getLicense(mContext));

        // widget requests use a different scene code key
        if (type == 100002){
            params.put("sceneCodeFV", sceneCode);
        }else {
            params.put("sceneCode", sceneCode);
        }
        params.put("resourceType", String.valueOf(1));

        params.put("productCode", String.valueOf(productCode));
        // Only topic requests pass true; home and widget requests send no id even though they pass
        // 0.
        if (needId) {
            params.put("id", String.valueOf(id));
        }

        return params;
    }

    /**
     * Delegates to the account manager; the next request then calls getToken again for its token.
     */
    public void clearToken(){
        if(mAccount!=null){
            mAccount.clearToken();
        }
    }

    /**
     * Reads the saved cloud status from the "cacheStatus" preferences and treats only the value 1
     * as open. A missing key or an exception while reading leaves the default of 1, so those cases
     * also count as open, and any other stored number, such as 0, counts as closed.
     */
    private boolean isCloudOpen(Context context) {
        int status = 1;
        boolean isOpen = false;

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("cacheStatus", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                status = sharedPreferences.getInt("status", 1);
                Log.w(TAG, "cloud storage open status: " + status);
            }
        } catch (Exception e) {
            Log.w(TAG, "createData push image get cacheStatus has error." + e.getMessage());
        }
        if (status == 1) {
            isOpen = true;
        }
        return isOpen;
    }
}
