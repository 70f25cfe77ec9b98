/*
 * Shared constants: a response code string and a channel page size.
 */
package com.lorrefen.constants;

public class Const {

	public static final String CODE_OK = "A00000";
	public static final int CHANNEL_PAGE_SIZE = 18;
}
