// Stand-in for AutoLayout's AutoUtils: the app's layouts are used at their design size here, so
// the scale is 1 and autoSize leaves every size as it is.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

	public static void autoSize(View view) {
	}
}
