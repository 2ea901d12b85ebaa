package com.renrara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片
 */
public class NetBMPUtil {

	// 下载网络图片位图信息，失败时返回 null
	public static Bitmap getBitmapByUrl(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.e("NetBMPUtil", url + " : " + e);
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
