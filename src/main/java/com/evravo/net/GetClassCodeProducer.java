/*
 * Fetches the class-code list synchronously from the request URL and parses the JSON with the
 * class-code request type; any exception thrown here reaches the consumer's onError through
 * BaseProduct.
 */
package com.evravo.net;

import com.evravo.util.LogUtil;
import com.evravo.utility.ClassCode;
import com.evravo.utility.EntityParser;

import java.util.List;

public class GetClassCodeProducer extends
		BaseProduct<List<ClassCode>> {

	@Override
	protected List<ClassCode> produce(String request) throws Exception {
		String jsonString = ServiceManager.getNetworkService()
				.getSync(request, null);
		List<ClassCode> result = null;

		LogUtil.d("url=" + request);
		LogUtil.d("jsonString size=" + jsonString.length());
		result = EntityParser.parseAsJSONArray(
				jsonString, DataRequest.REQUEST_TYPE_GET_COURSE_CLASS_CODE);
		return result;
	}

}
