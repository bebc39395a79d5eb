// Stand-in for the AMap location SDK's AMapLocalWeatherListener (not served): receives live weather or a forecast.
package com.amap.api.location;

public interface AMapLocalWeatherListener {

    void onWeatherLiveSearched(AMapLocalWeatherLive weatherLive);

    void onWeatherForecaseSearched(AMapLocalWeatherForecast weatherForecast);
}
