/*
 * Drives the order screens under Robolectric against the app's server data: the order list with
 * its five status tabs, an order's detail, cancelling, confirming receipt, rating and parcel
 * tracking. The helpers chain together. tab pages the ViewPager and returns the list on the
 * visible page. detail clicks a row, then started and open take the intent the app fired and build
 * that screen from it. back hands the list a cancelled result so it reloads. Each test changes
 * server-side order state step by step, so the tab counts asserted later depend on every earlier
 * action in the same test.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hg.yunjingmatou.act.AddressActivity;
import com.hg.yunjingmatou.act.DingdanAboutActivity;
import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.MyDingdanActivity;
import com.hg.yunjingmatou.act.PingjiaActivity;
import com.hg.yunjingmatou.act.WuLiuActivity;
import com.hg.yunjingmatou.frg.Good_2Fragment;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.view.ChooseStarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * My orders and the order detail, rating an order, parcel tracking. The detail's pay leads into
 * the tests of PayTest, one per pay choice.
 */
public class MyOrdersTest extends AppTest {

    /** Waits until screen c is started (from any screen: the record is app-wide); its intent. */
    static Intent started(Class<?> c) throws Exception {
        // One-slot array so the polling lambda can assign the match, since a lambda may only
        // capture effectively final locals.
        Intent[] hit = {null};
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), c);
        until(() -> {
            // Each poll drains every queued start and keeps the last one naming c; starts of other
            // screens are consumed and lost, so a later call cannot find them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                hit[0] = name.equals(i.getComponent()) ? i : hit[0];
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** Builds the screen c that the app started. */
    static <T extends Activity> T open(Class<T> c) throws Exception {
        // Builds the screen from the very intent the app started, so any extras the app put on it
        // reach the new activity.
        return Robolectric.buildActivity(c, started(c)).setup().get();
    }

    /** The list of tab k (0 all, 1 unpaid, 2 unshipped, 3 unreceived, 4 unassessed), as shown. */
    static ListView tab(MyDingdanActivity a, int k) {
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
        // Switches without animation and idles the main looper so the page for k is laid out
        // before its position is compared.
        vp.setCurrentItem(k, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < vp.getChildCount(); i++) {
            // ViewPager keeps neighbouring pages as children too; the shown one is the child whose
            // left edge equals the scroll offset, e.g. with pages 480 wide and k = 2 that is the
            // child at left 960.
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return (ListView) vp.getChildAt(i).findViewById(R.id.lv);
            }
        }
        // Reached when no child sits at the scroll offset, for instance when k has no page.
        throw new AssertionError("no page " + k);
    }

    /**
     * Row counts of all five tabs in tab order, e.g. [6, 1, 1, 1, 1]; as it visits every tab, the
     * pager is left on tab 4.
     */
    static int[] counts(MyDingdanActivity a) {
        int[] n = new int[5];
        for (int k = 0; k < 5; k++) {
            n[k] = tab(a, k).getAdapter().getCount();
        }
        return n;
    }

    static MyDingdanActivity orders() throws Exception {
        MyDingdanActivity a = Robolectric.setupActivity(MyDingdanActivity.class);
        // An empty all tab means the first server load has not arrived yet.
        until(() -> tab(a, 0).getAdapter().getCount() > 0);
        return a;
    }

    /** Opens row r of tab k and waits for the detail loaded from the server. */
    static DingdanAboutActivity detail(MyDingdanActivity a, int k, int r) throws Exception {
        ListView lv = tab(a, k);
        // No row view is passed; r serves as both position and id.
        lv.performItemClick(null, r, r);
        // Depends on the click having started the detail screen; open consumes that start.
        DingdanAboutActivity d = open(DingdanAboutActivity.class);
        // Detail rows come from a separate server load after the screen is built, so an empty
        // adapter means not loaded yet.
        until(() -> ((ListView) d.findViewById(R.id.lv)).getAdapter().getCount() > 0);
        return d;
    }

    /** The detail screen closes with back: the list reloads. */
    static void back(MyDingdanActivity list) {
        // The intent only names the request; what the list receives is the cancelled code with
        // null data.
        shadowOf(list).receiveResult(new Intent(list, DingdanAboutActivity.class), Activity.RESULT_CANCELED, null);
    }

    static String status(Activity a) {
        // Looks the status label up from the whole window rather than from a row.
        return text(a.getWindow().getDecorView(), R.id.orderStatus);
    }

    /** The demo user's unpaid order with the first saved address picked through the address screen. */
    static DingdanAboutActivity unpaidWithAddress() throws Exception {
        login();
        // Row 0 of tab 1 is the demo user's single unpaid order.
        DingdanAboutActivity d = detail(orders(), 1, 0);
        // Paying before any address is set is refused with a toast asking for a receipt address.
        click(d, R.id.pay);
        assertEquals(d.getString(R.string.add_receipt_address), toast());
        click(d, R.id.fl_address);
        Intent pick = started(AddressActivity.class);
        // Built from the intent the detail screen fired, so the address screen gets whatever
        // request extras it needs.
        AddressActivity ad = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        ListView lv = (ListView) ad.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() > 0);
        lv.performItemClick(null, 0, 0);
        // Picking a row finishes the address screen; waiting for that ensures the choice is made
        // before the result is delivered.
        until(ad::isFinishing);
        // The delivered result carries no data, yet the next assertion sees the picked contact, so
        // the detail gets the address by some route other than the result intent.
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
        MyDingdanActivity list = open(MyDingdanActivity.class);
        until(() -> tab(list, 0).getAdapter().getCount() > 0);
        // Seed data: six orders in all, one in each of the four status tabs.
        assertEquals("[6, 1, 1, 1, 1]", java.util.Arrays.toString(counts(list)));
        String[] labels = {null, "待付款", "待发货", "待收货", "待评价"};
        // Starts at 1 because the all tab mixes states and has no single label; labels[0] is never
        // read.
        for (int k = 1; k < 5; k++) {
            ListView lv = tab(list, k);
            assertEquals(labels[k], text(lv.getAdapter().getView(0, null, lv), R.id.state));
        }

        // cancel the unpaid order, after the confirm dialog
        DingdanAboutActivity d = detail(list, 1, 0);
        // The detail spells the unpaid status differently from the list's tab label.
        assertEquals("待支付", status(d));
        click(d, R.id.shanchu);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals(d.getString(R.string.confirm_cancel_order), text(dlg.getWindow().getDecorView(), R.id.iphone_msg));
        dlg.findViewById(R.id.iphone_ok).performClick();
        // The status changes only after the server answers the cancel, hence the wait.
        until(() -> "已作废".equals(status(d)));
        back(list);
        // After the reload the unpaid tab is empty because the cancelled order left it.
        until(() -> tab(list, 1).getAdapter().getCount() == 0);

        // confirm receipt: the order becomes unassessed, not cancelled
        DingdanAboutActivity r = detail(list, 3, 0);
        assertEquals("待收货", status(r));
        // For an unreceived order the pay button reads confirm receipt instead of pay.
        assertEquals(r.getString(R.string.confirm_receipt), text(r.getWindow().getDecorView(), R.id.pay));
        click(r, R.id.pay);
        until(() -> "待评价".equals(status(r)));
        assertEquals(r.getString(R.string.evaluation_order), text(r.getWindow().getDecorView(), R.id.pay));
        back(list);
        // Receipt moves the order from unreceived to unassessed, 1 to 2; the all tab stays at 6
        // since the cancelled order is still listed.
        until(() -> tab(list, 4).getAdapter().getCount() == 2);
        assertEquals("[6, 0, 1, 0, 2]", java.util.Arrays.toString(counts(list)));

        // rate and track
        click(r, R.id.pay);
        Intent rate = started(PingjiaActivity.class);
        assertTrue(rate.getStringExtra("data").contains("orderItemSet"));
        click(r, R.id.wuliu);
        started(WuLiuActivity.class);
    }

    @Test
    public void expiredSessionAsksToLogInAgain() throws Exception {
        login();
        MyDingdanActivity list = orders();
        // Replaces the stored user with a token the server rejects, keeping sid 1.
        SPFHelp.getUserInfo(list).edit().putString("user", "{\"sid\":1,\"logintoken\":\"expired\"}").commit();
        tab(list, 1).performItemClick(null, 0, 0);
        DingdanAboutActivity d = open(DingdanAboutActivity.class);
        // The detail load is rejected, so the app starts the login screen.
        started(LoginActivity.class);
        assertEquals(d.getString(R.string.please_re_login), toast());
        assertEquals("", SPFHelp.getToken(d));
        // getBoolean defaults to true here, so false proves the flag was written false rather than
        // merely missing.
        assertFalse(SPFHelp.getConfig(d).getBoolean("isLogin", true));
        back(list);
        // Back on the list, its reload hits the same rejected session and starts login a second
        // time.
        started(LoginActivity.class);
    }

    static View row(ListView lv, int i) {
        // Builds a fresh row with no recycled view, so it reflects only the adapter's data for i.
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void rateOrderThenProductListsCommentAndOrderIsCompleted() throws Exception {
        login();
        MyDingdanActivity list = orders();
        // The single unassessed order has two goods lines, which become two rating rows.
        DingdanAboutActivity d = detail(list, 4, 0); // tea x1, nuts x3
        click(d, R.id.pay);
        PingjiaActivity p = open(PingjiaActivity.class);
        LinearLayout rows = (LinearLayout) p.findViewById(R.id.ll_content);
        assertEquals(2, rows.getChildCount());
        ChooseStarView star = (ChooseStarView) rows.getChildAt(0).findViewById(R.id.star);
        // A down event at x 0, y 1 lands on the first star; the product page later reports this
        // rating as count 0.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1, 0)); // first star
        ((EditText) rows.getChildAt(0).findViewById(R.id.et)).setText("茶香很浓");
        ((EditText) rows.getChildAt(1).findViewById(R.id.et)).setText("坚果新鲜");
        click(p, R.id.fbpj);
        // The screen finishes only after the server accepts the ratings.
        until(p::isFinishing);
        assertEquals(p.getString(R.string.comment_success), toast());

        // the tea's product page lists the comment with its one star
        Intent i = new Intent(p, GoodActivity1.class).putExtra("id", "7");
        GoodActivity1 g = Robolectric.buildActivity(GoodActivity1.class, i).setup().get();
        // The comment list lives in a child fragment of the product page's fragments; commentsOf
        // finds it.
        ListView comments = (ListView) commentsOf(g).getView().findViewById(R.id.lv);
        until(() -> comments.getAdapter().getCount() == 1);
        View c = row(comments, 0);
        assertEquals("茶香很浓", text(c, R.id.pingjia));
        assertEquals(0, ((ChooseStarView) c.findViewById(R.id.star)).getCount());

        // the order is completed
        back(list);
        // Once rated, the order leaves the unassessed tab.
        until(() -> tab(list, 4).getAdapter().getCount() == 0);
        ListView all = tab(list, 0);
        int done = 0;
        for (int k = 0; k < all.getAdapter().getCount(); k++) {
            done += text(row(all, k), R.id.state).equals(p.getString(R.string.already_complete)) ? 1 : 0;
        }
        // Two completed rows: the order just rated and one other.
        assertEquals(2, done);

        // rating it again from the same (not reloaded) detail is refused; the screen stays
        click(d, R.id.pay);
        PingjiaActivity again = open(PingjiaActivity.class);
        click(again, R.id.fbpj);
        until(() -> toast().contains("订单不可评价"));
        // On refusal the rating screen stays open instead of finishing.
        assertFalse(again.isFinishing());
    }

    static Fragment commentsOf(GoodActivity1 g) {
        // Searches two levels, the activity's fragments and then each one's child fragments, and
        // returns the first Good_2Fragment found.
        for (Fragment f : g.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof Good_2Fragment) {
                    return c;
                }
            }
        }
        throw new AssertionError("no comment list");
    }

    @Test
    public void trackingShowsTracesNewestFirst() throws Exception {
        // Opened with no extras; the server answers with one EMS waybill and four traces.
        WuLiuActivity w = Robolectric.setupActivity(WuLiuActivity.class);
        ListView lv = (ListView) w.findViewById(R.id.lv);
        View root = w.getWindow().getDecorView();
        // The waybill number shows once loaded, so a non-empty number marks the load as done.
        until(() -> !text(root, R.id.num).isEmpty());
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("EMS", text(root, R.id.name));
        assertEquals("118650888018", text(root, R.id.num));
        assertEquals(View.GONE, root.findViewById(R.id.noData).getVisibility());
        String[] steps = {"快件已签收，签收人：本人", "快件到达杭州集散中心", "快件到达深圳集散中心", "快件已由深圳宝安营业点揽收"};
        for (int k = 0; k < 4; k++) {
            View r = row(lv, k);
            assertEquals(steps[k], text(r, R.id.body));
            // Only row 0, the newest trace, shows the iv1 marker.
            assertEquals(k == 0 ? View.VISIBLE : View.GONE, r.findViewById(R.id.iv1).getVisibility());
        }
        // Newest first, so row 0 carries the latest time.
        assertEquals("2017-03-03 10:20:00", text(row(lv, 0), R.id.time));
    }
}
