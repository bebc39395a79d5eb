// Stand-in for the AMap location SDK's AMapLocalWeatherForecast (not served): a forecast result; the app reads nothing from it.
package com.amap.api.location;

public class AMapLocalWeatherForecast {
}
