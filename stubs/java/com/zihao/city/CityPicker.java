// Stand-in for the CityPicker view (com.zihao.city): two NumberPickers, province and city, over a
// small built-in list. getCity_string() gives the selection as "province city".
package com.zihao.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class CityPicker extends LinearLayout {

	private static final String[] PROVINCES = { "北京市", "上海市", "广东省", "浙江省", "江苏省", "四川省" };
	private static final String[][] CITIES = {
			{ "东城区", "西城区", "朝阳区", "海淀区" },
			{ "黄浦区", "徐汇区", "浦东新区" },
			{ "广州市", "深圳市", "珠海市", "东莞市" },
			{ "杭州市", "宁波市", "温州市" },
			{ "南京市", "苏州市", "无锡市" },
			{ "成都市", "绵阳市" } };

	private final NumberPicker province;
	private final NumberPicker city;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		province = newPicker(context);
		city = newPicker(context);
		setValues(province, PROVINCES);
		setValues(city, CITIES[0]);
		province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setValues(city, CITIES[newVal]);
			}
		});
	}

	private NumberPicker newPicker(Context context) {
		NumberPicker p = new NumberPicker(context);
		p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return p;
	}

	private static void setValues(NumberPicker p, String[] values) {
		p.setDisplayedValues(null);
		p.setMinValue(0);
		p.setMaxValue(values.length - 1);
		p.setDisplayedValues(values);
		p.setValue(0);
	}

	/** The selected province and city, e.g. "广东省 深圳市". */
	public String getCity_string() {
		return PROVINCES[province.getValue()] + " " + CITIES[province.getValue()][city.getValue()];
	}
}
