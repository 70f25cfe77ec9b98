/*
 * Takes over uncaught-exception handling. On a crash it shows a toast, waits two seconds,
 * schedules MainActivity to relaunch one second later through AlarmManager, and then kills the
 * process. The previous system handler, captured at construction, is used only when the throwable
 * is null, because handleException returns true for every non-null throwable.
 */
package com.lorrefen.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.lorrefen.ui.MainActivity;
import com.lorrefen.util.log.Logger;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,提示后重启.
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CatchExcep";
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// 系统默认的UncaughtException处理类

	FollowsApplication application;

	/**
	 * 使用Toast来显示异常信息
	 */
	private void handler(Throwable throwable) {
		if (throwable != null) {
			// A Toast needs a thread with a Looper, so a fresh thread prepares one and loops to
			// display it.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Toast.makeText(
							application.getApplicationContext(),
							"很抱歉,程序出现异常,即将重启.",
							Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}.start();
		}
	}

	/**
	 * The default handler is read before FollowsApplication installs this one, so it holds the
	 * previous handler, not this instance.
	 */
	public UnCeHandler(FollowsApplication application) {
		// 获取系统默认的UncaughtException处理器
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.application = application;
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.e(TAG, "catch crash , reboot at once");
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Keeps the process alive for two seconds so the toast can appear.
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
			}
			// 准备重新启动MainActivity
			Intent intent = new Intent(application.getApplicationContext(),
					MainActivity.class);
			// Launcher-style intent; its "launcher" extra makes
			// SingleFragmentHelper.isFromLauncherIntent true for the relaunched activity.
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// MainActivity判断是否重启
			intent.putExtra("launcher", "launcher");

			// FLAG_CANCEL_CURRENT replaces any earlier pending restart intent.
			int pendingflags = PendingIntent.FLAG_CANCEL_CURRENT
					| PendingIntent.FLAG_IMMUTABLE;
			PendingIntent restartIntent = PendingIntent.getActivity(application
					.getApplicationContext(), 0, intent, pendingflags);
			// 获取AlarmManager系统服务
			AlarmManager mgr = (AlarmManager) application
					.getSystemService(Context.ALARM_SERVICE);
			// 设置重启的时间
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					restartIntent);
			// 退出程序
			Process.killProcess(Process.myPid());
			System.exit(1);

		}
	}

	/**
	 * 自定义错误处理,用Toast提示用户.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用Toast来显示异常信息
		handler(ex);
		return true;
	}
}
