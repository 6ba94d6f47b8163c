/*
 * Turns an array of server replies into an expandable list of at most three titled groups, each
 * listing the members in that reply's data array. setData swaps the array in and expands every
 * group through the list view it was given. That list view also reuses getGroupView to fill its
 * pinned header. A null reply, or one without a data array, shows as an empty group.
 */
package com.view.pinnedheaderlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.hg.yunjingmatou.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 盟友列表：一组对应一级会员的回复（一级/二级/三级会员），子项是该回复 data 数组里的成员
 * （{"status":true,"data":[{"sid","name","phone","headPic","createDate"}]}）。回复未到时该位为 null，组为空。
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Group titles in position order; their count also caps how many groups are shown.
	 */
	private static final int[] TITLES = { R.string.view_level1, R.string.view_level2, R.string.view_level3 };

	private JSONObject[] data;
	private final Context context;
	private final PinnedHeaderExpandableListView listView;

	public PinnedHeaderExpandableAdapter(JSONObject[] data, Context context, PinnedHeaderExpandableListView listView) {
		this.data = data;
		this.context = context;
		this.listView = listView;
	}

	/** 换上新数据并展开全部分组 */
	public void setData(JSONObject[] data) {
		this.data = data;
		notifyDataSetChanged();
		// Every group is expanded on each call, so groups the user collapsed open again whenever
		// data is refreshed.
		for (int i = 0; i < getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	private JSONArray members(int group) {
		// A missing reply and a reply without "data" both give null, which getChildrenCount counts
		// as zero members.
		return data[group] == null ? null : data[group].optJSONArray("data");
	}

	@Override
	public int getGroupCount() {
		// Groups are limited by both replies and titles: 4 replies give 3 groups and 2 replies
		// give 2, so TITLES[groupPosition] stays in range.
		return Math.min(data.length, TITLES.length);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray a = members(groupPosition);
		return a == null ? 0 : a.length();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return members(groupPosition).optJSONObject(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions and repeat across groups, which is why hasStableIds returns
		// false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pinned_group_item, null);
		}
		// The title goes into the first TextView found, so the group layout, or the header view
		// the list passes in, can be any tree that contains one.
		TextView tv = findText(convertView);
		if (tv != null) {
			tv.setText(TITLES[groupPosition]);
		}
		return convertView;
	}

	/** 组标题视图（也用于吸顶的 header）里的第一个 TextView */
	private static TextView findText(View v) {
		// Walks the tree depth-first in child order and returns the first TextView met, or null
		// when there is none.
		if (v instanceof TextView) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView tv = findText(((ViewGroup) v).getChildAt(i));
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pinned_child_item, null);
		}
		// Missing fields show as empty text because optString is used.
		JSONObject member = (JSONObject) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.pinned_name)).setText(member.optString("name"));
		((TextView) convertView.findViewById(R.id.pinned_phone)).setText(member.optString("phone"));
		((TextView) convertView.findViewById(R.id.pinned_date)).setText(member.optString("createDate"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
