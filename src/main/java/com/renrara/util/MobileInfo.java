package com.renrara.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renrara.module.common.Moible;

/**
 * 读取用户手机信息
 */
public class MobileInfo {

	public static Moible getMobileInfo(Context context) {
		Moible mobile = new Moible();
		String imei = null;
		String imsi = null;
		String tel = null;
		// 无读取手机状态权限时以上各项为空
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
				imsi = tm.getSubscriberId();
				tel = tm.getLine1Number();
			}
		} catch (SecurityException e) {
		}
		mobile.setImei(FormatUtil.RidNull(imei));
		mobile.setImsi(FormatUtil.RidNull(imsi));
		mobile.setTel(FormatUtil.RidNull(tel));
		mobile.setModel(FormatUtil.RidNull(Build.MODEL));
		mobile.setOs("android");
		mobile.setRelease(FormatUtil.RidNull(Build.VERSION.RELEASE));
		mobile.setSdk(String.valueOf(Build.VERSION.SDK_INT));
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		mobile.setVersion_name(FormatUtil.RidNull(versionName));
		mobile.setDeviceid(FormatUtil.RidNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		return mobile;
	}
}
