/*
 * Builds fixed segment tables for four instructional videos, each returned as a new
 * VideoControlData. In every table the first segment hides its empty first button. The last
 * segment gives its last button a different label from the earlier segments and carries a
 * type-110002 text overlay. Times between segments, such as 9800 to 11000, fall inside no segment.
 * Only the short-network video changes its timings depending on the vendor check.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

import com.zalmevik.baselibrary.utils.Common;
import com.zalmevik.baselibrary.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoControlDataUtility {
    private static final String TAG = VideoControlDataUtility.class.getSimpleName();
    /**
     * 短网教学视频
     * @return
     */
    public static VideoControlData DuanWangVideoControlData() {
        List<SegmentData> data = new ArrayList<SegmentData>();

        // MT9638 devices get slightly earlier segment end times (9650 instead of 9800, 24800
        // instead of 25000, and 36800 instead of 37000); the start times and the overlay stay the
        // same.
        if (Common.isVenderTypeMT9638()) {
            Log.v(TAG, "DuanWangVideoControlData use MT9638 data");
            data.add(new SegmentData(0, 9650, "", "Повторить", "Далее", false, true, true));
            data.add(new SegmentData(11000, 24800, "Назад", "Повторить", "Далее"));
            SegmentData data_ok = new SegmentData(25500,36800,"Назад","Повторить","Понятно");
            // The overlay sits at y 222 dp with x and size left at -1, and shows from 27000 to
            // 37000 ms. On this branch that runs past the segment's 36800 end.
            data_ok.setLeft(new TextViewShowInfo(110002,-1,222,-1,27000,37000));
            data.add(data_ok);
        } else {
            data.add(new SegmentData(0, 9800, "", "Повторить", "Далее", false, true, true));
            data.add(new SegmentData(11000, 25000, "Назад", "Повторить", "Далее"));
            SegmentData data_ok = new SegmentData(25500,37000,"Назад","Повторить","Понятно");
            data_ok.setLeft(new TextViewShowInfo(110002,-1,222,-1,27000,37000));
            data.add(data_ok);
        }

        return new VideoControlData(data);
    }

    /**
     * 非短网教学视频
     * @return
     */
    public static VideoControlData BuDuanWangVideoControlData() {
        List<SegmentData> data = new ArrayList<SegmentData>();

        data.add(new SegmentData(0, 15000, "", "Повторить", "Далее", false, true, true));
        SegmentData data_ok = new SegmentData(15400,26500,"Назад","Повторить","Понятно");
        // The overlay end of 999000 ms lies far beyond the segment's 26500 end, so the segment end
        // is the effective limit.
        data_ok.setLeft(new TextViewShowInfo(110002,-1,222,-1,16500,999000));
        data.add(data_ok);
        return new VideoControlData(data);
    }

    /**
     * 在应用未断开连接后， 播放普通视频
     * @return
     */
    public static VideoControlData AppNoDisconnectVideoControlData() {
        List<SegmentData> data = new ArrayList<SegmentData>();

        data.add(new SegmentData(0, 7000, "", "Повторить", "Далее", false, true, true));
        data.add(new SegmentData(7500, 22200, "Назад", "Повторить", "Далее"));
        SegmentData data_ok = new SegmentData(22600,35500,"Назад","Повторить","Понятно");
        data_ok.setLeft(new TextViewShowInfo(110002,-1,222,-1,26000,35500));
        data.add(data_ok);
        return new VideoControlData(data);
    }

    /**
     * 开启Airplay 播放普通tips视频
     * @return
     */
    public static VideoControlData AirplayControlData() {
        List<SegmentData> data = new ArrayList<SegmentData>();
        SegmentData data_video_start = new SegmentData(0, 7000, "", "Повторить", "Далее", false, true, true);
        // The overlay shows from 1000 to 7000 ms, ending exactly when the segment ends.
        data_video_start.setLeft(new TextViewShowInfo(110001,-1,-1,-1,1000, 7000));  //文本出现时间1-7s
        data.add(data_video_start);
        SegmentData data_ok = new SegmentData(7500,24000,"Назад","Повторить","Понятно");
        // This overlay ends at 26000, after the segment's 24000 end, and has x, y and size all
        // left at -1.
        data_ok.setLeft(new TextViewShowInfo(110002,-1,-1,-1,20000,26000));
        data.add(data_ok);
        return new VideoControlData(data);
    }
}
