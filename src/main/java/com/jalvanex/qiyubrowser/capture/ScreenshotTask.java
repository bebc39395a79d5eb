/*
 * Captures the full height of a SwipeWebView as a PNG file and tells the user where it went.
 * onPreExecute runs on the UI thread. It shows a progress dialog that cannot be cancelled, reads
 * the screen width, the content height scaled by density and the title, and then renders the
 * bitmap. doInBackground writes that bitmap through saveBitmap. onPostExecute passes the result to
 * showResult, which dismisses the dialog and shows a success or failure toast. The bitmap, title
 * and saved path are fields handed from one phase to the next in that order.
 */
package com.jalvanex.qiyubrowser.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Renders the whole web page into one bitmap on the UI thread and saves it as a PNG off it; the
 * result is true only when a path was written.
 */
public class ScreenshotTask extends AsyncTask<Void, Void, Boolean> {

	private ProgressDialog progressDialog;
	private Context context;
	private SwipeWebView webView;
	private float pageHeight;
	private int screenWidth;
	private String pageTitle;
	private String savedPath;
	private Bitmap bitmap;

	public ScreenshotTask(Context context, SwipeWebView webView) {
		this.context = context;
		this.webView = webView;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在截图中...");
		progressDialog.show();
		screenWidth = ScreenUtil.getScreenWidth(context);
		// Content height is multiplied by the screen density to get bitmap pixels, e.g. 2000 × 3.0
		// gives a bitmap 6000 pixels tall.
		pageHeight = webView.getContentHeight()*ScreenUtil.getDensity(context);
		pageTitle = webView.getTitle();
		// Views are drawn only on the UI thread; a page too tall for memory gives no bitmap, and
		// saving then fails.
		try {
			bitmap = renderView(webView, screenWidth, pageHeight, Bitmap.Config.ARGB_8888);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		try {
			savedPath = saveBitmap(context, bitmap, pageTitle);
		} catch (Exception e) {
			e.printStackTrace();
			savedPath = null;
		}
		// A null bitmap makes saveBitmap return null, so it ends here as false, just like a write
		// that threw.
		return !TextUtils.isEmpty(savedPath) ;
	}

	protected void showResult(Boolean result) {
		progressDialog.dismiss();
		if (result) {
			Toast.makeText(context, "已截图"+"\n"+"保存在" + savedPath, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, "截图失败", Toast.LENGTH_SHORT).show();
		}
	}

    @Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	/**
	 * Scales the view so its own width fills the given width and draws it from its top-left
	 * corner, making the bitmap as tall as the whole page rather than the visible part.
	 */
	private Bitmap renderView(View view, float width, float height, Bitmap.Config config)
			throws Exception {
		if(!view.isDrawingCacheEnabled()){
			view.setDrawingCacheEnabled(true);
		}
		// Fractional sizes are truncated; a zero width or height makes createBitmap throw, which
		// leaves no bitmap, so the task reports failure.
		Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, config);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		int xRelativeToScreen = view.getLeft();
		int yRelativeToScreen = view.getTop();
		int saveCount=canvas.save();
		canvas.translate(-xRelativeToScreen, -yRelativeToScreen);
		// E.g. a target width of 1080 and a view 540 wide give a ratio of 2.0, so the view is
		// drawn twice as large.
		float scaleRatio = width / ((float)view.getWidth());
		canvas.scale(scaleRatio, scaleRatio, xRelativeToScreen, yRelativeToScreen);
		view.draw(canvas);
		canvas.restoreToCount(saveCount);
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(0, 0, 1, height, paint);
		canvas.drawRect(width - 1, 0, width, height, paint);
		canvas.drawRect(0, 0, width, 1, paint);
		canvas.drawRect(0, height - 1, width, height, paint);
		canvas.setBitmap(null);
		return bitmap;
	}

	private String saveBitmap(Context context, Bitmap bitmap, String saveName)
			throws Exception {
		if (bitmap == null) {
			return null;
		}
		String savedPath = null;
		File folder = new File(AppConstants.screenshotsDir);
		FileOutputStream imagOut = null;
		// A null or blank title falls back to a timestamp name built from the pattern below.
		if(saveName == null || saveName.trim().isEmpty()){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
			saveName = sdf.format(Calendar.getInstance().getTime());
		}
		saveName = saveName.trim();
		// Slashes would be read as folders, so a title such as "a/b" is saved as "a_b.png".
		saveName = saveName.replaceAll("/", "_");
		File image = new File(folder, saveName+".png");
		int additionNum = 0;
		// Existing names get a counter, e.g. "Title.png" then "Title_1.png" then "Title_2.png".
		while(image.exists()){
			image = new File(folder, saveName+"_"+ ++additionNum +".png"); 
		}
		Exception exception = null;
		// The path is set only after the write, close and media-scan broadcast all succeed; the
		// broadcast asks the media scanner to index the new file.
		try {
			imagOut = new FileOutputStream(image);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, imagOut);
			imagOut.flush();
			imagOut.close();
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(image));
            context.sendBroadcast(intent);
			savedPath = image.getAbsolutePath();
		} catch (Exception e) {
			exception = e;
		}
		// Any failure is rethrown so doInBackground logs it and reports failure.
		if (exception != null) {
			throw exception;
		}
		return savedPath;
	}

}
