/*
 * Produces a course detail, returning the CacheUtil entry keyed by the MD5 of the URL when it
 * holds a CourseDetail, else fetching and parsing the JSON.
 */
package com.evravo.net;

import com.evravo.util.CacheUtil;
import com.evravo.util.LogUtil;
import com.evravo.util.Utils;
import com.evravo.utility.CourseDetail;
import com.evravo.utility.EntityParser;

/**
 * 
 * get course detail producer
 * 
 */
public class GetCourseProducer extends BaseProduct<CourseDetail> {

	@Override
	protected CourseDetail produce(String request) throws Exception {
		CourseDetail result = null;
		
		Object obj = hasCache(request);

		if (obj != null && obj instanceof CourseDetail) {
			result = (CourseDetail) obj;
		} else {
			String jsonString = ServiceManager.getNetworkService().getSync(
					request, null);
			LogUtil.d("url=" + request);
			LogUtil.d("jsonString size=" + jsonString.length());
			result = EntityParser.parseAsJSONArray(
					jsonString, DataRequest.REQUEST_TYPE_GET_COURSE);
			
			// A null result leaves no cache entry, so the next request for this URL fetches again.
			if(result != null){
				CacheUtil.getInstance().addObject(Utils.Md5(request), result);
			}
		}
		
		return result;
	}

}
