/*
 * Fills a plain-text list with one GET of SystemSettingTest.HOME_NEWS through JsonListAdapter,
 * whose default rows takes the reply's "data" array; rows have no click handling.
 */
package com.hg.yunjingmatou.act;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivia.test.interf.SystemSettingTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;

import org.json.JSONObject;

/**
 * 消息: the news list of article_list, one row per article (title, date, text).
 */
public class MessageActivity extends BaseActivity {
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);
		initBack();
		adapter = new MyAdapter(this);
		((ListView) findViewById(R.id.lv)).setAdapter(adapter);
		// A reply whose status is not true leaves the list empty, and a network error does too but
		// also shows a toast.
		adapter.load(SystemSettingTest.HOME_NEWS, null);
	}

	class MyAdapter extends JsonListAdapter {

		MyAdapter(BaseActivity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row is inflated and its holder stored in the tag; a recycled row reuses that
			// holder, and all three fields are set again below, so no earlier article's text
			// stays.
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
			JSONObject article = data.get(position);
			vh.title.setText(article.optString("title"));
			vh.time.setText(article.optString("createDate"));
			vh.content.setText(article.optString("content"));
			return convertView;
		}
	}

	class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}
}
