// Stand-in for the AMap location SDK's AMapLocalWeatherLive (not served): the live weather of the located city.
package com.amap.api.location;

public class AMapLocalWeatherLive {

    private final AMapException exception;
    private String city;
    private String weather;
    private String temperature;
    private String windDir;
    private String windPower;
    private String humidity;
    private String reportTime;

    /**
     * A live-weather record (error code 0). reportTime is "yyyy-MM-dd HH:mm:ss".
     */
    public AMapLocalWeatherLive(String city, String weather, String temperature, String windDir,
                                String windPower, String humidity, String reportTime) {
        this.exception = new AMapException();
        this.city = city;
        this.weather = weather;
        this.temperature = temperature;
        this.windDir = windDir;
        this.windPower = windPower;
        this.humidity = humidity;
        this.reportTime = reportTime;
    }

    AMapLocalWeatherLive(AMapException exception) {
        this.exception = exception;
    }

    public AMapException getAMapException() {
        return exception;
    }

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWindDir() {
        return windDir;
    }

    public String getWindPower() {
        return windPower;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getReportTime() {
        return reportTime;
    }
}
