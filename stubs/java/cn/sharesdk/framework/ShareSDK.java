// Stand-in for ShareSDK's ShareSDK entry class: hands out one Platform object per platform name
// ("Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone", ...). No sign-in or share service is rebuilt.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	/** Nothing to set up in this stand-in. */
	public static void initSDK(Context context) {
	}

	/** The platform of that name (the same object on every call), or null for a null or empty name. */
	public static synchronized Platform getPlatform(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		Platform p = PLATFORMS.get(name);
		if (p == null) {
			p = new Platform(name);
			PLATFORMS.put(name, p);
		}
		return p;
	}
}
