/*
 * Edits one field of the cached user record and posts the whole record back to the server. The
 * "key" extra picks the field, and the "title" and "body" extras set the heading and the starting
 * text. For "sex" the text box is hidden and two image toggles set isMan; for "nowAddr" a city
 * picker can copy its choice into the text box. Saving, by the save button or the back key, writes
 * the value into the user JSON and sends it as "salesbean". On a true status the server's returned
 * data becomes the new cached user and the screen closes.
 */
package com.hg.yunjingmatou.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrivia.test.interf.MemberTest;
import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;
import com.zihao.city.CityPicker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改资料
 */
public class UpDateInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText info;
    private JSONObject user;
    private CityPicker citypicker;
    private View ll_choose_city;
    private TextView title;
    /**
     * Name of the user JSON field being edited; onCreate and updateHttp compare it with "sex",
     * "nowAddr", "name" and "realName".
     */
    private String key;
    private String body;
    private ImageView nan,nv;
    /**
     * Written only through setMan and read when a "sex" edit is saved.
     */
    private boolean isMan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_info);

        info = (EditText) findViewById(R.id.info);
        title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        body = getIntent().getStringExtra("body");
        info.setText(body);
        key = getIntent().getStringExtra("key");
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        user = MyUtil.getJson(SPFHelp.getUser(this));
        // Result code 0 is set before any edit, and nothing in this class sets another.
        setResult(0);
        if (key.equals("sex")) {
            findViewById(R.id.ll_body).setVisibility(View.GONE);
            findViewById(R.id.ll_sex).setVisibility(View.VISIBLE);
            nan = (ImageView) findViewById(R.id.nan);
            nv = (ImageView) findViewById(R.id.nv);
            nan.setOnClickListener(this);
            nv.setOnClickListener(this);
            // Any starting text other than "女", an empty one included, preselects the male toggle.
            if(body.equals("女")){
            	setMan(false);
            }else{
            	setMan(true);
            }
        }

        if (key.equals("nowAddr")) {
            ll_choose_city = findViewById(R.id.ll_choose_city);
            ll_choose_city.setVisibility(View.VISIBLE);
            citypicker = (CityPicker) findViewById(R.id.citypicker);
            findViewById(R.id.bt_city).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
            	updateHttp();
                break;
            case R.id.bt_city:
                info.setText(citypicker.getCity_string());
                break;
            case R.id.clear:
                info.setText("");
                break;
            case R.id.nan:
            	setMan(true);
            	break;
            case R.id.nv:
            	setMan(false);
            	break;
        }
    }
    
    /**
     * Shows the rb drawable on the chosen toggle and rbn on the other, so only one looks selected.
     */
    private void setMan(boolean man) {
    	if (man) {
			nan.setImageResource(R.drawable.rb);
			nv.setImageResource(R.drawable.rbn);
			isMan = true;
		} else {
			nan.setImageResource(R.drawable.rbn);
			nv.setImageResource(R.drawable.rb);
			isMan = false;
		}
	}

	/**
     * 向服务器上传用户的修改
     */
    private void updateHttp() {
        body = info.getText().toString();
        // Only "name" and "realName" refuse an empty box; the length check runs on the untrimmed
        // text, and every other key may be saved empty.
        if (key.equals("name") && body.length() < 1) {
            showToast(getResources().getString(R.string.nickname_count));
        }else if(key.equals("realName") && body.length() < 1){
            showToast(getResources().getString(R.string.real_name_count));
        } else {
            try {
            	// For "sex" the stored value is the localized male or female string, not the text
            	// box.
            	if (key.equals("sex")) {
                    if (isMan) {
                        user.put(key,getResources().getString(R.string.male));
                    }else{
                    	user.put(key,getResources().getString(R.string.female));
                    }
				}else{
					user.put(key, body.trim());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

            HashMap<String, String> hm = new HashMap<String, String>();
            // The whole user record, not just the changed field, is sent as one JSON string.
            hm.put("salesbean", user.toString());

            System.out.println(user.toString());
            VolleyHttp.HttpPost(UpDateInfoActivity.this, MemberTest.UPDATESTRING, new VolleyHttp.doGetListener() {
                @Override
                public void doGet(String response) {
                    JSONObject j = MyUtil.getJson(response);
                    // Without a true status nothing is cached and the screen stays open.
                    if (j.optBoolean("status")) {
                        JSONObject user = j.optJSONObject("data");
                        // The returned data object replaces the cached user, so other screens that
                        // read it get the server's copy.
                        SPFHelp.getUserInfo(getApplicationContext()).edit().putString("user", user.toString()).commit();
                        showToast(getResources().getString(R.string.successful_modification));
                        finish();
                    }

                }
            }, new VolleyHttp.doErrorListener() {
				
				@Override
				public void doError(VolleyError error) {
					// On a network error the screen closes after the toast, and the cached user is
					// left unchanged.
					showToast(getResources().getString(R.string.modify_failed));
					finish();
				}
			}, hm);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the same save as the save button, and super.onKeyDown is not called; a
        // refused empty name only shows its toast.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            updateHttp();
        }
        return false;
    }
}
