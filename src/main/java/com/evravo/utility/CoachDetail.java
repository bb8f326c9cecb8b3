/*
 * Builds a coach profile from a JSON object whose top level holds an "is_attention" flag, a nested
 * "coach" object and a "courses" array. The constructor copies the coach fields, turns the gender
 * code into a label and converts each course entry into a CourseInfo kept in the list field.
 * Parsing errors are logged rather than thrown, so a caller can receive a partly filled object.
 * Because it is Serializable, its CourseInfo list is serialized along with it.
 */
package com.evravo.utility;

import com.evravo.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private int coachId;
	private int uid;
	private String real_name;
	private String projects;
	/**
	 * -1 survives only through the no-arg constructor, or when object itself is null. A parsed
	 * object without "is_attention" gets 0.
	 */
	private int is_attention = -1;
	
	
	private String coach_desc;
	private String iconUrl;
	private String signature;
	private String gender;
	private double latitude;
	private String nickname;
	private int courseNum;
	private String cityName;
	private String venueName;
	private String address;
	private String telnum;
	private String main_project;
	/**
	 * latitude, nickname, courseNum, lat and lng are not read by the constructor, so they hold 0
	 * or null until a setter fills them.
	 */
	private double lat;
	private double lng;
	
	/**
	 * Starts empty and is appended to only by the parsing constructor. getList returns this same
	 * list rather than a copy, and setList replaces it.
	 */
	private List<CourseInfo> list = new ArrayList<CourseInfo>();

	public CoachDetail() {
		
	}

	/**
	 * Reads in a fixed order inside one try block: is_attention from the top level first, then the
	 * coach fields, then the courses. Any exception stops the remaining reads and is passed to
	 * LogUtil.e. Example: for an object without "coach", is_attention is set, then jsonCoach is
	 * null and the next line throws, so every coach field stays null or 0 and the course list
	 * stays empty.
	 */
	public CoachDetail(JSONObject object) {
		try {
			JSONObject jsonCoach = object.optJSONObject("coach");
			is_attention = object.optInt("is_attention");
			coachId = jsonCoach.optInt("coachid");
			
			uid = jsonCoach.optInt("uid");
			real_name = jsonCoach.optString("real_name");
			projects = jsonCoach.optString("projects");
			iconUrl =  jsonCoach.optString("icon");
			// Any gender code other than 1, including a missing one read as 0, gives the second
			// label.
			if (jsonCoach.optInt("gender") == 1) {
				gender = "男";
			} else {
				gender = "女";
			}
			cityName = jsonCoach.optString("cityName");
			venueName = jsonCoach.optString("venue_name");
			signature = jsonCoach.optString("signature");
			coach_desc = jsonCoach.optString("coach_desc");
			address = jsonCoach.optString("address");
			telnum = jsonCoach.optString("telnum");
			main_project = jsonCoach.optString("main_project");
			// A missing "courses" key gives null here, and the length call then throws after all
			// coach fields are set. The object keeps those fields and an empty list.
			JSONArray courses = object.optJSONArray("courses");
			if (courses.length() > 0) {
				for (int i= 0 ; i < courses.length(); i++) {
					list.add(new CourseInfo((JSONObject) courses.get(i)));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public int getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(int is_attention) {
		this.is_attention = is_attention;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCoach_desc() {
		return coach_desc;
	}

	public void setCoach_desc(String coach_desc) {
		this.coach_desc = coach_desc;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	
	public List<CourseInfo> getList() {
		return list;
	}

	public void setList(List<CourseInfo> list) {
		this.list = list;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getCoachId() {
		return coachId;
	}

	public void setCoachId(int coachId) {
		this.coachId = coachId;
	}

	public String getMain_project() {
		return main_project;
	}

	public void setMain_project(String main_project) {
		this.main_project = main_project;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getProjects() {
		return projects;
	}

	public void setProjects(String projects) {
		this.projects = projects;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getCourseNum() {
		return courseNum;
	}

	public void setCourseNum(int courseNum) {
		this.courseNum = courseNum;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTelnum() {
		return telnum;
	}

	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}

}
