/*
 * Fetches live weather through the AMap location proxy, keeps it in memory and preferences, then
 * fetches air quality over HTTP on a separate thread. getWeatherInfo starts an asynchronous
 * request whose answer arrives in WeatherLiveListener. That callback trims the city, formats the
 * report time, stores the values, signals the current tab's home second page through its handler,
 * and starts AqiFetchTask, which calls fetchAqi. requestLocation only feeds LocationListener,
 * which just logs.
 */
package com.jalvanex.qiyubrowser.weather;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.entity.JalvanexAqiBean;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WeatherManager {

    /**
     * Used as the preferences context and to reach the current tab's second-page handler.
     */
    private MainActivity activity;
    private LocationManagerProxy locationManager;
    private LocationListener locationListener;
    private WeatherLiveListener weatherListener;
    /**
     * Null until the first successful live-weather callback, and reset to null after a failed one.
     */
    private WeatherInfo weatherInfo;
    /**
     * Keyed by the exact condition text the weather service returns. Lookups need an exact match.
     */
    private HashMap<String, Integer> weatherIcons;

    public WeatherManager(MainActivity activity) {
        this.activity = activity;
        this.locationManager = LocationManagerProxy.getInstance(this.activity);
        this.locationListener = new LocationListener();
        this.weatherListener = new WeatherLiveListener();
        initWeatherIcons();
    }

    private void initWeatherIcons() {
        weatherIcons = new HashMap<String, Integer>();
        weatherIcons.put("晴", R.drawable.qing_0);
        weatherIcons.put("多云", R.drawable.duoyun_0);
        weatherIcons.put("阴", R.drawable.yin_0);
        weatherIcons.put("阵雨", R.drawable.zhenyu_0);
        weatherIcons.put("雷阵雨", R.drawable.leizhenyu_0);
        weatherIcons.put("雷阵雨并伴有冰雹", R.drawable.leizhenyubingbao_0);
        weatherIcons.put("雨夹雪", R.drawable.yujiaxue_0);
        weatherIcons.put("小雨", R.drawable.xiaoyu_0);
        weatherIcons.put("中雨", R.drawable.zhongyu_0);
        weatherIcons.put("大雨", R.drawable.dayu_0);
        weatherIcons.put("暴雨", R.drawable.baoyu_0);
        // Heavy and very heavy rainstorm share one icon.
        weatherIcons.put("大暴雨", R.drawable.baoyu_0);
        weatherIcons.put("特大暴雨", R.drawable.tedabaoyu_0);
        weatherIcons.put("阵雪", R.drawable.zhenxue_0);
        weatherIcons.put("小雪", R.drawable.xiaoxue_0);
        weatherIcons.put("中雪", R.drawable.zhongxue_0);
        weatherIcons.put("大雪", R.drawable.daxue_0);
        weatherIcons.put("暴雪", R.drawable.baoxue_0);
        weatherIcons.put("雾", R.drawable.wu_0);
        weatherIcons.put("冻雨", R.drawable.dongyu_0);
        weatherIcons.put("沙尘暴", R.drawable.shachenbao_0);
        // A range such as "小雨-中雨" uses the icon of its lower end.
        weatherIcons.put("小雨-中雨", R.drawable.xiaoyu_0);
        weatherIcons.put("中雨-大雨", R.drawable.zhongyu_0);
        weatherIcons.put("大雨-暴雨", R.drawable.dayu_0);
        weatherIcons.put("暴雨-大暴雨", R.drawable.baoyu_0);
        weatherIcons.put("大暴雨-特大暴雨", R.drawable.tedabaoyu_0);
        weatherIcons.put("小雪-中雪", R.drawable.xiaoxue_0);
        weatherIcons.put("中雪-大雪", R.drawable.zhongxue_0);
        weatherIcons.put("大雪-暴雪", R.drawable.daxue_0);
        weatherIcons.put("浮尘", R.drawable.yangchen_0);
        weatherIcons.put("扬沙", R.drawable.yangchen_0);
        weatherIcons.put("强沙尘暴", R.drawable.qiangshachenbao_0);
        weatherIcons.put("飑", R.drawable.yin_0);
        weatherIcons.put("龙卷风", R.drawable.longjuanfeng_0);
        weatherIcons.put("弱高吹雪", R.drawable.xiaoxue_0);
        weatherIcons.put("霾", R.drawable.mai_0);
        weatherIcons.put("轻霾", R.drawable.mai_0);
    }

    /**
     * Weather text with no entry in the map gets 0, the "no resource" id, so the widget shows no
     * icon.
     */
    private int getWeatherIcon(String weather) {
        Integer icon = weatherIcons.get(weather);
        return icon == null ? 0 : icon;
    }

    public void requestLocation() {
        // Results go to locationListener, which only logs the fix.
        locationManager.requestLocationData("lbs", -1, 10, locationListener);
    }

    /**
     * The request is asynchronous, so the value returned is from an earlier callback. The first
     * call returns null.
     */
    public WeatherInfo getWeatherInfo() {
        locationManager.requestWeatherUpdates(LocationManagerProxy.WEATHER_TYPE_LIVE, weatherListener);
        return weatherInfo;
    }

    class WeatherLiveListener implements AMapLocalWeatherListener {

        // Outer manager, reached by AqiFetchTask
        final WeatherManager weatherManager = WeatherManager.this;

        private WeatherLiveListener() {
        }

        @Override
        public void onWeatherLiveSearched(AMapLocalWeatherLive weatherLiveResult) {
            // A null result or a non-zero AMap error code takes the failure branch.
            if (weatherLiveResult != null && weatherLiveResult.getAMapException().getErrorCode() == 0) {
                String city = weatherLiveResult.getCity();
                String weather = weatherLiveResult.getWeather();
                String windDir = weatherLiveResult.getWindDir();
                String windPower = weatherLiveResult.getWindPower();
                String humidity = weatherLiveResult.getHumidity();
                String reportTime = weatherLiveResult.getReportTime();
                String temperature = weatherLiveResult.getTemperature();
                // Drops a trailing "市", so "北京市" becomes "北京".
                if (city.endsWith("市")) {
                    city = city.substring(0, city.length() - 1);
                }
                reportTime = formatReportTime(reportTime);
                weatherInfo = new WeatherInfo(city, weather, temperature + "°", windDir, windPower, humidity, reportTime);
                PrefsStore.putPref(activity, "city", city);
                PrefsStore.putPref(activity, "temperature", temperature + "°");
                PrefsStore.putPref(activity, "updateTime", reportTime);
                PrefsStore.putPref(activity, "weather", weather);
                // Unknown condition text stores icon 0.
                PrefsStore.putPref(activity, "weatherIcon", getWeatherIcon(weather));
                // 更新天气
                activity.getCurrentTab().getHomeView().getSecondPage().handler.sendEmptyMessageDelayed(0, 3000);
                // After queuing message 0 with a 3000 ms delay, air quality is fetched on a new
                // thread because fetchAqi blocks on network I/O.
                new Thread(new AqiFetchTask(this, city)).start();
            } else {
                weatherInfo = null;
                // Failure signals message 1 with the same 3000 ms delay. The error code is logged
                // only when a result object exists.
                activity.getCurrentTab().getHomeView().getSecondPage().handler.sendEmptyMessageDelayed(1, 3000);
                if (weatherLiveResult != null) {
                    Logger.e("TAG", weatherLiveResult.getAMapException().getErrorCode() + "");
                }
            }
        }

        @Override
        public void onWeatherForecaseSearched(AMapLocalWeatherForecast forecast) {

        }

    }

    /**
     * Requests the city's AQI JSON with 5-second connect and read timeouts and reads the body in
     * 2048-byte chunks. It stores aqi and quality, then sends message 2 to the second page. A
     * non-200 response stores nothing. Any exception is printed and swallowed.
     */
    final void fetchAqi(String city) {
        String path = "http://api.aqi-provider.example/api/xzs/aqi/citys/" + city + ".json";
        try {
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is;
                byte[] content = new byte[2048];
                is = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int length;
                while ((length = is.read(content)) != -1) {
                    out.write(content, 0, length);
                }
                is.close();
                // Decodes with the platform default charset.
                String json = new String(out.toByteArray());
                JsonReader reader = new JsonReader(new StringReader(json));
                // Lenient mode lets Gson accept slightly malformed JSON.
                reader.setLenient(true);
                Gson gson = new Gson();
                JalvanexAqiBean bean = gson.fromJson(reader, JalvanexAqiBean.class);
                PrefsStore.putPref(activity, "aqi", bean.getAqi());
                PrefsStore.putPref(activity, "aqiQuality", bean.getQuality());
                // 更新空气质量
                activity.getCurrentTab().getHomeView().getSecondPage().handler.sendEmptyMessage(2);
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss", parsed in the default time zone, and labels it by age plus
     * HH:mm. A report 10 hours old gives "今天HH:mm", 30 hours gives "昨天HH:mm", and 50 hours gives
     * "两天前HH:mm". A ParseException returns null.
     */
    private String formatReportTime(String reportTime) {
        String time = null;
        try {
            // Characters 11 to 15 are "HH:mm". A string shorter than 16 characters throws
            // StringIndexOutOfBoundsException, which this method doesn't catch.
            String hourMinute = reportTime.substring(11, 16);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(reportTime);
            cal.setTime(date);
            long targetTime = cal.getTimeInMillis();
            long now = System.currentTimeMillis();
            long timeDelta = now - targetTime;
            // 24*60*60*1000 is 86,400,000 and twice that is 172,800,000, both within int range.
            // Exactly 24 hours, or a future time with a negative delta, still counts as today.
            if (timeDelta <= 24 * 60 * 60 * 1000) {
                time = "今天" + hourMinute;
            } else if (timeDelta < 2 * 24 * 60 * 60 * 1000 && timeDelta > 24 * 60 * 60 * 1000) {
                time = "昨天" + hourMinute;
            } else {
                time = "两天前" + hourMinute;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Only the AMapLocation callback acts, and only on a zero error code. It logs latitude,
     * longitude, city code and area code. The android.location callbacks are empty.
     */
    private class LocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null && location.getAMapException().getErrorCode() == 0) {
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                Logger.e("TAG", "" + geoLat);
                Logger.e("TAG", "" + geoLng);
                Logger.e("TAG", "" + location.getCityCode());
                Logger.e("TAG", "" + location.getAdCode());
            }
        }

    }

}
