/*
 * Callback contract with two parameterless actions, for implementers to define.
 */
package com.lorrefen.base;

public interface HandleAction {
	public void rightAction();

	public void goSideAction();
}
