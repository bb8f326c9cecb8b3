/*
 * Holds one post's content, its dingNum count and a post time stored either as an int or as text.
 */
package com.evravo.utility;

public class SaySayDetail {
	private int postTime;
	private String postTime_str;
	private String content;
	private int dingNum; 
	public SaySayDetail() {
	}
	public SaySayDetail(int postTime, String content, int dingNum) {
		super();
		this.postTime = postTime;
		this.content = content;
		this.dingNum = dingNum;
	}
	/**
	 * Only postTime_str is set here, so getPostTime returns 0 for objects built this way, just as
	 * postTime_str stays null under the int constructor.
	 */
	public SaySayDetail(String postTime_str, String content, int dingNum) {
		super();
		this.postTime_str = postTime_str;
		this.content = content;
		this.dingNum = dingNum;
	}
	
	public int getPostTime() {
		return postTime;
	}
	public void setPostTime(int postTime) {
		this.postTime = postTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getDingNum() {
		return dingNum;
	}
	public void setDingNum(int dingNum) {
		this.dingNum = dingNum;
	}
}
