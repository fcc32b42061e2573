/*
 * Holds a result code, a name and a list of TopicInfoBean entries; toString prints the list first.
 */
package com.zalmevik.multiscreen.bean;

import java.util.List;

public class TopicParamsBean {
    public int resultCode;
    public String name;
    public List<TopicInfoBean> topicInfos;

    @Override
    public String toString() {
        return "TopicParamsBean [TopicInfoBean=" + topicInfos + ", resultCode=" + resultCode + ", name=" + name + "]";
    }
}
