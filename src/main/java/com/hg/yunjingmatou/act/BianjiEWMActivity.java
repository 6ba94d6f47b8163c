/*
 * Shows the user's stored QR image and lets the user restyle it: redraw it in one of four colours,
 * toggle a logo made from the user's icon file, or pick a gallery image as the screen background.
 * onCreate decodes the stored QR file and, when that works, parses its content into result.
 * createEWM then regenerates the code from that content with colors[colorIndex], adding the logo
 * when hasLogo is set. The colour index and logo flag persist in the user-info preferences under
 * "ewm_color" and "hasLogo". The yingyong button either saves the colour and closes colour mode,
 * or finishes the screen.
 */
package com.hg.yunjingmatou.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.help.ZxingHelp;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class BianjiEWMActivity extends BaseActivity implements OnClickListener {
    private ImageView ewm;
    /**
     * bitmap is the stored QR file as decoded; qrImage is the latest regenerated code shown in its
     * place.
     */
    private Bitmap bitmap, qrImage;
    private ArrayList<ImageView> ivs;
    private ArrayList<TextView> tvs;
    private TextView yingyong;
    private View root;
    private int colorIndex = 0;
    /**
     * Parsed content of the stored QR; it stays null when the file cannot be decoded, and then
     * createEWM shows bitmap unchanged.
     */
    private Result result;
    /**
     * Indexed by colorIndex; its four entries match the four iv/tv option pairs that setBg walks.
     */
    private int[] colors = {0xff000000,0xff555555,0xffee4854,0xfff4831d};
    /**
     * isYanse is true while the colour panel is open; hasLogo mirrors the saved preference and is
     * flipped by tianjialg.
     */
    private boolean isYanse = false, hasLogo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bianji_ewm);
        initBack();
        // decodeFile returns null when the file is missing or unreadable, which is why parsing
        // below is guarded.
        bitmap = BitmapFactory.decodeFile(MyUtil.getUserQrFile(this).getAbsolutePath());
        hasLogo = SPFHelp.getUserInfo(this).getBoolean("hasLogo", false);
        if (bitmap != null)
            result = ZxingHelp.parseQRcodeBitmap(bitmap);
        ewm = (ImageView) findViewById(R.id.erweima);
        ewm.setImageBitmap(bitmap);
        findViewById(R.id.genghuanbeijin).setOnClickListener(this);
        findViewById(R.id.genghuanyanse).setOnClickListener(this);
        findViewById(R.id.tianjialg).setOnClickListener(this);
        // initView has to run after ewm is found, because its setBg call ends in createEWM, which
        // draws into ewm.
        initView();
    }

    private void initView() {
        // The image views and the text views are added in matching order, so index j in setBg
        // addresses the same option in both lists.
        ivs = new ArrayList<ImageView>();
        ivs.add((ImageView) findViewById(R.id.iv1));
        ivs.add((ImageView) findViewById(R.id.iv2));
        ivs.add((ImageView) findViewById(R.id.iv3));
        ivs.add((ImageView) findViewById(R.id.iv4));
        for (View v : ivs) {
            v.setOnClickListener(this);
        }
        tvs = new ArrayList<TextView>();
        tvs.add((TextView) findViewById(R.id.tv1));
        tvs.add((TextView) findViewById(R.id.tv2));
        tvs.add((TextView) findViewById(R.id.tv3));
        tvs.add((TextView) findViewById(R.id.tv4));
        yingyong = (TextView) findViewById(R.id.yingyong);
        yingyong.setOnClickListener(this);
        root = findViewById(R.id.root);
        // Restores the last saved colour, or 0 when none was saved; setBg also redraws the QR in
        // that colour.
        colorIndex = SPFHelp.getUserInfo(this).getInt("ewm_color", 0);
        setBg(colorIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yingyong:
                // In colour mode this button applies the choice: it saves colorIndex and swaps
                // back to the menu. Outside colour mode it closes the screen.
                if (isYanse) {
                    isYanse = false;
                    yingyong.setText(getResources().getString(R.string.storage));
                    SPFHelp.getUserInfo(this).edit().putInt("ewm_color", colorIndex).commit();
                    findViewById(R.id.yanse).setVisibility(View.GONE);
                    findViewById(R.id.menu).setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.genghuanbeijin:
                // Below KitKat a generic content chooser is opened; from KitKat on, the MediaStore
                // image picker is used. Both return with request code 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    /*
                     * 将Pictures画面跳转至照片的地方
					 */
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), 0);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), 0);
                }
                break;
            case R.id.genghuanyanse:
                // Opening the colour panel relabels yingyong, so its next tap saves instead of
                // exiting.
                findViewById(R.id.menu).setVisibility(View.GONE);
                findViewById(R.id.yanse).setVisibility(View.VISIBLE);
                yingyong.setText(getResources().getString(R.string.application));
                isYanse = true;
                break;
            case R.id.tianjialg:
                // The flag is flipped and saved at once, unlike the colour, which is saved only
                // when applied, and the QR is then redrawn.
                if (hasLogo) {
                    hasLogo = false;
                } else {
                    hasLogo = true;
                }
                SPFHelp.getUserInfo(this).edit().putBoolean("hasLogo", hasLogo).commit();
                createEWM();
                break;
            case R.id.iv1:
                // A tap on the option already selected does nothing, which skips a needless
                // redraw.
                if (colorIndex != 0) {
                    setBg(0);
                }
                break;
            case R.id.iv2:
                if (colorIndex != 1) {
                    setBg(1);
                }
                break;
            case R.id.iv3:
                if (colorIndex != 2) {
                    setBg(2);
                }
                break;
            case R.id.iv4:
                if (colorIndex != 3) {
                    setBg(3);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //根据requestCode获取所选的图片,并设为背景

        switch (requestCode) {
            case 0:
                if (data != null) {
                    // The picked URI is resolved to a file path through the DATA column, and that
                    // path is loaded as a drawable for the root background.
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    //查询图片的文件路径
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    // a provider may answer no cursor: the background then stays
                    if (cursor != null && cursor.moveToFirst()) {
                        //将光标移至开头 ，这个很重要，不小心很容易引起越界

                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        //返回字段所在的下标
                        String img_path = cursor.getString(column_index);
                        //将找到的图片以字符串的形式存储

                        Drawable mDrawable = Drawable.createFromPath(img_path);
                        root.setBackground(mDrawable);
                    }
                    if (cursor != null) {
                        // The cursor is closed whether or not a row was found.
                        cursor.close();
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setBg(int i) {
        // Example: setBg(2) clears the frame and whitens the text for options 0, 1 and 3, frames
        // option 2 and colours its text, then stores 2 and redraws.
        for (int j = 0; j < 4; j++) {
            if (j != i) {
                ivs.get(j).setImageBitmap(null);
                tvs.get(j).setTextColor(Color.WHITE);
            } else {
                ivs.get(i).setImageResource(R.drawable.kuang_e);
                tvs.get(i).setTextColor(0xff005693);
            }
        }
        colorIndex = i;
        createEWM();
    }

    private void createEWM() {
        if (result == null) {
            ewm.setImageBitmap(bitmap);
        } else {
            // The code is rebuilt from result's text at size 200 in the selected colour, and the
            // logo is drawn over this new image, not over the stored one.
            qrImage = ZxingHelp.createQRImage(result.toString(), 200,colors[colorIndex]);
            if (hasLogo) {
                qrImage = ZxingHelp.addLogo(qrImage, BitmapFactory.decodeFile(MyUtil.getUserIconFile(this).getAbsolutePath()));
            }
            ewm.setImageBitmap(qrImage);

            MyUtil.copyBitmap(qrImage, new File("sdcard/xx1.png"));

            ZxingHelp.parseQRcodeBitmap(BitmapFactory.decodeFile("sdcard/xx1.png"));

        }
    }
}
