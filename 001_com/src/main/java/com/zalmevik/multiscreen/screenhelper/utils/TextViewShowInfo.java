/*
 * Holds the placement and timing of one text overlay: a type code, x and y in dp, text size, and
 * start and end times in ms. A value of -1 means not set; for example, an x of -1 leaves the
 * horizontal position unspecified.
 */
package com.zalmevik.multiscreen.screenhelper.utils;

public class TextViewShowInfo {
    public int TextType = -1;    //Type类型值
    public int Xposition = -1;    //x坐标，单位是DP
    public int Yposition = -1;    //y坐标，单位是DP
    public int Size = -1;    //Text显示的字体大小
    public int startTime = -1;   //出现时间，单位是MS
    public int endTime = -1;   //消失时间，单位是MS

    public TextViewShowInfo(int type , int xDP, int yDP,  int textSize, int starttime, int endtime) {
        TextType = type;
        Xposition = xDP;
        Yposition = yDP;
        Size = textSize;
        startTime = starttime;
        endTime = endtime;
    }
}
