/*
 * Fetches search suggestions for one query on a background thread and hands them to SearchPanel's
 * handler. The query is URL-encoded into a fixed suggestion address. The reply body is read as
 * UTF-8 and parsed as a JSON array whose second element holds the strings. One message is sent
 * whatever happens, carrying this object so the handler can compare its query with the current
 * input.
 */
package com.jalvanex.qiyubrowser.core;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class SuggestionFetcher implements Runnable {

    final SearchPanel owner;
    final String query;
    /**
     * This thread fills the list only before the message is sent; after that the UI thread takes
     * it over as SearchPanel.suggestions.
     */
    final List<String> suggestions = new ArrayList<>();

    SuggestionFetcher(SearchPanel owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public void run() {
        // 根据查询关键词抓取联想记录
        try {
            // The placeholder word is replaced by the encoded query, so spaces and non-ASCII text
            // survive in the address.
            String urlString = "https://m.baidu.com/su?from=BAIDU_FROM_ID&wd=关键词&ie=utf-8&action=opensearch"
                    .replace("关键词", URLEncoder.encode(query, "UTF-8"));
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // A stalled server can hold this fetch for up to 5000 ms to connect and 5000 ms per
            // read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            String result = null;
            // Any status other than 200 gives a null result, and an empty list is handed over.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) != -1) {
                    bos.write(buff, 0, len);
                }
                result = new String(bos.toByteArray(), "utf-8");
                bos.close();
                is.close();
            }
            conn.disconnect();
            if (!TextUtils.isEmpty(result)) {
                // Example: the reply ["ab",["abc","abd"]] gives abc and abd. A reply of another
                // shape throws, which is logged, and any strings added so far are kept.
                JSONArray jsonArray = new JSONArray(result);
                JSONArray suggestionArray = jsonArray.getJSONArray(1);
                for (int i = 0; i < suggestionArray.length(); i++) {
                    suggestions.add(suggestionArray.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Message 0 hands this fetch to the UI thread, which shows its list; this thread must not
        // touch the views or the list the adapter shows.
        owner.handler.obtainMessage(0, this).sendToTarget();
    }

}
