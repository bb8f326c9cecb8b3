/*
 * Fetches course info JSON synchronously from the request URL, logs its length and parses it into
 * a list with the course-info request type; nothing is cached, so each produce call goes to the
 * network.
 */
package com.evravo.net;

import com.evravo.util.LogUtil;
import com.evravo.utility.CourseInfo;
import com.evravo.utility.EntityParser;

import java.util.List;

/**
 * 
 * get course info producer
 *
 */
public class GetCourseInfoProducer extends
		BaseProduct<List<CourseInfo>> {

	public static final int TYPE = 0;
	@Override
	protected List<CourseInfo> produce(String request) throws Exception {
		String jsonString = ServiceManager.getNetworkService()
				.getSync(request, null);
		List<CourseInfo> result = null;

		LogUtil.d("url=" + request);
		LogUtil.d("jsonString size=" + jsonString.length());
		result = EntityParser.parseAsJSONArray(
				jsonString, DataRequest.REQUEST_TYPE_GET_COURSE_INFO);
		return result;
	}
}
