/*
 * Shows a review form for an order. The JSON in the "data" extra supplies an orderItemSet array,
 * and each element gets an inflated row with its goods image, a text box, a star picker and a
 * photo button. A row's photo button starts an image picker whose request code is the row's index,
 * so onActivityResult can add a thumbnail to that same row and keep the newest picture as Base64
 * on its Item. The items array stays parallel to orderItemSet, and submitHttp walks it in order to
 * build the comment JSON and a comma-joined photo list. It posts both with the login token and
 * closes the screen on success.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.OrdersTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.Base64Help;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.hg.yunjingmatou.view.ChooseStarView;
import com.hg.yunjingmatou.view.IphoneDialog;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PingjiaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only the pj_xz branch of onClick reads this flag, flipping it and swapping the icon;
     * submitHttp does not send it.
     */
    private boolean is_xz = true;
    private ImageView pj_xz;
    private TextView fbpj;
    private LinearLayout ll_content;
    /**
     * One Item per orderItemSet element, in the same order, so an index works as both a request
     * code and a position in the upload lists.
     */
    private Item[] items;
    private JSONObject data;
    private ArrayList<JSONObject> item_data;
    /**
     * Cached element count; submitHttp loops to this, which equals items.length because both come
     * from item_data.size().
     */
    private int length = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pingjia);
        initBack();
        bitmapUtils = BitmapHelp.getBitmapUtils(PingjiaActivity.this);
        initDialog();
        // Without the extra, an empty object is used so the optJSONArray call below still has a
        // receiver.
        if (getIntent().hasExtra("data")) {
            data = MyUtil.getJson(getIntent().getStringExtra("data"));
        } else {
            data = new JSONObject();
        }
        item_data = MyUtil.jsonToList(data.optJSONArray("orderItemSet"));
        length = item_data.size();
        pj_xz = (ImageView) findViewById(R.id.pj_xz);
        fbpj = (TextView) findViewById(R.id.fbpj);
        fbpj.setOnClickListener(this);
        pj_xz.setOnClickListener(this);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        items = new Item[item_data.size()];
        for (int i = 0; i < item_data.size(); i++) {
            View v = View.inflate(this, R.layout.pingjia_item, null);
            Item item = new Item();
            item.et = (EditText) v.findViewById(R.id.et);
            item.icon = (ImageView) v.findViewById(R.id.icon);
            // The thumbnail comes from goods.img of this element, passed through setOkUrl before
            // bitmapUtils loads it into the row icon.
            bitmapUtils.display(item.icon, MyUtil.setOkUrl(item_data.get(i).optJSONObject("goods").optString("img")));
            item.xiangji = (ImageView) v.findViewById(R.id.xiangji);
            item.ll_iv = (LinearLayout) v.findViewById(R.id.ll_iv);
            item.star = (ChooseStarView) v.findViewById(R.id.star);
            // The index is reused as the picker's request code, which is how onActivityResult
            // finds the row a chosen picture belongs to.
            item.position = i;
            item.xiangji.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Before KitKat the picker is a GET_CONTENT chooser for any image; later
                    // versions use ACTION_PICK on the external images store. Both branches pass
                    // the row index as the request code.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent();
                        /* 开启Pictures画面Type设定为image */
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        /* 使用Intent.ACTION_GET_CONTENT这个Action */
                        /* 取得相片后返回本画面 */
                        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), item.position);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), item.position);
                    }
                }
            });
            item.id = item_data.get(i).optString("id");
            items[i] = item;
            ll_content.addView(v);
        }
    }

    /**
     * Holds one row's widgets plus the state that is uploaded: the row's order-item id and the
     * Base64 of its newest photo.
     */
    class Item {
        EditText et;
        ImageView icon;
        ImageView xiangji;
        LinearLayout ll_iv;
        /**
         * Starts empty, so a row without a photo still takes its slot in the comma-joined photos
         * string.
         */
        String imgbase64 = "";
        String id;
        ChooseStarView star;
        int position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pj_xz:
                if (is_xz) {
                    pj_xz.setImageResource(R.drawable.weixuanz);
                } else {
                    pj_xz.setImageResource(R.drawable.pj_xz);
                }
                is_xz = !is_xz;
                break;
            case R.id.fbpj:
                submitHttp();
                break;
            // getImg uses request code 0, so a picture chosen this way is attached to the first
            // row.
            case R.id.xiangji:
                getImg();
                break;
        }
    }

    private void submitHttp() {
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("logintoken", SPFHelp.getToken(this));
        JSONObject commentjson = MyUtil.getJson();
        JSONArray list = new JSONArray();
        try {
            // One comment object per row, in row order, pairing the order-item id with the typed
            // text and the star value.
            for (int i = 0; i < length; i++) {
                Item item = items[i];
                JSONObject comment = new JSONObject();
                comment.put("orderitemID", item.id);
                comment.put("content", item.et.getText().toString());
                // The value sent is one more than ChooseStarView.getCount(); for example a count
                // of 2 goes out as a star of 3.
                comment.put("star", item.star.getCount() + 1);
                list.put(comment);
            }
            // If a put throws, the exception is only printed and the request still goes out with
            // whatever list was built so far.
            commentjson.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hm.put("commentjson", commentjson.toString());
        String photos = "";
        // Joins each row's Base64 with commas and no trailing comma, keeping empty slots. Three
        // rows where only the second has a photo give ",X,", so slot i matches comment i.
        for (int i = 0; i < items.length; i++) {
            if (i == items.length - 1) {
                photos += items[i].imgbase64;
            } else {
                photos += items[i].imgbase64 + ",";
            }
        }
        hm.put("photos", photos);
        showProgressDialog();
        // The progress dialog shown above is dismissed in both the success and the error callback.
        VolleyHttp.HttpPost(this, OrdersTest.comment_insert, new VolleyHttp.doGetListener() {
            @Override
            public void doGet(String response) {
                overProgressDialog();
                JSONObject json = MyUtil.getJson(response);
                // Only a true "status" in the reply counts as success; otherwise the raw response
                // text is shown as the toast.
                if (json.optBoolean("status")) {
                    showToast(getResources().getString(R.string.comment_success));
                    finish();
                } else {
                    showToast(response);
                }
            }
        }, new VolleyHttp.doErrorListener() {
            @Override
            public void doError(VolleyError error) {
                overProgressDialog();
                showToast(getResources().getString(R.string.network_problems));
            }
        }, hm);
    }

    /**
     * Same picker as the row buttons, but with a fixed request code of 0.
     */
    private void getImg() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            /* 使用Intent.ACTION_GET_CONTENT这个Action */
            /* 取得相片后返回本画面 */
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), 0);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the picker returns nothing, and then no row changes; resultCode itself
        // is not checked.
        if (data != null) { // 检测安全
            Uri uri = data.getData(); // 获得用户选择的图像
            String path = MyUtil.getRealFilePath(PingjiaActivity.this, uri);
            // The picked file is decoded from the path resolved from the URI and shrunk by
            // compressImage_s. That one bitmap backs the thumbnail, the preview and the Base64
            // string.
            final Bitmap b = MyUtil.compressImage_s(BitmapFactory.decodeFile(path));
            View v = View.inflate(this, R.layout.upload_iv, null);
            ImageView iv = (ImageView) v.findViewById(R.id.iv);
            iv.setImageBitmap(b);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap opens a full-screen preview of the same bitmap; a tap on or outside
                    // the photo closes it.
                    imgDialog = new IphoneDialog(PingjiaActivity.this, R.style.my_dialog_style_fill);
                    View view = View.inflate(PingjiaActivity.this, R.layout.img_dialog, null);
                    photoView = (PhotoView) view.findViewById(R.id.iv);
                    photoView.setImageBitmap(b);
                    photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            imgDialog.dismiss();
                        }

                        @Override
                        public void onOutsidePhotoTap() {
                            imgDialog.dismiss();
                        }
                    });
                    imgDialog.setContentView(view);
                    imgDialog.show();
                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // imgDialog is shared by the preview and the delete prompt, so each gesture
                    // replaces whichever dialog the field last held.
                    imgDialog = new IphoneDialog(PingjiaActivity.this);
                    imgDialog.setMsg(getResources().getString(R.string.confirm_delete_this_picture));
                    imgDialog.setOnIphoneListener(new IphoneDialog.OnIphoneListener() {

                        @Override
                        public void onOk() {
                            // v is the upload_iv wrapper from the enclosing scope, not the
                            // long-pressed view, so the whole thumbnail view leaves the row, and the
                            // upload string is then rebuilt from whichever thumbnail is now first.
                            items[requestCode].ll_iv.removeView(v);
                            // Uses the same more-than-two-children threshold as insertion, so
                            // deleting the last added thumbnail clears the row's upload string.
                            if (items[requestCode].ll_iv.getChildCount() > 2) {
                                items[requestCode].xiangji.setImageResource(R.drawable.add);
                                ImageView iv = (ImageView) items[requestCode].ll_iv.getChildAt(0)
                                        .findViewById(R.id.iv);
                                BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
                                items[requestCode].imgbase64 = Base64Help.imgToBase64(bd.getBitmap());
                            } else {
                                items[requestCode].xiangji.setImageResource(R.drawable.xiangji);
                                items[requestCode].imgbase64 = "";
                            }
                        }
                    });
                    imgDialog.show();
                    return true;
                }
            });
            // New thumbnails go in at index 0, so child 0 is always the newest picture and the one
            // the delete handler re-encodes.
            items[requestCode].ll_iv.addView(v, 0);
            // The row's Base64 is set only when ll_iv has more than two children after the insert.
            // Say it held two before this pick: three children now, so the icon becomes "add" and
            // this bitmap is encoded. Each later pick overwrites it, so one photo per row is
            // uploaded.
            if (items[requestCode].ll_iv.getChildCount() > 2) {
                items[requestCode].xiangji.setImageResource(R.drawable.add);
                items[requestCode].imgbase64 = Base64Help.imgToBase64(b);
            } else {
                items[requestCode].xiangji.setImageResource(R.drawable.xiangji);
                items[requestCode].imgbase64 = "";
            }
        }
        // The superclass still receives every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Assigned in onCreate from BitmapHelp and used to load each row's goods image from its URL.
     */
    private BitmapUtils bitmapUtils;
    private IphoneDialog imgDialog;
    private PhotoView photoView;

    private void initDialog() {

    }
}
