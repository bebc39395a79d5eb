/*
 * Runnable that asks the weather manager to fetch air quality for a city. It runs on the thread
 * that executes it.
 */
package com.jalvanex.qiyubrowser.weather;

import com.jalvanex.qiyubrowser.util.DensityUtil;

class AqiFetchTask implements Runnable {

    final WeatherManager.WeatherLiveListener listener;
    final String city;

    AqiFetchTask(WeatherManager.WeatherLiveListener listener, String city) {
        this.listener = listener;
        this.city = city;
    }

    @Override
    public void run() {
        // The city passes through DensityUtil.encodeCity before it becomes part of the request
        // path.
        listener.weatherManager.fetchAqi(DensityUtil.encodeCity(city));
    }
}
