/*
 * Robolectric tests for the weather card on the home page's second page. Each weather test puts
 * live weather into the static field of the LocationManagerProxy stub before start() launches
 * MainActivity through AppRun. It then idles the looper so the posted weather callback runs, and
 * reads the card's TextViews through text(). Air quality comes from a TestServer reply. close()
 * clears the static weather and destroys the activity so that one test's state does not reach the
 * next.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.jalvanex.qiyubrowser.weather.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 35: weather, air quality, date and lunar date on the home page. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private ActivityController<MainActivity> controller;
    private TestServer server;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The stub keeps the weather in a static field that outlives the test, so it is reset to
        // null here. The next test then gets the stub's not-supplied error unless it sets its own
        // weather.
        LocationManagerProxy.setWeatherLive(null);
        if (server != null) {
            server.close();
        }
    }

    /**
     * The root view of the current tab's second home page. start() replaces it, so text() reads
     * only the activity that was started last.
     */
    private View home;

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void start() throws Exception {
        controller = AppRun.start();
        home = controller.get().getCurrentTab().getHomeView().getSecondPage().rootView;
    }

    /** One clock reading per test, so that a minute turning over mid-test changes nothing. */
    private final long now = System.currentTimeMillis();

    /**
     * Subtracts whole hours from the single clock reading. For example, hoursAgo(30, "HH:mm") read
     * at 10:00 gives "04:00" of the day before. The long literal keeps the product in long
     * arithmetic.
     */
    private String hoursAgo(int hours, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(now - hours * 3600000L);
    }

    @Test
    public void liveWeatherAndAirQualityFillTheCard() throws Exception {
        server = new TestServer().reply("api.aqi-provider.example/api/xzs/aqi/citys/北京.json", "application/json",
                "{\"aqi\":57,\"quality\":\"良\"}");
        LocationManagerProxy.setWeatherLive(new AMapLocalWeatherLive("北京市", "晴", "5", "北", "3", "40",
                hoursAgo(1, "yyyy-MM-dd HH:mm:ss")));
        start();
        // Nothing is stored on a first start, so the card stays hidden until the posted weather
        // result arrives during the 3100 ms idle.
        assertEquals(View.GONE, home.findViewById(R.id.rl_page2_weather).getVisibility());
        idle(3100);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_page2_weather).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_page2_waitingWeather).getVisibility());
        assertEquals("北京", text(R.id.tv_page2_city));
        assertEquals("5°", text(R.id.tv_page2_temperature));
        assertEquals("晴", text(R.id.tv_page2_weather));
        assertEquals("今天" + hoursAgo(1, "HH:mm"), text(R.id.tv_page2_updateTime));
        // The air quality arrives through a separate network request, so it is polled with waitFor
        // instead of being asserted once.
        assertTrue(AppRun.waitFor(() -> "57".equals(text(R.id.tv_page2_aqi))));
        assertEquals("良", text(R.id.tv_page2_airQuality));
        assertEquals(hoursAgo(0, "yyyy年MM月dd日"), text(R.id.tv_page2_date));
        LunarCalendar today = new LunarCalendar(Calendar.getInstance());
        // The lunar line is the year, "年 ", the month, "月" and then the day. It is built from
        // today's LunarCalendar so that it matches whatever day the test runs.
        assertEquals(today.getYear() + "年 " + today.getMonth() + "月" + today.getDay(), text(R.id.tv_page2_lunar));

        // The next start shows the stored weather at once; an older report says yesterday, and
        // weather text with no icon still shows.
        controller.pause().stop().destroy();
        LocationManagerProxy.setWeatherLive(new AMapLocalWeatherLive("上海市", "晴转多云", "9", "东", "2", "60",
                hoursAgo(30, "yyyy-MM-dd HH:mm:ss")));
        start();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_page2_weather).getVisibility());
        assertEquals("北京", text(R.id.tv_page2_city));
        idle(3100);
        assertEquals("上海", text(R.id.tv_page2_city));
        assertEquals("晴转多云", text(R.id.tv_page2_weather));
        assertEquals("昨天" + hoursAgo(30, "HH:mm"), text(R.id.tv_page2_updateTime));
    }

    @Test
    public void failedLookupIsToldOncePerDay() throws Exception {
        // No weather is set, so the stub delivers an error result.
        start();
        idle(3100);
        assertEquals("天气更新失败!", text(R.id.tv_page2_waitingWeather));
        // The first failure shows both the waiting text and a toast.
        assertEquals("天气更新失败,请确认已授权获取地理位置信息", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        controller.pause().stop().destroy();
        start();
        idle(3100);
        assertEquals("天气更新失败!", text(R.id.tv_page2_waitingWeather));
        // The restart fails again and the waiting text says so, but no new toast is counted. The
        // toast is shown once per day.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void lunarDates() {
        // Fixed dates check the zodiac year, a leap month (闰六) and the last day of the twelfth
        // month (腊三十). 2018-02-15 still falls in the 鸡 year.
        LunarCalendar d = new LunarCalendar(new GregorianCalendar(2015, Calendar.DECEMBER, 15, 12, 0));
        assertEquals("羊十一初五", d.getYear() + d.getMonth() + d.getDay());
        d = new LunarCalendar(new GregorianCalendar(2017, Calendar.JULY, 23, 20, 0));
        assertEquals("鸡闰六初一", d.getYear() + d.getMonth() + d.getDay());
        d = new LunarCalendar(new GregorianCalendar(2018, Calendar.FEBRUARY, 15, 12, 0));
        assertEquals("鸡腊三十", d.getYear() + d.getMonth() + d.getDay());
    }
}
