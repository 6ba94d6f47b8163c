/*
 * Shows a confirmation dialog with no title bar, a message and two buttons, using the nowifi
 * layout and style. It reports which button was tapped to a listener and then closes itself. The
 * one-argument constructor inflates the views, and setText or setMsg fill them.
 * setOnIphoneListener must be called before a button is tapped, because each click handler invokes
 * the listener directly.
 */
package myutil;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fm.jiecao.jcvideoplayer_lib.R;

public class NoWifiDialog extends Dialog {
    private OnIphoneListener iphoneListener;
    private TextView tv_msg;
    private TextView tv_no;
    private TextView tv_ok;

    public interface OnIphoneListener {
        void onNo();

        void onOk();
    }

    public NoWifiDialog(Context context, int theme) {
        super(context, theme);
    }

    public NoWifiDialog(Context context) {
        this(context, R.style.nowifi_dialog_style);
        // initView runs after the delegated constructor has applied the dialog style, so the
        // layout inflates with that theme.
        initView();
    }

    private void initView() {
        // FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nowifi);
        this.tv_no = (TextView) findViewById(R.id.no);
        this.tv_ok = (TextView) findViewById(R.id.ok);
        this.tv_msg = (TextView) findViewById(R.id.msg);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, while the dialog is still showing.
                NoWifiDialog.this.iphoneListener.onOk();
                // This is checked again because the listener may already have dismissed the dialog
                // itself.
                if (NoWifiDialog.this.isShowing()) {
                    NoWifiDialog.this.dismiss();
                }
            }
        });
        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoWifiDialog.this.iphoneListener.onNo();
                if (NoWifiDialog.this.isShowing()) {
                    NoWifiDialog.this.dismiss();
                }
            }
        });
    }

    public void setText(String msg, String ok, String no) {
        this.tv_msg.setText(msg);
        this.tv_ok.setText(ok);
        this.tv_no.setText(no);
    }

    public void setMsg(String msg) {
        this.tv_msg.setText(msg);
    }

    public void setIcon(int resid) {
    }

    public void setOnIphoneListener(OnIphoneListener iphoneListener) {
        this.iphoneListener = iphoneListener;
    }
}
