// Stand-in for the RongIM chat SDK (RongIM). Not the vendor's code: written from this app's callers.
// There is no chat server: connect only checks the token, and no messages ever arrive.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class RongIM {

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public interface GetFriendsProvider {
		List<RongIMClient.UserInfo> getFriends();
	}

	public interface GetGroupInfoProvider {
		RongIMClient.Group getGroupInfo(String groupId);
	}

	public interface OperationCallback {
		enum ErrorCode { NOT_CONNECTED, TIMEOUT, UNKNOWN }

		void onSuccess();

		void onError(ErrorCode errorCode);
	}

	private static volatile RongIM instance;
	private static volatile GetUserInfoProvider userInfoProvider;
	private static volatile GetFriendsProvider friendsProvider;
	private static volatile GetGroupInfoProvider groupInfoProvider;

	private final Context context;
	private final List<String> messages = new ArrayList<String>();
	private volatile List<RongIMClient.Group> groups = new ArrayList<RongIMClient.Group>();

	private RongIM(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void init(Context context) {
		instance = new RongIM(context);
	}

	/** Null until init. */
	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.length() == 0) {
					callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
				} else {
					callback.onSuccess(token);
				}
			}
		}).start();
	}

	/**
	 * This stub ignores the cache flag. In the RongIM SDK, true makes the kit keep the user info
	 * the provider returns.
	 */
	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean cache) {
		userInfoProvider = provider;
	}

	public static void setGetFriendsProvider(GetFriendsProvider provider) {
		friendsProvider = provider;
	}

	public static void setGetGroupInfoProvider(GetGroupInfoProvider provider) {
		groupInfoProvider = provider;
	}

	public static GetUserInfoProvider getGetUserInfoProvider() { return userInfoProvider; }

	public static GetFriendsProvider getGetFriendsProvider() { return friendsProvider; }

	public static GetGroupInfoProvider getGetGroupInfoProvider() { return groupInfoProvider; }

	/**
	 * This stub keeps the list and reports success at once on the calling thread. The SDK sends
	 * the groups to the chat server and calls back later.
	 */
	public void syncGroup(List<RongIMClient.Group> groups, OperationCallback callback) {
		this.groups = new ArrayList<RongIMClient.Group>(groups);
		callback.onSuccess();
	}

	public List<RongIMClient.Group> getGroups() {
		return groups;
	}

	public int getTotalUnreadCount() {
		synchronized (messages) {
			return messages.size();
		}
	}

	public void startGroupChat(Context from, String groupId, String title) {
		startChat(from, groupId, title);
	}

	public void startCustomerServiceChat(Context from, String customerServiceId, String title) {
		startChat(from, customerServiceId, title);
	}

	private void startChat(Context from, String targetId, String title) {
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.putExtra(ConversationActivity.EXTRA_TARGET_ID, targetId);
		intent.putExtra(ConversationActivity.EXTRA_TITLE, title);
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}
}
