/*
 * Mutable record for one guide picture: a local image path, a network URL with a separate port
 * string, a title, the action and package to launch, a button label and an index that ties the
 * picture to an app.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

public class GuideImage {
    private String imageUrl; // 本地图片
    private String imageNetUrl; // 网络图片
    private String imageNetUrlPort;    //网络imagePort
    /**
     * Public and read directly; it has no getter or setter and starts empty.
     */
    public String imageTitle = "";    // 显示的标题

    /**
     * Defaults differ: the action starts null, while the package and button names start as empty
     * strings.
     */
    private String actionName = null;    // 待处理的Action
    private String packageName = ""; // packagename
    private String buttonName = "";


    /**
     * Stays -1 until setIndexOfPictureWithApp is called.
     */
    private int indexOfPictureWithApp = -1;

    public int getIndexOfPictureWithApp() {
        return indexOfPictureWithApp;
    }

    public void setIndexOfPictureWithApp(int indexOfPictureWithApp) {
        this.indexOfPictureWithApp = indexOfPictureWithApp;
    }

    public String getImageNetUrl() {
        return imageNetUrl;
    }

    public void setImageNetUrl(String imageNetUrl) {
        this.imageNetUrl = imageNetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imagePath) {
        this.imageUrl = imagePath;
    }


    public void setAction(String strText) {
        this.actionName = strText;
    }

    public void setPackageName(String strText) {
        this.packageName = strText;
    }

    public String getAction() {
        return this.actionName;
    }

    public String getPackageName() {
        return this.packageName;
    }


    public String getButtonName() {
        return this.buttonName;
    }

    public void setButtonName(String strText) {
        this.buttonName = strText;
    }


    public String getImageNetUrlPort() {
        return this.imageNetUrlPort;
    }

    public void setImageNetUrlPort(String strText) {
        this.imageNetUrlPort = strText;
    }


    /**
     * Lists every field, including the public title.
     */
    @Override
    public String toString() {
        return "GuideImage{" +
                "imageUrl='" + imageUrl + '\'' +
                ", imageNetUrl='" + imageNetUrl + '\'' +
                ", imageNetUrlPort='" + imageNetUrlPort + '\'' +
                ", imageTitle='" + imageTitle + '\'' +
                ", actionName='" + actionName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", buttonName='" + buttonName + '\'' +
                ", indexOfPictureWithApp=" + indexOfPictureWithApp +
                '}';
    }

}
