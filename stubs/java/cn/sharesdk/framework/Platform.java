// Stand-in for ShareSDK Platform: one sign-in/share platform. No service behind it: showUser
// reports onError (sign-in is not available), share reports onComplete at once with the shared
// fields. Listener calls happen synchronously on the calling thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Never signed in here. */
	public boolean isAuthValid() {
		return false;
	}

	/** Nothing is stored, so there is no account to remove. */
	public void removeAccount(boolean removeCookie) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		if (listener != null) {
			listener.onError(this, ACTION_USER_INFOR,
					new UnsupportedOperationException("sign-in with " + name + " is not available"));
		}
	}

	/** Reports onComplete(this, ACTION_SHARE, the params' fields) to the listener. */
	public void share(ShareParams params) {
		System.out.println("ShareSDK: share to " + name + ": " + params.fields);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.fields));
		}
	}

	/** What to share; the fields are keyed "text", "title", "imageUrl", "imagePath", "url", "titleUrl", "shareType". */
	public static class ShareParams {

		final HashMap<String, Object> fields = new HashMap<String, Object>();

		public void setText(String text) {
			fields.put("text", text);
		}

		public void setTitle(String title) {
			fields.put("title", title);
		}

		public void setImageUrl(String imageUrl) {
			fields.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			fields.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			fields.put("url", url);
		}

		public void setTitleUrl(String titleUrl) {
			fields.put("titleUrl", titleUrl);
		}

		public void setShareType(int shareType) {
			fields.put("shareType", shareType);
		}
	}
}
