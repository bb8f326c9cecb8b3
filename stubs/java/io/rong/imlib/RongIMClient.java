// Stand-in for the RongIM chat SDK (RongIMClient: connect callback, user and group records).
// Not the vendor's code: written from this app's callers.
package io.rong.imlib;

public class RongIMClient {

	public interface ConnectCallback {
		enum ErrorCode { TOKEN_INCORRECT, TIMEOUT, UNKNOWN }

		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}

	public static class UserInfo {
		private final String userId, name, portraitUri;

		public UserInfo(String userId, String name, String portraitUri) {
			this.userId = userId;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getUserId() { return userId; }

		public String getName() { return name; }

		public String getPortraitUri() { return portraitUri; }
	}

	public static class Group {
		private final String id, name, portraitUri;

		public Group(String id, String name, String portraitUri) {
			this.id = id;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getId() { return id; }

		public String getName() { return name; }

		public String getPortraitUri() { return portraitUri; }
	}
}
