/*
 * Contract for handlers that receive a MotionEvent and report whether they consumed it.
 */
package com.lorrefen.widget;

import android.view.MotionEvent;

public interface TouchEventHandler {
	boolean onTouchEvent(MotionEvent event);
}
