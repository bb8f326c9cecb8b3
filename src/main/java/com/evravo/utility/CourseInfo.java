/*
 * Holds one course summary parsed from a JSON object; CoachDetail keeps a list of these. The
 * constructor fills only some fields and maps several keys to fields with other names. The rest,
 * such as courseName, mainPhoto, location, commentCount, starCount, studentNum and jindu, stay 0
 * or null until a setter sets them. It is Serializable, so a CoachDetail holding a list of these
 * can be serialized too.
 */
package com.evravo.utility;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseInfo implements Serializable{
	private int courseId;
	private String title;//课程名称 
	private String mainPhoto;
	private int courseNum;
	private String location;
	private double price;
	private int coachId;
	private int dingNum;
	private String jindu;
	
	private int commentCount;
	private int starCount;
	private String description ;
	private String target;
	private String phoneNum;
	private int studentNum;

	private String icon;
	  
	private String teachway;
	private double course_longitude;
	private double course_latitude;
	
	
	private String courseName;
	private int uid;
	private String simpleInfo;
  
	private String tips;
	private int current_hours;
	private int course_hours;
	private String simpleGoal;
	
	/**
	 * Every read uses an opt method, so missing keys never throw: strings become "", ints 0 and
	 * doubles NaN. The object itself must be non-null.
	 */
	public CourseInfo(JSONObject object) {
		courseId = object.optInt("courseId");
		title = object.optString("coursename");
		// "coursename" is tried first, and "title" replaces it when it is missing or empty.
		// Example: {"coursename":"","title":"Swim"} gives title "Swim", while
		// {"coursename":"Yoga","title":"Swim"} keeps "Yoga".
		if (title == null || title.length() == 0) {
			title = object.optString("title");
		}
		
		// The "mainPhoto" key goes into icon, not mainPhoto, so getIcon returns the photo and
		// getMainPhoto stays null for parsed objects.
		icon = object.optString("mainPhoto");	
		
		// price, course_longitude and course_latitude become NaN when their keys are missing, so a
		// comparison with 0 does not detect an absent value.
		price = object.optDouble("price");
		 teachway = object.optString("teachway");
		 course_longitude = object.optDouble("course_longitude");
		 course_latitude   = object.optDouble("course_latitude");
		 coachId = object.optInt("coachId");
		 uid = object.optInt("uid");
		 simpleInfo= object.optString("simpleInfo");
		 // Key names differ from field names here: "info" fills tips and, further down,
		 // "course_desc" fills description.
		 tips =  object.optString("info");
		 // current_hours and course_hours are copied as given, each 0 when absent, and no relation
		 // between them is enforced.
		 current_hours= object.optInt("current_hours");
		 course_hours= object.optInt("course_hours");
		 description = object.optString("course_desc");
		 simpleGoal = object.optString("simpleGoal");
	}

	/**
	 * Leaves every field at its Java default, so all strings, including title, are null rather
	 * than the "" the JSON constructor gives.
	 */
	public CourseInfo() {
	
	}
	
	
	
	public int getCoachId() {
		return coachId;
	}

	public void setCoachId(int coachId) {
		this.coachId = coachId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getMainPhoto() {
		return mainPhoto;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public String getSimpleInfo() {
		return simpleInfo;
	}

	public void setSimpleInfo(String simpleInfo) {
		this.simpleInfo = simpleInfo;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * starCount is an int here, while CourseDetail keeps its star count as a double.
	 */
	public int getStarCount() {
		return starCount;
	}

	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}

	public int getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	
	public String getTeachway() {
		return teachway;
	}

	public void setTeachway(String teachway) {
		this.teachway = teachway;
	}

	public double getCourse_longitude() {
		return course_longitude;
	}

	public void setCourse_longitude(double course_longitude) {
		this.course_longitude = course_longitude;
	}

	public double getCourse_latitude() {
		return course_latitude;
	}

	public void setCourse_latitude(double course_latitude) {
		this.course_latitude = course_latitude;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getCourseNum() {
		return courseNum;
	}

	public void setCourseNum(int courseNum) {
		this.courseNum = courseNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDingNum() {
		return dingNum;
	}

	public void setDingNum(int dingNum) {
		this.dingNum = dingNum;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public int getCurrent_hours() {
		return current_hours;
	}

	public void setCurrent_hours(int current_hours) {
		this.current_hours = current_hours;
	}

	public int getCourse_hours() {
		return course_hours;
	}

	public void setCourse_hours(int course_hours) {
		this.course_hours = course_hours;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getSimpleGoal() {
		return simpleGoal;
	}

	public void setSimpleGoal(String simpleGoal) {
		this.simpleGoal = simpleGoal;
	}
	
}
