/*
 * Reads this app's own versionCode and versionName from the package manager, using the context's
 * package name.
 */
package com.renrara.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 获取当前软件版本
 */
public class UpgradeUtil {

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup gives 0 instead of an exception.
			return 0;
		}
	}

	public static String getVerName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A package without a versionName yields an empty string, so callers never see null.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
