/*
 * Parses a course's evaluation reply. The top-level fields become the entity's fields, and each
 * element of the comments array becomes an Evaluate. Opt getters are used throughout, so missing
 * keys fall back to defaults instead of throwing.
 */
package com.evravo.utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A course's evaluations: the course name, the average stars and the comments.
 */
public class EvaluatesEntity {
	private String courseName;
	private double coursestars;
	private List<Evaluate> list;

	public EvaluatesEntity(JSONObject object) {
		courseName = object.optString("courseName");
		// The explicit fallback makes a missing average 0 rather than NaN.
		coursestars = object.optDouble("coursestars", 0);
		JSONArray comments = object.optJSONArray("comments");
		// list stays null when comments is missing or empty, so callers must check getList for
		// null, not only for emptiness.
		if (comments != null && comments.length() > 0) {
			list = new ArrayList<Evaluate>();
			for (int i = 0; i < comments.length(); i++) {
				list.add(new Evaluate(comments.optJSONObject(i)));
			}
		}
	}

	public String getCourseName() {
		return courseName;
	}

	public double getCoursestars() {
		return coursestars;
	}

	public List<Evaluate> getList() {
		return list;
	}

	/**
	 * One comment: who wrote it, the stars given, the text and when (seconds).
	 */
	public static class Evaluate {
		public int uid;
		public String nickName;
		public String icon;
		public int stars;
		public String commentinfo;
		public long createtime;

		/**
		 * Each comment field uses an opt getter; a missing createtime or stars reads as 0.
		 */
		public Evaluate(JSONObject object) {
			uid = object.optInt("uid");
			nickName = object.optString("nickName");
			icon = object.optString("icon");
			stars = object.optInt("stars");
			commentinfo = object.optString("commentinfo");
			createtime = object.optLong("createtime");
		}
	}
}
