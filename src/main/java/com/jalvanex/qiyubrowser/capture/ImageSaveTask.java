package com.jalvanex.qiyubrowser.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.util.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageSaveTask extends AsyncTask<String, Void, String> {
    private Handler handler = new ImageSaveHandler(this);
    Context context;

    @Override
    protected String doInBackground(String... params) {
    	return downloadImage(params);
    }
    
    @Override
   	protected void onPostExecute(String result) {
    	showSavedMessage(result);
    }
    
	public ImageSaveTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
		super.onPreExecute();
	}
	
	/**
     * 下载图片，保存到本地
     * @params s[0] : 图片名称
     * s[1] : 图片url
     * s[2] : 本地路径
     */
    protected String downloadImage(String... s) {
        String savedPath = null;
        // A URL ending in "/" gives no name; the file is then named by the time.
        if (s[0] == null || s[0].isEmpty()) {
            s[0] = System.currentTimeMillis() + ".png";
        }
        try {
            HttpURLConnection conn = (HttpURLConnection)
                    new URL(s[1]).openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                // decodeStream gives null for undecodable data; saveBitmap then fails in compress
                // and posts the failure toast itself.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // 保存到本地
                s[2] = AppConstants.downloadsDir;
                savedPath = saveBitmap(s[0], s[2], bitmap);
            } finally {
                is.close();
                conn.disconnect();
            }

        } catch (Exception e) {
        	// Posted through the handler because this runs off the UI thread, where a toast cannot
        	// be shown directly.
        	handler.sendEmptyMessage(0);
            e.printStackTrace();
        }

        // The saved file's path, or null after a failure, which has been toasted already.
        return savedPath;
    }
    
    /**
     * 保存bitmap到本地
     */

    private String saveBitmap(String name, String path, Bitmap bitmap) {
        try {
            File dir = new File(path);
            if (dir.exists()) {
                if (dir.isFile()) {
                    // A plain file at the directory path is deleted but no directory is then
                    // created, so the save fails.
                    dir.delete();
                }
            } else {
                dir.mkdirs();
            }
            File file = new File(path, name);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.flush();
            } finally {
                out.close();
            }
            return file.getPath();

        } catch (Exception e) {
            // Runs on the background thread, so the toast goes through the handler.
            handler.sendEmptyMessage(0);
            e.printStackTrace();
        }
        return null;

    }

    /**
	 * download finished, show message
	 */
	protected void showSavedMessage(String result) {
		if (result != null)
			Toast.makeText(context, "图片已保存至"+ AppConstants.downloadsDir, Toast.LENGTH_SHORT).show();
		super.onPostExecute(result);
	}

}
