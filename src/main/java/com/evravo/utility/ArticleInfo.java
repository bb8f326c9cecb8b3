/*
 * Plain data holder for one article record read from a JSON object, with a getter and setter per
 * field and no logic beyond copying values in and out.
 */
package com.evravo.utility;

import org.json.JSONObject;

public class ArticleInfo {
	private int userId;
	/**
	 * String fields start as "" so an instance made with the no-arg constructor returns empty
	 * strings, not null, until a setter runs.
	 */
	private String title = "";
	private String artmainphoto = "";
	private String createtime = "";
	private int praiseCount;
	private String summary = "";
	private String icon = "";
	private String cityName = "";
	private String real_name = "";
	
	public ArticleInfo() {
		
	}
	
	/**
	 * Copies each key with optString and optInt, so a missing key yields "" for a string field and
	 * 0 for userId or praiseCount instead of throwing. The object passed in must be non-null.
	 */
	public ArticleInfo(JSONObject jsonData) {
		userId = jsonData.optInt("userId");
		title = jsonData.optString("title");
		artmainphoto = jsonData.optString("artmainphoto");
		createtime = jsonData.optString("createtime");
		summary = jsonData.optString("summary");
		icon = jsonData.optString("icon");
		cityName = jsonData.optString("cityName");
		real_name = jsonData.optString("real_name");
		
		// praiseCount depends on no earlier read, so the order of these copies has no effect on
		// the result.
		praiseCount = jsonData.optInt("praiseCount");
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtmainphoto() {
		return artmainphoto;
	}

	public void setArtmainphoto(String artmainphoto) {
		this.artmainphoto = artmainphoto;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	

}
