/*
 * Turns JSON response text into entity objects: either a list of keyword strings, or, depending on
 * the request type, a list of item objects or a single detail object. Both methods return an
 * unchecked generic T, so the caller's own type decides what comes back, and a mismatch shows up
 * only where the caller uses the value. Null or empty input gives null, and any parse error is
 * logged and also gives null.
 */
package com.evravo.utility;

import com.evravo.net.DataRequest;
import com.evravo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*实体数据解析类，主要用于与Json数据相关的数据解析操作
*
*/
public class EntityParser {
	
	public static final int PARSER_VIDEO=100;
	public static final int PARSER_RECOM=101;
	/**
	 * Each element of the "funnykeywords" array is kept as its whole serialized JSON text, not as
	 * one field of it; a missing or empty array gives null rather than an empty list.
	 */
	public static <T> T parseSearchKeywordsAsJSONArray(String data){
		List<String> keywordsList=null;
		
		if(data==null || data.isEmpty()){
			return null;
		}
		try {
			keywordsList=new ArrayList<String>();
			// Bare member text is wrapped so it parses as an object, e.g.
			// "funnykeywords":[{"w":1}] becomes {"funnykeywords":[{"w":1}]}.
			if(!data.startsWith("{")){//如果没有JSON格式包装，这里加上
				StringBuilder dataBuilder=new StringBuilder();
				dataBuilder.append("{").append(data).append("}");
				data=dataBuilder.toString();
			}
			JSONObject jso2Str=new JSONObject(data);
			
			JSONArray JSONArray_keywordsList=jso2Str.optJSONArray("funnykeywords");
			if(JSONArray_keywordsList==null || JSONArray_keywordsList.length()<=0){
				keywordsList=null;
			}else{
				for(int i=0;i<JSONArray_keywordsList.length();i++){
					JSONObject info_i_josn=JSONArray_keywordsList.getJSONObject(i);
					if(info_i_josn==null){
						continue;
					}
					String keywords_i=info_i_josn.toString();
					keywordsList.add(keywords_i);
				}
			}
		} catch (Exception e) {
			// Resetting to null discards any keywords already collected before the failure.
			LogUtil.e(e);
			keywordsList=null;
		}
		
		return (T) keywordsList;	
	}
	@SuppressWarnings("unchecked")
	public static <T> T parseAsJSONArray(String data,int requestType){
		List list=null;
		if(data==null || data.length()==0){
			return null;
		}
		try {
			JSONObject jso2Str=new JSONObject(data);
			
			switch (requestType) {
			case DataRequest.REQUEST_TYPE_GET_COACH:
				
				JSONArray coachJsonArray=jso2Str.optJSONArray("coaches");
				list=new ArrayList<CoachInfo>();
				for(int i=0;i<coachJsonArray.length();i++){
					CoachInfo ci=new CoachInfo(coachJsonArray.getJSONObject(i));
					list.add(ci);
				}
				
				// The two counts are concatenated with no separator, so 3 items log as "33".
				LogUtil.d(EntityParser.class.getName()+"="+coachJsonArray.length()+list.size());
			
				break;
			case DataRequest.REQUEST_TYPE_GET_ARTICLE:
				JSONArray articleJsonArray=jso2Str.optJSONArray("articles");
				list=new ArrayList<ArticleInfo>();
				for(int i=0;i<articleJsonArray.length();i++){
					ArticleInfo articleInfo=new ArticleInfo(articleJsonArray.getJSONObject(i));
					list.add(articleInfo);
				}
				LogUtil.d(EntityParser.class.getName()+"="+articleJsonArray.length()+list.size());
				break;
				
			case DataRequest.REQUEST_TYPE_GET_COURSE:
				CourseDetail cDetail=new CourseDetail(jso2Str);
				return (T) cDetail;

			case DataRequest.REQUEST_TYPE_GET_COACH_DETAIL:

				// optInt yields 0 when "state" is absent, so a response without that field still
				// passes this check.
				if(jso2Str.optInt("state")!=0){
					LogUtil.d(data);
					return null;
				}
				CoachDetail coachDetail=new CoachDetail(jso2Str);
				return (T) coachDetail;

			case DataRequest.REQUEST_TYPE_GET_COURSE_INFO:

				if(jso2Str.optInt("state")!=0){
					LogUtil.d(data);
					return null;
				}
				JSONArray coachCourseList=jso2Str.optJSONArray("courses");
				// An empty course list returns null, whereas the coach and article cases return an
				// empty list.
				if(coachCourseList==null ||  coachCourseList.length()<1) return null;
				list=new ArrayList<CourseInfo>();
				for(int i=0;i<coachCourseList.length();i++){
					// An element that is not a JSON object throws a ClassCastException here, which
					// the catch below turns into a null result.
					JSONObject json = (JSONObject) coachCourseList.get(i);
					CourseInfo courseInfo = new CourseInfo(json);
					list.add(courseInfo);
				}
				return (T) list;
			case DataRequest.REQUEST_TYPE_GET_EVALUATES:
				if(jso2Str.optInt("state")!=0){

					LogUtil.d(data);
					return null;
				}
				EvaluatesEntity evaluatesEntity= new EvaluatesEntity(jso2Str);
				return (T)evaluatesEntity;
			case DataRequest.REQUEST_TYPE_GET_COURSE_MANAGER_INFO:
				if (jso2Str.optInt("state") != 0) {
					LogUtil.d(data);
					return null;
				}
				CourseManagerInfo courseManagerInfo = new CourseManagerInfo(jso2Str);
				return  (T) courseManagerInfo;
			case DataRequest.REQUEST_TYPE_GET_COURSE_CLASS_CODE:
				if(jso2Str.optInt("state")!=0){
					LogUtil.d(data);
					return null;
				}
				JSONArray jsonArray = jso2Str.optJSONArray("info");
				if(jsonArray == null || jsonArray.length() < 1) return null;
				list = new ArrayList<ClassCode>();
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject json = (JSONObject) jsonArray.get(i);
					ClassCode classCode = new ClassCode(json);
					list.add(classCode);
				}
				return (T) list;
			}
		} catch (Exception e) {
			LogUtil.e(e);
			list=null;
		}

		// Reached with a list for coaches or articles, or with null after an exception or an
		// unmatched type.
		return (T) list;
		
	}


}
