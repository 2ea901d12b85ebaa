package com.renrara.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrara.android.R;
import com.renrara.module.shop.NetworkError;

/**
 * 未取到数据时打开网络错误提示页
 */
public class InfoTip {

	public static void showTip(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, NetworkError.class);
		Bundle bundle = new Bundle();
		bundle.putString("info", activity.getString(R.string.NET_EXCEP));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
