/*
 * A feedback screen whose submit button only shows the typed text back as a toast; the text is not
 * sent anywhere.
 */
package com.hg.yunjingmatou.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.view.IphoneDialog;

/**
 * 意见反馈
 */
public class YijianActivity extends BaseActivity implements View.OnClickListener {
    private EditText et;
    private IphoneDialog imgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_yijian);
        initBack();

        findViewById(R.id.submit).setOnClickListener(this);

        et = (EditText) findViewById(R.id.et);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                getSubmit();
                break;
        }
    }

    /** 以提示的形式显示输入的内容 */
    private void getSubmit() {
        // Shows the box's current text as it is; an empty box gives an empty toast.
        showToast(et.getText().toString());
    }


}
