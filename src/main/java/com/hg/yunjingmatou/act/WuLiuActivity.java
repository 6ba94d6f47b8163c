/*
 * Shows a shipment's tracking history as a list, with the last trace first. update starts a
 * background thread that asks kuaidiniao for the trace JSON, reads the carrier code and tracking
 * number into fields, and builds the rows. The handler, on the main thread, appends those rows to
 * data, refreshes the adapter, and shows the carrier name, the number and the empty-state text.
 * The adapter draws one row per entry and gives the first and last rows different icons and lines.
 */
package com.hg.yunjingmatou.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.kuaidiniao;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流信息
 */
public class WuLiuActivity extends BaseActivity {
    private ListView lv;
    /**
     * Changed only on the main thread; the background thread builds its own list and hands it over
     * through the handler.
     */
    private ArrayList<ItemData> data = new ArrayList<WuLiuActivity.ItemData>();
    private MyAdapter adapter;
    private TextView name, num, noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wuliu);
        initBack();
        name = (TextView) findViewById(R.id.name);
        num = (TextView) findViewById(R.id.num);
        noData = (TextView) findViewById(R.id.noData);
        lv = (ListView) findViewById(R.id.lv);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        update();
    }

    private void update() {
        new Thread(){
            public void run() {
                kuaidiniao k = new kuaidiniao();

                try {
                    String json = k.getOrderTracesByJson();
                    System.out.println(json);
                    JSONObject j = MyUtil.getJson(json);

                    j.optString("EBusinessID");
                    String ShipperCode = j.optString("ShipperCode");
                    // The displayed carrier name is looked up by code in Kuaidi, and a code not in
                    // the map gives null.
                    nameString = Kuaidi.get(ShipperCode);
                    String LogisticCode = j.optString("LogisticCode");
                    numString = LogisticCode;

                    j.optString("State");
                    j.optBoolean("Success");

                    JSONArray Traces = j.optJSONArray("Traces");
                    // Filled here and handed to the list on the main thread, in handler.
                    ArrayList<ItemData> list = new ArrayList<ItemData>();
                    // Inserting each trace at index 0 reverses the server order, and the trace
                    // that came last is flagged isNow and ends up as row 0. Example: A, B, C
                    // become C (isNow), B, A.
                    for (int i = 0; i < Traces.length(); i++) {
                        JSONObject trace = Traces.getJSONObject(i);
                        String time = trace.optString("AcceptTime");
                        String body = trace.optString("AcceptStation");
                        if (i == Traces.length() - 1) {
                            list.add(0, new ItemData(true, body, time));
                        } else {
                            list.add(0, new ItemData(false, body, time));
                        }
                    }
                    // The list travels as msg.obj; handleMessage does not look at what.
                    handler.obtainMessage(0, list).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // This check runs right after the thread starts, before any result arrives, so on first
        // load the no-data text shows until the handler updates it.
        if (data == null || data.size() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Written by the background thread before the message is sent, and read by the handler.
     */
    private String nameString;
    private String numString;

    /**
     * Maps carrier codes to the text shown in name; filled in the static block below.
     */
    static HashMap<String, String> Kuaidi = new HashMap<String, String>();
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Appends rather than replaces, so every call of update adds its rows after those
            // already shown.
            data.addAll((ArrayList<ItemData>) msg.obj);
            adapter.notifyDataSetChanged();
            name.setText(nameString);
            num.setText(numString);
            if (data == null || data.size() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }
        }
    };

    static {
        Kuaidi.put("YD", "YD");
        Kuaidi.put("YZPY", "YZPY");
        Kuaidi.put("EMS", "EMS");
    }

    /**
     * One tracking step for a row; isNow marks the trace that came last from the server.
     */
    class ItemData {
        private boolean isNow;
        private String body;
        private String time;

        public ItemData(boolean isNow, String body, String time) {
            super();
            this.isNow = isNow;
            this.body = body;
            this.time = time;
        }

        public boolean isNow() {
            return isNow;
        }

        public void setNow(boolean isNow) {
            this.isNow = isNow;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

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
            // A fresh row is inflated on every call; convertView is not reused.
            View v = View.inflate(WuLiuActivity.this, R.layout.wuliu_item, null);

            // Only row 0 can get the iv1 icon in place of iv, and only when it is flagged isNow.
            if (position == 0 && data.get(position).isNow) {
                v.findViewById(R.id.iv).setVisibility(View.GONE);
                v.findViewById(R.id.iv1).setVisibility(View.VISIBLE);
            }
            TextView body = (TextView) v.findViewById(R.id.body);
            TextView time = (TextView) v.findViewById(R.id.time);

            body.setText(data.get(position).getBody());
            time.setText(data.get(position).getTime());

            // The last row shows line1 and hides line2.
            if (position == data.size() - 1) {
                v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                v.findViewById(R.id.line2).setVisibility(View.GONE);
            }

            return v;
        }

    }
}
