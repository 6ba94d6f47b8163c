/*
 * Tests the cart tab and the order confirmation screen, reusing GoodPageTest helpers to add items,
 * build buy-now intents and make the stored session stale. Rows are built straight from adapters
 * with a null convertView. Totals are checked by prefix on the total text, and until waits for
 * each server reply. Started screens are checked through the shadow's record of intents, and a
 * result from a chosen screen is delivered to the confirmation screen by hand.
 */
package com.hg.yunjingmatou;

import static com.hg.yunjingmatou.GoodPageTest.addToCart;
import static com.hg.yunjingmatou.GoodPageTest.firstItem;
import static com.hg.yunjingmatou.GoodPageTest.started;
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
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.hg.yunjingmatou.act.AddressActivity;
import com.hg.yunjingmatou.act.CloudCoinActivity;
import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.QuerendingdanActivity;
import com.hg.yunjingmatou.act.XianxiaPayActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The cart tab and the order confirmation it leads to. */
public class CartOrderTest extends AppTest {

    /** Opens the main screen's cart tab (as a tap on it does; Robolectric's tab host has no tab views to tap). */
    static View cartTab(MainActivity m) {
        ((FragmentTabHost) m.findViewById(R.id.tabhost)).setCurrentTab(2);
        // Runs the looper so the tab's fragment transaction commits before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // Tab fragments are tagged by index, so tag "2" is the cart.
        return m.getSupportFragmentManager().findFragmentByTag("2").getView();
    }

    static View row(ListView lv, int i) {
        // Builds a fresh row on each call, so reading it after a click shows current adapter data
        // rather than a reused view.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Checks out the cart (a product added first) and opens the order confirmation. */
    static QuerendingdanActivity checkout(String id) throws Exception {
        // Adds the product at quantity 1; callers log in first.
        addToCart(id, "1");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(m);
        // Waits for exactly one row, which assumes the cart held nothing else before.
        until(() -> ((ListView) cart.findViewById(R.id.lv)).getAdapter().getCount() == 1);
        cart.findViewById(R.id.jiesuan).performClick();
        // started yields the intent the main screen launched for the confirmation screen, and the
        // screen is built from it.
        return Robolectric.buildActivity(QuerendingdanActivity.class, started(m, QuerendingdanActivity.class)).setup().get();
    }

    @Test
    public void cartListPlusMinusDeleteCheckout() throws Exception {
        login();
        addToCart("3", "1");
        addToCart("2", "2");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(m);
        ListView lv = (ListView) cart.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 2);
        // startsWith allows the total text to carry more after the amount.
        assertTrue(text(cart, R.id.heji).startsWith("$458.50"));
        assertEquals("蓝牙音箱 Mini", text(row(lv, 0), R.id.about));

        // Plus on row 0 raises the total by that row's unit price: 618.00 − 458.50 = 159.50.
        row(lv, 0).findViewById(R.id.jia).performClick();
        until(() -> text(cart, R.id.heji).startsWith("$618.00"));
        assertEquals("2", text(row(lv, 0), R.id.num));
        row(lv, 0).findViewById(R.id.jian).performClick();
        until(() -> text(cart, R.id.heji).startsWith("$458.50"));
        assertEquals("1", text(row(lv, 0), R.id.num));

        // Deleting that row at quantity 1 should leave 458.50 − 159.50 = 299.00, the other row's
        // amount.
        row(lv, 0).findViewById(R.id.shanchu).performClick();
        // Delete asks for confirmation first, and the confirm dialog is the latest one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(m.getString(R.string.confirm_delete_this_product), text(d.getWindow().getDecorView(), R.id.iphone_msg));
        d.findViewById(R.id.iphone_ok).performClick();
        until(() -> lv.getAdapter().getCount() == 1);
        assertTrue(text(cart, R.id.heji).startsWith("$299.00"));

        cart.findViewById(R.id.jiesuan).performClick();
        // Only product 2 is left, so it is the first item sent to the confirmation screen.
        assertEquals("2", firstItem(started(m, QuerendingdanActivity.class)).optJSONObject("goods").optString("product_id"));
    }

    @Test
    public void cartAsksToLogInThenRefusesEmptyCheckout() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(m);
        // Opening the cart while logged out requests the login screen for a result.
        IntentForResult asked = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        login();
        // After the result comes back, the cart loads for the new session and shows $0.00 because
        // the cart is empty.
        shadowOf(m).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        until(() -> text(cart, R.id.heji).startsWith("$0.00"));
        cart.findViewById(R.id.jiesuan).performClick();
        // Checking out an empty cart stops with a toast.
        assertEquals(m.getString(R.string.oh_yeah_shopp_is_empty), toast());
    }

    @Test
    public void cartMinusAtOneStaysAndCheckoutAsksReloginOn800() throws Exception {
        login();
        addToCart("2", "1");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(m);
        ListView lv = (ListView) cart.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        // Minus at quantity 1 is refused at once with a toast; no reply is waited for.
        row(lv, 0).findViewById(R.id.jian).performClick();
        assertEquals(m.getString(R.string.oh_yeah_please_delete), toast());

        // After staleToken, checkout must send the user back to log in.
        GoodPageTest.staleToken();
        // Clears earlier started intents so that next(m) below sees only those from this checkout.
        shadowOf(m).clearNextStartedActivities();
        cart.findViewById(R.id.jiesuan).performClick();
        assertEquals(LoginActivity.class.getName(), started(m, LoginActivity.class).getComponent().getClassName());
        assertNull(next(m)); // and no order confirmation
        assertEquals(m.getString(R.string.please_re_login), toast());
        // The session is wiped. The default of true means a missing isLogin key would also fail
        // this check, and the stored user is empty.
        assertFalse(SPFHelp.getConfig(m).getBoolean("isLogin", true));
        assertEquals("", SPFHelp.getUser(m));
    }

    @Test
    public void confirmOrderChangesAddressAndPaysOffline() throws Exception {
        login();
        QuerendingdanActivity q = checkout("5");
        View root = q.getWindow().getDecorView();
        ListView items = (ListView) q.findViewById(R.id.lv);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("纯棉T恤", text(row(items, 0), R.id.name));
        // The default address shows the name and phone together.
        assertEquals("张三 13800000000", text(root, R.id.nameAddphone));

        click(q, R.id.fl_address);
        IntentForResult choose = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), choose.intent.getComponent().getClassName());
        // The address screen is started with request code 1.
        assertEquals(1, choose.requestCode);
        AddressActivity a = Robolectric.buildActivity(AddressActivity.class, choose.intent).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 2);
        // Picking the second address finishes the address screen with that address as its result.
        lv.performItemClick(row(lv, 1), 1, 1);
        until(a::isFinishing);
        // The address screen's result is delivered to the confirmation screen by hand.
        shadowOf(q).receiveResult(choose.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("李四 13900000000", text(root, R.id.nameAddphone));

        click(q, R.id.ll_xxpay);
        // Choosing offline pay switches the offline-pay icon to the selected drawable.
        assertEquals(R.drawable.xuanz, GoodPageTest.icon(root, R.id.xxpay));
        click(q, R.id.pay);
        // started asserts that the offline payment screen was launched.
        started(q, XianxiaPayActivity.class);
    }

    @Test
    public void confirmOrderPaysByCoinByDefaultAndAsksReloginOn800() throws Exception {
        login();
        Intent order = GoodPageTest.buyNow("1");
        QuerendingdanActivity q = Robolectric.buildActivity(QuerendingdanActivity.class, order).setup().get();
        // With no payment method chosen, pay goes to coin payment.
        click(q, R.id.pay);
        Intent coin = started(q, CloudCoinActivity.class);
        // For product 1 the coin amount passed on is 1999.0, compared within 0.001 because it is a
        // double.
        assertEquals(1999.0, coin.getExtras().getDouble("coin"), 0.001);
        // The order id passed on is the one in the buy-now intent's data.
        assertEquals(MyUtil.getJson(order.getStringExtra("data")).optJSONObject("order").optString("id"),
                coin.getExtras().getString("order_id"));
        // The confirmation screen closes after handing off to payment.
        assertTrue(q.isFinishing());

        // A second confirmation screen built from the same intent, used once the session is stale.
        QuerendingdanActivity again = Robolectric.buildActivity(QuerendingdanActivity.class, order).setup().get();
        GoodPageTest.staleToken();
        click(again, R.id.pay);
        started(again, LoginActivity.class);
        assertEquals(q.getString(R.string.please_re_login), toast());
    }

    @Test
    public void confirmOrderWithoutAddressAsksForOne() throws Exception {
        login();
        AddressActivity a = Robolectric.setupActivity(AddressActivity.class);
        ListView lv = (ListView) a.findViewById(R.id.lv);
        // Deletes both addresses one at a time. Each pass waits for left+1 rows, long-presses row
        // 0, picks the first dialog item, then waits for left rows; with n=2 it waits for 2 rows,
        // then 1.
        for (int n = 2; n > 0; n--) {
            // A final copy because the lambdas below capture it.
            final int left = n - 1;
            until(() -> lv.getAdapter().getCount() == left + 1);
            lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            until(() -> lv.getAdapter().getCount() == left);
        }
        QuerendingdanActivity q = Robolectric.buildActivity(QuerendingdanActivity.class, GoodPageTest.buyNow("1")).setup().get();
        // With no address on file, the no-address block is visible.
        assertEquals(View.VISIBLE, q.findViewById(R.id.ll_noAddress).getVisibility());
        click(q, R.id.pay);
        // Paying is refused with a toast asking the user to add an address.
        assertEquals(q.getString(R.string.add_receipt_address), toast());
    }
}
