/*
 * Holds one coach parsed from a JSON object with opt getters. Missing keys therefore give 0, an
 * empty string or NaN instead of throwing.
 */
package com.evravo.utility;

import org.json.JSONObject;

/**
 * One coach row of a coach list (coach/search, getmycoach, getMyAttentionCoaches).
 */
public class CoachInfo {
	private int coachId;
	private int uid;
	private String real_name;
	private String icon;
	private String signature;
	private String main_project;
	private String latestCourse;
	private double lat;
	private double lng;

	public CoachInfo(JSONObject object) {
		// The JSON key is the lowercase coachid, while the field is camel case.
		coachId = object.optInt("coachid");
		uid = object.optInt("uid");
		real_name = object.optString("real_name");
		icon = object.optString("icon");
		signature = object.optString("signature");
		main_project = object.optString("main_project");
		latestCourse = object.optString("latestCourse");
		// optDouble without a fallback gives NaN for a missing coordinate, and that NaN carries
		// through any distance computed from it.
		lat = object.optDouble("lat");
		lng = object.optDouble("lng");
	}

	public int getCoachId() {
		return coachId;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getIcon() {
		return icon;
	}

	public String getSignature() {
		return signature;
	}

	public String getMain_project() {
		return main_project;
	}

	public String getLatestCourse() {
		return latestCourse;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
