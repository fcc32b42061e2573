package com.zalmevik.multiscreen.bean;

import com.zalmevik.baselibrary.bean.TabInfoBean;

import java.util.List;

/**
 * One topic of a topic-detail reply: the tab fields of TabInfoBean plus the topic's columns.
 */
public class TopicInfoBean extends TabInfoBean {
    public List<ColumnBean> columns;

    public List<ColumnBean> getColumns() {
        return columns;
    }
}
