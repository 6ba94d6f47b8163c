/*
 * Builds the home screen, which pages horizontally through product categories. Categories come
 * from a JSON response with a status flag and a data array, cached in SharedPreferences under
 * "good_type". initTop loads the cache first and getTypeHttp then fetches a fresh copy. updateTop
 * rebuilds types and one VpContentFragment per category id, then refreshes the grid, pager and
 * tabs. Pages can be chosen from the tab strip or from a drop-down grid that iv_xiala toggles. The
 * screen also opens messages and search, and a search result switches MainActivity to another
 * item.
 */
package com.hg.yunjingmatou.frg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.GoodsTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.MessageActivity;
import com.hg.yunjingmatou.act.SousuoActivity;
import com.hg.yunjingmatou.base.BaseFragment;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.PagerSlidingTabStrip;
import com.lidroid.xutils.BitmapUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页 分页
 *
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager vp_content;
	
	private PagerSlidingTabStrip tabs;
	
	private GridView gv_xiala;
	
	private TextView tv_quanbu;

	/**
	 * Public static, so it can be reached without an instance. It is set again with the
	 * application context on each onCreateView.
	 */
	public static BitmapUtils bitmapUtils;
	
	private ImageView iv_xiala;
	
	private LinearLayout ll_tanchu;

	/**
	 * Root view, built once and returned by every later onCreateView, so pages and categories
	 * survive view re-creation.
	 */
	private View view_c;
	
	//分页的fragment列表数组
	private VpContentFragment[] fs_content;
	
	//分页适配器
	private VpContentAdapter cAdapter;
	
	//从服务器获取的分类的数据
	private ArrayList<JSONObject> types = null;

	//顶部导航的适配器
	private GvAdapter gvAdapter;
	
	/**
	 * True while the drop-down category panel is open. It is flipped by type_xiala and
	 * type_shouhui.
	 */
	boolean isxiala = false;
	
	private String good_type;
	
	/**
	 * Grid index drawn as selected, copied from the pager's current page when the panel opens.
	 */
	int type_count = 0;
	
	/**
	 * Guards one-time setup. Later onCreateView calls only retry loading categories if none were
	 * loaded.
	 */
	boolean isFirst = true;
	
	/**
	 * Count of failed category requests, used by the error callback to limit retries.
	 */
	int typeFailures = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity().getApplicationContext());
		
		if(isFirst){
			initView();
			
			getTypeHttp();
			
			isFirst = false;
		}else{
			if(types == null || types.size() == 0){
				do_good_type();
			}
		}
		
		
		setPaddingTop(view_c);
		return view_c;
	}

	/**
	 * 初始化分类
	 */
	private void do_good_type() {
		// A cached string is used before the network. A cached failure response is non-empty, so
		// it goes to updateTop, which leaves the categories unchanged.
		good_type = SPFHelp.getGoods(getActivity()).getString(
				"good_type", "");
		if (TextUtils.isEmpty(good_type)) {
			getTypeHttp();
		} else {
			updateTop(good_type);
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		view_c = View.inflate(getActivity(), R.layout.frg_home, null);

		//弹出选择分类的页面
		ll_tanchu = (LinearLayout) view_c.findViewById(R.id.ll_tanchu);
		//点击分类 弹出选择分类的页面
		iv_xiala = (ImageView) view_c.findViewById(R.id.iv_xiala);
		iv_xiala.setOnClickListener(this);
		
		tv_quanbu = (TextView) view_c.findViewById(R.id.tv_quanbu);
		
		//弹出选择分类页面的 下面的灰色部分
		View view_xiala = view_c.findViewById(R.id.view_xiala);
		view_xiala.setOnClickListener(this);
		//初始化选择分类的顶部导航
		gv_xiala = (GridView) view_c.findViewById(R.id.gv_xiala);
		gvAdapter = new GvAdapter();
		gv_xiala.setAdapter(gvAdapter);
		//从本地缓存读取分类的数据
		initTop();
		
		//初始化分页
		initCpContent();
		
		//跳转到消息页面
		view_c.findViewById(R.id.xiaoxi).setOnClickListener(this);
		
		//跳转到搜索页面
		view_c.findViewById(R.id.sousuo).setOnClickListener(this);
		view_c.findViewById(R.id.ll_ss).setOnClickListener(this);
		
	}

	/**
	 * 初始化分页
	 */
	private void initCpContent() {
		vp_content = (ViewPager) view_c.findViewById(R.id.vp_content);
		

		tabs = (PagerSlidingTabStrip) view_c.findViewById(R.id.tabs);

		// 分页适配器
		cAdapter = new VpContentAdapter(getChildFragmentManager());
		// The adapter is attached with whatever initTop loaded, possibly nothing.
		vp_content.setAdapter(cAdapter);

		// 给ViewPager设置切换动画
		vp_content.setPageTransformer(true, new ViewPager.PageTransformer() {

			private static final float ROT_MAX = 20.0f;
			private float mRot;
			
			
			@Override
			public void transformPage(View page, float position) {
				if (position < -1) {
					ViewHelper.setRotation(page, 0);
				} else if (position <= 1)
				{
					
					if (position < 0) {
						mRot = (ROT_MAX * position);
						ViewHelper.setPivotX(page, page.getMeasuredWidth() * 0.5f);
						ViewHelper.setPivotY(page, page.getMeasuredHeight());
						ViewHelper.setRotation(page, mRot);
					}else {
						mRot = (ROT_MAX * position);
						ViewHelper.setPivotX(page, page.getMeasuredWidth() * 0.5f);
						ViewHelper.setPivotY(page, page.getMeasuredHeight());
						ViewHelper.setRotation(page, mRot);
					}

				} 
				
				else {
					ViewHelper.setRotation(page, 0);
				}

			}
		});

		// 选择左右切换条滚到那个页面
		tabs.setViewPager(vp_content);
	}

	/**
	 * 从服务器获取从分类的数据
	 */
	private void getTypeHttp() {
		VolleyHttp.HttpGet(getActivity(), GoodsTest.GoodsType_App_BaseList,
				new VolleyHttp.doGetListener() {

					@Override
					public void doGet(String response) {
						// The raw response is cached before it is parsed, so failure responses are
						// stored too.
						SPFHelp.getGoods(getActivity()).edit()
								.putString("good_type", response).commit();
						updateTop(response);

					}
				}, new VolleyHttp.doErrorListener() {

					@Override
					public void doError(VolleyError error) {
						// The counter is never reset, so over this fragment's life a failure is
						// followed by at most two retries: typeFailures becomes 1 and 2 (retry), then 3
						// (stop). Each retry hits the network only while the cache is still empty.
						typeFailures++;
						if (typeFailures < 3) {
							do_good_type();
						}
						return;
					}
				});
	}

	/**
	 * types and fs_content are replaced together so their indexes match. A false status leaves
	 * both as they were.
	 */
	private void updateTop(String response) {
		JSONObject json = MyUtil.getJson(response);
		boolean status = json.optBoolean("status");
		if (status) {
			JSONArray data = json.optJSONArray("data");
			types = new ArrayList<JSONObject>();

			int len = data.length();
			fs_content = new VpContentFragment[len];
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = data.optJSONObject(i);
				types.add(jsonObject);
				fs_content[i] = VpContentFragment
						.newInstance(jsonObject.optString("id"));
			}

			gvAdapter.notifyDataSetChanged();
			cAdapter.notifyDataSetChanged();

			// Tabs are refreshed after the pager adapter so they read titles from the new types.
			tabs.notifyDataSetChanged();
		} else {
			return;
		}

	}

	/**
	 * 从本地缓存读取分类的数据
	 */
	private void initTop() {
		// Runs before initCpContent, so only the grid is notified here. The pager and tabs read
		// the categories when their adapter is attached afterwards. A cached failure, which has
		// no categories, is passed over like an empty cache.
		good_type = SPFHelp.getGoods(getActivity()).getString(
				"good_type", "");
		if (TextUtils.isEmpty(good_type) || !MyUtil.getJson(good_type).optBoolean("status")) {
		} else {

			JSONObject json = MyUtil.getJson(good_type);
			JSONArray data = json.optJSONArray("data");

			types = new ArrayList<JSONObject>();
			int len = data.length();
			fs_content = new VpContentFragment[len];
			for (int i = 0; i < data.length(); i++) {

				JSONObject jsonObject = data.optJSONObject(i);
				types.add(jsonObject);
				fs_content[i] = VpContentFragment
						.newInstance(jsonObject.optString("id"));
			}

			gvAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiaoxi:
			 startActivity(new Intent(getActivity(),MessageActivity.class));
			break;
		case R.id.sousuo:
		case R.id.ll_ss:
			Intent  intent = new Intent(getActivity(),SousuoActivity.class);
			// Request code 10 is matched in onActivityResult. overridePendingTransition(0, 0)
			// removes the switch animation.
			startActivityForResult(intent, 10);
			getActivity().overridePendingTransition(0, 0);
			break;
		case R.id.iv_xiala:
			if(isxiala){
				type_shouhui();
			}else{
				type_xiala();
			}

			break;
		case R.id.view_xiala:
			type_shouhui();
			break;

		default:
			break;
		}
	}

	/**
	 * 下拉分类导航
	 */
	private void type_xiala() {
		System.out.println("xiala");
		iv_xiala.setImageResource(R.drawable.shouqi);// 收起

		tv_quanbu.setVisibility(View.VISIBLE);
		tabs.setVisibility(View.GONE);
		
		ll_tanchu.setVisibility(View.VISIBLE);

		// Remembers the current page so the grid highlights it.
		type_count = vp_content.getCurrentItem();
		gvAdapter.notifyDataSetChanged();
		
		// Flipping rather than setting keeps isxiala in step with type_shouhui, which flips it
		// back.
		isxiala = !isxiala;
	}

	/**
	 * 收会分类导航
	 */
	private void type_shouhui() {
		System.out.println("shouqi");
		iv_xiala.setImageResource(R.drawable.xiala);

		tv_quanbu.setVisibility(View.GONE);
		tabs.setVisibility(View.VISIBLE);

		ll_tanchu.setVisibility(View.GONE);

		isxiala = !isxiala;
	}

	/**
	 * 分页内容的适配器
	 */
	class VpContentAdapter extends FragmentPagerAdapter {

		public VpContentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return types != null ? types.get(position).optString("productname")
					: "";
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment for the category at this index.
			return fs_content == null ? null : fs_content[position];
		}

		@Override
		public int getCount() {
			return types == null ? 0 : types.size();
		}

		// A page is kept by its category's id, so new categories get new pages instead of the
		// pages made for the old ones at the same positions.
		@Override
		public long getItemId(int position) {
			return types.get(position).optLong("id");
		}

		@Override
		public int getItemPosition(Object object) {
			// Every existing page counts as removed on notify, so the pager rebuilds its pages for
			// the new category list.
			return POSITION_NONE;
		}

	}

	/**
	 * 弹出分类导航的适配器
	 */
	class GvAdapter extends BaseAdapter{

		int blankCells = 0;
		
		@Override
		public int getCount() {
			if(types == null){
				return 0;
			}else{
				// 将底部的几个填充为空白
				blankCells = 0;
				if(types.size() % 4 != 0)
				{
					// Pads the grid with blank cells up to a multiple of four: 10 categories give
					// blankCells = 2 and 12 cells. Blank cells get no id and no click listener.
					blankCells = 4 - types.size()%4;
				}
				return types.size() + blankCells;
			}
		}

		@Override
		public Object getItem(int position) {
			// Blank padding cells map to null.
			return types.size() >position ? types.get(position) :null ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call. Recycled views are not reused because each
			// cell's id and listener depend on its position.
			View v = View.inflate(getActivity(), R.layout.home_type_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			
			if(types.size() >position ){
				
				String type = types.get(position).optString("productname");
				
				// Falls back to the "name" field when productname is empty.
				if(TextUtils.isEmpty(type)){
					tv.setText(types.get(position).optString("name"));
				}else{
					tv.setText(types.get(position).optString("productname"));
				}
				if(position == type_count){
					tv.setTextColor(getResources().getColor(R.color.tv_red));
					v.findViewById(R.id.tv_xia).setVisibility(View.VISIBLE);
				}else{
					tv.setTextColor(getResources().getColor(R.color.tv));
					v.findViewById(R.id.tv_xia).setVisibility(View.GONE);
				}
				
				
				//为type导航设置id为position值
				v.setId(position);
				//为type导航设置监听
				v.setOnClickListener(new TopItemListener());
			}else{
				tv.setText("");
			}
			
			return v;
		}

	}
	
	/**
	 * 分类导航的点击事件
	 */
	public class TopItemListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			//取出分类按钮的id值
			int position = v.getId();
			// Shows the tapped category's page and closes the panel if it is open.
			vp_content.setCurrentItem(position);
			
			if(isxiala){
				type_shouhui();
			}

		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(resultCode+"---resultCode-------------------------home");
		System.out.println(requestCode+"---requestCode--------------------------home");
		System.out.println("home_data"+data);
		
		// Any data returned from the search screen switches MainActivity to item 2. The "item"
		// extra is only printed.
		if(requestCode == 10 && data !=null){
			int item = data.getIntExtra("item", 0);
			System.out.println("home:"+item);
			((MainActivity)getActivity()).setItem(2);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
