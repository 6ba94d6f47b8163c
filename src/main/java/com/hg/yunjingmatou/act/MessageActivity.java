package com.hg.yunjingmatou.act;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.SystemSettingTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.http.VolleyHttp;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息: the news list of article_list, one row per article (title, date, text).
 */
public class MessageActivity extends BaseActivity {
	private MyAdapter adapter;
	private ArrayList<JSONObject> data = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);
		initBack();
		adapter = new MyAdapter();
		((ListView) findViewById(R.id.lv)).setAdapter(adapter);
		getDataHttp();
	}

	private void getDataHttp() {
		showProressDialog();
		VolleyHttp.HttpGet(this, SystemSettingTest.HOME_NEWS, new VolleyHttp.doGetListener() {

			@Override
			public void doGet(String response) {
				JSONObject j = MyUtil.getJson(response);
				if (j.optBoolean("status")) {
					data = MyUtil.jsonToList(j.optJSONArray("data"));
					adapter.notifyDataSetChanged();
				}
				overProressDialog();
			}
		}, new VolleyHttp.doErrorListener() {

			@Override
			public void doError(VolleyError error) {
				overProressDialog();
				showToast(getResources().getString(R.string.network_problems));
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(MessageActivity.this, R.layout.message_item, null);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			JSONObject j = data.get(position);
			vh.title.setText(j.optString("title"));
			vh.time.setText(j.optString("createDate"));
			vh.content.setText(j.optString("content"));
			return convertView;
		}
	}

	class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}
}
