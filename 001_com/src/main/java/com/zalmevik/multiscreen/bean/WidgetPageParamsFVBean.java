/*
 * Holds a single list of WidgetItemBean entries under an upper-case field name.
 */
package com.zalmevik.multiscreen.bean;

import java.util.List;

public class WidgetPageParamsFVBean {

    public List<WidgetItemBean> WIDGET_JUMP_APP_HI_PORJECTION_FV;

}
