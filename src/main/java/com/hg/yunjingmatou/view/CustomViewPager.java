/*
 * A ViewPager subclass that adds no behaviour; both constructors only pass through to ViewPager.
 */
package com.hg.yunjingmatou.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 商品图片的 ViewPager。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
