/*
 * Holds one widget entry: name, scene code, jump URL, subtitle and background image. The fields
 * are package-private and have only getters, so code outside this package can read them but not
 * set them. backgroundImage stays null unless written.
 */
package com.zalmevik.multiscreen.bean;

public class WidgetItemBean {

    String widgetName;
    String widgetSceneCode;
    String jumpUrl;
    String subTitle;
    String backgroundImage = null;

    public String getWidgetName() {
        return widgetName;
    }

    public String getWidgetSceneCode() {
        return widgetSceneCode;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

}
