/*
 * Adds the headers that every request carries, asking for JSON replies compressed with gzip.
 */
package com.evravo.net;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 为每个请求设置请求头；NetworkService会解压gzip的回复
 */
public class HttpRequester {

	public void handlerHttpHeader(DefaultHttpClient client, HttpRequestBase request) {
		request.setHeader("Accept-Encoding", "gzip");
		request.setHeader("Accept", "application/json");
	}
}
