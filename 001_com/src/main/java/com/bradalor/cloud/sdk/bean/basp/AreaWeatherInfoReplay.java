/*
 * Holds one current-weather snapshot under the inherited reply fields. Numeric readings are ints,
 * the two publish times are strings, and weather and wind direction are each a code plus a name.
 * Every field is set and read independently; nothing here parses the times or maps a code to its
 * name.
 */
package com.bradalor.cloud.sdk.bean.basp;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

public class AreaWeatherInfoReplay extends ReplyInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Readings are primitive ints that default to 0, so a reading that was never set looks the
     * same as a real 0. A temperature below zero fits because int is signed.
     */
    private int temperature;
    private int humidity;
    private int windForce;
    private int aqi;
    private int pm25;
    private String publishTime;
    /**
     * aqiPublishTime and publishTime are separate strings with no link between them; the class
     * never parses or compares them.
     */
    private String aqiPublishTime;
    /**
     * Codes and names are stored side by side without any lookup. Setting weatherCode leaves
     * weatherName unchanged, so the two can disagree.
     */
    private String weatherCode;
    private String weatherName;
    private String windDirectionCode;
    private String windDirectionName;

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getWindForce() {
        return windForce;
    }

    public void setWindForce(int windForce) {
        this.windForce = windForce;
    }

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public int getPm25() {
        return pm25;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getAqiPublishTime() {
        return aqiPublishTime;
    }

    public void setAqiPublishTime(String aqiPublishTime) {
        this.aqiPublishTime = aqiPublishTime;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }

    public String getWeatherName() {
        return weatherName;
    }

    public void setWeatherName(String weatherName) {
        this.weatherName = weatherName;
    }

    public String getWindDirectionCode() {
        return windDirectionCode;
    }

    public void setWindDirectionCode(String windDirectionCode) {
        this.windDirectionCode = windDirectionCode;
    }

    public String getWindDirectionName() {
        return windDirectionName;
    }

    public void setWindDirectionName(String windDirectionName) {
        this.windDirectionName = windDirectionName;
    }

}
