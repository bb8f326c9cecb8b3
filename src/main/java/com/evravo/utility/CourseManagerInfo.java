/*
 * Parses a course-management record: a required "courseInfo" object holding the course's identity,
 * hour counts, group and icon, plus two optional arrays of class entries, one awaiting
 * confirmation and one already confirmed. Each array entry becomes an EachClassInfo in the
 * matching list. A missing array is logged and leaves its list empty.
 */
package com.evravo.utility;

import com.evravo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseManagerInfo {
	private int courseId;
	private String courseName;
	private int currentCourseHours;
	private int totalCourseHours;
	private String groupId;
	private String groupName;
	private String courseIcon;
	private List<EachClassInfo> batchesForConfirm = new ArrayList<EachClassInfo>();
	private List<EachClassInfo> batchesConfirmed = new ArrayList<EachClassInfo>();

	/**
	 * A missing "courseInfo" makes jsonCourseInfo null, and the next line throws
	 * NullPointerException out of the constructor before either list is filled.
	 */
	public CourseManagerInfo(JSONObject object) {
		JSONObject jsonCourseInfo = object.optJSONObject("courseInfo");
		courseId = jsonCourseInfo.optInt("courseId");
		courseName = jsonCourseInfo.optString("courseName");
		currentCourseHours = jsonCourseInfo.optInt("currentCourseHours");
		totalCourseHours = jsonCourseInfo.optInt("totalCourseHours");
		groupId = jsonCourseInfo.optString("groupId");
		groupName = jsonCourseInfo.optString("groupName");
		courseIcon = jsonCourseInfo.optString("icon");

		JSONArray jsonBatchesForConfirm = object
				.optJSONArray("batchesForConfirm");
		// A missing or non-array "batchesForConfirm" only logs and leaves batchesForConfirm empty.
		// Parsing then goes on to the confirmed batches.
		if (jsonBatchesForConfirm != null) {
			for (int i = 0; i < jsonBatchesForConfirm.length(); i++) {
				try {
					// Only JSONException is caught per element: it prints the stack trace and
					// skips that entry, so the list can be shorter than the array. An element that
					// is not an object throws ClassCastException, which is not caught.
					batchesForConfirm.add(new EachClassInfo(
							(JSONObject) jsonBatchesForConfirm.get(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			LogUtil.d("courseBatches is null");
		}

		JSONArray jsonBatchesConfirmed = object
				.optJSONArray("batchesConfirmed");

		// Returning here skips only the loop below, but any step added after that loop would also
		// be skipped when "batchesConfirmed" is absent. Both missing-array cases log the same
		// text, so the log does not tell which array was missing.
		if (jsonBatchesConfirmed == null) {
			LogUtil.d("courseBatches is null");
			return;
		}

		for (int i = 0; i < jsonBatchesConfirmed.length(); i++) {
			try {
				batchesConfirmed.add(new EachClassInfo((JSONObject) jsonBatchesConfirmed
						.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getCurrentCourseHours() {
		return currentCourseHours;
	}

	public void setCurrentCourseHours(int currentCourseHours) {
		this.currentCourseHours = currentCourseHours;
	}

	public int getTotalCourseHours() {
		return totalCourseHours;
	}

	public void setTotalCourseHours(int totalCourseHours) {
		this.totalCourseHours = totalCourseHours;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCourseIcon() {
		return courseIcon;
	}

	public void setCourseIcon(String courseIcon) {
		this.courseIcon = courseIcon;
	}

	public List<EachClassInfo> getBatchesForConfirm() {
		return batchesForConfirm;
	}

	public void setBatchesForConfirm(List<EachClassInfo> batchesForConfirm) {
		this.batchesForConfirm = batchesForConfirm;
	}

	public List<EachClassInfo> getBatchesConfirmed() {
		return batchesConfirmed;
	}

	public void setBatchesConfirmed(List<EachClassInfo> batchesConfirmed) {
		this.batchesConfirmed = batchesConfirmed;
	}

	/**
	 * An inner, non-static class, so each instance is tied to an enclosing CourseManagerInfo, and
	 * the outer constructor creates them through this. Its times are longs copied as given, 0 when
	 * absent.
	 */
	public class EachClassInfo {
		public int payStatus;
		public int batchId;
		public int stars;
		public long courseDate;
		public long autoConfirmTime;
		public long regtime;
		public String commentInfo;
		public int id;
		public String statusInfo;
		public String appealcontent;
		public EachClassInfo(JSONObject object) {
			payStatus = object.optInt("payStatus");
			// Key names differ from field names: "myBatchId" fills batchId and "regTime" fills
			// regtime.
			batchId =  object.optInt("myBatchId");
			stars = object.optInt("stars");
			courseDate = object.optLong("courseDate");
			autoConfirmTime = object.optLong("autoConfirmTime");
			regtime = object.optLong("regTime");
			commentInfo = object.optString("commentInfo");
			id =object.optInt("id");
			statusInfo = object.optString("statusInfo");
			appealcontent = object.optString("appealcontent");
	   }

	}
}
