/*
 * Common contract: each parser turns a raw response string into a BaseData.
 */
package com.lorrefen.data.parser;

import android.content.Context;

import com.lorrefen.data.BaseData;

public abstract class JsonParser {
	
	public abstract BaseData parser(Context context, String inStr);

}
