/*
 * Holds a result code and a list of ColumnBean entries; toString prints both fields.
 */
package com.zalmevik.multiscreen.bean;

import java.util.List;

public class MainPageBean {

    public int resultCode;
    public List<ColumnBean> columns;

    @Override
    public String toString() {
        return "MainPageBean{" +
                "resultCode=" + resultCode +
                ", columns=" + columns +
                '}';
    }

}
