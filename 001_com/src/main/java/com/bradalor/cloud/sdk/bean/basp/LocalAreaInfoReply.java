/*
 * Holds a reply's location data as two parallel country, province and city triples, one prefixed
 * sys and one prefixed tv, plus a device IP string. Every accessor stores or returns its field as
 * is, so nothing ties the two triples together or checks the IP format, and unset fields stay
 * null.
 */
package com.bradalor.cloud.sdk.bean.basp;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

public class LocalAreaInfoReply extends ReplyInfo {

    private static final long serialVersionUID = -6335364669825031421L;

    /**
     * The sys triple and the tv triple below are set independently, and callers choose which one
     * to read.
     */
    private String sysCountry;
    private String sysProvince;
    private String sysCity;
    private String tvCountry;
    private String tvProvince;
    private String tvCity;
    private String deviceIp;

    public String getSysCountry() {
        return sysCountry;
    }

    public void setSysCountry(String sysCountry) {
        this.sysCountry = sysCountry;
    }

    public String getSysProvince() {
        return sysProvince;
    }

    public void setSysProvince(String sysProvince) {
        this.sysProvince = sysProvince;
    }

    public String getSysCity() {
        return sysCity;
    }

    public void setSysCity(String sysCity) {
        this.sysCity = sysCity;
    }

    public String getTvCountry() {
        return tvCountry;
    }

    public void setTvCountry(String tvCountry) {
        this.tvCountry = tvCountry;
    }

    public String getTvProvince() {
        return tvProvince;
    }

    public void setTvProvince(String tvProvince) {
        this.tvProvince = tvProvince;
    }

    public String getTvCity() {
        return tvCity;
    }

    public void setTvCity(String tvCity) {
        this.tvCity = tvCity;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
}
