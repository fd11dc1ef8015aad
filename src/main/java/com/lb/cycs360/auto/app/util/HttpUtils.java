package com.lb.cycs360.auto.app.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
	/**
	 * One client shared by every caller; the 60 s timeout set below applies to all requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(60000);
		// 设置了 http.proxyHost/http.proxyPort 时经由该代理访问
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null) {
			client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}
	
	public static void get(String urlString,JsonHttpResponseHandler http){
		client.get(urlString, http);
	}
	public static void get(String urlString,RequestParams params,
			JsonHttpResponseHandler http){
		client.get(urlString, params, http);
	}
	public static void post(String urlString,RequestParams params,AsyncHttpResponseHandler http){
		client.post(urlString, params, http);
	}
	public static void get(String uString,BinaryHttpResponseHandler bHandler){
		client.get(uString, bHandler);
	}
	/**
	 * Returns the shared instance, so settings changed through it affect every request.
	 */
	public static AsyncHttpClient getClient(){
		return client;
	}
}
