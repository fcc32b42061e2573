/*
 * Holds three strings, desc, star and type, as public fields with no accessors, and prints them
 * quoted in toString.
 */
package com.zalmevik.multiscreen.bean;

public class TopicInfo {

    public String desc;
    public String star;
    public String type;

    @Override
    public String toString() {
        return "TopicInfo{" +
                "desc='" + desc + '\'' +
                ", star='" + star + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

}
