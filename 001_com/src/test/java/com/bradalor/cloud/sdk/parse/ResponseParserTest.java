/*
 * Checks the static parsers of ResponseParser and UpgradeReplyParser on literal XML and JSON
 * replies, under Robolectric with a plain Application. Each test parses one reply string and reads
 * the filled bean back through its getters. Numeric text becomes numbers, text that is not a
 * number becomes -1, token text is trimmed, and a JSON reply without its "response" object gives
 * null rather than an exception.
 */
package com.bradalor.cloud.sdk.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bradalor.cloud.sdk.bean.account.SignonReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.AreaWeatherInfoReplay;
import com.bradalor.cloud.sdk.bean.upgrade.DevUpgradeReply;
import com.bradalor.cloud.sdk.utils.UpgradeReplyParser;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeRecommendReply;
import com.bradalor.cloud.sdk.bean.wallpaper.ThemeResourceDetailReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResponseParserTest {
    @Test
    public void signonReplyFillsTheAccountBean() throws Exception {
        SignonReplyInfo reply = ResponseParser.parseSignonReply("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<response><resultCode>0</resultCode><subscriberId>12</subscriberId><customerId>34</customerId>"
                + "<token> tk </token><tokenCreateTime>1700000000</tokenCreateTime>"
                + "<tokenExpiredTime>3600</tokenExpiredTime><customerId>x</customerId></response>");
        // The resultCode 0 is read through getReply, and with no error elements getError stays
        // null.
        assertEquals(0, reply.getReply());
        assertNull(reply.getError());
        assertEquals(12, reply.getSubscriberId());
        // The token element holds " tk " with spaces, and the bean keeps it trimmed.
        assertEquals("tk", reply.getToken());
        assertEquals(1700000000L, reply.getTokenCreateTime());
        // The element is tokenExpiredTime while the getter is getTokenExpireTime, so this checks
        // that the tag reaches the right field.
        assertEquals(3600, reply.getTokenExpireTime());
        // text that is not a number reads as -1
        assertEquals(-1, reply.getCustomerId());
    }

    @Test
    public void themeRecommendFillsTheWallpaperBeans() throws Exception {
        ThemeRecommendReply reply = ResponseParser.parseThemeRecommend("{\"response\":{\"resultCode\":0,"
                + "\"count\":1,\"lastUpdateTime\":99,\"recommends\":[{\"id\":7,\"price\":3,"
                + "\"meta\":[{\"languageId\":1,\"name\":\"Sea\"}]}]}}");
        assertEquals(0, reply.getResultCode());
        assertEquals(99L, reply.getLastUpdateTime());
        // The id is compared as the long 7L, and the name comes from the first meta entry of the
        // first recommend.
        assertEquals(7L, reply.getRecommends().get(0).getId());
        assertEquals("Sea", reply.getRecommends().get(0).getMeta().get(0).getName());
    }

    @Test
    public void jsonReplyWithoutItsResponseObjectGivesNoReplyInsteadOfCrashing() throws Exception {
        // Each of these four JSON parsers gets an object with no "response" and must return null.
        assertNull(ResponseParser.parseReply("{\"result\":0}"));
        assertNull(ResponseParser.parseLatestVersion("{\"result\":0}"));
        assertNull(ResponseParser.parseThemeRecommend("{\"result\":0}"));
        assertNull(ResponseParser.parseThemeDownload("{\"result\":0}"));
        // Here "response" is present but holds no resource detail, so the bean carries the result
        // code and a null detail.
        ThemeResourceDetailReply detail = ResponseParser.parseThemeResourceDetail("{\"response\":{\"resultCode\":0}}");
        assertEquals(0, detail.getResultCode());
        assertNull(detail.getResourceDetailInfo());
    }

    @Test
    public void areaWeatherFillsTheBaspBean() throws Exception {
        AreaWeatherInfoReplay reply = ResponseParser.parseAreaWeather("<response><resultCode>0</resultCode>"
                + "<temperature>21</temperature><weatherName>Sunny</weatherName><humidity>n/a</humidity></response>");
        assertEquals(0, reply.getReply());
        assertEquals(21, reply.getTemperature());
        assertEquals("Sunny", reply.getWeatherName());
        // The humidity text "n/a" is not a number, so it reads as -1, as customerId does above.
        assertEquals(-1, reply.getHumidity());
    }

    @Test
    public void upgradeReplyFillsTheUpgradeBean() throws Exception {
        DevUpgradeReply reply = UpgradeReplyParser.parseDevUpgradeReply("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<response><resultCode>1</resultCode><errorCode>000000</errorCode><errorDesc>networkError</errorDesc></response>");
        // With resultCode 1 the errorDesc text becomes the error name of the reply's error.
        assertEquals(1, reply.getReply());
        assertEquals("networkError", reply.getError().getErrorName());
        // An empty string gives null instead of a reply bean.
        assertNull(UpgradeReplyParser.parseReplyInfo(""));
    }
}
