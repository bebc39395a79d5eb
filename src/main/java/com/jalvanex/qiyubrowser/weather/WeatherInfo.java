/*
 * Plain holder for one live weather report: city, condition text, temperature, wind direction and
 * power, humidity, and report time, all as strings. WeatherManager fills it through the
 * seven-argument constructor after a successful live-weather callback. There is one getter and
 * setter pair per reported field.
 */
package com.jalvanex.qiyubrowser.weather;

public class WeatherInfo {

    private String city;
    private String weather;
    /**
     * WeatherManager stores it with a trailing "°", so "25" arrives as "25°".
     */
    private String temperature;
    private String windDirection;
    private String windPower;
    private String humidity;
    /**
     * Holds the label from formatReportTime, such as "今天14:30", or null when the raw time failed
     * to parse.
     */
    private String reportTime;
    private String extra;
    private int sequence;

    public WeatherInfo() {
    }

    /**
     * Leaves extra and sequence at their defaults, null and 0.
     */
    public WeatherInfo(String city, String weather, String temperature,
                       String windDirection, String windPower, String humidity,
                       String reportTime) {
        super();
        this.city = city;
        this.weather = weather;
        this.temperature = temperature;
        this.windDirection = windDirection;
        this.windPower = windPower;
        this.humidity = humidity;
        this.reportTime = reportTime;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    @Override
    public String toString() {
        // Labels the object as WeatherLiveBean and the wind direction as windDir, which differ
        // from the class and field names.
        return "WeatherLiveBean [city=" + city + ", weather=" + weather
                + ", temperature=" + temperature + ", windDir=" + windDirection
                + ", windPower=" + windPower + ", humidity=" + humidity
                + ", reportTime=" + reportTime + "]";
    }


}
