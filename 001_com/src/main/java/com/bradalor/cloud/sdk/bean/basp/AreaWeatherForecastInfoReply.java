/*
 * Pairs a publish time string with a list of WeatherForecastInfo entries, under the inherited
 * reply fields.
 */
package com.bradalor.cloud.sdk.bean.basp;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import java.util.List;

public class AreaWeatherForecastInfoReply extends ReplyInfo {

    private static final long serialVersionUID = 1L;

    private String publishTime;
    private List<WeatherForecastInfo> weatherForecastList;

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public List<WeatherForecastInfo> getWeatherForecastList() {
        return weatherForecastList;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through the getter. The list is null until set.
     */
    public void setWeatherForecastList(List<WeatherForecastInfo> weatherForecastList) {
        this.weatherForecastList = weatherForecastList;
    }

}
