package com.renrara.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrara.android.R;

/**
 * 用偏好设置保存所选城市
 */
public class PrefsUtil {
	private static final String PREFS_NAME = "city_prefs";

	// 未保存时 "city" 取默认城市 "1"，"cityname" 提示切换城市
	public static String getCityByPrefs(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, "city".equals(key) ? "1" : context.getString(R.string.tx_change_city));
	}

	public static void setCityBySpin(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
