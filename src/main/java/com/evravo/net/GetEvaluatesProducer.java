/*
 * Fetches evaluation JSON synchronously from the request URL and parses it into one entity with
 * the evaluates request type, without caching; the returned value, even null, goes to the
 * consumer's onResponse.
 */
package com.evravo.net;

import com.evravo.util.LogUtil;
import com.evravo.utility.EntityParser;
import com.evravo.utility.EvaluatesEntity;

public class GetEvaluatesProducer extends
		BaseProduct<EvaluatesEntity> {

	@Override
	protected EvaluatesEntity produce(String request) throws Exception {
		String jsonString = ServiceManager.getNetworkService()
				.getSync(request, null);
		EvaluatesEntity result = null;

		LogUtil.d("url=" + request);
		LogUtil.d("jsonString size=" + jsonString.length());
		result = EntityParser.parseAsJSONArray(
				jsonString, DataRequest.REQUEST_TYPE_GET_EVALUATES);
		return result;
	}

}
