/*
 * Loads recommended category groups with a GET request, shows each group as a title over a row of
 * sub-items, and opens SousuoFenleiPinpaiActivity with the tapped sub-item's name. Each raw reply
 * is stored in the goods preferences under "class_c". When the request fails, the stored reply is
 * parsed instead, so the last list can still be shown. getInstance hands out one shared fragment,
 * and isFirst keeps the view from being inflated more than once.
 */
package com.hg.yunjingmatou.frg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.GoodsTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.SousuoFenleiPinpaiActivity;
import com.hg.yunjingmatou.base.BaseFragment;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassFragment_Class extends BaseFragment implements View.OnClickListener
{
	private View rootView;
	private ListView lv;
	private MyAdapter adapter;
	private boolean isFirst = true;
	private BitmapUtils bitmapUtils;
	/**
	 * Starts as an empty list so getCount works before any reply. updateData swaps in a new list
	 * instead of filling this one.
	 */
	private ArrayList<JSONObject> data=new ArrayList<JSONObject>();// 数据源
	/**
	 * Held statically, so every caller of getInstance gets the same fragment together with its
	 * view and data.
	 */
	private static ClassFragment_Class instance;

	public static ClassFragment_Class getInstance()
	{
		if (instance == null)
		{
			instance = new ClassFragment_Class();
		}
		return instance;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if(isFirst){
			isFirst = false;
			bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
			initView();
			// The progress dialog is closed by overProgressDialog in both the success and the
			// error callback.
			showProgressDialog();
			initData();
		}
		// Fetches again whenever the list is empty at the time the view is requested.
		if(data ==null 
				|| data.size() ==0)
		{
			initData();
		}
		return rootView;
	}

	private void initData()
	{
		getDatahttp();
	}
	
	private void getDatahttp() 
	{
		VolleyHttp.HttpGet(getActivity(),GoodsTest.goodstype_list_recommend,new VolleyHttp.doGetListener(){
			@Override
			public void doGet(String response) 
			{
				overProgressDialog();
				// The raw reply is cached before it is checked, so a reply with a false status
				// also replaces the stored copy.
				SPFHelp.getGoods(getActivity()).edit().putString("class_c",response).commit();
				updateData(response);
				}}, new VolleyHttp.doErrorListener(){
					@Override
					public void doError(VolleyError error) {
						// 请求失败时使用缓存的数据
						overProgressDialog();
						// Shows the last stored reply after a failed request.
						updateData(SPFHelp.getGoods(getActivity()).getString("class_c", ""));
				}});
	
	}
	private void updateData(String response)
	{
		JSONObject json = MyUtil.getJson(response);
		// A reply with no "status" key or a false status leaves data and the list unchanged.
		if(json.has("status"))
		{
			if(json.optBoolean("status"))
			{
				JSONArray arr = json.optJSONArray("data");
				data = MyUtil.jsonToList(arr);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	private void initView()
	{
		rootView = View.inflate(getActivity(), R.layout.frg_class_c, null);
		lv=(ListView) rootView.findViewById(R.id.lv);
		adapter =new MyAdapter();
		lv.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if(convertView==null)
			{
				vh=new ViewHolder();
				convertView=View.inflate(getActivity(), R.layout.frg_class_c_item, null);
				vh.tv = (TextView) convertView.findViewById(R.id.title_class);
				vh.ll =  (LinearLayout) convertView.findViewById(R.id.ll_item);
				convertView.setTag(vh);
			}else
			{
				vh=(ViewHolder) convertView.getTag();
			}
			// A recycled row still holds the previous group's sub-items, so they are removed
			// before the new ones are added.
			vh.ll.removeAllViews();
			JSONObject row = data.get(position);
			// 每一项的第一个键是分类标题，其值是子分类数组
			final String key = row.names().optString(0);
			vh.tv.setText(key);
			JSONArray subClasses = row.optJSONArray(key);
			
			for(int i=0;i<subClasses.length();i++)
			{
				View item = View.inflate(getActivity(), R.layout.class_c_item_item, null);
				ImageView iv = (ImageView) item.findViewById(R.id.iv);
				TextView tv = (TextView) item.findViewById(R.id.tv);
				tv.setText(subClasses.optJSONObject(i).optString("name"));
				// Each sub-item keeps its own name, so each click opens the search for that entry.
				final String name = subClasses.optJSONObject(i).optString("name");
				bitmapUtils.display(iv, subClasses.optJSONObject(i).optString("pic"));
				vh.ll.addView(item);
				item.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(getActivity(),SousuoFenleiPinpaiActivity.class);
						intent.putExtra("name", name);
						startActivityForResult(intent, 10);
					}
				});
			}
			return convertView;
		}
	
	}
	class ViewHolder
	{
		LinearLayout ll;
		TextView tv;
	}
}
