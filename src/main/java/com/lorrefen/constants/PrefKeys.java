/*
 * String keys for stored preferences. They cover a first-launch flag, user options for follows,
 * push and Wi-Fi, and change markers for follow and record data. The rest are suggestion-click
 * state, follow counters and a test flag. Each value is the literal key, so changing a value
 * leaves any entry saved under the old string unreachable through its constant.
 */
package com.lorrefen.constants;

public class PrefKeys {

	// 首次启动标志
	public static final String PREF_KEY_FIRST_LAUNCH = "pref_key_first_launch";
	// 自动将追剧添加到主屏选项
	public static final String PREF_KEY_AUTO_ADD_HOME = "pref_key_auto_add_home";
	// 自动追剧出新添加到收藏
	public static final String PREF_KEY_AUTO_ADD_FOLLOWS = "pref_key_auto_add_follows";
	// 推送
	public static final String PREF_KEY_PUSH = "pref_key_push";
	// Wifi下自动下载
	public static final String PREF_KEY_WIFI = "pref_key_wifi";
	
	// 收藏改变
	public static final String PREF_KEY_FOLLOW_CHANGED = "pref_key_follow_changed";
	// 历史记录改变
	public static final String PREF_KEY_RECORD_CHANGED = "pref_key_record_changed";

	public static final String PREF_KEY_SUGGEST_CLICK_ITEM = "pref_key_suggest_click_item";
	public static final String PREF_KEY_FROM_SUGGEST = "pref_key_from_suggest";
	
	public static final String PREF_KEY_FOLLOW_UPDATE_COUNTS = "pref_key_follow_update_counts";
	public static final String PREF_KEY_FOLLOW_ITME_COUNTS = "pref_key_follow_item_counts";
	public static final String PREF_KEY_TEST_PASS = "pref_key_test_pass";
}
