/*
 * Chooses, once when the class loads, one implementation for each of four compat interfaces by
 * comparing Build.VERSION.SDK_INT against fixed API levels, and keeps them in static fields that
 * the getters return. Callers program against the interfaces. On newer levels the implementations
 * forward to the real platform call. On older levels they either do nothing, return a fixed value,
 * or fall back to plain AsyncTask.execute.
 */
package com.lorrefen.util.version;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executor;

/**
 * Lint's new-API warnings are silenced for the whole class; the SDK_INT checks in the static block
 * decide which newer-API calls are actually reached at runtime.
 */
@SuppressLint("NewApi")
public class VersionCompat {
	/**
	 * These values equal View's LAYER_TYPE_NONE, LAYER_TYPE_SOFTWARE and LAYER_TYPE_HARDWARE, and
	 * setLayerType passes the type through unchanged.
	 */
	public static final int LAYER_TYPE_NONE = 0x00000000;
    public static final int LAYER_TYPE_SOFTWARE = 0x00000001;
    public static final int LAYER_TYPE_HARDWARE = 0x00000002;

	/**
	 * All four fields are assigned in the static block before any getter can run, so the getters
	 * never return null.
	 */
	private static ActivityCompat ACTIVITY_COMPAT = null;
	private static ViewCompat VIEW_COMPAT = null;
	private static MotionEventCompat MOTION_EVENT_COMPAT = null;
	private static AsyncTaskCompat ASYNCTASK_COMPAT = null;

	static{
		// The comparison is strict, so DONUT (4) itself gets the DOWN variant and only level 5 and
		// above get the UP variant.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){//大于
			ACTIVITY_COMPAT = new ActivityCompat_DONUT_UP();
		}else{
			ACTIVITY_COMPAT = new ActivityCompat_DONUT_DOWN();
		}

		// GINGERBREAD_MR1 is level 10, so the forwarding variant starts at level 11; levels 10 and
		// below get a no-op setLayerType.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){//大于
			VIEW_COMPAT = new ViewCompat_GINGERBREAD_MR1_UP();
		}else{
			VIEW_COMPAT = new ViewCompat_GINGERBREAD_MR1_DOWN();
		}

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){//大于
			MOTION_EVENT_COMPAT = new MotionEventCompat_DONUT_UP();
		}else{
			MOTION_EVENT_COMPAT = new MotionEventCompat_DUNUT_DOWN();
		}

		// The same level-10 cutoff applies here: only level 11 and above call executeOnExecutor,
		// and lower levels use execute.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){//大于
			ASYNCTASK_COMPAT = new AsyncTaskCompat_GINGERBREAD_UP();
		}else{
			ASYNCTASK_COMPAT = new AsyncTaskCompat_GINGERBREAD_DOWN();
		}
	}

	public static ActivityCompat getActivityCompat(){
		return ACTIVITY_COMPAT;
	}

	public static ViewCompat getViewCompat(){
		return VIEW_COMPAT;
	}

	public static MotionEventCompat getMotionEventCompat(){
		return MOTION_EVENT_COMPAT;
	}

	public static AsyncTaskCompat getAsyncTaskCompat(){
		return ASYNCTASK_COMPAT;
	}


	public static interface ActivityCompat{
		void overridePendingTransition(Activity activity, int enterAnim, int exitAnim);
	}

	public static interface MotionEventCompat{
		/**
		 * The pointer count is returned as a float, so an integer count is widened for callers.
		 */
		float getPointerCount(MotionEvent event);
	}

	public static interface ViewCompat{
		void setLayerType(View view,int type,Paint paint);
	}

	public static interface AsyncTaskCompat{
		/**
		 * In each pair, the overload without an Executor runs on AsyncTask.THREAD_POOL_EXECUTOR
		 * where executors are supported; the "1" variants take tasks with Void parameters.
		 */
		AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask, String... params);
		AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask, Executor exec, String... params);

		AsyncTask<Void, ?, ?> executeOnExecutor1(AsyncTask<Void, ?, ?> asyncTask);
		AsyncTask<Void, ?, ?> executeOnExecutor1(AsyncTask<Void, ?, ?> asyncTask, Executor exec);

	}


	private static class ActivityCompat_DONUT_UP implements ActivityCompat {

		@Override
		public void overridePendingTransition(Activity activity, int enterAnim,
                                              int exitAnim) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}

	}

	private static class ActivityCompat_DONUT_DOWN implements ActivityCompat {

		@Override
		public void overridePendingTransition(Activity activity, int enterAnim,
                                              int exitAnim) {
		}

	}

	private static class MotionEventCompat_DONUT_UP implements MotionEventCompat {

		@Override
		public float getPointerCount(MotionEvent event) {
			return event.getPointerCount();
		}

	}

	private static class MotionEventCompat_DUNUT_DOWN implements MotionEventCompat {

		@Override
		public float getPointerCount(MotionEvent event) {
			// Reports a single pointer regardless of the event, so multi-touch logic always sees
			// one finger on these levels.
			return 1;
		}

	}

	private static class ViewCompat_GINGERBREAD_MR1_UP implements ViewCompat {

		@Override
		public void setLayerType(View view,int type, Paint paint) {
			view.setLayerType(type, paint);
		}

	}

	private static class ViewCompat_GINGERBREAD_MR1_DOWN implements ViewCompat {

		@Override
		public void setLayerType(View view,int type, Paint paint) {
		}

	}


	private static class AsyncTaskCompat_GINGERBREAD_UP implements AsyncTaskCompat {

		@Override
		public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask, String... params) {
			// THREAD_POOL_EXECUTOR lets several tasks run in parallel, unlike the serial default
			// that execute uses on these levels.
			return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}

		@Override
		public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask, Executor exec, String... params) {
			return asyncTask.executeOnExecutor(exec, params);
		}

		@Override
		public AsyncTask<Void, ?, ?> executeOnExecutor1(
				AsyncTask<Void, ?, ?> asyncTask) {
			return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		public AsyncTask<Void, ?, ?> executeOnExecutor1(
				AsyncTask<Void, ?, ?> asyncTask, Executor exec) {
			return asyncTask.executeOnExecutor(exec);
		}

	}

	private static class AsyncTaskCompat_GINGERBREAD_DOWN implements AsyncTaskCompat {

		@Override
		public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask, String... params) {
			return asyncTask.execute(params);
		}

		@Override
		public AsyncTask<String, ?, ?> executeOnExecutor(AsyncTask<String, ?, ?> asyncTask, Executor exec, String... params) {
			// The supplied executor is ignored, and the task runs wherever execute schedules it on
			// this platform level.
			return asyncTask.execute(params);
		}

		@Override
		public AsyncTask<Void, ?, ?> executeOnExecutor1(
				AsyncTask<Void, ?, ?> asyncTask) {
			return asyncTask.execute();
		}

		@Override
		public AsyncTask<Void, ?, ?> executeOnExecutor1(
				AsyncTask<Void, ?, ?> asyncTask, Executor exec) {
			return asyncTask.execute();
		}

	}

}
