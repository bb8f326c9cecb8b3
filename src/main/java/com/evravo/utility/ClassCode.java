/*
 * Wraps one class-code record parsed from JSON, with a code string, course name, status integer
 * and three long time values, each exposed through a getter and setter.
 */
package com.evravo.utility;

import org.json.JSONObject;

public class ClassCode {
	private long deadtime;
	private long	createtime;
	private long consumetime;
	private int status;
	private String	class_code;
	private String coursename;
	/**
	 * The only constructor, so every instance comes from a JSONObject. optLong and optInt give 0
	 * for a missing key and optString gives "", so a missing field never raises an error here.
	 */
	public ClassCode(JSONObject object) {
		deadtime = object.optLong("deadtime");
		createtime = object.optLong("createtime");
		consumetime = object.optLong("consumetime");
	    status = object.optInt("status");
	    class_code = object.optString("class_code");
		coursename = object.optString("coursename");
		
	}
	public long getDeadtime() {
		return deadtime;
	}
	public void setDeadtime(long deadtime) {
		this.deadtime = deadtime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCoursename() {
		return coursename;
	}
	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public long getConsumetime() {
		return consumetime;
	}
	public void setConsumetime(long consumetime) {
		this.consumetime = consumetime;
	}
	public String getClass_code() {
		return class_code;
	}
	public void setClass_code(String class_code) {
		this.class_code = class_code;
	}
}
