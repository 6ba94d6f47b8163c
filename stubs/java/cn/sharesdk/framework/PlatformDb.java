// Stand-in for ShareSDK PlatformDb: the signed-in user's data. No sign-in service exists here, so
// every value is empty ("").
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return "";
	}

	public String getUserName() {
		return "";
	}

	public String getUserIcon() {
		return "";
	}

	public String getUserGender() {
		return "";
	}
}
