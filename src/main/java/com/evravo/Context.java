/*
 * Caches the signed-in user's friends and groups in static lists and hands them to the RongIM kit
 * through provider callbacks. initIM starts two background threads, one loading friends and one
 * loading groups, then connects with Constants.token. The connected flag lets whichever of connect
 * or group loading finishes last call syncGroup. Friends and groups are parsed from JSON replies
 * whose state field must be 0. The user-info provider answers from the cache and, on a miss,
 * starts a background fetch that appends the user for later lookups.
 */
package com.evravo;

import android.util.Log;

import com.evravo.net.ServiceManager;
import com.evravo.util.Constants;
import com.evravo.util.LogUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户信息
 */
public class Context {
	
	/**
	 * These static lists are shared by every caller and are filled from background threads, so the users are
	 * kept in a list that may be read while it is written.
	 */
	private static List<RongIMClient.UserInfo> userInfos = new CopyOnWriteArrayList<RongIMClient.UserInfo>();
	
	/**
	 * setGroups replaces this list as a whole rather than editing it, and volatile makes each new
	 * list visible to the provider and connect threads.
	 */
	private static volatile List<RongIMClient.Group> groups = new ArrayList<RongIMClient.Group>();

	/** Set once connect succeeds, so that groups which load after it are synced then. */
	private static volatile boolean connected;
	
	public static List<RongIMClient.Group> getGroups() {
		return groups;
	}

	/**
	 * A null argument is ignored, so the previously stored groups stay in place.
	 */
	public static void setGroups(List<RongIMClient.Group> groupss) {
		if(groupss!=null){
			groups = groupss;
		}
		
	}

	public static List<RongIMClient.UserInfo> getUserInfos() {
		return userInfos;
	}

	public static void setUserInfos(List<RongIMClient.UserInfo> userInfos) {
		Context.userInfos = userInfos;
	}
	
	/**
	 * 从本地取
	 * @param userId
	 * @return
	 */
	public static RongIMClient.UserInfo getUserInfoFromLocal(String userId){
		// Linear scan by user id in which the first match wins, so duplicate entries appended by
		// server fetches do not change the answer.
		for (RongIMClient.UserInfo userInfo : userInfos) {
			if(userInfo.getUserId().equals(userId)){
				return userInfo;
			}
		}
		
		// On a miss the fetch runs on its own thread and this call returns null at once. Each
		// further miss for the same id starts another fetch until one has added the user.
		getUserInfoFromserver(userId);
		
		return null;
		
	}
	
	public static RongIMClient.UserInfo makeUserInfo(String userId, String name, String portraitUri){
		RongIMClient.UserInfo userInfo = new RongIMClient.UserInfo(userId, name, portraitUri);
		return userInfo;
	}
	
	public static void getFriendsInfo(){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url  = Constants.HOST_USER + "getFriendsInfoForIMProvider?uid="+Constants.uid;
				String result = ServiceManager.getNetworkService().getSync(url, null);
				LogUtil.d("getFriendsInfo,result:"+result+",url:"+url);
			
				// A null reply, a non-zero state or malformed JSON leaves the previous friends and
				// providers as they were.
				if(result!=null ){
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.optInt("state") == 0){
							JSONArray jsonArray = jsonObject.optJSONArray("friends");
							// each initIM loads the friends anew
							userInfos.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject friendObject = (JSONObject) jsonArray.get(i);
								String uid   =	friendObject.optString("UserId");
								String name =	friendObject.optString("Name");
								String portraitUri =	friendObject.optString("PortraitUri");
								userInfos.add(makeUserInfo(uid,name,portraitUri));
							}
							
							 // The user and friend providers are registered only when at least one
							 // friend was parsed, so an empty friend list registers nothing from
							 // here.
							 if(userInfos.size()>0){
								 setProvider();
							 }
						
							
							return;
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
			}
		});
		thread.start();
	}
	
	public static void getUserInfoFromserver(final String uid){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url  = Constants.HOST_USER + "getUserInfoForIMProvider?uid="+uid;
				String result = ServiceManager.getNetworkService().getSync(url, null);
				LogUtil.d("getUserInfo,result:"+result+",url:"+url);
			
				if(result!=null ){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only state 0 is accepted, and the user is appended without checking for
						// an existing entry with the same id.
						if(jsonObject.optInt("state") == 0){
							JSONObject userObject = jsonObject.optJSONObject("userInfo");
								String uid   =	userObject.optString("UserId");
								String name =	userObject.optString("Name");
								String portraitUri =	userObject.optString("PortraitUri");
								RongIMClient.UserInfo userInfo = makeUserInfo(uid,name,portraitUri);
								userInfos.add(userInfo);
							}
							
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
			}
		});
		thread.start();
	}
	
	public static void setProvider(){
		RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {
			
			@Override
			public RongIMClient.UserInfo getUserInfo(String arg0) {
				
				// Returns null while an unknown user is still being fetched, and a later call can
				// find the user once the fetch has appended it.
				return getUserInfoFromLocal(arg0);
			}
		}, true);
		
		RongIM.setGetFriendsProvider(new RongIM.GetFriendsProvider() {
			
			@Override
			public List<RongIMClient.UserInfo> getFriends() {
				LogUtil.d("RongIM.setGetFriendsProvider"+String.valueOf(userInfos));
				// The live list is returned, so users added later by server fetches show up
				// without registering the provider again.
				return userInfos;
			}
		});
	}
	
	public static void initIM(){
		
		// This and setGroupProvider start threads and return at once, so connect can succeed
		// before friends or groups are loaded; groups that load later are synced then.
		getFriendsInfo();
		setGroupProvider();
		LogUtil.d("initIM connect");
		try {
			// Any exception thrown while starting the connection is only printed.
			RongIM.connect(Constants.token,new RongIMClient.ConnectCallback() {
	
				@Override
				public void onSuccess(String s) {
					LogUtil.d("Connect: Login successfully."+s+",group:"+getGroups().size());
					// This is set before the size check, so a group load that finishes after this
					// point syncs through setGroupProvider instead.
					connected = true;
					// When the groups have not loaded yet, setGroupProvider syncs them once they have.
					if(getGroups().size()>0){
						RongIM.getInstance().syncGroup(getGroups(), syncGroupCallback);
					}
					
				}
	
				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode e) {
					
					LogUtil.d("Connect: + Login failed."+e);
					if(e==RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT){
						
						
					};
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both sync paths share this callback. On error it fetches a token synchronously and stores it
	 * in Constants.token only when the reply's token is not empty.
	 */
	private static final RongIM.OperationCallback syncGroupCallback = new RongIM.OperationCallback() {
		
		@Override
		public void onSuccess() {
			Log.e("syncGroup", "=============syncGroup====onSuccess===========");
			
		}
		
		@Override
		public void onError(RongIM.OperationCallback.ErrorCode arg0) {
			Log.e("syncGroup", "=============syncGroup====onError==========="+arg0);
			String url = Constants.HOST + "user/getToken" + "?uid=" + Constants.uid;
			String result = ServiceManager.getNetworkService().getSync(url, null);
			LogUtil.d("getToken error"+url);
			if (result != null && result.length() != 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					String token = jsonObject.optString("token");
					if (token != null && token.length() > 0) {
						Constants.token = token;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				LogUtil.d("getToken error "+result);
			}
		}
	};

	public static void setGroupProvider(){
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = Constants.HOST + "group/getmygroups" + "?uid=" + Constants.uid;
				String result = ServiceManager.getNetworkService().getSync(url, null);
				LogUtil.d("initGroup:"+",url:"+url+",result:"+result);
				// A null or empty reply returns without touching the stored groups or the
				// provider.
				if(result==null||result.length()==0) return;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// This local list shadows the field and is filled completely before setGroups
					// publishes it, so readers never see a half-built list.
					List<RongIMClient.Group> groups = new ArrayList<RongIMClient.Group>();
					if (jsonObject.optInt("state") == 0) {
						JSONArray jsonArray = jsonObject.optJSONArray("groups");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject groupObject = (JSONObject) jsonArray.get(i);
							groups.add(new RongIMClient.Group(groupObject.optString("groupId"),groupObject.optString("groupName"),groupObject.optString("icon")));
						}
						setGroups(groups);
						// The group provider is registered only after the groups are stored, and
						// again after each successful load.
						setGroupInfoProvider();
						// If connect has not succeeded yet, onSuccess does the sync instead,
						// because it sets connected first and then reads getGroups.
						if(connected){
							RongIM.getInstance().syncGroup(groups, syncGroupCallback);
						}
						return;
					}
					
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		});
		thread.start();
		
	}

	public static void setGroupInfoProvider(){
		RongIM.setGetGroupInfoProvider(new RongIM.GetGroupInfoProvider() {
		    @Override
		    public RongIMClient.Group getGroupInfo(String groupId) {
		    	// Reads the field at call time, so it sees the latest list published by setGroups.
		    	// It returns null when no groups are loaded or when the id is unknown.
		    	if(groups==null||groups.size()==0){
		    		return null;
		    	}
		    	for(RongIMClient.Group group:groups){
		    		if(group.getId().equals(groupId)){
		    			return group;
		    		}
		    	}
		       return null;
		    }
		});
	}
}
