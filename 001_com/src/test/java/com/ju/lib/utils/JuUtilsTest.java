/*
 * Tests three utilities. Assets.readObject loads an asset into a Serializable or Parcelable type
 * and caches it under the cache folder. SystemInfo reads data partition space from StatFs.
 * TimeConsumingAnalysisHelper keeps a bounded set of debug start records. Faq and Anim are minimal
 * target types for the two readObject forms.
 */
package com.ju.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.ju.lib.utils.consum.TimeConsumingAnalysisHelper;
import com.ju.lib.utils.file.Assets;
import com.ju.lib.utils.system.SpaceInfo;
import com.ju.lib.utils.system.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JuUtilsTest {
    /**
     * Target for the JSON asset. Only mHelperList is filled, as a list of maps.
     */
    static class Faq implements Serializable {
        List<Map<String, Object>> mHelperList;
    }

    /**
     * Parcelable target with one string field. CREATOR reads it back in the same order
     * writeToParcel writes it.
     */
    public static class Anim implements Parcelable {
        String nm;
        public static final Creator<Anim> CREATOR = new Creator<Anim>() {
            public Anim createFromParcel(Parcel in) {
                Anim a = new Anim();
                a.nm = in.readString();
                return a;
            }
            public Anim[] newArray(int size) { return new Anim[size]; }
        };
        public int describeContents() { return 0; }
        public void writeToParcel(Parcel dest, int flags) { dest.writeString(nm); }
    }

    @Test
    public void assetIsParsedCachedAndReadBackFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String title = "Телефон не находит телевизор";
        Faq fromAssets = Assets.readObject(context, "Faqjson_device.txt", Faq.class);
        assertEquals(title, fromAssets.mHelperList.get(0).get("FaqTitle"));
        // The first read also writes a non-empty cache file under assets/ with the asset's name.
        // The second read must give the same title.
        File cache = new File(context.getCacheDir(), "assets/Faqjson_device.txt");
        assertTrue(cache.length() > 0);
        assertEquals(title, Assets.readObject(context, "Faqjson_device.txt", Faq.class).mHelperList.get(0).get("FaqTitle"));

        // Parcelable path: nm must read "nocontent" both from the asset and from the cache file
        // written by the first read.
        assertEquals("nocontent", Assets.readObject(context, "nocontent.json", Anim.class).nm);
        assertTrue(new File(context.getCacheDir(), "assets/nocontent.json").length() > 0);
        assertEquals("nocontent", Assets.readObject(context, "nocontent.json", Anim.class).nm);
    }

    @Test
    public void dataSpaceComesFromStatFs() {
        // The arguments are total, free and available blocks. The expected SpaceInfo maps 100 to
        // blockCount, the available 10 to freeBlock and the free 20 to unfreeBlock.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        SpaceInfo info = SystemInfo.getSystemDataSpaceInfo();
        assertEquals(100, info.blockCount);
        assertEquals(10, info.freeBlock);
        assertEquals(20, info.unfreeBlock);
    }

    @Test
    public void debugRecordsKeepOnlyTheNewest1024Tags() {
        // Set before the calls so the debug records are made and logged under the
        // TimeConsumingAnalysis tag.
        TimeConsumingAnalysisHelper.setLogLevel(TimeConsumingAnalysisHelper.LogType.Four);
        // Starts 1025 tags, t0 through t1024: one more than 1024.
        for (int i = 0; i <= 1024; i++) {
            TimeConsumingAnalysisHelper.startRecordForDebug("t" + i);
        }
        TimeConsumingAnalysisHelper.tagDurationForDebug("t1");
        TimeConsumingAnalysisHelper.tagDurationForDebug("t0");
        // After both tags are queried, the log must mention startRecordForDebug(t0) but not
        // startRecordForDebug(t1).
        String logs = ShadowLog.getLogsForTag("TimeConsumingAnalysis").toString();
        assertTrue(logs.contains("startRecordForDebug(t0)"));
        assertFalse(logs.contains("startRecordForDebug(t1)"));
    }
}
