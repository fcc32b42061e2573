/*
 * Holds a result code and a list of sceneCode and url string pairs.
 */
package com.zalmevik.multiscreen.bean;

import java.util.List;

public class QRCodeBean {

    public int resultCode;
    public List<QRCodePageParamsBean> pageParams;

    public class QRCodePageParamsBean {

        public String sceneCode;
        public String url;

    }

}
