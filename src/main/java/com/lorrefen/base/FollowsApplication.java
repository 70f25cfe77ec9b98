/*
 * Installs UnCeHandler process-wide for uncaught exceptions when the app starts.
 */
package com.lorrefen.base;

import android.app.Application;

public class FollowsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UnCeHandler unCeHandler = new UnCeHandler(this);
		Thread.
				setDefaultUncaughtExceptionHandler(unCeHandler);
		
	}

}
