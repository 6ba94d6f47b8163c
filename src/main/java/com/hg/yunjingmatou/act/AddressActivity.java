/*
 * Lists the user's saved addresses and lets the user pick, delete, edit or add one. getAddressHttp
 * posts the session id, and doAddress rebuilds the data list that MyAdapter reads. Each change
 * refetches the list: a successful delete, or a return from AddAddressActivity that carries an
 * Intent. Tapping a row posts SETDEFAULT_ADDRESS. On success the row's JSON is stored under
 * "address" in both the user-info and config preferences, and the screen finishes with result 0;
 * otherwise the result stays 1, as set in onCreate.
 */
package com.hg.yunjingmatou.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
    private ListView lv;
    /**
     * Rows as returned by the server; null until the first response arrives, which getCount treats
     * as an empty list.
     */
    private ArrayList<JSONObject> data;
    private MyAdapter adapter;
    private ArrayList<ImageView> xuanzs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_address);
        initBack();
        lv = (ListView) findViewById(R.id.lv);
        // The adapter is attached before any data exists; it reports zero rows until doAddress
        // fills the list and notifies it.
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the row's JSONObject, so its id can be sent and, on success, the
                // whole object saved as the default address.
                final JSONObject json = (JSONObject) parent.getItemAtPosition(position);
                chooseHttp(json);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Index 0 of this array is delete and any other index is modify, so the order of
                // the two strings drives the branch in onClick.
                new AlertDialog.Builder(AddressActivity.this).setItems(new String[]{getResources().getString(R.string.delete), getResources().getString(R.string.modify)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which==0) {
                            JSONObject json= (JSONObject) parent.getItemAtPosition(position);
                            deleteHttp(json.optString("id"));
                        }else{
                            Intent i=new Intent(AddressActivity.this,AddAddressActivity.class);
                            // The row goes over as JSON text for the editor; request code 0 routes
                            // the return through onActivityResult.
                            i.putExtra("data",parent.getItemAtPosition(position).toString());
                            startActivityForResult(i,0);
                        }
                    }
                }).show();
                return true;
            }
        });
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(AddressActivity.this,AddAddressActivity.class);
                startActivityForResult(i,0);
            }
        });
        getAddressHttp();
        // Default outcome for the caller; only a successful choose in chooseHttp replaces it with
        // 0 before finishing.
        setResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is refetched only when the child returned an Intent; a return with null data
        // leaves the current list as it is.
        if (requestCode==0&&data!=null) {
            getAddressHttp();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void chooseHttp(final JSONObject json){
        HashMap<String,String> hm=new HashMap<>();
        hm.put("id",json.optString("id"));
        // Setting the default also sends the login token, while delete and query send only an id.
        hm.put("logintoken",SPFHelp.getToken(AddressActivity.this));
        VolleyHttp.HttpPost(this, OrdersTest.SETDEFAULT_ADDRESS, new VolleyHttp.doGetListener() {
            @Override
            public void doGet(String response) {
                JSONObject root= MyUtil.getJson(response);
                if (root.optBoolean("status")) {
                    // commit writes synchronously, so both preference stores hold the chosen
                    // address before finish runs.
                    SPFHelp.getUserInfo(getApplicationContext()).edit().putString("address",json.toString()).commit();
                    SPFHelp.getConfig(getApplicationContext()).edit().putString("address", json.toString()).commit();
                    setResult(0);
                    finish();
                }
            }
        }, hm);
    }
    private void deleteHttp(String id){
        HashMap<String,String> hm=new HashMap<>();
        hm.put("id",id);
        VolleyHttp.HttpPost(this, OrdersTest.DELETEADDRESS, new VolleyHttp.doGetListener() {
            @Override
            public void doGet(String response) {
                JSONObject root= MyUtil.getJson(response);
                if (root.optBoolean("status")) {
                    showToast(getResources().getString(R.string.delete_success));
                    // After a delete the whole list is fetched again instead of removing the row
                    // locally.
                    getAddressHttp();
                }
            }
        }, hm);
    }
    private void getAddressHttp(){
        HashMap<String,String> hm=new HashMap<>();
        // The query id is the session id from SPFHelp, turned into a string by concatenation.
        hm.put("id",SPFHelp.getSid(this)+"");
        VolleyHttp.HttpPost(this, OrdersTest.QUERYADDRESS, new VolleyHttp.doGetListener() {
            @Override
            public void doGet(String response) {
                doAddress(response);
            }
        },hm);
    }

    private void doAddress(String response) {
        // New lists are built for every response, but the adapter is told to redraw only when
        // status is true.
        xuanzs=new ArrayList<>();
        data=new ArrayList<>();
        JSONObject root= MyUtil.getJson(response);
        if (root.optBoolean("status")) {
            JSONArray array=root.optJSONArray("data");
            for (int i=0;i<array.length();i++){
                data.add(array.optJSONObject(i));
            }
            adapter.notifyDataSetChanged();
        }
    }

    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The null guard covers the time before the first response.
            return data==null?0:data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the listeners read rows through getItemAtPosition
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call inflates a fresh row and appends its image view
            // to xuanzs.
            View view=View.inflate(AddressActivity.this,R.layout.address_item,null);
            TextView nameAddphone=(TextView) view.findViewById(R.id.nameAddphone);
            TextView address=(TextView) view.findViewById(R.id.address);
            TextView adrcode=(TextView) view.findViewById(R.id.adrcode);
            ImageView xuanz=(ImageView) view.findViewById(R.id.xuanz);
            xuanzs.add(xuanz);
            JSONObject json=data.get(position);
            String phone=json.optString("phone");
            String areaPath=json.optString("areaPath");
            String addr=json.optString("address");
            String name=json.optString("name");
            String zipCode=json.optString("zipCode");
            nameAddphone.setText(name+" "+phone);
            // optString returns an empty string rather than throwing for a missing key, so absent
            // fields show as blanks after the labels.
            address.setText(getResources().getString(R.string.address)+areaPath+"  "+addr);
            adrcode.setText(getResources().getString(R.string.zip_code)+zipCode);
            // The server's isDefault flag picks the selected or unselected drawable for this row.
            boolean isDefault = json.optBoolean("isDefault");
            if (isDefault) {
              xuanz.setImageResource(R.drawable.xuanzhong);
            }else{
                xuanz.setImageResource(R.drawable.weixuan);
            }
            return view;
        }
    }
}
