package com.evravo.net;

/**
 * Producer interface that is in charge of retrieving data from network and
 * then parse the retrieved data into a final product. After the product is
 * produced, the product can be consumed by other components in the app.
 * 
 */
public interface IProducer {

	/**
	 * Cancel the production operation, including retrieving and parsing
	 */
	boolean cancel(boolean mayInterrupt);
	
	/**
	 * submit a product request,see{@link DataRequest}
	 */
	void submit(DataRequest request);

}
