/*
 * At process start, initializes JPush push and then starts a background thread that runs
 * SyncCheckRunnable with a new CloudSyncManager.
 */
package com.jalvanex.qiyubrowser;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.jalvanex.qiyubrowser.manager.CloudSyncManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class QiyuApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		JPushInterface.init(this);
		startBackgroundTask();
	}
	
	private void startBackgroundTask(){
		CloudSyncManager syncManager = new CloudSyncManager(this);
		new Thread(new SyncCheckRunnable(this, syncManager)).start();
	}
	
	/**
	 * Parses a 14-digit timestamp in the pattern yyyyMMddHHmmss in the default time zone and
	 * returns epoch milliseconds. Text that fails to parse prints the stack trace and returns 0.
	 */
	final long parseTime(final String datetime) {
		long result = 0;
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		try {
			result = formatter.parse(datetime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
