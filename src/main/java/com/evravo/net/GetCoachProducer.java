/*
 * Fetches the coach list JSON synchronously from the request URL and parses it with the coach
 * request type, with no cache; exceptions here reach the consumer's onError through BaseProduct.
 */
package com.evravo.net;

import com.evravo.util.LogUtil;
import com.evravo.utility.CoachInfo;
import com.evravo.utility.EntityParser;

import java.util.List;

/***
 * get coach info producer
 *
 */
public class GetCoachProducer extends BaseProduct<List<CoachInfo>> {

	@Override
	protected List<CoachInfo> produce(String request) throws Exception {
		List<CoachInfo> result = null;
		String jsonString = ServiceManager.getNetworkService().getSync(
				request, null);
		LogUtil.d("url=" + request + ",jsonString size=" + jsonString.length());
		result = EntityParser.parseAsJSONArray(jsonString,
				DataRequest.REQUEST_TYPE_GET_COACH);
		return result;
	}

}
