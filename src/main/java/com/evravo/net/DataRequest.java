package com.evravo.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Request for data.
 */
public class DataRequest {
	
	/**
	 * These values choose the producer class in DataService.submit and are the type passed to
	 * EntityParser. Any other value makes submit throw.
	 */
	public static final int REQUEST_TYPE_GET_COACH = 0;
	
	public static final int REQUEST_TYPE_GET_ARTICLE = 1;
	
	public static final int REQUEST_TYPE_GET_COURSE = 2;
	
	public static final int REQUEST_TYPE_GET_COACH_DETAIL = 3;
	
	public static final int REQUEST_TYPE_GET_COURSE_INFO = 4;
	
	public static final int REQUEST_TYPE_GET_EVALUATES = 5;
	
	public static final int REQUEST_TYPE_GET_COURSE_MANAGER_INFO = 6;
	
	public static final int REQUEST_TYPE_GET_COURSE_CLASS_CODE = 7;
	
	
	/**
	 * the request type; 
	 */
	private int requestType;
	
	/**
	 * the request url
	 */
	private String reuqestUrl;
	
	
	/* the result output handler*/
	private Handler handler;
	
	/**
	 * the result consumer
	 */
	private IConsumer consumer;
	
	/**
	 * create new request
	 */
	private DataRequest(int type){
		requestType = type;
	}
	
	/**
	 * create new request
	 */
	public static DataRequest create(int requestType){
		return new DataRequest(requestType);
	}

	public IConsumer getConsumer() {
		return consumer;
	}

	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * The key is type, "####", then url, e.g. type 2 and url "u" give "2####u". Requests with
	 * equal keys share one producer.
	 */
	public String getHashKey(){
		StringBuilder sb = new StringBuilder();
		sb.append(requestType).append("####").append(reuqestUrl);
		return sb.toString();
	}
	
	public int getRequestType() {
		return requestType;
	}


	public String getReuqestUrl() {
		return reuqestUrl;
	}

	/**
	 * set the consumer
	 */
	public DataRequest setConsumer(IConsumer consumer){
		this.consumer = consumer;
		return this;
	}
	
	
	/**
	 * set the handler to post result back,the handler should be a
	 * HandlerThread handler
	 * 
	 * @param handler
	 */
	public DataRequest setHandler(Handler handler) {
		this.handler = handler;
		return this;
	}

	/**
	 * set the request url
	 */
	public DataRequest setReuqestUrl(String reuqestUrl) {
		this.reuqestUrl = reuqestUrl;
		return this;
	}
	
	/**
	 * perform the real request; without a handler, one is created on the
	 * current thread's looper
	 */
	public void submit(){
		// An explicit handler decides which thread gets onResponse and onError.
		if(handler != null){
			ServiceManager.getDataService().submit(this);
		}else if(handler == null){
			// On the main thread, results are posted back to the main looper.
			if(Looper.getMainLooper() != null && Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()){
				handler = new Handler(Looper.getMainLooper());	
			}else{
				// A background thread without a prepared looper cannot receive posted results, so
				// the call fails before anything is submitted.
				if(Looper.myLooper() == null){
					throw new RuntimeException("DataRequest need a handler thread, please start looper first.");
				}
				
				handler = new Handler(Looper.myLooper());
			}
			
			ServiceManager.getDataService().submit(this);
		}
	}
}
