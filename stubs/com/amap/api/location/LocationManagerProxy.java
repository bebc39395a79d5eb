// Stand-in for the AMap location SDK's LocationManagerProxy (not served): reports the location and live weather a run supplies.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No location or weather service runs: a run supplies the fix and the live weather through
 * setLocation/setWeatherLive, and each request delivers them once on the main looper. Without
 * them a request delivers a result with error code AMapException.ERROR_NOT_SUPPLIED.
 */
public class LocationManagerProxy {

    public static final int WEATHER_TYPE_LIVE = 1;
    public static final int WEATHER_TYPE_FORECAST = 2;

    private static volatile AMapLocation location;
    private static volatile AMapLocalWeatherLive weatherLive;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * The fix the next requests report; null reports an error.
     */
    public static void setLocation(AMapLocation supplied) {
        location = supplied;
    }

    /**
     * The live weather the next requests report; null reports an error.
     */
    public static void setWeatherLive(AMapLocalWeatherLive supplied) {
        weatherLive = supplied;
    }

    /**
     * Delivers one fix (the app asks with minTime -1, a single fix).
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        AMapLocation fix = location;
        if (fix == null) {
            fix = new AMapLocation(provider);
            fix.setAMapException(new AMapException(AMapException.ERROR_NOT_SUPPLIED, "no location supplied"));
        }
        final AMapLocation result = fix;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(result);
            }
        });
    }

    public void requestWeatherUpdates(final int weatherType, final AMapLocalWeatherListener listener) {
        AMapLocalWeatherLive live = weatherLive;
        if (live == null) {
            live = new AMapLocalWeatherLive(new AMapException(AMapException.ERROR_NOT_SUPPLIED, "no weather supplied"));
        }
        final AMapLocalWeatherLive result = live;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (weatherType == WEATHER_TYPE_LIVE) {
                    listener.onWeatherLiveSearched(result);
                } else {
                    listener.onWeatherForecaseSearched(new AMapLocalWeatherForecast());
                }
            }
        });
    }
}
