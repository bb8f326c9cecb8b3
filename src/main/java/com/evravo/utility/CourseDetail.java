/*
 * Holds the detail view of one course, parsed from a JSON object with a "course" object, a
 * "courseUser" array of enrolled users and a "photos" array. The constructor flattens the course
 * fields into private members, turns each user entry into a Users pair of uid and icon, and
 * collects each photo's "photo" string into pics. Nothing is caught, so malformed input makes
 * construction fail with an exception.
 */
package com.evravo.utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetail {

	/**
	 * One enrolled user from "courseUser". A missing uid gives 0 and a missing icon gives "".
	 */
	public static class Users {
		public int uid;
		public String icon;

		public Users(JSONObject object) {
			uid = object.optInt("uid");
			icon = object.optString("icon");
		}
	}

	/**
	 * A Boolean object rather than a primitive, set from optBoolean, so parsing yields false and
	 * never null. Only setFavorited(null) can make getFavorited return null.
	 */
	private Boolean favorited = false;
	private int courseId;
	private String courseName;
	private int courseHours;
	private double price;
	private String teachway;
	private String courseTime;
	private String address;
	private String des;
	private int realCount;
	private int maxstuCount;
	private double starCount;
	private int commentCount;

	private List<Users> users = new ArrayList<CourseDetail.Users>();
	private List<String> pics = new ArrayList<String>();
	private String real_name;
	private int coachId;
	private int uid;
	
	public CourseDetail() {
		
	}

	/**
	 * Preconditions: "courseUser", "course" and "photos" must all be present with the expected
	 * types. Otherwise optJSONArray or optJSONObject returns null and the next dereference throws
	 * NullPointerException. Each array element must be a JSONObject, or the cast throws
	 * ClassCastException.
	 */
	public CourseDetail(JSONObject object) throws JSONException {

		favorited = object.optBoolean("favorited");

		JSONArray jsonArray = object.optJSONArray("courseUser");
		for (int i = 0; i < jsonArray.length(); i++) {
			users.add(new Users((JSONObject) jsonArray.get(i)));
		}

		object.optJSONObject("photos");

		JSONObject json_course = object.optJSONObject("course");
		courseId = json_course.optInt("courseId");
		courseName = json_course.optString("courseName");
		courseHours = json_course.optInt("courseHours");
		// optDouble yields NaN, not 0, when "price" is missing, and the same holds for starCount.
		price = json_course.optDouble("price");
		teachway = json_course.optString("teachway");
		courseTime = json_course.optString("courseTime");
		address = json_course.optString("address");
		des = json_course.optString("des");
		realCount = json_course.optInt("realCount");
		maxstuCount = json_course.optInt("maxstuCount");
		starCount = json_course.optDouble("starCount");
		commentCount = json_course.optInt("commentCount");
		real_name = json_course.optString("real_name");
		coachId = json_course.optInt("coachId");
		uid = json_course.optInt("uid");

		// Each photo object adds exactly one entry, and one without "photo" adds "", so the size
		// of pics always equals the length of the array.
		JSONArray jsonPhotos = object.optJSONArray("photos");
		for (int i = 0; i < jsonPhotos.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonPhotos.get(i);
			pics.add(jsonObject.optString("photo"));
		}

	}

	public Boolean getFavorited() {
		return favorited;
	}

	public void setFavorited(Boolean favorited) {
		this.favorited = favorited;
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

	public int getCourseHours() {
		return courseHours;
	}

	public void setCourseHours(int courseHours) {
		this.courseHours = courseHours;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTeachway() {
		return teachway;
	}

	public void setTeachway(String teachway) {
		this.teachway = teachway;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getRealCount() {
		return realCount;
	}

	public void setRealCount(int realCount) {
		this.realCount = realCount;
	}

	public int getMaxstuCount() {
		return maxstuCount;
	}

	public void setMaxstuCount(int maxstuCount) {
		this.maxstuCount = maxstuCount;
	}

	public double getStarCount() {
		return starCount;
	}

	/**
	 * Takes an int and widens it to the double field. The double overload further down sets the
	 * same field, so both give the same result for whole values such as 4.
	 */
	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<Users> getUsers() {
		return users;
	}

	public void setUsers(List<Users> users) {
		this.users = users;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public void setStarCount(double starCount) {
		this.starCount = starCount;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public int getCoachId() {
		return coachId;
	}

	public void setCoachId(int coachId) {
		this.coachId = coachId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
	
}
