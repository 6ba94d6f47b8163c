/*
 * Shows a product's reviews and rating inside a fragment hosted by GoodActivity1. The host calls
 * initData, which reads the product id from the activity and posts it to the review-list endpoint.
 * The response sets the rating text and stars and replaces comment_list. LvAdapter exposes only
 * the first size entries. size grows by 10 each time the scroll view reports its bottom and falls
 * back to 10 when the fragment is shown again. Each row shows an avatar, nickname, stars, text and
 * at most one photo, which opens enlarged in a dialog when tapped.
 */
package com.hg.yunjingmatou.frg;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.base.BaseFragment;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.ChooseStarView;
import com.hg.yunjingmatou.view.IphoneDialog;
import com.hg.yunjingmatou.view.TeamListView;
import com.lidroid.xutils.BitmapUtils;
import com.stone.verticalslide.CustScrollTopView;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 商品的评价
 */
public class Good_2Fragment extends BaseFragment {

	private BitmapUtils bitmapUtils;

	private View rootView;

	private TextView myd;

	/**
	 * Formats with one decimal place, so 3.2 gives "3.2" and the integer 4 gives "4.0".
	 */
	private DecimalFormat df;

	private ChooseStarView star;

	private TeamListView lv;

	private LvAdapter lvAdapter;

	private CustScrollTopView scrollView;

	private JSONObject data;

	private String id;

	// 请求list评论详情的数据
	private ArrayList<JSONObject> comment_list = new ArrayList<JSONObject>();

	/**
	 * How many comments the adapter shows. It starts at 10 and is never raised above 50 by
	 * onBottom.
	 */
	int size = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		rootView = View.inflate(getActivity(), R.layout.frg_good2, null);

		myd = (TextView) rootView.findViewById(R.id.myd);
		// Placeholder rating shown until the response arrives. The star view gets (int)(3.2 - 1) =
		// 2.
		float rating = 3.2f;
		df = new DecimalFormat("0.0");
		myd.setText(df.format(rating));

		star = (ChooseStarView) rootView.findViewById(R.id.star);
		// Makes the header stars display-only.
		star.setNeedOnClick(false);
		star.setCount((int) (rating - 1));

		lv = (TeamListView) rootView.findViewById(R.id.lv);
		lvAdapter = new LvAdapter();
		lv.setAdapter(lvAdapter);

		scrollView = (CustScrollTopView) rootView.findViewById(R.id.scrollView);
		scrollView.setOnBottomListener(new CustScrollTopView.OnBottomListener() {

			@Override
			public void onBottom() {
				// Example: with 23 comments and size 20, size becomes 30 and is clipped to 23. The
				// cap of 50 is applied last, so 60 comments at size 50 stay at 50. With no
				// comments loaded, size drops to 0.
				size += 10;
				if (size > comment_list.size()) {
					size = comment_list.size();
				}
				if (size > 50) {
					size = 50;
				}

				lvAdapter.notifyDataSetChanged();

			}
		});

		return rootView;
	}

	/**
	 * Going back to the first page only when shown again after paging further. The adapter check
	 * covers a call that arrives before onCreateView has built it.
	 */
	public void onHiddenChanged(boolean hidden) {
		if (!hidden && size > 10) {
			size = 10;
			if (lvAdapter != null) {
				lvAdapter.notifyDataSetChanged();
			}
		}

		super.onHiddenChanged(hidden);
	}

	/**
	 * The casts require a GoodActivity1 host. The response callback uses star, myd and lvAdapter,
	 * so this must run after onCreateView.
	 */
	public void initData() {
		data = ((GoodActivity1) getActivity()).getData();
		id = ((GoodActivity1) getActivity()).getId();
		getCommentListHttp();
	}

	private void getCommentListHttp() {

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("id", id);

		VolleyHttp.HttpPost(getActivity(), OrdersTest.comment_list_goods,
				new VolleyHttp.doGetListener() {

					@Override
					public void doGet(String response) {
						System.out.println("comment_list:" + response);
						JSONObject j = MyUtil.getJson(response);

						// The header is updated before status is checked. A missing star gives 0,
						// shown as "0.0" with setCount(-1).
						int stars = j.optInt("star");
						star.setCount(stars - 1);

						df = new DecimalFormat("0.0");
						myd.setText(df.format(stars));

						boolean status = j.optBoolean("status");
						if (status) {
							JSONArray arr = j.optJSONArray("data");
							// The list is replaced wholesale and shows its first 10 again, so a
							// scroll that came before the comments cannot leave them hidden.
							comment_list = MyUtil.jsonToList(arr);
							size = 10;

							lvAdapter.notifyDataSetChanged();
						}

					}
				}, new VolleyHttp.doErrorListener() {

					@Override
					public void doError(VolleyError error) {
						// On error only a toast is shown, and the list keeps its previous
						// contents.
						showToast(getResources().getString(R.string.network_problems));
					}
				}, hm);
	}

	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Equals min(size, number of comments), so the list never asks for a position past the
			// data.
			return (comment_list.size() > size) ? size : comment_list.size();
		}

		@Override
		public Object getItem(int position) {
			return comment_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder vh;
			// Inflates a row only when there is no recycled view, and caches its child views in a
			// ViewHolder tag.
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.good_lv_item, null);
				vh = new ViewHolder();
				vh.icon = (ImageView) view.findViewById(R.id.icon);
				vh.name = (TextView) view.findViewById(R.id.name);
				vh.pingjia = (TextView) view.findViewById(R.id.pingjia);

				vh.star = (ChooseStarView) view.findViewById(R.id.star);
				vh.star.setNeedOnClick(false);

				vh.ll_ivs = (LinearLayout) view.findViewById(R.id.ll_ivs);

				view.setTag(vh);
				AutoUtils.autoSize(view);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			JSONObject j = comment_list.get(position);

			String member_head_pic = j.optString("member_head_pic");
			// The avatar URL is the VolleyHttp.HG prefix plus the stored path, passed through
			// MyUtil.setOkUrl. The default avatar is used when the path is empty or display
			// throws.
			if (!TextUtils.isEmpty(member_head_pic)) {
				String head_url = MyUtil.setOkUrl(VolleyHttp.HG + j.optString("member_head_pic"));
				try {
					bitmapUtils.display(vh.icon, head_url);
				} catch (Exception e) {
					vh.icon.setImageResource(R.drawable.touxiang);
				}
			} else {
				vh.icon.setImageResource(R.drawable.touxiang);
			}

			String nickname = j.optString("nickname");
			if (TextUtils.isEmpty(nickname)) {
				vh.name.setText("");
			} else {
				vh.name.setText(nickname);
			}

			vh.star.setCount(j.optInt("star") - 1);

			String content = j.optString("content");
			if (TextUtils.isEmpty(content)) {
				vh.pingjia.setText("");
			} else {
				vh.pingjia.setText(content);
			}

			String photos = j.optString("photos");

			// A photo is shown only when the path starts with '/'. Otherwise the photo area is
			// hidden, which also clears what a recycled row showed before.
			if (!(TextUtils.isEmpty(photos)) && photos.charAt(0) == '/') {

				final String photos_url = MyUtil.setOkUrl(VolleyHttp.HG + "/" + photos);

				vh.ll_ivs.setVisibility(View.VISIBLE);

				// The photo view is looked up on every bind because ViewHolder does not hold it.
				final ImageView iv = (ImageView) view.findViewById(R.id.iv);
				bitmapUtils.display(iv, photos_url);
				System.out.println("photos_url:" + photos_url);

				// The listener is set again on each bind, so a tap always refers to this row's
				// current image view.
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Full-screen dialog with a zoomable PhotoView. A tap on the photo or
						// outside it closes the dialog.
						final IphoneDialog imgDialog = new IphoneDialog(
								getActivity(), R.style.my_dialog_style_fill);

						View dialogView = View.inflate(getActivity(),
								R.layout.img_dialog, null);
						PhotoView photoView = (PhotoView) dialogView
								.findViewById(R.id.iv);

						// The enlarged view reuses the bitmap already shown in the row instead of
						// loading it again; before it has loaded there is none to show.
						BitmapDrawable drawable = iv.getDrawable() instanceof BitmapDrawable
								? (BitmapDrawable) iv.getDrawable() : null;
						Bitmap bp = drawable == null ? null : drawable.getBitmap();

						photoView.setImageBitmap(bp);

						photoView
								.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

									@Override
									public void onPhotoTap(View view, float x,
											float y) {
										imgDialog.dismiss();
									}

									@Override
									public void onOutsidePhotoTap() {
										imgDialog.dismiss();
									}
								});

						imgDialog.setContentView(dialogView);

						imgDialog.show();

					}
				});

			} else {
				vh.ll_ivs.setVisibility(View.GONE);
			}

			return view;
		}

	}

	/**
	 * Caches a row's child views so getView can skip findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView icon;

		TextView name;

		ChooseStarView star;

		TextView pingjia;

		LinearLayout ll_ivs;
	}

}
