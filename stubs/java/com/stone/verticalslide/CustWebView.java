// Stand-in for the vertical-slide CustWebView: a plain WebView (DragLayout itself checks whether it
// can still scroll before taking a drag).
package com.stone.verticalslide;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustWebView extends WebView {

	public CustWebView(Context context) {
		super(context);
	}

	public CustWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
