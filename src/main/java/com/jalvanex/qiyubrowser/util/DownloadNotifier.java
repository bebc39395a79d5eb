/*
 * Shows one status-bar notification per download, built from a custom layout whose name, state and
 * progress views are rewritten as the download advances. The outer class creates the notification
 * channel once and hands out a DownloadNotification for each download. Each DownloadNotification
 * keeps its own builder and RemoteViews, so showStart, then any number of updateProgress calls,
 * then showComplete all act on the same content. Every call posts under the download's id cast to
 * int, so later posts replace the earlier entry instead of adding another. Both fields read
 * MainActivity.instance at construction, so that activity must already exist.
 */
package com.jalvanex.qiyubrowser.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.jalvanex.qiyubrowser.DownloadActivity;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.entity.DownloadInfo;

public class DownloadNotifier {
	private Context context = MainActivity.instance.getApplicationContext();
	private NotificationManager notificationManager = (NotificationManager) MainActivity.instance
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private static final String CHANNEL_ID = "download";

	public DownloadNotifier() {
		// From API 26 a notification shows only in a channel; low importance keeps the progress
		// updates silent.
		if (AppConstants.sdkVersion >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	public DownloadNotification newNotification() {
		return new DownloadNotification();
	}

	public class DownloadNotification {
		private NotificationCompat.Builder builder;
		private RemoteViews remoteViews;

		/**
		 * The channel id must match the one the outer constructor creates, or the notification
		 * will not show on API 26 and later.
		 */
		private DownloadNotification() {
			builder = new NotificationCompat.Builder(
					context.getApplicationContext(), CHANNEL_ID);
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_download);
		}

		public void showStart(DownloadInfo downloadInfo) {
			Intent intent = new Intent(MainActivity.instance,
					DownloadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					MainActivity.instance, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContent(remoteViews);
			builder.setContentIntent(pendingIntent).setOngoing(true);
			builder.setContent(remoteViews);
			if (AppConstants.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setSmallIcon(R.drawable.icon_silhouette);
			} else {
				builder.setSmallIcon(R.drawable.ic_launcher);
			}
			if (AppConstants.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				builder.setPriority(Notification.PRIORITY_DEFAULT);
			}
			// The display name is the text after the last slash, so /sdcard/Download/a.apk gives
			// a.apk; a path with no slash gives the whole path, because lastIndexOf returns -1 and
			// the substring starts at 0.
			String fileSavePath = downloadInfo.getFileSavePath();
			String fileName = fileSavePath.substring(
					fileSavePath.lastIndexOf("/") + 1, fileSavePath.length());
			builder.setWhen(System.currentTimeMillis()).setTicker(
					"开始下载" + fileName);
			remoteViews.setTextViewText(R.id.tv_notification_downloadName,
					fileName);
			remoteViews
					.setTextViewText(R.id.tv_notification_downloadState, "正在下载");
			remoteViews.setViewVisibility(R.id.pb_notification_downloadProgress, View.VISIBLE);
			notificationManager.notify((int) downloadInfo.getId(),
					builder.build());
		}

		public void updateProgress(DownloadInfo downloadInfo, int percent) {
			// Percent is drawn against a fixed maximum of 100, so callers pass 0 to 100. The
			// builder still holds the same RemoteViews, so rebuilding picks up the change.
			remoteViews.setProgressBar(R.id.pb_notification_downloadProgress, 100, percent, false);
			remoteViews.setTextViewText(R.id.tv_notification_downloadPercent, percent + "%");
			notificationManager.notify((int) downloadInfo.getId(),
					builder.build());
		}

		public void showComplete(DownloadInfo downloadInfo) {
			// The ongoing start entry is removed first. The same id is then posted again as a
			// finished entry, and tapping it opens the saved file.
			cancelNotification(downloadInfo);
			Intent fileIntent = FileDirUtils.getOpenFileIntent(downloadInfo.getFileSavePath());
			PendingIntent pendingIntent = PendingIntent.getActivity(
					MainActivity.instance, 1, fileIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(pendingIntent);
			remoteViews.setTextViewText(R.id.tv_notification_downloadState, "下载完成");
			remoteViews.setViewVisibility(R.id.pb_notification_downloadProgress, View.GONE);
			builder.setTicker("下载完成").setOngoing(false);
			Notification notification = builder.build();
			// Auto-cancel removes the entry from the status bar once the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify((int) downloadInfo.getId(),
					notification);
		}

		public void cancelNotification(DownloadInfo downloadInfo) {
			notificationManager.cancel((int) downloadInfo.getId());
		}
	}
}
