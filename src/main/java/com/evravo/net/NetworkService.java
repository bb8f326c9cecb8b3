/*
 * Runs HTTP GET and POST requests with Apache HttpClient, either on a shared pool of five worker
 * threads with results sent back through an Android Handler, or synchronously on the caller's
 * thread. Every request builds a fresh DefaultHttpClient, lets an HttpRequester taken from the
 * varargs add headers, executes, and shuts that client's connection manager down in a finally
 * block. Async results reach a RequestListener as a status code plus body text, and failures are
 * folded into the local codes 600 and 601. The synchronous variants return a status, a body string
 * or a boolean instead.
 */
package com.evravo.net;

import android.os.Handler;

import com.evravo.util.LogUtil;
import com.evravo.util.StringUtil;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkService {
	/**
	 * Created lazily by getInstance, and ServiceManager.init keeps that same object.
	 */
	private static NetworkService instance;
	private ExecutorService threadPool;
	/**
	 * Local codes above the HTTP range, passed to listeners in place of a real status when no
	 * response was read.
	 */
	public static final int UNKNOWN_HOST = 601;
	public static final int NATIVE_ERROR = 600;
	public static final int SOCKET_TIMEOUT = 602;
	
	public NetworkService(){
		// At most five asynchronous requests run at once, and further get or post calls wait in
		// the executor's queue.
		threadPool = Executors.newFixedThreadPool(5);
	}
	
	public static NetworkService getInstance(){
		if(instance == null){
			instance = new NetworkService();
		}
		return instance;
	}
	
	public HttpRequester generalRequester(Object...args) throws Exception{
		HttpRequester requester = null;
		// With no extra arguments a default HttpRequester supplies the headers; otherwise only
		// args[0] is used and any later elements are ignored.
		if(args == null || args.length == 0){
			requester = new HttpRequester();
		}else{
			// A first argument that is not an HttpRequester throws here, and the async callers
			// catch that and report NATIVE_ERROR with the exception message.
			if(args.length > 0 && !(args[0] instanceof HttpRequester)){
				throw new IllegalArgumentException("Http request need a HttpRequester param in the first");
			}
			requester = (HttpRequester)args[0];
		}
		return requester;
	}
	
	public void get(final String url,final RequestListener listener,final Object...args){
		// The Handler binds to the calling thread's Looper, so get must be called from a thread
		// that has one, and onComplete later runs on that same thread.
		final Handler callbackHandler = new Handler();
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				// Always overwritten before the listener sees it: by the HTTP status when execute
				// returns, or by NATIVE_ERROR on any exception.
				int code = -1;
				HttpGet httpGet = new HttpGet(url);
				
				DefaultHttpClient httpClient = getHttpClient();
				//设置客户端和连接超时
				HttpParams httpParams = httpClient.getParams();
				// Both the connect and the read timeout are 15 seconds, and a timeout arrives as
				// an exception and so as NATIVE_ERROR.
				HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
				HttpConnectionParams.setSoTimeout(httpParams, 15000);
				try {
					HttpRequester requester = generalRequester(args);
					requester.handlerHttpHeader(httpClient,httpGet);
					httpGet.setParams(httpParams);
					
					HttpResponse responseTemp = httpClient.execute(httpGet);
					code = responseTemp.getStatusLine().getStatusCode();
					// Only a 200 has its body read; any other status reaches the listener with a
					// null result.
					switch(code){
						case 200: 	
							HttpEntity entity = responseTemp.getEntity();
							Header gzip = responseTemp.getFirstHeader("Content-Encoding");
							// The body is decoded by Content-Encoding: exactly "gzip" is unzipped,
							// any value containing "deflate" is inflated, and anything else is
							// read as text by EntityUtils.
							if(gzip != null && "gzip".equalsIgnoreCase(gzip.getValue())){
								result = StringUtil.getFromStream(new GZIPInputStream(entity.getContent()));
							}else if(gzip != null && gzip.getValue().contains("deflate")){
								result = StringUtil.getFromStream(new InflaterInputStream(entity.getContent()));
							}else{
								result = EntityUtils.toString(entity);
							}
					}
				} catch (Exception e) {
					LogUtil.e(e);
					result = e.getMessage();
					code = NATIVE_ERROR;
				}finally{
					if(listener != null){
						// The listener is notified before the client is shut down, and result is
						// already a String by then, so closing afterwards cannot change it.
						callbackForUI(callbackHandler, listener,code, result);
					}
					closeHttpClientConnection(httpClient);
				}
			}
		});
	}
	
	/**
	 * Posting the Runnable moves onComplete off the pool thread and onto the Handler's thread.
	 */
	private void callbackForUI(Handler callbackHandler,final RequestListener listener, final int code,final String result){
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(code, result);
			}
		});
	}
	
	public void post(final String url,final RequestListener listener,final Object...args){
		final Handler callbackHander = new Handler();
		
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				HttpPost httpPost = new HttpPost(url);
				DefaultHttpClient httpClient = getHttpClient();
				// Unlike get, post reads the body for every status, so a 404 reaches the listener
				// with its error page text.
				int code = NATIVE_ERROR;
				try {
					 generalRequester(args).handlerHttpHeader(httpClient, httpPost);
					 HttpResponse resp = httpClient.execute(httpPost);
					 HttpEntity entity = resp.getEntity();
					 code = resp.getStatusLine().getStatusCode();
					 result = EntityUtils.toString(entity);
				} catch (Exception e) {
					LogUtil.e(e);
					result = e.getMessage();
					code = NATIVE_ERROR;
					// UnknownHostException is the one failure given its own code, 601; every other
					// exception stays 600.
					if(e instanceof UnknownHostException){
						code = UNKNOWN_HOST;
					}
				}finally{
					if(listener != null){
						callbackForUI(callbackHander, listener,code, result);
					}
					closeHttpClientConnection(httpClient);
				} 
			}
		});
	}
	
	/**
	 * Each request owns its client, so shutting its manager down releases only that request's
	 * connections.
	 */
	private void closeHttpClientConnection(DefaultHttpClient httpClient){
		httpClient.getConnectionManager().shutdown();
	}
	
	/**
	 * Returns the HTTP status without reading the body, or NATIVE_ERROR if setting up the request
	 * or executing it throws.
	 */
	public int postSync(String url, Object...args){
		HttpPost httpPost = new HttpPost(url);
		DefaultHttpClient httpClient = getHttpClient();
		 try {
			 generalRequester(args).handlerHttpHeader(httpClient, httpPost);
			 HttpResponse resp = httpClient.execute(httpPost);
			 return resp.getStatusLine().getStatusCode();
		} catch (Exception e) {
			LogUtil.e(e);
		}finally{
			closeHttpClientConnection(httpClient);
		} 
		return NATIVE_ERROR;
	}
	
	/**
	 * Form-encodes params as UTF-8 and returns the body only for a 200; other statuses return
	 * null, and an exception returns the string "600".
	 */
	public String postSync(String url, List<NameValuePair> params) {
		HttpPost httpPost = new HttpPost(url);
		DefaultHttpClient httpClient = getHttpClient();
		 try {
			 httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 HttpResponse httpResponse = httpClient.execute(httpPost);
			 int code = httpResponse.getStatusLine().getStatusCode();
			 LogUtil.d( getClass().toString()  +"httpResponse,code="+code);
			 if(code==200){
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				 return strResult;
			 } 
			 return null;
		 }catch (Exception e) {
			 LogUtil.e(e);
		 }finally{
			closeHttpClientConnection(httpClient);
		 } 
		return "600";
	}
	
	public DefaultHttpClient getHttpClient(){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		return httpClient;
	}
	
	/**
	 * Returns the body of a 200, or null for any other status or any exception; only gzip is
	 * decoded here, and other encodings are read as plain text.
	 */
	public String getSync(String url, Object...args){
		String result = null;
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = getHttpClient();
		
		//设置客户端和连接超时
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		try {
		    HttpRequester requester = generalRequester(args);
			requester.handlerHttpHeader(httpClient,httpGet);
			httpGet.setParams(httpParams);
			
			HttpResponse responseTemp = httpClient.execute(httpGet);
			int code = responseTemp.getStatusLine().getStatusCode();
			switch(code){
				case 200: 	
					HttpEntity entity = responseTemp.getEntity();
					Header gzip = responseTemp.getFirstHeader("Content-Encoding");
					if(gzip != null && "gzip".equalsIgnoreCase(gzip.getValue())){
						result = StringUtil.getFromStream(new GZIPInputStream(entity.getContent()));
					}else{
						LogUtil.d("NetworkService----getSync ----status = "+code+"  url = "+url);
						result = EntityUtils.toString(entity);
					}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			LogUtil.d("network error,url:" + url);
		}finally{
			closeHttpClientConnection(httpClient);
		}
		return result;
	}
	
	//判断获取http请求的返回码,完全不需要body
	public boolean getSyncStatus(String url, Object...args){
		// Stays false for any status other than 200 and for any exception, because the initial
		// value is kept when the try block throws.
		boolean result = false;
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = getHttpClient();
		
		//设置客户端和连接超时
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		try {
			HttpRequester requester = generalRequester(args);
			requester.handlerHttpHeader(httpClient,httpGet);
			httpGet.setParams(httpParams);
			
			HttpResponse responseTemp = httpClient.execute(httpGet);
			int code = responseTemp.getStatusLine().getStatusCode();
			//获取所有请求头信息   如果需要获取就调用此方法
			Header[] allHeaders = responseTemp.getAllHeaders(); 
			if(code==200){
				result =true;
			}else{
				LogUtil.d("NetworkService----getSyncStatus ----status = "+code+"  url = "+url);
				result =false;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}finally{
			closeHttpClientConnection(httpClient);
		}
		return result;
	}
	
}
