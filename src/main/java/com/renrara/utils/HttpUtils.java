package com.renrara.utils;

import com.renrara.util.CommInfoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 版本检查用的 HTTP 客户端（全局唯一）
 */
public class HttpUtils {
	private static HttpUtils instance;
	private DefaultHttpClient client;

	private HttpUtils() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		client = new DefaultHttpClient(conMgr, params);
	}

	public static synchronized HttpUtils getHttpClient() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	// 向版本检查地址提交表单，返回应答内容
	public String doPost(List<NameValuePair> params) throws IOException {
		HttpPost post = new HttpPost(CommInfoUtil.getServer() + "version/check");
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = client.execute(post);
		String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
		}
		return result;
	}

	// 以 GET 打开 url 的内容流，由调用者关闭
	public InputStream getInputStream(String url) throws IOException {
		HttpResponse response = client.execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			response.getEntity().consumeContent();
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
		}
		return response.getEntity().getContent();
	}
}
