/*
 * Pays the demo user's unpaid order, which MyOrdersTest prepares with an address. payWith clicks
 * one pay option, presses pay and builds the screen that pay started. The offline test adds and
 * deletes receipt pictures by answering the chooser with picture files, then submits. The coin
 * test goes through coin login, reads the balance, and pays twice: the StubServer.coinPaid flag
 * decides whether the coin service accepts. Payment state lives on the server, so its effect is
 * checked in freshly loaded order lists.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hg.yunjingmatou.act.CloudCoinActivity;
import com.hg.yunjingmatou.act.CloudCoinLoginActivity;
import com.hg.yunjingmatou.act.CloudCoinPayActivity;
import com.hg.yunjingmatou.act.DingdanAboutActivity;
import com.hg.yunjingmatou.act.MyDingdanActivity;
import com.hg.yunjingmatou.act.PingjiaActivity;
import com.hg.yunjingmatou.act.XianxiaPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/** Paying an unpaid order offline (receipt picture) or with coins. */
public class PayTest extends AppTest {

    /**
     * choice is the view id of the pay option row; clicking it before pay decides which screen pay
     * starts.
     */
    static <T extends Activity> T payWith(int choice, Class<T> screen) throws Exception {
        DingdanAboutActivity d = MyOrdersTest.unpaidWithAddress();
        click(d, choice);
        click(d, R.id.pay);
        return MyOrdersTest.open(screen);
    }

    @Test
    public void offlinePayAddsAndDeletesReceiptPicture() throws Exception {
        XianxiaPayActivity x = payWith(R.id.ll_xxpay, XianxiaPayActivity.class);
        click(x, R.id.xiangji);
        // The camera button starts a chooser for a result; the same request intent is answered
        // twice below.
        Intent pick = shadowOf(x).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File f = new File(x.getCacheDir(), "receipt.png");
        // A 40 by 40 PNG is written to the cache dir and returned as the picked file's uri.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        shadowOf(x).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        LinearLayout pics = (LinearLayout) x.findViewById(R.id.ll_iv);
        assertEquals(2, pics.getChildCount()); // the picture, then the camera button
        ImageView thumb = (ImageView) pics.getChildAt(0).findViewById(R.id.iv);
        assertNotNull(thumb.getDrawable());

        // A long press asks for confirmation first: cancel keeps the picture and OK removes it,
        // leaving only the camera button.
        thumb.performLongClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals(x.getString(R.string.confirm_delete_this_picture), text(dlg.getWindow().getDecorView(), R.id.iphone_msg));
        dlg.findViewById(R.id.iphone_cancel).performClick();
        assertEquals(2, pics.getChildCount());
        thumb.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iphone_ok).performClick();
        assertEquals(1, pics.getChildCount());
        assertEquals(R.id.xiangji, pics.getChildAt(0).getId());

        // a camera-sized photo is decoded scaled down
        File big = new File(x.getCacheDir(), "photo.png");
        // A 4000 by 3000 picture must come back at most 1000 wide, a quarter of the width or
        // smaller.
        Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(big));
        shadowOf(x).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        ImageView photo = (ImageView) pics.getChildAt(0).findViewById(R.id.iv);
        // After the earlier delete only the camera button remained, so the new picture is child 0
        // again.
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() <= 1000);

        click(x, R.id.submit); // as the code does: on to the rating screen
        MyOrdersTest.started(PingjiaActivity.class);

        // the order now records offline pay: paying it again, without choosing, pays offline
        DingdanAboutActivity d = MyOrdersTest.detail(MyOrdersTest.orders(), 1, 0);
        click(d, R.id.pay);
        MyOrdersTest.started(XianxiaPayActivity.class);
    }

    @Test
    public void coinPayLogsInShowsBalanceAndAnswersUnpaid() throws Exception {
        CloudCoinActivity c = payWith(R.id.ll_ccpay, CloudCoinActivity.class);
        // The total is the coin label followed by the order amount, 1999.0.
        assertEquals(c.getString(R.string.yunbi) + "1999.0", text(c.getWindow().getDecorView(), R.id.zongji));
        click(c, R.id.login);
        // The login button closes the coin screen and starts the coin login screen.
        assertTrue(c.isFinishing());
        CloudCoinLoginActivity l = MyOrdersTest.open(CloudCoinLoginActivity.class);
        click(l, R.id.login);
        // The account is checked before the password, so the second toast appears only once a name
        // is typed.
        assertEquals(l.getString(R.string.account_cannot_be_empty), toast());
        type(l, R.id.name, "coin01");
        click(l, R.id.login);
        assertEquals(l.getString(R.string.password_cannot_be_empty), toast());
        type(l, R.id.pd, "secret");
        click(l, R.id.login);
        // A successful login finishes that screen and starts the coin pay screen.
        until(l::isFinishing);

        CloudCoinPayActivity p = MyOrdersTest.open(CloudCoinPayActivity.class);
        View root = p.getWindow().getDecorView();
        // The balance arrives asynchronously and is formatted with two decimals.
        until(() -> text(root, R.id.coinmoney).equals(p.getString(R.string.yunbi) + "0.00"));
        assertEquals("coin01", text(root, R.id.coinuser));
        click(p, R.id.pay);
        // With coinPaid false the payment is declined: the screen stays and the waiting dialog is
        // dismissed.
        until(() -> "支付失败！".equals(toast()));
        assertFalse(p.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no longer waiting
        MyDingdanActivity list = MyOrdersTest.orders();
        // Still one unpaid order, so the failed payment changed nothing on the server.
        assertEquals(1, MyOrdersTest.tab(list, 1).getAdapter().getCount());

        StubServer.coinPaid = true; // only here does the coin service take the payment
        click(p, R.id.pay);
        until(p::isFinishing);
        assertEquals("支付成功！", toast());
        MyDingdanActivity after = MyOrdersTest.open(MyDingdanActivity.class);
        until(() -> MyOrdersTest.tab(after, 0).getAdapter().getCount() > 0);
        // The paid order moves from unpaid to unshipped: [6, 1, 1, 1, 1] becomes [6, 0, 2, 1, 1].
        assertEquals("[6, 0, 2, 1, 1]", java.util.Arrays.toString(MyOrdersTest.counts(after)));
    }
}
