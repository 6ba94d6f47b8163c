/*
 * Collects offline payment details and lets the user attach gallery pictures as thumbnails.
 * Tapping the camera image opens a picker, and onActivityResult decodes the chosen file at reduced
 * size and adds a thumbnail at the front of ll_iv. Once the row holds more than two children, the
 * camera image changes to an add icon. A tap on a thumbnail opens it in a zoomable dialog and a
 * long press asks before removing it; submit opens PingjiaActivity without reading the fields.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.view.IphoneDialog;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 线下支付
 */
public class XianxiaPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the preview and delete dialogs; each tap or long press replaces it with a new
     * dialog.
     */
    private IphoneDialog imgDialog;
    private LinearLayout ll_iv;
    private EditText name, bank, num, money;
    private ImageView xiangji;
    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xianxiapay);
        initBack();
        findViewById(R.id.submit).setOnClickListener(this);

        name = (EditText) findViewById(R.id.name);
        bank = (EditText) findViewById(R.id.bank);
        num = (EditText) findViewById(R.id.num);
        money = (EditText) findViewById(R.id.money);

        xiangji = (ImageView) findViewById(R.id.xiangji);
        xiangji.setOnClickListener(this);
        ll_iv = (LinearLayout) findViewById(R.id.ll_iv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Submit only moves on to the rating screen; the entered fields and pictures are
                // not read here.
                startActivity(new Intent(XianxiaPayActivity.this, PingjiaActivity.class));
                break;
            case R.id.xiangji:
                getImg();
                break;
        }
    }

    private void getImg() {
        // Below KitKat a generic content chooser is used, and from KitKat on the picker targets
        // media store images. Both use request code 0, which onActivityResult checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);

            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), 0);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), 0);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only the request code and the presence of data are checked; a result without data is
        // passed straight to super.
        if (requestCode == 0 && data != null) {
            Uri uri = data.getData();
            String path = MyUtil.getRealFilePath(this, uri);

            // The bitmap is decoded once, scaled down by a power of two to about 800 px a side, and
            // shared by the thumbnail and the preview dialog. A path that gives no picture adds
            // nothing.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            // Example: a 4000x3000 picture gives 4000/800 = 5, which the decoder rounds down to a
            // sample size of 4, about 1000x750. Pictures of 800 px or less keep a size of 1.
            opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 800);
            opts.inJustDecodeBounds = false;
            // If the bounds pass could not read the file, outWidth and outHeight are -1, the
            // sample size falls back to 1, and this decode returns null as well.
            final Bitmap b = BitmapFactory.decodeFile(path, opts);
            if (b == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            final View v = View.inflate(this, R.layout.upload_iv, null);
            ImageView iv = (ImageView) v.findViewById(R.id.iv);
            iv.setImageBitmap(b);
            // A tap shows the same bitmap full screen in a zoomable PhotoView dialog.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgDialog = new IphoneDialog(XianxiaPayActivity.this, R.style.my_dialog_style_fill);
                    View view = View.inflate(XianxiaPayActivity.this, R.layout.img_dialog, null);

                    photoView = (PhotoView) view.findViewById(R.id.iv);
                    photoView.setImageBitmap(b);
                    photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                        // A tap on the photo or outside it closes the preview.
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
            // A long press asks for confirmation before removing this thumbnail; returning true
            // keeps the tap from also firing.
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    imgDialog = new IphoneDialog(XianxiaPayActivity.this);
                    imgDialog.setMsg(getResources().getString(R.string.confirm_delete_this_picture));
                    imgDialog.setOnIphoneListener(new IphoneDialog.OnIphoneListener() {
                        @Override
                        public void onOk() {
                            // Removes the captured thumbnail view v from the row.
                            ll_iv.removeView(v);
                        }
                    });
                    imgDialog.show();
                    return true;
                }
            });
            // Index 0 puts the newest picture first, ahead of earlier thumbnails and any other
            // child of ll_iv.
            ll_iv.addView(v, 0);
            // Example: if ll_iv already held two children, the new thumbnail makes three and the
            // icon becomes add.
            if (ll_iv.getChildCount() > 2) {
                xiangji.setImageResource(R.drawable.add);
            } else {
                xiangji.setImageResource(R.drawable.xiangji);
            }
        }
        // Reached after a handled result too; the early return above also calls super.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
