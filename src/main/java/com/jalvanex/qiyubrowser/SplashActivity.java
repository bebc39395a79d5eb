/*
 * Runs app start-up. onCreate finishes at once if the activity is not the task root. Otherwise it
 * turns off the analytics library's automatic activity tracking, creates the storage folders and
 * tries a silent login. Each onResume runs a StartupTask, which does first-install setup or
 * one-time migrations on a worker thread, each migration guarded by a boolean preference. Back on
 * the main thread the task starts SplashInitRunnable, creates the launcher shortcut once, and
 * posts message 0 after 250 ms to the handler served by SplashHandlerCallback.
 */
package com.jalvanex.qiyubrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.adblock.AdBlocker;
import com.jalvanex.qiyubrowser.database.DownloadDao;
import com.jalvanex.qiyubrowser.database.NavigationDao;
import com.jalvanex.qiyubrowser.entity.UserInfoBean;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.manager.CloudSyncManager;
import com.jalvanex.qiyubrowser.util.CryptoUtils;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.FileDirUtils;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ShortcutUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SplashActivity extends Activity {
	/**
	 * Created in StartupTask.onPreExecute on the main thread before doInBackground reads it; each
	 * StartupTask run replaces it.
	 */
	private CloudSyncManager manager;
	/**
	 * The DensityUtil.cacheBuster() result is appended once, when the activity object is
	 * constructed, so the URL stays fixed for this instance.
	 */
	private final String jsonUrl = "http://config.example/qiyu/android_google_play.json?r=" + DensityUtil.cacheBuster();
	/**
	 * Built during field initialisation on the main thread, so it uses the main looper; onDestroy
	 * clears its pending messages.
	 */
	private Handler handler = new Handler(new SplashHandlerCallback(this));
	public static boolean isShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Calling finish() inside onCreate makes Android skip onStart and onResume, so no
		// StartupTask runs for this duplicate instance.
		if (!isTaskRoot()){
			finish();
		}else{
			// Automatic activity duration tracking is off; onResume and onPause report to the
			// analytics library by hand.
			MobclickAgent.openActivityDurationTrack(false);
			createDownloadDirs(getApplicationContext());
			autoLogin(this);
		}
	}

	/**
	 * Returns early while a login is already in progress or when user info is already loaded. A
	 * background login starts only when both saved username and password are non-empty, so
	 * clearing the saved password disables it.
	 */
	public static void autoLogin(Activity activity) {
		boolean isLoggingIn = AccountManager.isLoggingIn;
		if (isLoggingIn) {
			return;
		}
		UserInfoBean userInfoBean = AccountManager.getInstance().getUserInfo();
		if (userInfoBean == null) {
			String username = (String) PrefsStore.getPref(activity, "username", "");
			String password = (String) PrefsStore.getPref(activity, "password", "");
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				AccountManager.getInstance().loginInBackground(activity, username, password);
			}
		}
	}

	/**
	 * Each folder is created only when missing, and the result of mkdirs is not checked. The
	 * screenshot folder sits inside the download folder, and mkdirs creates missing parents too.
	 */
	public static void createDownloadDirs(Context context) {
		File downloadDir = new File(FileDirUtils.getRootPath() + "Qiyu_downloads/");
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		File screenshotDir = new File(FileDirUtils.getRootPath() + "Qiyu_downloads/Qiyu_screenshots/");
		if (!screenshotDir.exists()) {
			screenshotDir.mkdirs();
		}
		File baseDirFile = new File(FileDirUtils.getStoragePath(context));
		if (!baseDirFile.exists()) {
			baseDirFile.mkdirs();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A new task runs on every resume; the stored flags make later runs skip setup that has
		// already completed.
		new StartupTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Each block is guarded by a boolean preference and writes it to true only after its work is
	 * done, so a block interrupted before that write runs again on the next start.
	 */
	public static void runUpgradeMigrations(Context context) {
		// The key "datebaseToJson" must be kept spelled exactly as stored.
		Boolean converted = (Boolean) PrefsStore.getPref(context, "datebaseToJson", false);
		if (!converted) {
			BookmarkSyncManager.getInstance(context).importBrowserBookmarks();
			PrefsStore.putPref(context, "datebaseToJson", true);
		}

		// Fresh installs set "1.05", "1.08" and "1.10" to true in runStartupTasks, so these blocks
		// run only for upgraded installs.
		if (!(Boolean) PrefsStore.getPref(context, "1.05", false)) {
			(new NavigationDao(context)).refreshCustomNavigations();
			AdBlocker.copyDatabase(context);
			PrefsStore.putPref(context, "1.05", true);
		}

		if (!(Boolean) PrefsStore.getPref(context, "1.08", false)) {
			// Resetting lastShowSetDefault to 0 clears the stored time of the last set-default
			// prompt.
			PrefsStore.putPref(context, "lastShowSetDefault", 0L);
			AdBlocker.copyDatabase(context);
			File oldDir = new File(FileDirUtils.getRootPath() + "Qiyu_downloads/screenshot/");
			File newDir = new File(FileDirUtils.getRootPath() + "Qiyu_downloads/Qiyu_screenshots/");
			if (oldDir.exists()) {
				// The target folder is removed first so the rename has a free target;
				// File.delete() removes a directory only when it is empty.
				if (newDir.exists()) {
					newDir.delete();
				}

				oldDir.renameTo(newDir);
			}

			// A fresh File object is built after the possible rename.
			newDir = new File(FileDirUtils.getRootPath() + "Qiyu_downloads/Qiyu_screenshots/");
			if (newDir.exists() && newDir.isDirectory()) {
				File[] files = newDir.listFiles();
				int count = files.length;

				for (int i = 0; i < count; ++i) {
					File file = files[i];
					if (file.getAbsolutePath().endsWith(".png")) {
						// Each .png is sent to the media scanner with
						// ACTION_MEDIA_SCANNER_SCAN_FILE so it gets indexed.
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					}
				}
			}

			PrefsStore.putPref(context, "1.08", true);
		}

		if (!(Boolean) PrefsStore.getPref(context, "1.10", false)) {
			// instantiated only for the side effects of its constructor
			new DownloadDao(context);
			PrefsStore.putPref(context, "1.10", true);
		}

	}


	/**
	 * Checks for an existing shortcut by its label and, when none is found, adds one whose intent
	 * launches SplashActivity with the launcher icon. It is reached only from onStartupFinished,
	 * and only while the "hasShortcut" preference is false.
	 */
	private void createShortcut() {
		boolean isCreated = ShortcutUtil.shortcutExists(getApplicationContext(), "\u65d7\u9c7c\u6d4f\u89c8\u5668");
		if (!isCreated) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setClass(this, SplashActivity.class);
			ShortcutUtil.addShortcut(this, intent, "\u65d7\u9c7c\u6d4f\u89c8\u5668", false, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		}
	}

	/**
	 * Uses 5-second connect and read timeouts. It returns the decrypted body for HTTP 200 and null
	 * for any other status, and exceptions from connecting or reading reach the caller.
	 */
	private String fetchRemoteConfig() throws Exception {
		String result = null;
		HttpURLConnection connection = (HttpURLConnection) (new URL(jsonUrl)).openConnection();
		connection.setDoInput(true);
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.connect();
		int response = connection.getResponseCode();
		if (HttpURLConnection.HTTP_OK == response) {
			InputStream is = connection.getInputStream();
			result = readResponse(is);
		} else {
			result = null;
		}
		connection.disconnect();
		return result;
	}

	/**
	 * Reads the whole stream into memory and decrypts it, then drops anything after the last '}'.
	 * For a decrypted "{\"a\":1}" followed by two padding characters (length 9), lastIndexOf gives
	 * 6, 6 < 8, so the substring up to 7 keeps just the JSON. With no '}', the index -1 becomes 0
	 * and the result is empty.
	 */
	private String readResponse(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] byteBuffer = new byte[8];

		int bytesRead;
		while (-1 != (bytesRead = is.read(byteBuffer))) {
			baos.write(byteBuffer, 0, bytesRead);
		}

		byte[] buf = baos.toByteArray();
		baos.close();
		byte[] decrypt = CryptoUtils.decrypt(buf, "KEY_HERE");
		// new String(byte[]) decodes with the platform default charset, which is UTF-8 on Android.
		String result = new String(decrypt);
		int index = result.lastIndexOf("}");
		if (index < result.length() - 1) {
			++index;
			result = result.substring(0, index);
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		// Drops the delayed message 0 so SplashHandlerCallback does not run after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread; doInBackground runs on a worker
	 * thread.
	 */
	class StartupTask extends AsyncTask<Void, Void, Void> {
		final SplashActivity activity = SplashActivity.this;

		@Override
		protected void onPreExecute() {
			manager = new CloudSyncManager(getApplicationContext());
		}

		@Override
		protected Void doInBackground(Void... params) {
			runStartupTasks(params);
			return null;
		}

		protected Void runStartupTasks(Void... params) {
			// The default is true, so a missing preference counts as a first install.
			Boolean isFirstTime = (Boolean) PrefsStore.getPref(getApplicationContext(), "isFirstTime", true);
			if (isFirstTime) {
				manager.loadJsonFromAssets();
				AdBlocker.copyDatabase(getApplicationContext());
				BookmarkSyncManager.getInstance(getApplicationContext());
				// On a fresh install the migration flags are set directly, because the freshly
				// loaded data needs none of the upgrade steps.
				PrefsStore.putPref(getApplicationContext(), "1.05", true);
				PrefsStore.putPref(getApplicationContext(), "1.08", true);
				PrefsStore.putPref(getApplicationContext(), "1.10", true);
				PrefsStore.putPref(getApplicationContext(), "isFirstTime", false);
			} else {
				// Runs only once "isFirstTime" has been stored as false.
				runUpgradeMigrations(getApplicationContext());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onStartupFinished(aVoid);
		}

		/**
		 * Starts SplashInitRunnable on its own thread, creates the shortcut at most once using the
		 * "hasShortcut" flag, and then posts message 0 with a 250 ms delay.
		 */
		void onStartupFinished(Void aVoid) {
			(new Thread(new SplashInitRunnable(this))).start();
			boolean hasShortcut = (boolean) PrefsStore.getPref(SplashActivity.this, "hasShortcut", false);
			if (!hasShortcut) {
				createShortcut();
				PrefsStore.putPref(SplashActivity.this, "hasShortcut", true);
			}
			SplashActivity.this.handler.sendEmptyMessageDelayed(0, 250L);
		}
	}
}
