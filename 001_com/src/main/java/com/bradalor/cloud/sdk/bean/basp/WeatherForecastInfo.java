/*
 * Describes one forecast entry as two parallel sets of six values, one for day and one for night.
 * Each set has a temperature, weather code and name, wind direction code and name, and wind force.
 * All twelve values are strings stored as given, with no parsing. The class is Serializable so it
 * can sit in a reply's forecast list.
 */
package com.bradalor.cloud.sdk.bean.basp;

import java.io.Serializable;

public class WeatherForecastInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Temperature and wind force are strings here, unlike the int readings of the current-weather
     * reply. Callers must parse them and handle null or non-numeric text themselves.
     */
    private String dayTemperature;
    /**
     * Each code travels next to its name with no lookup between them. Setting one leaves the other
     * untouched, so the pair can disagree.
     */
    private String dayWeatherCode;
    private String dayWeatherName;
    private String dayWindDirectionCode;
    private String dayWindDirectionName;
    private String dayWindForce;
    /**
     * Night fields mirror the day fields one for one. When adding a value to one half, add the
     * matching field, getter and setter to the other half to keep the two sets in step.
     */
    private String nightTemperature;
    private String nightWeatherCode;
    private String nightWeatherName;
    private String nightWindDirectionCode;
    private String nightWindDirectionName;
    private String nightWindForce;

    public String getDayTemperature() {
        return dayTemperature;
    }

    public void setDayTemperature(String dayTemperature) {
        this.dayTemperature = dayTemperature;
    }

    public String getDayWeatherCode() {
        return dayWeatherCode;
    }

    public void setDayWeatherCode(String dayWeatherCode) {
        this.dayWeatherCode = dayWeatherCode;
    }

    public String getDayWeatherName() {
        return dayWeatherName;
    }

    public void setDayWeatherName(String dayWeatherName) {
        this.dayWeatherName = dayWeatherName;
    }

    public String getDayWindDirectionCode() {
        return dayWindDirectionCode;
    }

    public void setDayWindDirectionCode(String dayWindDirectionCode) {
        this.dayWindDirectionCode = dayWindDirectionCode;
    }

    public String getDayWindDirectionName() {
        return dayWindDirectionName;
    }

    public void setDayWindDirectionName(String dayWindDirectionName) {
        this.dayWindDirectionName = dayWindDirectionName;
    }

    public String getDayWindForce() {
        return dayWindForce;
    }

    public void setDayWindForce(String dayWindForce) {
        this.dayWindForce = dayWindForce;
    }

    public String getNightTemperature() {
        return nightTemperature;
    }

    public void setNightTemperature(String nightTemperature) {
        this.nightTemperature = nightTemperature;
    }

    public String getNightWeatherCode() {
        return nightWeatherCode;
    }

    public void setNightWeatherCode(String nightWeatherCode) {
        this.nightWeatherCode = nightWeatherCode;
    }

    public String getNightWeatherName() {
        return nightWeatherName;
    }

    public void setNightWeatherName(String nightWeatherName) {
        this.nightWeatherName = nightWeatherName;
    }

    public String getNightWindDirectionCode() {
        return nightWindDirectionCode;
    }

    public void setNightWindDirectionCode(String nightWindDirectionCode) {
        this.nightWindDirectionCode = nightWindDirectionCode;
    }

    public String getNightWindDirectionName() {
        return nightWindDirectionName;
    }

    public void setNightWindDirectionName(String nightWindDirectionName) {
        this.nightWindDirectionName = nightWindDirectionName;
    }

    public String getNightWindForce() {
        return nightWindForce;
    }

    public void setNightWindForce(String nightWindForce) {
        this.nightWindForce = nightWindForce;
    }

}
