/*
 * Downloads an APK named by the start intent's extras into the app's files directory and then
 * opens the system installer. onStartCommand posts a progress notification with id 0 and starts a
 * worker thread. On that thread, updateRunnable calls downloadFileFromUrl, which streams the file
 * and refreshes the notification about every five percent, then posts DOWNLOAD_COMPLETE or
 * DOWNLOAD_FAIL to msgHandler. The handler starts the installer or shows a failure message, and it
 * stops the service in both cases.
 */
package com.lorrefen.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lorrefen.R;
import com.lorrefen.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	private String mAppName = ""; // 对应文件名
	private String mAppAlias = ""; // 通知栏别名
	private String mDownloadUrl = ""; // app下载路径
	private File mUpdateDir = null;	// 更新文件目录
	private File mUpdateFile = null; // 以APP名字为文件以及保存文件名
	/**
	 * One Notification object under id 0 is reused for the start, progress and failure states, so
	 * each notify replaces the previous state.
	 */
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent forwardingIntent;
	private PendingIntent pendingIntent;
	/**
	 * Values for Message.what, sent from the worker thread to msgHandler.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mAppName = intent.getStringExtra("app_name"); // 对应文件名
		mAppAlias = intent.getStringExtra("app_alias"); // 通知栏别名
		mDownloadUrl = intent.getStringExtra("app_download_url"); // app下载路径

		// 判断SD卡是否存在，并且是否具有读写权限
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 应用私有目录, 其他应用无法在安装前替换安装包
			mUpdateDir = getFilesDir();
			if (!mUpdateDir.exists()) { // 若APP存放目录不存在，则创建目录
				mUpdateDir.mkdirs();
			}
			// The file name is the app_name extra plus .apk; downloadFileFromUrl reopens it by
			// name through openFileOutput, which resolves to the same files directory.
			mUpdateFile = new File(mUpdateDir.getAbsolutePath(), mAppName + ".apk"); 
			// 创建通知
			updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			/*
			 * 点击Notification的留言条时，重新启动MainActivity
			 */
			forwardingIntent = new Intent(this, MainActivity.class);
			// Request code 0 and no flags; tapping the notification brings up MainActivity.
			pendingIntent = PendingIntent.getActivity(this, 0, forwardingIntent, 0);

			updateNotification.icon = R.drawable.ic_launcher;
			updateNotification.tickerText = mAppAlias + " 开始下载";
			// 给Notification设置相关参数 ,当下载进度发生变化时更新进度显示数字
			updateNotification.setLatestEventInfo(this, mAppAlias, "0%", pendingIntent);
			updateNotificationManager.notify(0, updateNotification);
			// The download runs off the main thread; the service keeps running until msgHandler
			// calls stopSelf.
			new Thread(new updateRunnable()).start(); // 这个是下载的重点
		} else {
			stopSelf(); // 不下载时不留服务运行
		}
		// 被系统杀掉后不带intent重启无从下载, 所以不要求重启
		return START_NOT_STICKY;
	}

	class updateRunnable implements Runnable {
		@Override
		public void run() {
			// Defaults to complete; a zero-byte result or any exception switches it to failure
			// before the message is sent.
			Message message = msgHandler.obtainMessage();
			message.what = DOWNLOAD_COMPLETE;
			try {
				// 写入应用私有目录, 不需要存储卡的写权限
				if (downloadFileFromUrl() <= 0)
					message.what = DOWNLOAD_FAIL; // 这里是下载失败
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
			}
			msgHandler.sendMessage(message);
		}
	}

	/**
	 * Created during service construction on the main thread, so handleMessage runs there and can
	 * update the notification and start activities.
	 */
	private Handler msgHandler = new Handler() {
		// 更新UI
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 启动安装
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				Uri uri = Uri.fromFile(mUpdateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The progress notification is removed before the installer opens.
				updateNotificationManager.cancel(0);
				startActivity(installIntent);
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.setLatestEventInfo(UpdateService.this,
						mAppAlias, "下载失败,请重新安装。", pendingIntent);
				// The failure notice stays in the status bar after stopSelf below, because
				// stopping the service does not cancel it.
				updateNotificationManager.notify(0, updateNotification);
			default:
				break;
			}
			// Runs for every message, so the service ends after a single download attempt.
			stopSelf(); // 停掉服务自身
		}
	};

	/***
	 * 从服务器下载最新的application文件存到应用私有目录中
	 * 
	 * @return 已下载的字节数
	 * @throws Exception
	 */
	private long downloadFileFromUrl() throws Exception {
		// downloadCount holds the last notified percentage threshold and grows by 5 each time a
		// progress notification is posted.
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(mDownloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0)
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			// A 404 response is turned into an exception, which run() records as DOWNLOAD_FAIL.
			if (httpConnection.getResponseCode() == 404)
				throw new Exception("fail!");
			is = httpConnection.getInputStream();
			fos = openFileOutput(mUpdateFile.getName(), MODE_WORLD_READABLE); // 安装程序要能读取
			byte[] buffer = new byte[4096];
			int readsize = 0;
			// Reads 4 KB chunks until read signals the end of the stream.
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次
				if ((downloadCount == 0)
						|| ((int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount)) {
					// The first chunk always notifies; after that, a notification goes out once
					// the percentage minus 5 exceeds downloadCount. Example: 1,000 bytes total and
					// downloadCount 5; after 110 bytes the check is 11 - 5 = 6 > 5, so it notifies
					// and downloadCount becomes 10.
					downloadCount += 5;
					// 更新状态栏上的下载进度信息
					updateNotification.setLatestEventInfo(UpdateService.this, mAppAlias
							+ " 正在下载", (int) (totalSize * 100 / updateTotalSize) + "%", pendingIntent);
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			// Cleanup runs whether the copy succeeds or throws; an exception still propagates to
			// run().
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// The number of bytes actually written; run() treats 0 as a failed download.
		return totalSize;
	}
}
