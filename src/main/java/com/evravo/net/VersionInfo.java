/*
 * Parses an update-check JSON object into public fields and decides whether the installed build is
 * too old to keep running without updating.
 */
package com.evravo.net;

import com.evravo.MyApplication;

import org.json.JSONObject;

public class VersionInfo{
	public String downloadurl;
	public String updatecontent;
	public String versionid;
	public int newversion;
	public String versionName;
	public boolean mustUpdate = false;
	public int remoteMinVersionCode;
	
	public VersionInfo(JSONObject json){
		// optString and optInt give "" and 0 for missing keys instead of throwing.
		this.downloadurl = json.optString("downloadurl");
		this.updatecontent = json.optString("updatecontent");
		this.versionid = json.optString("versionCode");
		this.newversion = json.optInt("newversion");
		this.remoteMinVersionCode = json.optInt("minVersion");
		this.versionName = json.optString("versionName");
		int localVersionCode = MyApplication.singleton.getVersionCode();
		// An update is forced only when minVersion exceeds the local code: minVersion 20 with
		// local 18 sets mustUpdate, and a missing minVersion reads as 0 and never forces one.
		if(remoteMinVersionCode>localVersionCode){
			mustUpdate = true;
		}
	}
}
