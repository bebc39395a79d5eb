/*
 * Fetches hot keyword links for the home page on the thread that runs it. It downloads a JSON
 * array over HTTP with a 5 second connect timeout, then adds a HotUrlBean for each of the first
 * four objects (text, url, style) to page.hotUrls. On success it sets page.useHotUrl and sends
 * message 3 to the page's handler; any exception sets useHotUrl to false.
 */
package com.jalvanex.qiyubrowser.bookmark;

import com.jalvanex.qiyubrowser.entity.HotUrlBean;
import com.jalvanex.qiyubrowser.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

class HotKeywordFetcher implements Runnable{

    final HomePageView page;

    HotKeywordFetcher(HomePageView page) {
        this.page = page;
    }

    @Override
    public void run() {
        try {
            Logger.e("TAG", "开始联网获取热词");
            URL url = new URL("http://api.browser.example/get/keywords.aspx?t=android");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.connect();
            String returnData = null;
            // Any other response code leaves returnData null, so nothing is parsed and useHotUrl
            // keeps its value.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                is.close();
                // new String(byte[]) decodes with the platform default charset.
                returnData = new String(out.toByteArray());
            }
            conn.disconnect();
            if (returnData != null) {
                Logger.e("TAG", "开始解析热搜json数据");
                JSONArray jsonArray = new JSONArray(returnData);
                // Exactly four entries are read; a shorter array makes getJSONObject throw into
                // the catch, and entries added before the throw stay in hotUrls.
                for (int i=0; i<4;i++){
                    JSONObject json = jsonArray.getJSONObject(i);
                    page.hotUrls.add(new HotUrlBean(json.getString("text"), json.getString("url"), json.getString("style")));
                }
                page.useHotUrl = true;
                page.handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            page.useHotUrl = false;
            e.printStackTrace();
        }
    }
}
