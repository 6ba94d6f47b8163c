/*
 * Loads three member lists from three endpoints and shows them as the groups of a pinned-header
 * expandable list. The three requests run in parallel, each keyed by the stored sid. Each success
 * parses its response into a fixed slot of a three-element array shared with the adapter, then
 * pushes the array back and refreshes. A failed request retries itself, with its own counter, for
 * a limited number of attempts.
 */
package com.hg.yunjingmatou.act;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.TeamTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.view.pinnedheaderlist.PinnedHeaderExpandableAdapter;
import com.view.pinnedheaderlist.PinnedHeaderExpandableListView;

import java.util.HashMap;

import org.json.JSONObject;

public class MyMengyouActivity extends BaseActivity implements View.OnClickListener {
	private PinnedHeaderExpandableAdapter adapter;
	private PinnedHeaderExpandableListView lv;
	/**
	 * Slots 0, 1 and 2 are filled by getDataHttp1, getDataHttp2 and getDataHttp3. Each stays null
	 * until its own response arrives, and the adapter gets the array before any slot is set.
	 */
	private JSONObject[] data = new JSONObject[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mymengyou);
		initBack();
		lv = (PinnedHeaderExpandableListView) findViewById(R.id.pinnedHeaderExpandableListView);
		lv.setHeaderView(getLayoutInflater().inflate(
				R.layout.mengyou_group_header, lv, false));
		adapter = new PinnedHeaderExpandableAdapter(data, this,lv);
		lv.setAdapter(adapter);
		initData();
	}

	private void initData() {
		// All three requests start at once and can finish in any order. Each completion, success
		// or failure, calls overProgressDialog, so the first one to return closes the dialog.
		showProgressDialog();
		getDataHttp1();
		getDataHttp2();
		getDataHttp3();
	}

	private void getDataHttp3() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("sid", SPFHelp.getSid(this) + "");
		String url = TeamTest.MYVIPFORTHREE_LIST;
		VolleyHttp.HttpPost(this, url, new VolleyHttp.doGetListener() {

			@Override
			public void doGet(String response) {
				JSONObject json = MyUtil.getJson(response);
				data[2] = json;
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				overProgressDialog();
			}
		}, new VolleyHttp.doErrorListener() {

			@Override
			public void doError(VolleyError error) {
				overProgressDialog();
				failedLoadCount3++;
				// The counter is raised before the check. The first and second failures retry and
				// the third stops, so there are at most three attempts, and none once slot 2 holds
				// a response.
				if (data[2] == null && failedLoadCount3<3) {
					getDataHttp3();
				}
			}
		}, hm);
	}
/**
 * Never reset, so the three-attempt limit covers the whole life of this activity rather than each
 * load.
 */
int failedLoadCount3=0;
	private void getDataHttp2() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("sid", SPFHelp.getSid(this) + "");
		String url = TeamTest.MYVIPFORTWO_LIST;
		VolleyHttp.HttpPost(this, url, new VolleyHttp.doGetListener() {

			@Override
			public void doGet(String response) {
				JSONObject json = MyUtil.getJson(response);
				data[1] = json;
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				overProgressDialog();
			}
		}, new VolleyHttp.doErrorListener() {

			@Override
			public void doError(VolleyError error) {
				overProgressDialog();
				failedLoadCount2++;
				// Same rule as getDataHttp3, applied to slot 1 with its own counter.
				if (data[1] == null && failedLoadCount2<3) {
					getDataHttp2();
				}
			}
		}, hm);
	}
int failedLoadCount2=0;
	private void getDataHttp1() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("sid", SPFHelp.getSid(this) + "");
		String url = TeamTest.MYVIPFORONE_LIST;
		VolleyHttp.HttpPost(this, url, new VolleyHttp.doGetListener() {

			@Override
			public void doGet(String response) {
				JSONObject json = MyUtil.getJson(response);
				data[0] = json;
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				overProgressDialog();
			}
		}, new VolleyHttp.doErrorListener() {

			@Override
			public void doError(VolleyError error) {
				overProgressDialog();
				failedLoadCount1++;
				// Same rule, applied to slot 0 with its own counter.
				if (data[0] == null && failedLoadCount1<3) {
					getDataHttp1();
				}
			}
		}, hm);
	}
int failedLoadCount1=0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	
}
