/*
 * Produces a coach detail, first from CacheUtil under the MD5 of the URL, otherwise by fetching
 * and parsing the JSON and caching a non-null result under that same key.
 */
package com.evravo.net;

import com.evravo.util.CacheUtil;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CoachDetail;
import com.evravo.utility.EntityParser;

/**
 * 
 * get coach detail info producer
 * 
 */
public class GetCoachDetailProducer extends BaseProduct<CoachDetail> {

	@Override
	protected CoachDetail produce(String request) throws Exception {
		CoachDetail result = null;		
		Object obj = hasCache(request);
		LogUtil.d("CoachDetail produce:" + request+",result" + obj);
		// A cached object of another type falls through to the network fetch.
		if (obj != null && obj instanceof CoachDetail) {
			result = (CoachDetail) obj;
		} else {
			String jsonString = ServiceManager.getNetworkService().getSync(
					request, null);
			LogUtil.d("url=" + request);
			result = EntityParser.parseAsJSONArray(
					jsonString, DataRequest.REQUEST_TYPE_GET_COACH_DETAIL);
			
			if(result != null){
				CacheUtil.getInstance().addObject(Utils.Md5(request), result);
			}
		}
		return result;
	}
}
