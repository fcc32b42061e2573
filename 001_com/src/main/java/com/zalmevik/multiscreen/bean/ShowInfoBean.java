/*
 * Holds six display strings for a tile, which TileBean reaches through showInfo: title, subTitle,
 * frontPic, frontPicSmall, voiceTitle and hiScreenThemeType. subTitle and hiScreenThemeType have
 * no accessors and are used only through their public fields. toString wraps every value in
 * quotes, so an unset field prints as 'null'.
 */
package com.zalmevik.multiscreen.bean;

public class ShowInfoBean {

    public String title;
    public String subTitle;
    public String frontPic;
    public String frontPicSmall;
    public String voiceTitle;
    public String hiScreenThemeType;

    public String getVoiceTitle() {
        return voiceTitle;
    }

    public void setVoiceTitle(String voiceTitle) {
        this.voiceTitle = voiceTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrontPic() {
        return frontPic;
    }

    public void setFrontPic(String frontPic) {
        this.frontPic = frontPic;
    }


    public String getFrontPicSmall() {
        return frontPicSmall;
    }

    public void setFrontPicSmall(String frontPicSmall) {
        this.frontPicSmall = frontPicSmall;
    }

    @Override
    public String toString() {
        return "ShowInfoBean{" +
                "title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", frontPic='" + frontPic + '\'' +
                ", frontPicSmall='" + frontPicSmall + '\'' +
                ", voiceTitle='" + voiceTitle + '\'' +
                ", hiScreenThemeType='" + hiScreenThemeType + '\'' +
                '}';
    }



}
