/*
 * Keeps one AsyncHttpClient for the whole program and passes get and post calls straight to it. A
 * static block runs once when the class loads. It sets a 60-second timeout and, when the
 * http.proxyHost system property is present, routes requests through that proxy.
 */
package com.lb.cycs360.auto.app.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
	/**
	 * Shared by every caller and returned by getClient, so a setting changed on it affects all
	 * later requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(60000);
		// 设置了 http.proxyHost/http.proxyPort 时经由该代理访问
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null) {
			// The port defaults to 80; a non-numeric http.proxyPort throws during class
			// initialisation.
			client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}
	
	public static void get(String urlString,JsonHttpResponseHandler responseHandler){
		client.get(urlString, responseHandler);
	}
	public static void get(String urlString,RequestParams params,
			JsonHttpResponseHandler responseHandler){
		client.get(urlString, params, responseHandler);
	}
	public static void post(String urlString,RequestParams params,AsyncHttpResponseHandler responseHandler){
		client.post(urlString, params, responseHandler);
	}
	public static void get(String urlString,BinaryHttpResponseHandler responseHandler){
		client.get(urlString, responseHandler);
	}
	public static AsyncHttpClient getClient(){
		return client;
	}
}
