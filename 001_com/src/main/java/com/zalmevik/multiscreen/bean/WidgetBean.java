/*
 * Pairs a result code with a single WidgetPageParamsFVBean page-params object.
 */
package com.zalmevik.multiscreen.bean;

public class WidgetBean {

    public int resultCode;
    public WidgetPageParamsFVBean pageParamsFV;

}
