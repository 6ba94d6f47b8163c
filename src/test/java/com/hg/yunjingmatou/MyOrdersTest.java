package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.hg.yunjingmatou.act.AddressActivity;
import com.hg.yunjingmatou.act.CloudCoinActivity;
import com.hg.yunjingmatou.act.DingdanAboutActivity;
import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.MyDingdanActivity;
import com.hg.yunjingmatou.act.PingjiaActivity;
import com.hg.yunjingmatou.act.WuLiuActivity;
import com.hg.yunjingmatou.help.SPFHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14-16: my orders and the order detail, rating an order, parcel tracking. */
public class MyOrdersTest extends AppTest {

    static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The list of tab k (0 all, 1 unpaid, 2 unshipped, 3 unreceived, 4 unassessed), as shown. */
    static ListView tab(MyDingdanActivity a, int k) {
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
        vp.setCurrentItem(k, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return (ListView) vp.getChildAt(i).findViewById(R.id.lv);
            }
        }
        throw new AssertionError("no page " + k);
    }

    static int[] counts(MyDingdanActivity a) {
        int[] n = new int[5];
        for (int k = 0; k < 5; k++) {
            n[k] = tab(a, k).getAdapter().getCount();
        }
        return n;
    }

    static MyDingdanActivity orders() throws Exception {
        MyDingdanActivity a = Robolectric.setupActivity(MyDingdanActivity.class);
        until(() -> tab(a, 0).getAdapter().getCount() > 0);
        return a;
    }

    /** Opens row r of tab k and waits for the detail loaded from the server. */
    static DingdanAboutActivity detail(MyDingdanActivity a, int k, int r) throws Exception {
        ListView lv = tab(a, k);
        lv.performItemClick(null, r, r);
        DingdanAboutActivity d = open(DingdanAboutActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        until(() -> ((ListView) d.findViewById(R.id.lv)).getAdapter().getCount() > 0);
        return d;
    }

    /** The detail screen closes with back: the list reloads. */
    static void back(MyDingdanActivity list) {
        shadowOf(list).receiveResult(new Intent(list, DingdanAboutActivity.class), Activity.RESULT_CANCELED, null);
    }

    static String status(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.orderStatus);
    }

    /** The demo user's unpaid order with the first saved address picked through the address screen. */
    static DingdanAboutActivity unpaidWithAddress() throws Exception {
        login();
        DingdanAboutActivity d = detail(orders(), 1, 0);
        click(d, R.id.pay);
        assertEquals(d.getString(R.string.add_receipt_address), toast());
        click(d, R.id.fl_address);
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        AddressActivity ad = open(AddressActivity.class, pick);
        ListView lv = (ListView) ad.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() > 0);
        lv.performItemClick(null, 0, 0);
        until(ad::isFinishing);
        shadowOf(d).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("张三 13800000000", text(d.getWindow().getDecorView(), R.id.nameAddphone));
        return d;
    }

    @Test
    public void ordersByStatusAndDetailActions() throws Exception {
        login();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.dingdan);
        Intent toList = next(main);
        MyDingdanActivity list = open(MyDingdanActivity.class, toList);
        until(() -> tab(list, 0).getAdapter().getCount() > 0);
        assertEquals("[6, 1, 1, 1, 1]", java.util.Arrays.toString(counts(list)));
        String[] labels = {null, "待付款", "待发货", "待收货", "待评价"};
        for (int k = 1; k < 5; k++) {
            ListView lv = tab(list, k);
            assertEquals(labels[k], text(lv.getAdapter().getView(0, null, lv), R.id.state));
        }

        // cancel the unpaid order, after the confirm dialog
        DingdanAboutActivity d = detail(list, 1, 0);
        assertEquals("待支付", status(d));
        click(d, R.id.shanchu);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals(d.getString(R.string.confirm_cancel_order), text(dlg.getWindow().getDecorView(), R.id.iphone_msg));
        dlg.findViewById(R.id.iphone_ok).performClick();
        until(() -> "已作废".equals(status(d)));
        back(list);
        until(() -> tab(list, 1).getAdapter().getCount() == 0);

        // confirm receipt: the order becomes unassessed, not cancelled
        DingdanAboutActivity r = detail(list, 3, 0);
        assertEquals("待收货", status(r));
        assertEquals(r.getString(R.string.confirm_receipt), text(r.getWindow().getDecorView(), R.id.pay));
        click(r, R.id.pay);
        until(() -> "待评价".equals(status(r)));
        assertEquals(r.getString(R.string.evaluation_order), text(r.getWindow().getDecorView(), R.id.pay));
        back(list);
        until(() -> tab(list, 4).getAdapter().getCount() == 2);
        assertEquals("[6, 0, 1, 0, 2]", java.util.Arrays.toString(counts(list)));

        // rate and track
        click(r, R.id.pay);
        Intent rate = next(r);
        assertEquals(PingjiaActivity.class.getName(), rate.getComponent().getClassName());
        assertTrue(rate.getStringExtra("data").contains("orderItemSet"));
        click(r, R.id.wuliu);
        assertEquals(WuLiuActivity.class.getName(), next(r).getComponent().getClassName());
    }

    @Test
    public void payNeedsAddressThenGoesToPayScreens() throws Exception {
        DingdanAboutActivity d = unpaidWithAddress();
        click(d, R.id.pay);
        until(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
        CloudCoinActivity c = open(CloudCoinActivity.class, shadowOf(d).getNextStartedActivityForResult().intent);
        assertEquals(c.getString(R.string.yunbi) + "1999.0", text(c.getWindow().getDecorView(), R.id.zongji));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() throws Exception {
        login();
        MyDingdanActivity list = orders();
        SPFHelp.getUserInfo(list).edit().putString("user", "{\"sid\":1,\"logintoken\":\"expired\"}").commit();
        tab(list, 1).performItemClick(null, 0, 0);
        DingdanAboutActivity d = open(DingdanAboutActivity.class, next(list));
        until(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
        assertEquals(d.getString(R.string.please_re_login), toast());
        assertEquals("", SPFHelp.getToken(d));
        assertFalse(SPFHelp.getConfig(d).getBoolean("isLogin", true));
        back(list);
        until(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(list).getComponent().getClassName());
    }
}
