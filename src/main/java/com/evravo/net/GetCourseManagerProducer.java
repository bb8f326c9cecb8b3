/*
 * Fetches course manager JSON synchronously from the request URL and parses it into one object
 * with the course-manager request type; if getSync or parsing throws, BaseProduct passes the cause
 * to the consumer's onError.
 */
package com.evravo.net;

import com.evravo.util.LogUtil;
import com.evravo.utility.CourseManagerInfo;
import com.evravo.utility.EntityParser;

/**
 * 
 * get course manager info producer
 * 
 */
public class GetCourseManagerProducer extends
		BaseProduct<CourseManagerInfo> {

	@Override
	protected CourseManagerInfo produce(String request) throws Exception {
		String jsonString = ServiceManager.getNetworkService()
				.getSync(request, null);
		CourseManagerInfo result = null;

		LogUtil.d("url=" + request);
		LogUtil.d("jsonString size=" + jsonString.length());
		result = EntityParser.parseAsJSONArray(
				jsonString, DataRequest.REQUEST_TYPE_GET_COURSE_MANAGER_INFO);
		return result;
	}

}
