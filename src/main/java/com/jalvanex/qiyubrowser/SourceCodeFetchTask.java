/*
 * AsyncTask that downloads a page's HTML for SourceCodeActivity. onPreExecute shows a progress
 * dialog stored on the activity, which outside touches cannot close. doInBackground performs a GET
 * through Apache HttpClient with a SourceResponseHandler. onPostExecute then dismisses that dialog
 * and either shows a failure toast or displays the source.
 */
package com.jalvanex.qiyubrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class SourceCodeFetchTask extends AsyncTask<Void, Void, String> {
    final SourceCodeActivity activity;
    final String url;

    SourceCodeFetchTask(SourceCodeActivity activity, String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setMessage("正在获取中...");
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchSource(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showSource(result);
    }

    protected String fetchSource(Void... voids) {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(this.url);
        SourceResponseHandler handler = new SourceResponseHandler(this);
        String html = null;
        // One request; an IOException leaves html null.
        try {
            html = client.execute(request, handler);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Runs on the UI thread. A null result from an IOException and an empty string both lead to
     * the failure toast, after the dialog is dismissed.
     */
    protected void showSource(String html) {
        this.activity.progressDialog.dismiss();
        if (TextUtils.isEmpty(html)) {
            Toast.makeText(this.activity.getApplicationContext(), "获取失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        // splitSource runs before the new SourceCodeAdapter is attached, and that adapter is
        // created as an inner instance of this activity.
        this.activity.splitSource(html);
        this.activity.recyclerView.setAdapter(this.activity.new SourceCodeAdapter());
    }
}
