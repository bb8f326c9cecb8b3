package com.evravo.net;

/**
 * Consumer interface that consume the produced data. cause the consumer is
 * triggered when retrieving and parsing operations have been finished, thus
 * it's convenient to directly deal with the retrieved data in the consumer,
 * such as update the UIs and cache data.
 *
 * @param <Result>
 */
public interface IConsumer <Result>{
	
	/**
	 * invoked when response parsed into the result object.
	 */
	void onResponse(Result result);
	
	/**
	 * for request major error
	 */
	void onError(String errorCode,Throwable e);
}
