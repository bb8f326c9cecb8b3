/*
 * Routes data requests to producer objects and runs their work on a shared pool. submit looks up a
 * producer under the request's hash key, reusing one that is still registered or else creating one
 * chosen by request type, registering it and handing it the request. BaseProduct calls
 * removeProducer when it delivers a result, so a later request with the same key builds a fresh
 * producer.
 */
package com.evravo.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The data service center of application<br>
 *
 * 
 * @see {@link IProducer}
 */
public class DataService {

	/**the producer map*/
	private final Map<String,IProducer> map_producer;
	
	/** create the data service singleton*/
	private static DataService instance;
	
	/** define the produce executor*/
	private ExecutorService threadPool;
	
	/**
	 * constructor
	 */
	public DataService(){
		map_producer = new HashMap<String, IProducer>(3);			
		// Three fixed threads, so at most three produce calls run at once and further tasks wait
		// in the pool's queue.
		threadPool = Executors.newFixedThreadPool(3);		
	}
	
	/**
	 * get Data Service singleton
	 */
	public static DataService getInstance(){
		if(instance == null){
			instance = new DataService();		
		}
		return instance;
	}
	
	/**
	 * cancel the producing step
	 * 
	 * @param request
	 *            the request to cancel
	 */
	public boolean cancelProduce(DataRequest request){
		IProducer producer = map_producer.get(request.getHashKey());
		// Returns false when no producer is registered under the request's key.
		if(producer != null){
			return producer.cancel(true);
		}
		
		return false;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}
	
	public void removeProducer(String hashKey){		
		map_producer.remove(hashKey);
	}
	
	public void submit(DataRequest request){
		// The key joins type and URL, e.g. type 3 and URL "u" give "3####u", so only requests
		// matching in both share a producer.
		IProducer producer = map_producer.get(request.getHashKey());
		if(producer != null){
			producer.submit(request);
		}else{
			switch(request.getRequestType()){
			case DataRequest.REQUEST_TYPE_GET_COACH:
				producer = new GetCoachProducer();
				break;
			case DataRequest.REQUEST_TYPE_GET_ARTICLE:
				producer = new GetArticleProducer();
				break;
			case DataRequest.REQUEST_TYPE_GET_COACH_DETAIL:
				producer = new GetCoachDetailProducer();
				break;
			case DataRequest.REQUEST_TYPE_GET_COURSE:
				producer = new GetCourseProducer();
				break;
			case DataRequest.REQUEST_TYPE_GET_EVALUATES:
				producer = new GetEvaluatesProducer();
				break;
			case DataRequest.REQUEST_TYPE_GET_COURSE_INFO:
				producer = new GetCourseInfoProducer();
				break;
			case DataRequest.REQUEST_TYPE_GET_COURSE_MANAGER_INFO:
				producer = new GetCourseManagerProducer();
				break;
			case DataRequest.REQUEST_TYPE_GET_COURSE_CLASS_CODE:
				producer = new GetClassCodeProducer();
				break;
			default:
				// An unknown type throws before anything is put in the map.
				throw new IllegalArgumentException("");
			}
			
			map_producer.put(request.getHashKey(), producer);
			producer.submit(request);
		}
	}
	
}
