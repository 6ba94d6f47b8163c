/*
 * Shows the account's balance log and links to the withdraw and recharge screens. initData opens a
 * progress dialog and posts the login token asking for page 1 of size 15. On a true status the
 * response is cached and parsed into data; the adapter is then refreshed and the dialog closed
 * whatever the status. Each row reads its type and money straight from the "data" array of that
 * JSON.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.AccountbalancelogTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.TeamListView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账户界面
 */
public class ZhanghuActivity extends BaseActivity implements
        View.OnClickListener {

    private MyAdapter adapter;
    private TeamListView lv;
    /**
     * Null until the first successful answer; the adapter checks it in getCount.
     */
    private JSONObject data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zhanghu);

        initBack();
        initView();
        // The adapter that the response callback refreshes is assigned later in this method.
        initData();

        findViewById(R.id.tixian).setOnClickListener(this);
        findViewById(R.id.chongzhi).setOnClickListener(this);
        lv = (TeamListView) findViewById(R.id.lv);
        lv.setFocusable(false);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
    }

    private void initView() {

    }

    private void initData() {
        showProgressDialog();
        getDataHttp();

    }

    private void getDataHttp() {
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("logintoken", SPFHelp.getToken(this));
        // Only the first page of up to 15 entries is requested, and no later page is fetched here.
        hm.put("pageindex", "1");
        hm.put("pagesize", "15");
        String url = AccountbalancelogTest.ACCOUNTBANLANCELOG_listBySid;
        VolleyHttp.HttpPost(this, url, new VolleyHttp.doGetListener() {
            @Override
            public void doGet(String response) {
                JSONObject json = MyUtil.getJson(response);
                Log.e("aaaaaa", "------" + json.toString());
                Log.i("user1", "------" + response);
                // On success the raw response is cached under "zhanghu" and kept as the list's data.
                if (json.optBoolean("status")) {
                    SPFHelp.getUserInfo(ZhanghuActivity.this).edit()
                            .putString("zhanghu", response).commit();
                    upDateData(response);
                }
                adapter.notifyDataSetChanged();
                // Runs for any answer, so the dialog also closes when status is false.
                overProgressDialog();
            }

            private void upDateData(String response) {
                data = MyUtil.getJson(response);

            }
        }, new VolleyHttp.doErrorListener() {
			@Override
            public void doError(VolleyError error) {
                // A network error leaves data as it was, so the list keeps its earlier rows or
                // stays empty.
                showToast(getResources().getString(R.string.network_problems));
                overProgressDialog();
            }
        }, hm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tixian:
                Intent i = new Intent(ZhanghuActivity.this, TixianActivity.class);
                startActivity(i);
                break;

            case R.id.chongzhi:
                Intent chongzhiIntent = new Intent(ZhanghuActivity.this, ChongzhiActivity.class);
                startActivity(chongzhiIntent);
                break;
        }
    }

    class ViewHolder {
        TextView type;
        TextView money;
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per entry of the answer's data list; none before an answer.
            return data == null ? 0 : data.optJSONArray("data").length();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read by position straight from data, so getItem and getItemId return fixed
            // values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder vh;
            // Rows are recycled: a new view and holder are made only when none is passed in, and
            // the holder is kept as the view's tag.
            if (view == null) {
                view = View.inflate(ZhanghuActivity.this,
                        R.layout.zhanghu_item, null);
                vh = new ViewHolder();
                vh.type = (TextView) view.findViewById(R.id.type);
                vh.money = (TextView) view.findViewById(R.id.money);

                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            JSONObject item = data.optJSONArray("data").optJSONObject(position);
            // Values are shown as their string forms, and a missing key shows empty text.
            vh.type.setText(item.optString("type"));
            vh.money.setText(item.optString("money"));

            return view;
        }
    }

}
