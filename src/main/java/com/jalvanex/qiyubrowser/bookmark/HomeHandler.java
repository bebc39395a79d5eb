/*
 * Applies home-page updates that arrive as messages to the HomePageView it wraps, and runs them on
 * the looper of the thread that built it. Codes 0 and 1 report weather success and failure to the
 * page. Code 2 refreshes the air-quality labels from stored preferences. Code 3 copies the first
 * four entries of the page's hotUrls into its four hot-word labels. Any other code is ignored.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.jalvanex.qiyubrowser.entity.HotUrlBean;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.PrefsStore;

class HomeHandler extends Handler {
    final HomePageView page;

    HomeHandler(HomePageView view) {
        page = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            page.onWeatherResult(true);
        } else if (msg.what == 1) {
            page.onWeatherResult(false);
        } else if (msg.what == 2) {
            page.aqiText.setText(PrefsStore.getPref(page.context, "aqi", 0) + "");
            page.airQualityText.setText((String) PrefsStore.getPref(page.context ,"aqiQuality", "优"));
        } else if(msg.what == 3){
            Logger.e("TAG", "更新热词");
            page.hotWord1.setText(page.hotUrls.get(0).getText());
            page.hotWord2.setText(page.hotUrls.get(1).getText());
            page.hotWord3.setText(page.hotUrls.get(2).getText());
            page.hotWord4.setText(page.hotUrls.get(3).getText());
            // Code 3 needs hotUrls to hold at least four entries. A style of exactly "color:red"
            // turns that word red; any other style, or none, leaves its current color in place.
            if(page.hotUrls.get(0).getStyle() != null && page.hotUrls.get(0).getStyle().equals("color:red")) {
                page.hotWord1.setTextColor(Color.RED);
            }
            if(page.hotUrls.get(1).getStyle() != null && page.hotUrls.get(1).getStyle().equals("color:red")) {
                page.hotWord2.setTextColor(Color.RED);
            }
            if(page.hotUrls.get(2).getStyle() != null && page.hotUrls.get(2).getStyle().equals("color:red")) {
                page.hotWord3.setTextColor(Color.RED);
            }
            if(page.hotUrls.get(3).getStyle() != null && page.hotUrls.get(3).getStyle().equals("color:red")) {
                page.hotWord4.setTextColor(Color.RED);
            }
        }
    }
}
