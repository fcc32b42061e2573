package com.zalmevik.multiscreen.imagedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bradalor.cloud.standin.CloudKeys;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.zalmevik.multiscreen.httpdns.TvFeatureRequest;
import com.zalmevik.multiscreen.standin.AccountProviderStandIn;
import com.zalmevik.multiscreen.standin.ContentStandIn;
import com.zalmevik.multiscreen.standin.LicenseProviderStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentRequestTest {
    private ContentStandIn mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AccountProviderStandIn.class, AccountProviderStandIn.AUTHORITY);
        Robolectric.setupContentProvider(LicenseProviderStandIn.class, LicenseProviderStandIn.AUTHORITY);
        mServer = new ContentStandIn(CloudKeys.install(), new File("src/test/resources/content/content.json"));
        mServer.start();
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig());
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    @Test
    public void homeSceneComesFromTheContentServer() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", HiAccountManager.getSingleton().getToken(mContext));
        params.put("sceneCode", "hiThrowingScreen");
        String reply = TvFeatureRequest.getInstance(mContext).getInfoFromCloudSuper(params,
                "https://layout-launcher.tvcloud.example/api/activityResources");
        assertEquals(2, new JSONObject(reply).getJSONArray("columns").length());
    }
}
