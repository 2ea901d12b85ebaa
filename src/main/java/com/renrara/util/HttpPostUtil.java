package com.renrara.util;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 向服务器 REST 接口提交表单，返回应答内容；出错时返回 ""
 */
public class HttpPostUtil {
	private static final String TAG = "HttpPostUtil";

	// path 如 "rest/product?method=put"，提交到 mssapp 应用
	public String getPostResult(String path, List<NameValuePair> params, Context ctx) {
		return getPostResult(path, params, ctx, "mssapp");
	}

	// app 为服务器上的应用名，如 "mss_rest_cj_mall_app"
	public String getPostResult(String path, List<NameValuePair> params, Context ctx, String app) {
		String url = CommInfoUtil.getServer() + app + "/" + path;
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			return getResult(httppost);
		} catch (Exception e) {
			Log.e(TAG, url + " : " + e);
			return "";
		}
	}

	// 执行请求（连接超时 5 秒，Socket 超时 20 秒），返回应答内容；出错或非 200 时返回 ""
	public static String getResult(HttpUriRequest request) {
		DefaultHttpClient client = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 5 * 1024);
			client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			return result == null ? "" : result;
		} catch (Exception e) {
			Log.e(TAG, request.getURI() + " : " + e);
			return "";
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
