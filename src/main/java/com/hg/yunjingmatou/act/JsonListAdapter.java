package com.hg.yunjingmatou.act;

import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.http.VolleyHttp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The rows of one server reply, for the search, brand and news lists: load asks the server with
 * the screen's progress dialog and shows the rows of a reply whose status is true.
 */
abstract class JsonListAdapter extends BaseAdapter {
	protected final BaseActivity activity;
	protected ArrayList<JSONObject> data = new ArrayList<JSONObject>();

	JsonListAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	/** The rows of a successful reply: its "data" array. */
	protected ArrayList<JSONObject> rows(JSONObject reply) {
		return MyUtil.jsonToList(reply.optJSONArray("data"));
	}

	/** POSTs params to path, or GETs path when params is null. */
	void load(String path, HashMap<String, String> params) {
		activity.showProgressDialog();
		VolleyHttp.doGetListener ok = new VolleyHttp.doGetListener() {

			@Override
			public void doGet(String response) {
				JSONObject j = MyUtil.getJson(response);
				if (j.optBoolean("status")) {
					data = rows(j);
					notifyDataSetChanged();
				}
				activity.overProgressDialog();
			}
		};
		VolleyHttp.doErrorListener error = new VolleyHttp.doErrorListener() {

			@Override
			public void doError(VolleyError e) {
				activity.overProgressDialog();
				activity.showToast(activity.getResources().getString(R.string.network_problems));
			}
		};
		if (params == null) {
			VolleyHttp.HttpGet(activity, path, ok, error);
		} else {
			VolleyHttp.HttpPost(activity, path, ok, error, params);
		}
	}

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
}
