/*
 * Holds an H5 link and an entry-page image address, both starting as empty strings rather than
 * null.
 */
package com.zalmevik.baselibrary.bean;

public class TabInfoBean {
    public String h5Url;        //h5链接
    public String frontPic;     //主题入口页面图片地址

    public TabInfoBean(){
        h5Url = "";
        frontPic = "";
    }

    @Override
    public String toString() {
        // The output labels the object as TopicInfoBean, not with this class's name.
        return "TopicInfoBean [h5Url=" + h5Url + " ,frontPic=" + frontPic + "]";
    }
}
