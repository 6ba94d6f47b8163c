/*
 * Shows one product's detail screen. The product JSON passed in the launching intent first fills
 * the name, the price and the image pager. A request for the full product record then replaces
 * that object, and only after that is the three-tab pager built, whose first page renders the
 * record's HTML content. The header tabs and the tab pager stay in step through currentTab, which
 * both the page listener and the click handler read. The quantity buttons change num, which addCat
 * sends with the product id to the cart endpoint. On success it either refreshes the cart badge
 * or, for buy-now, saves an order and opens the confirmation screen.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrivia.test.interf.GoodsTest;
import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.help.ShareSDKHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.CircleImageView;
import com.hg.yunjingmatou.view.CustomViewPager;
import com.hg.yunjingmatou.view.GoodPopupWindow;
import com.hg.yunjingmatou.view.GoodPopupWindow.onFenxClickListener;
import com.hg.yunjingmatou.view.TeamListView;
import com.lidroid.xutils.BitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class GoodActivity extends BaseActivity implements OnClickListener {

    /**
     * Loads the remote product image into each page of the header image pager.
     */
    private BitmapUtils bitmapUtils;
    private ViewPager good_vp;
    private CustomViewPager good_vps;
    private VpsAdapter vpsAdapter;
    private LvAdapter lvAdapter;
    /**
     * Index of the highlighted tab, starting at 0 to match the page a ViewPager shows first.
     */
    private int currentTab = 0;
    private TextView name;
    private TextView price;
    private TextView about;
    private TextView tv_num;
    /**
     * Underline views parallel to tvs, indexed by the same tab number 0 to 2 that VpsAdapter pages
     * use.
     */
    private View[] tv_xia = new View[3];
    private TextView[] tvs = new TextView[3];
    private WebView wv;
    /**
     * Holds the intent's product object until getGoodHttp succeeds, then the "data" object of that
     * response.
     */
    private JSONObject data;
    /**
     * Quantity shown in tv_num and sent as "quantity"; the minus button keeps it at 1 or more.
     */
    private int num = 1;
    private double danjia;
    private ImageView shoucang;
    /**
     * Favourite state is only a local toggle of the icon; no request is made.
     */
    private boolean isshoucang = false;
    private GoodPopupWindow ppw;
    /**
     * Product name, reused as the share text; imgUrl is the product image used in shares.
     */
    private String text;
    private String imgUrl;
    private TeamListView lv;
    private TextView text_num;
    private JSONObject user;
    private ArrayList lv_data;
    /**
     * Product id taken from the intent's object; addCat sends this value, not one from the fetched
     * record.
     */
    private String id;
    private ImageView fenxiang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findId must run before initView, because initView writes into the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_good);
        initBack();
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());

        data = MyUtil.getJson(this.getIntent().getStringExtra("data"));

        findId();
        initView();
        initgood_vp();
        initppw();

        // The tab pager gets no adapter until this request returns with a true status.
        getGoodHttp();
    }

    private void getGoodHttp() {
        HashMap<String, String> hm = new HashMap<>();
        // Read before data is replaced, so it always comes from the object passed in the intent.
        id = data.optString("product_id");
        hm.put("id", id);
        VolleyHttp.HttpPost(GoodActivity.this, GoodsTest.GoodInfo, new VolleyHttp.doGetListener() {
            @Override
            public void doGet(String response) {
                System.out.println("goodinfo----"+response);
                JSONObject json = MyUtil.getJson(response);
                if (json.optBoolean("status")) {
                    // data must be replaced before initgood_vps, because page 0 of VpsAdapter
                    // reads "content" from it.
                    data = json.optJSONObject("data");
                    initgood_vps();
                }
            }
        }, hm);
    }

    /**
     * Sizes the share popup to the full screen in pixels and routes each platform button to
     * ShareSDKHelp.
     */
    private void initppw() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        ppw = new GoodPopupWindow(this, mScreenWidth, mScreenHeight);
        // Lets the popup resize when the soft keyboard opens, instead of being covered by it.
        ppw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ppw.setOnFenxClickListener(new onFenxClickListener() {
            @Override
            public void onWXClick() {
                showShare("Wechat");
            }

            @Override
            public void onWBClick() {
                showShare("SinaWeibo");
            }

            @Override
            public void onQQClick() {
                // QQ is shared differently: the title is the i_am string followed by the displayed
                // name, and imgUrl is passed twice as the final two arguments.
                showShareQQ("QQ", imgUrl);
            }

            @Override
            public void onPYQClick() {
                showShare("WechatMoments");
            }

            @Override
            public void onOverClick() {

            }

            @Override
            public void onKJClick() {
                showShare("QZone");
            }

            private void showShare(String platform) {
                // All platforms except QQ share the product name with the product image URL.
                ShareSDKHelp.showShare(GoodActivity.this, platform, text, imgUrl);
            }

            private void showShareQQ(String platform, String qqSiteUrl) {
                ShareSDKHelp.showShare(GoodActivity.this, platform, getResources().getString(R.string.i_am) + name.getText().toString(), qqSiteUrl, qqSiteUrl);
            }
        });
    }

    private void initgood_vps() {
        vpsAdapter = new VpsAdapter();
        good_vps.setAdapter(vpsAdapter);
        // currentTab holds the index of the previously selected tab. It is updated last, so the two
        // lines before it still clear the old tab's colour and underline.
        good_vps.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Example: moving from tab 0 to tab 2 colours tvs[2] red and shows tv_xia[2], then
                // resets tvs[0] and hides tv_xia[0] before currentTab becomes 2.
                tvs[arg0].setTextColor(getResources().getColor(R.color.tv_red));
                tv_xia[arg0].setVisibility(View.VISIBLE);
                tvs[currentTab].setTextColor(getResources().getColor(R.color.tv));
                tv_xia[currentTab].setVisibility(View.GONE);
                currentTab = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Three fixed pages; the count must not exceed 3, because onPageSelected indexes the
     * three-element tvs and tv_xia arrays by page number.
     */
    class VpsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page uses its own root view as the key object, since instantiateItem returns
            // that view.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the dropped page's view so the container only holds pages the pager still
            // keeps.
            container.removeView((View) object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v = null;
            switch (position) {
                case 0:
                    v = View.inflate(GoodActivity.this, R.layout.frg_good1, null);
                    // The wv field is reassigned whenever the pager recreates page 0.
                    wv = (WebView) v.findViewById(R.id.wv);
                    wv.getSettings().setJavaScriptEnabled(true);
                    wv.getSettings().setSupportZoom(true);

                    wv.getSettings().setBuiltInZoomControls(true);

                    // A wide viewport together with overview mode starts the content zoomed out to
                    // fit the screen width, and SINGLE_COLUMN lays text out in one column.
                    wv.getSettings().setUseWideViewPort(true);

                    wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    wv.getSettings().setLoadWithOverviewMode(true);
                    // If the record has no "content" key, the WebView is left blank.
                    if (data.has("content")) {
                        String content = data.optString("content");
                        // The prepended CSS removes paragraph margins, centres paragraphs and
                        // stretches every image to full width, so the product pictures inside the
                        // HTML fit the screen.
                        String html = "<style type=\"text/css\">" +
                                "\tp{margin: 0px;text-align: center;}" +
                                "img{width: 100%;}" +
                                "</style>" +
                                content;
                        // Loads the markup from a string rather than a URL, with about:blank as
                        // the base and no history URL.
                        wv.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
                    }
                    break;
                case 1:
                    v = View.inflate(GoodActivity.this, R.layout.frg_good2, null);
                    TextView myd = (TextView) v.findViewById(R.id.myd);
                    // The same value is shown as text and, divided by five (3.2 / 5 = 0.64),
                    // passed with the star bitmap to MyUtil.setStar.
                    float rating = 3.2f;
                    myd.setText(rating + "");
                    ImageView xx2 = (ImageView) v.findViewById(R.id.xx2);
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.xing3);
                    bm = MyUtil.setStar(bm, rating / 5);
                    xx2.setImageBitmap(bm);
                    // The review list on page 1, with its rows supplied by LvAdapter.
                    lv = (TeamListView) v.findViewById(R.id.lv);
                    lvAdapter = new LvAdapter();
                    lv.setAdapter(lvAdapter);
                    break;
                case 2:
                    // Page 2 is inflated as is, with nothing bound to it.
                    v = View.inflate(GoodActivity.this, R.layout.frg_good3, null);
                    break;
            }
            container.addView(v);

            return v;
        }
    }

    /**
     * Supplies three review rows; getItem returns null, so every row is built entirely inside
     * getView.
     */
    class LvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 3;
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
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder vh;
            // Holder pattern: a new row is inflated, its children are looked up, it is tagged with
            // the holder and scaled by AutoUtils once; a recycled row just reads the holder back.
            if (view == null) {
                view = View.inflate(GoodActivity.this, R.layout.good_lv_item, null);
                vh = new ViewHolder();
                vh.icon = (CircleImageView) view.findViewById(R.id.icon);
                vh.name = (TextView) view.findViewById(R.id.name);
                vh.pingjia = (TextView) view.findViewById(R.id.pingjia);
                vh.xx1 = (ImageView) view.findViewById(R.id.xx1);
                vh.xx2 = (ImageView) view.findViewById(R.id.xx2);
                vh.ll_ivs = (LinearLayout) view.findViewById(R.id.ll_ivs);
                view.setTag(vh);
                AutoUtils.autoSize(view);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            // Fill the image row only once per holder, on even positions; a recycled row shows it
            // only on an even position
            vh.ll_ivs.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
            if (vh.ivsEmpty) {
                if (position % 2 == 0) {
                    vh.ll_ivs.setVisibility(View.VISIBLE);
                    // nextInt(10) gives 0 to 9, so r runs from 1 to 10; the click toast shows the
                    // same r that sets the thumbnail count.
                    final int r = new Random().nextInt(10) + 1;
                    vh.ll_ivs.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast(r + "");
                        }
                    });
                    // Appends r thumbnail views, each showing the icon drawable.
                    for (int i = 0; i < r; i++) {
                        View v = View.inflate(GoodActivity.this, R.layout.good_lv_iv, null);
                        ImageView iv = (ImageView) v.findViewById(R.id.iv);
                        iv.setImageResource(R.drawable.icon);
                        vh.ll_ivs.addView(v);
                    }
                    // Marks the holder so a recycled row keeps its thumbnails instead of appending
                    // another set.
                    vh.ivsEmpty = false;
                }
            }
            return view;
        }
    }

    /**
     * Caches a review row's child views; ivsEmpty stays true until the row's image strip has been
     * filled.
     */
    class ViewHolder {
        CircleImageView icon;
        TextView name;
        TextView pingjia;
        ImageView xx1;
        ImageView xx2;
        LinearLayout ll_ivs;
        boolean ivsEmpty = true;
    }

    private void initView() {
        // Reads the intent's object, because the fetched record has not arrived yet when onCreate
        // calls this.
        text = data.optString("productname");
        imgUrl = data.optString("productimg");
        name.setText(text);
        // With org.json, a missing or non-numeric price yields NaN, which is then shown after the
        // currency string.
        danjia = data.optDouble("productprice");
        // The double is appended with its default formatting, so 12 shows as "12.0" and 12.5 as
        // "12.5".
        price.setText(getResources().getString(R.string.meiyuan) + danjia);
    }

    /**
     * Looks up the views, makes this activity the click handler for the tabs and buttons, and
     * starts the cart count request.
     */
    private void findId() {
        good_vp = (ViewPager) findViewById(R.id.good_vp);
        good_vps = (CustomViewPager) findViewById(R.id.good_vps);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        about = (TextView) findViewById(R.id.about);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tvs[0] = (TextView) findViewById(R.id.tv1);
        tvs[1] = (TextView) findViewById(R.id.tv2);
        tvs[2] = (TextView) findViewById(R.id.tv3);
        shoucang = (ImageView) findViewById(R.id.shoucang);
        findViewById(R.id.fenx).setOnClickListener(this);
        tv_xia[0] = findViewById(R.id.tv1_xia);
        tv_xia[1] = findViewById(R.id.tv2_xia);
        tv_xia[2] = findViewById(R.id.tv3_xia);
        findViewById(R.id.jia).setOnClickListener(this);
        findViewById(R.id.jian).setOnClickListener(this);
        findViewById(R.id.addCat).setOnClickListener(this);
        findViewById(R.id.gomai).setOnClickListener(this);
        findViewById(R.id.gwc).setOnClickListener(this);
        shoucang.setOnClickListener(this);

        tvs[0].setOnClickListener(this);
        tvs[1].setOnClickListener(this);
        tvs[2].setOnClickListener(this);
        text_num = (TextView) findViewById(R.id.text_num);

        // Fetches the cart size as soon as the screen opens, so the badge shows it without a cart
        // action.
        AllListHttp();
    }

    private void initgood_vp() {
        // Two header pages, both showing the same productimg picture.
        good_vp.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = View.inflate(GoodActivity.this, R.layout.good_vp_item, null);
                ImageView iv = (ImageView) v.findViewById(R.id.vp_iv);
                // data is read when each page is created, so pages built after the product request
                // returns use the fetched record.
                String url = MyUtil.setOkUrl(data.optString("productimg"));
                bitmapUtils.display(iv, url);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv1:
                if (currentTab != 0) {
                    // Tab clicks only move the pager; the colour and underline changes are left to
                    // onPageSelected.
                    good_vps.setCurrentItem(0);
                }
                break;
            case R.id.tv2:
                if (currentTab != 1) {
                    good_vps.setCurrentItem(1);
                }
                break;
            case R.id.tv3:
                if (currentTab != 2) {
                    good_vps.setCurrentItem(2);
                }
                break;
            case R.id.fenx:
                // Shows the share popup centred over the root layout.
                ppw.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
                break;
            case R.id.shoucang:
                if (!isshoucang) {
                    shoucang.setImageResource(R.drawable.shoucang);
                    isshoucang = !isshoucang;
                } else {
                    shoucang.setImageResource(R.drawable.shoucang1);
                    isshoucang = !isshoucang;
                }
                break;
            case R.id.jian:
                // At quantity 1 the minus button does nothing; the plus button has no upper limit.
                if (num > 1) {
                    num--;
                    tv_num.setText(num + "");
                }
                break;
            case R.id.jia:
                num++;
                tv_num.setText(num + "");
                break;
            case R.id.gwc:
                Intent i = new Intent();
                // Returns item 2 with result code 0 to the launching activity and closes this
                // screen.
                i.putExtra("item", 2);
                setResult(0, i);
                finish();
                break;
            case R.id.addCat:
                // Plain add-to-cart passes false; the buy button passes true so that the same
                // request goes on to save an order.
                addCat(false);
                break;
            case R.id.gomai:
                addCat(true);
                break;
        }
    }

    /**
     * 添加到购物车
     */
    private void addCat(final boolean isGoumai) {
        // Builds a body such as {"goods":{"product_id":id},"salesman":{"sid":...},"quantity":3}
        // and sends it as the form field cartitemjson.
        JSONObject json = new JSONObject();
        JSONObject goods = new JSONObject();
        JSONObject salesman = new JSONObject();
        try {
            salesman.put("sid", SPFHelp.getSid(GoodActivity.this));
            System.out.println("id-----" + data.optString("product_id"));
            goods.put("product_id", id);
            json.put("goods", goods);
            json.put("salesman", salesman);
            json.put("quantity", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> hm = new HashMap<>();
        hm.put("cartitemjson", json.toString());
        VolleyHttp.HttpPost(GoodActivity.this, OrdersTest.ADDSHOPCART, new VolleyHttp.doGetListener() {
            @Override
            public void doGet(String response) {
                try {
                    JSONObject rsp = new JSONObject(response);
                    System.out.println(rsp);
                    boolean status = rsp.optBoolean("status");
                    // A false status is ignored, with no toast and no order request.
                    if (status) {
                        rsp.opt("data");
                        if (isGoumai) {
                            // Buy-now saves the order only after the cart add succeeds, because
                            // the order request carries nothing but the login token.
                            jiesuanHttp();
                        } else {
                            showToast(getResources().getString(R.string.add_success));
                            // Refreshes the cart badge so it counts the item just added.
                            AllListHttp();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, hm);
    }

    /**
     * Posts the login token to save an order, then opens the confirmation screen with the raw
     * response in the "data" extra.
     */
    private void jiesuanHttp() {
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("logintoken", SPFHelp.getToken(GoodActivity.this));
        VolleyHttp.HttpPost(GoodActivity.this, OrdersTest.DINGDANSAVE, new VolleyHttp.doGetListener() {
            @Override
            public void doGet(String response) {
                String code = MyUtil.getJson(response).optString("code");
                boolean status = MyUtil.getJson(response).optBoolean("status");
                // The confirmation screen opens only for a saved order; a refusal opens nothing,
                // and code 800 sends the user to log in.
                if (status) {
                    Intent i = new Intent(GoodActivity.this, QuerendingdanActivity.class);
                    i.putExtra("data", response);
                    startActivity(i);
                } else {
                    // Code 800: login expired, send the user back to log in
                    if (code.equals("800")) {
                        showToast(getResources().getString(R.string.please_re_login));
                        Intent loginIntent = new Intent(GoodActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        // After the login screen starts, clears the saved login flag and all
                        // stored user info, so the app treats the user as logged out.
                        SPFHelp.getConfig(GoodActivity.this).edit().putBoolean("isLogin", false).commit();
                        SPFHelp.getUserInfo(GoodActivity.this).edit().clear().commit();
                    }
                }
            }
        }, hm);
    }

    /**
     * Counts the user's cart entries by sid and writes the count into the badge text.
     */
    private void AllListHttp() {
        HashMap<String, String> hm = new HashMap<>();
        // Appending "" turns whatever SPFHelp.getSid returns into the string the form map needs.
        hm.put("sid", SPFHelp.getSid(this) + "");
        VolleyHttp.HttpPost(this, OrdersTest.QUERYSHOPCART, new VolleyHttp.doGetListener() {

            @Override
            public void doGet(String response) {
                JSONObject json = MyUtil.getJson(response);
                boolean status = json.optBoolean("status");
                if (status) {
                    JSONArray arr = json.optJSONArray("data");
                    // The badge shows the length of the data array; for example, four cart entries
                    // show "4", and it is made visible only once a count is non-zero.
                    int size = arr.length();
                    if (size != 0)
                        text_num.setVisibility(View.VISIBLE);
                    text_num.setText(arr.length() + "");
                }
            }
        }, hm);
    }
}
