/*
 * Shows one goods category as a paged list: each row is a titled grid of products plus an optional
 * ad image or video, with a banner pager adapter alongside. Goods come from an HTTP GET keyed by
 * type_id, whose raw response is cached in shared preferences per category and parsed into
 * allGoods; do_lv prefers that cache and falls back to the network. HomeLvAdapter shows allGoods
 * ten rows at a time, and refreshCount, raised by load-more through the handler, widens that
 * window. Tapping a product or a product ad opens the goods screen with request code 10, whose
 * result returns through onActivityResult.
 */
package com.hg.yunjingmatou.frg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.GoodsTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.base.BaseFragment;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.MyGridView;
import com.hg.yunjingmatou.view.RefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpContentFragment extends BaseFragment {
	/**
	 * Shared by every instance as the starting layer of the fade-in transition in fadeInDisplay.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.graphics.Color.TRANSPARENT);
	/**
	 * True until the first onCreateView has built rootView; later calls reuse the same rootView
	 * instead of inflating again.
	 */
	boolean isFirst = true;
	private JSONObject type;
	private String type_id;
	private BitmapUtils bitmapUtils;
	private RefreshListView lv;
	private View rootView;

	/**
	 * Stays null until a response parses, which getCount treats as zero rows.
	 */
	private ArrayList<JSONObject> allGoods;// 商品列表数据

	private VpAdapter vpAdapter;
	private ArrayList<JSONObject> al_vp;// vp数据
	private View view_vp;
	private ViewPager vp;
	private HomeLvAdapter adapter;

	public static VpContentFragment newInstance(String id) {
		VpContentFragment f = new VpContentFragment();
		f.setId(id);
		// Kept in the arguments too, which a fragment re-created by the system gets back.
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);
		return f;
	}

	public VpContentFragment() {
	};

	public void setId(String id) {
		this.type_id = id;
	}

	/**
	 * Only this constructor sets type; a fragment built by newInstance or re-created by the system
	 * has only type_id.
	 */
	public VpContentFragment(JSONObject type) {
		this.type = type;
		type_id = type.optString("id");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both product clicks start GoodActivity1 with code 10. Any such result that carries data
		// switches the main activity to item 2; the returned item value is only printed.
		if (requestCode == 10&&data!=null) {
			int item = data.getIntExtra("item", 0);
			System.out.println("home:"+item);
			((MainActivity) getActivity()).setItem(2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// type_id is null when the system re-created the fragment through the no-argument
		// constructor, so it is restored from the arguments that newInstance stored.
		if (type_id == null && getArguments() != null) {
			type_id = getArguments().getString("id");
		}
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity()
				.getApplicationContext());
		// The first call builds the views and fetches goods; a later call, after the view was torn
		// down, reloads only when no goods were parsed, trying the per-category cache before the
		// network.
		if (isFirst) {
			initView();
			getGoodsHttp();
			isFirst = false;
		}else if(allGoods==null||allGoods.size()==0){
			do_lv();
		}
		return rootView;
	}

	/**
	 * Switches category and refetches; the list refreshes when updateContent parses the response.
	 */
	public void updateData(String type_id) {
		this.setId(type_id);
		getGoodsHttp();
	}

	private void initView() {
		rootView = View.inflate(getActivity(), R.layout.frg_home_content_item, null);
		lv = (RefreshListView) rootView.findViewById(R.id.lv);
		view_vp = View.inflate(getActivity(), R.layout.home_vp, null);
		vp = (ViewPager) view_vp.findViewById(R.id.vp);
		vpAdapter = new VpAdapter();
		vp.setAdapter(vpAdapter);
		view_vp = new View(getActivity());
		lv.setHead(view_vp);
		adapter = new HomeLvAdapter();
		lv.setAdapter(adapter);

		lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullRefresh() {
				// The one-second sleep runs off the main thread. Message 1 is sent as soon as the
				// request is issued, before its response arrives, so the list is refreshed again
				// when updateContent handles the response.
				new Thread() {
					@Override
					public void run() {
						SystemClock.sleep(1000);
						getGoodsHttp();
						handler.sendEmptyMessage(1);
					}
				}.start();
			}

			@Override
			public void onLoadingMore() {
				// refreshCount is raised on the main thread, with the adapter's notification,
				// when message 2 is handled.
				new Thread() {
					@Override
					public void run() {
						SystemClock.sleep(1000);
						handler.sendEmptyMessage(2);
					}
				}.start();

			}
		});
	}
	private void do_lv(){
		// The cache key is the category id appended to "good_content", matching what getGoodsHttp
		// stores, so each category keeps its own last response.
		String good_content = SPFHelp.getGoods(getActivity()).getString("good_content"+type_id, "");
		if (TextUtils.isEmpty(good_content)) {
			getGoodsHttp();
		}else {
			updateContent(good_content);
		}
	}
	
	private void doTopVp(){
		// Unlike goods, the banner cache uses one key shared by every category.
		String home_vp = SPFHelp.getGoods(getActivity()).getString("home_vp", "");
		if (TextUtils.isEmpty(home_vp)) {
			vpHttp();
		}else {
			setVp(home_vp);
		}
	}

	private void vpHttp() {
		VolleyHttp.HttpGet(getActivity(), GoodsTest.Banner_App_list,
				new VolleyHttp.doGetListener() {

					@Override
					public void doGet(String response) {
						SPFHelp.getGoods(getActivity()).edit().putString("home_vp", response).commit();
						setVp(response);
					}
				}, new VolleyHttp.doErrorListener() {

					@Override
					public void doError(VolleyError error) {
						// On failure this goes back through doTopVp, which requests again whenever
						// nothing is cached yet.
						doTopVp();
					}
				});
	}
	private void setVp(String response){
		// A fresh list replaces al_vp, so getCount and instantiateItem see the new banners after
		// the notify.
		al_vp = new ArrayList<JSONObject>();
		JSONArray array = MyUtil
				.getJson(response).optJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			al_vp.add(array.optJSONObject(i));
		}
		vpAdapter.notifyDataSetChanged();
	}

	private void getGoodsHttp() {
		String url = GoodsTest.goods_AppIndexHotList;
		// Without an id the plain hot-list URL is requested; the response is still cached under
		// the key built from type_id.
		if (!TextUtils.isEmpty(type_id)) {
			url = url + "?id=" + type_id;
		}
		VolleyHttp.HttpGet(getActivity(), url, new VolleyHttp.doGetListener() {

			@Override
			public void doGet(String response) {
				// The raw response is cached before parsing, so do_lv can rebuild the list later
				// without a request.
				SPFHelp.getGoods(getActivity()).edit().putString("good_content"+type_id, response).commit();
				updateContent(response);
			}
		}, new VolleyHttp.doErrorListener() {

			@Override
			public void doError(VolleyError error) {
				// goodsFailures counts failures for the life of this fragment and is never reset, so at most
				// two retries follow in total. A retry goes through do_lv, which uses the cached
				// response if one exists.
				overProgressDialog();
				goodsFailures++;
				if (goodsFailures < 3) {
					do_lv();
				}
			}
		});

	}

	int goodsFailures = 0;

	/**
	 * allGoods is replaced only once the whole response has parsed, so a malformed response keeps
	 * the previous goods.
	 */
	private void updateContent(String response) {
		ArrayList<JSONObject> goods = new ArrayList<JSONObject>();
		try {
			JSONObject jsonObject = new JSONObject(response);

			// getJSONArray and getJSONObject throw rather than return null, so a missing or
			// wrongly typed "data" ends in the catch.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				goods.add(json);
			}
			allGoods = goods;
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Number of ten-row pages HomeLvAdapter shows; it starts at one page and only grows.
	 */
	int refreshCount = 1;

	/**
	 * Created without a looper argument, so messages run on the thread that constructs the
	 * fragment; the refresh threads post here to touch the list and adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 下拉完毕
				adapter.notifyDataSetChanged();
				lv.completeRefresh();
			} else if (msg.what == 2) {// 上拉完毕
				refreshCount++;
				adapter.notifyDataSetChanged();
				lv.completeRefresh();
				// Once the visible window has reached the full list, the list is told there is no
				// more to load. With 23 goods, count goes 10, 20, then 23 equals size.
				if (adapter.getCount() == allGoods.size()) {
					lv.setOverData(true);
				}
			} else {

			}
		}
	};


	class HomeLvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Visible rows are the smaller of refreshCount times ten and the goods count: with 23
			// goods and refreshCount 2 this gives 20, with refreshCount 3 it gives min(30, 23) =
			// 23.
			return allGoods != null ? (refreshCount * 10 > allGoods.size() ? allGoods
					.size() : (refreshCount * 10))
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return allGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			
			return super.getItemViewType(position);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LvViewHolder vh;
			if (convertView == null) {
				vh = new LvViewHolder();
				convertView = View.inflate(getActivity(), R.layout.home_lv_item,
						null);
				vh.tv = (TextView) convertView.findViewById(R.id.title);
				vh.ll = (LinearLayout) convertView.findViewById(R.id.ll_item);
				vh.myGv = (MyGridView) convertView.findViewById(R.id.ymGridView);
				vh.video = (JCVideoPlayer) convertView.findViewById(R.id.video);
				vh.ad_img = (ImageView) convertView.findViewById(R.id.ad_img);
				convertView.setTag(vh);
			} else {
				vh = (LvViewHolder) convertView.getTag();
			}
			// position is below getCount, which never exceeds allGoods.size().
			final JSONObject json = allGoods.get(position);
			vh.tv.setText(json.optString("title"));
			JSONArray array = json.optJSONArray("content");
			// Each entry of the row's "content" array becomes one grid cell.
			final ArrayList<Object> mlist = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				mlist.add(array.optJSONObject(i));
			}
			for (int i = 0; i < 9; i++) {
				vh.myGv.setAdapter(new BaseAdapter() {

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public Object getItem(int position) {
						return mlist.get(position);
					}

					@Override
					public int getCount() {
						return mlist.size();
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						GridItemHolder holder;
						if (convertView == null) {
							holder = new GridItemHolder();
							convertView = View.inflate(getActivity(),
									R.layout.gridview_itme, null);
							convertView.setTag(holder);
						} else {
							holder = (GridItemHolder) convertView.getTag();
						}
						// The views are looked up again on every bind, whether the cell is new or
						// recycled.
						holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
						holder.name1 = (TextView) convertView
								.findViewById(R.id.name1);
						holder.price1 = (TextView) convertView
								.findViewById(R.id.price1);
						final JSONObject obj = (JSONObject) mlist.get(position);
						holder.name1.setText(obj.optString("productname"));
						String url = obj.optString("productimg");
						url = MyUtil.setOkUrl(url);
						bitmapUtils.display(holder.iv1, url,
								new CustomBitmapLoadCallBack(null));

						// "0.00" keeps two decimals, so a productprice of 12.5 shows as 12.50
						// after the currency string.
						DecimalFormat df = new DecimalFormat("0.00");
						// 设置保留位数
						holder.price1.setText(getResources().getString(
								R.string.meiyuan)
								+ df.format(obj.optDouble("productprice")));
						holder.iv1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(getActivity(), GoodActivity1.class);
								String id = obj.optString("product_id");
								i.putExtra("id", id);
								// Started from the fragment so the result for code 10 reaches this
								// fragment's onActivityResult.
								VpContentFragment.this.startActivityForResult(i, 10);
							}
						});
						return convertView;
					}

					class GridItemHolder {

						ImageView iv1;
						TextView name1;
						TextView price1;
					}
				});
			}
			JCVideoPlayer video = vh.video;
			ImageView ad_img = vh.ad_img;
			JSONArray ad = json.optJSONArray("ad");
			// Only the first ad of a row is shown; an adType of "product" gives a tappable image,
			// and any other value gives the video player with the image as its thumbnail.
			if(ad!=null &&ad.length()>0){
				final JSONObject firstAd =	ad.optJSONObject(0);
				String adType = firstAd.optString("adType");
				String uri_img = firstAd.optString("img");
				String uri_video = firstAd.optString("video");
				if(TextUtils.equals(adType, "product")){
					video.setVisibility(View.GONE);
					ad_img.setVisibility(View.VISIBLE);
					bitmapUtils.display(ad_img, uri_img);
					ad_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getActivity(),GoodActivity1.class);
							// For product ads the goods id is taken from linkurl.
							String id = firstAd.optString("linkurl");
							i.putExtra("id", id);
							VpContentFragment.this.startActivityForResult(i, 10);
						}
					});
				}else {
					video.setVisibility(View.VISIBLE);
					ad_img.setVisibility(View.GONE);
					video.setUp(uri_video, "示例商城", false);
					bitmapUtils.display(video.ivThumb, uri_img);
				}
			}else {
				// Both are hidden explicitly because a recycled row may still show the ad views of
				// the row it displayed before.
				video.setVisibility(View.GONE);
				ad_img.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	class LvViewHolder {
		LinearLayout ll;
		TextView tv;
		MyGridView myGv;
		JCVideoPlayer video;
		ImageView ad_img;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the list's video players when the fragment pauses.
		JCVideoPlayer.releaseAllVideos();
	}

	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		private final ViewHolder holder;

		public CustomBitmapLoadCallBack(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// Replaces the library's default display with a fade-in of the loaded bitmap.
			fadeInDisplay(container, bitmap);
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}
	}

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// The transition starts fully transparent and blends to the bitmap over 500 milliseconds.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	class ViewHolder {
		ImageView iv;
	}

	class VpAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison matches a page to its view.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return al_vp == null ? 0 : al_vp.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, so pages scrolled out of range leave
			// the container.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = View.inflate(getActivity(), R.layout.home_vp_item, null);
			final ImageView vp_iv = (ImageView) v.findViewById(R.id.vp_iv);
			String url = al_vp.get(position).optString("bannerimg");
			// Banner image paths are relative and are prefixed with VolleyHttp.HG to form the full
			// URL.
			bitmapUtils.display(vp_iv,VolleyHttp.HG + url);
			container.addView(v);
			return v;
		}

	}

	private void LoadView() {
		if (allGoods == null) {
			// A progress dialog shows while no goods are parsed and is closed once they are.
			showProgressDialog();
		} else {
			overProgressDialog();
		}
	}

}
