/*
 * Exercises the product pages and provides helpers that the other test classes reuse. openGood
 * starts the current page by id and waits for the product name. addToCart, buyNow, started and
 * firstItem act on the page and read back what it did, and staleToken makes later requests carry a
 * token that no longer matches. The tests cover favourite toggling, the cart badge, and sharing
 * observed through ShareSDK listeners. They also cover dragging to the detail and comments page,
 * the quantity floor, the forced re-login, the older page fed by a JSON extra, and a product that
 * fails to load.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hg.yunjingmatou.act.GoodActivity;
import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.act.QuerendingdanActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/** The product pages (GoodActivity1 and the older GoodActivity). */
public class GoodPageTest extends AppTest {

    /** Opens the product page as the home grid does (extra "id") and waits for the product. */
    static GoodActivity1 openGood(String id) throws Exception {
        // The page reads the product id from the "id" extra. setup() runs create, start and
        // resume, and the wait ends only when the name view has been filled from the loaded
        // product.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodActivity1.class).putExtra("id", id);
        GoodActivity1 a = Robolectric.buildActivity(GoodActivity1.class, i).setup().get();
        until(() -> !text(a.getWindow().getDecorView(), R.id.name).isEmpty());
        return a;
    }

    static void addToCart(String id, String badge) throws Exception {
        GoodActivity1 a = openGood(id);
        // Callers pass the badge text expected after this add, i.e. the cart total, for example
        // "1" for the first item.
        click(a, R.id.addCat);
        until(() -> text(a.getWindow().getDecorView(), R.id.text_num).equals(badge));
    }

    /** Buy now on the product page; the intent of the order confirmation it opens. */
    static Intent buyNow(String id) throws Exception {
        GoodActivity1 a = openGood(id);
        // Buy now finishes the product page, and next hands back the intent it started, which
        // callers treat as the order confirmation.
        click(a, R.id.gomai);
        until(a::isFinishing);
        return next(a);
    }

    /** Another device logged in: the stored token is no longer the server's. */
    static void staleToken() {
        // Rewrites the stored user JSON, replacing the token substring with "stale". commit()
        // writes synchronously, so the very next request already carries the changed token.
        String user = SPFHelp.getUser(RuntimeEnvironment.getApplication());
        SPFHelp.getUserInfo(RuntimeEnvironment.getApplication()).edit()
                .putString("user", user.replace(SPFHelp.getToken(RuntimeEnvironment.getApplication()), "stale")).commit();
    }

    /** Waits until the latest screen started is of class c and takes its intent. */
    static Intent started(Activity a, Class<?> c) throws Exception {
        // Peeks without removing, so the intent stays in place for next to take once it names
        // class c.
        until(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(c.getName());
        });
        return next(a);
    }

    static int icon(View root, int id) {
        // Compares icon state by the drawable resource the ImageView was created from, such as
        // R.drawable.shoucang, rather than by pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static JSONObject firstItem(Intent order) {
        // Parses the order JSON in the "data" extra and returns the first entry of
        // order.orderItemSet.
        return MyUtil.getJson(order.getStringExtra("data")).optJSONObject("order").optJSONArray("orderItemSet").optJSONObject(0);
    }

    private static void touch(View v, int action, float y) {
        // A single-pointer event at x=100 and the given y, stamped with the current uptime so the
        // drag layout receives the moves in time order.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    @Test
    public void productPageFavouriteCartShareDetailCommentsBuyNow() throws Exception {
        login();
        GoodActivity1 a = openGood("3");
        View root = a.getWindow().getDecorView();
        assertEquals("蓝牙音箱 Mini", text(root, R.id.name));
        assertTrue(text(root, R.id.price).startsWith("$159.50"));

        click(a, R.id.shoucang);
        until(() -> icon(root, R.id.shoucang) == R.drawable.shoucang);
        // A fresh page for the same product also shows the filled icon, so the favourite was
        // stored, not only drawn.
        assertEquals(R.drawable.shoucang, icon(openGood("3").getWindow().getDecorView(), R.id.shoucang));

        click(a, R.id.addCat);
        until(() -> text(root, R.id.text_num).equals("1"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.text_num).getVisibility());

        // Both share platforms report into one map, so the parameters the page hands to ShareSDK
        // can be checked after the share completes.
        Map<String, Object> shared = new HashMap<String, Object>();
        PlatformActionListener keep = new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                shared.putAll(res);
            }
            public void onError(Platform p, int action, Throwable t) {
            }
            public void onCancel(Platform p, int action) {
            }
        };
        ShareSDK.getPlatform("Wechat").setPlatformActionListener(keep);
        ShareSDK.getPlatform("QQ").setPlatformActionListener(keep);
        click(a, R.id.fenx);
        PopupWindow ppw = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(ppw.isShowing());
        ppw.getContentView().findViewById(R.id.good_wx).performClick();
        // Picking a platform also closes the popup.
        assertFalse(ppw.isShowing());
        assertEquals("蓝牙音箱 Mini", shared.get("text"));
        assertTrue(((String) shared.get("imageUrl")).endsWith("/upload/goods/3.png"));
        shared.clear(); // QQ, first on a fresh page, shares the picture too
        // A new page is opened so that the QQ share is the first share on that page.
        GoodActivity1 q = openGood("3");
        click(q, R.id.fenx);
        shadowOf(q.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.good_qq).performClick();
        assertTrue(((String) shared.get("imageUrl")).endsWith("/upload/goods/3.png"));

        // drag up to the second page: the detail web page, and the comments behind the second tab
        View drag = a.findViewById(R.id.draglayout);
        // Down at y=400, then moves to 300 and 100, drag the layout up by 300 pixels before
        // release. The one-second idle lets the layout settle on the second page.
        touch(drag, MotionEvent.ACTION_DOWN, 400);
        touch(drag, MotionEvent.ACTION_MOVE, 300);
        touch(drag, MotionEvent.ACTION_MOVE, 100);
        touch(drag, MotionEvent.ACTION_UP, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A scroll equal to the layout's own height means the second page fills the view.
        assertEquals(drag.getHeight(), drag.getScrollY());
        WebView wv = (WebView) a.findViewById(R.id.wv);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("小巧便携，防水设计。"));
        // tv2 switches to the comments tab, whose list then loads its one comment.
        click(a, R.id.tv2);
        ListView comments = (ListView) a.findViewById(R.id.lv);
        until(() -> comments.getAdapter().getCount() == 1);
        assertTrue(comments.isShown());
        View comment = comments.getAdapter().getView(0, null, comments);
        assertEquals("声音不错，很便携。", text(comment, R.id.pingjia));
        comment.findViewById(R.id.iv).performClick(); // its photo, tapped while no picture has loaded
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("4.0", text(root, R.id.myd));

        click(a, R.id.gomai);
        until(a::isFinishing);
        Intent order = next(a);
        assertEquals(QuerendingdanActivity.class.getName(), order.getComponent().getClassName());
        // The confirmation's first order item names product "3".
        assertEquals("3", firstItem(order).optJSONObject("goods").optString("product_id"));
    }

    @Test
    public void productPageUnfavouriteQuantityAndReloginOn800() throws Exception {
        login();
        GoodActivity1 a = openGood("1");
        View root = a.getWindow().getDecorView();
        click(a, R.id.shoucang);
        until(() -> icon(root, R.id.shoucang) == R.drawable.shoucang);
        click(a, R.id.shoucang);
        until(() -> icon(root, R.id.shoucang) == R.drawable.shoucang1);
        assertEquals(R.drawable.shoucang1, icon(openGood("1").getWindow().getDecorView(), R.id.shoucang));

        // the quantity does not drop below 1; buy now orders the chosen quantity
        click(a, R.id.jian);
        // Starting from 1, minus leaves the count at 1, and one plus then makes it 2, which buy
        // now sends as the item's quantity.
        assertEquals("1", text(root, R.id.tv_num));
        click(a, R.id.jia);
        click(a, R.id.gomai);
        until(a::isFinishing);
        assertEquals(2, firstItem(next(a)).optInt("quantity"));

        GoodActivity1 b = openGood("1");
        // The token is spoiled only after the page has loaded, so the buy-now request is the one
        // that meets it. Earlier started screens are cleared so that next(b) below sees only what
        // this click starts.
        staleToken();
        shadowOf(b).clearNextStartedActivities();
        click(b, R.id.gomai);
        until(b::isFinishing);
        // The refused request sends the user to login, shows the re-login toast, stores isLogin as
        // false (the default true is not used), and empties the stored user.
        assertEquals(LoginActivity.class.getName(), next(b).getComponent().getClassName());
        assertNull(next(b)); // and no order confirmation
        assertEquals(b.getString(R.string.please_re_login), toast());
        assertFalse(SPFHelp.getConfig(b).getBoolean("isLogin", true));
        assertEquals("", SPFHelp.getUser(b));
    }

    @Test
    public void olderProductPageDetailsFavouriteCartBuyNow() throws Exception {
        login();
        // The older page takes the product itself as a JSON "data" extra instead of an id. The
        // price 299.0 is shown unformatted as "$299.0".
        JSONObject data = new JSONObject().put("product_id", "2").put("productname", "蓝牙耳机 Pro")
                .put("productimg", "/upload/goods/2.png").put("productprice", 299.0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodActivity.class).putExtra("data", data.toString());
        GoodActivity a = Robolectric.buildActivity(GoodActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        assertEquals("蓝牙耳机 Pro", text(root, R.id.name));
        assertEquals("$299.0", text(root, R.id.price));
        // The detail web view is looked up until it exists, then its loaded HTML is checked.
        until(() -> root.findViewById(R.id.wv) != null);
        assertTrue(shadowOf((WebView) root.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("主动降噪"));

        // On this page the star flips at once on each click, with no wait: filled, then empty
        // again.
        click(a, R.id.shoucang);
        assertEquals(R.drawable.shoucang, icon(root, R.id.shoucang));
        click(a, R.id.shoucang);
        assertEquals(R.drawable.shoucang1, icon(root, R.id.shoucang));

        click(a, R.id.addCat);
        until(() -> text(root, R.id.text_num).equals("1"));
        assertEquals(a.getString(R.string.add_success), toast());

        // buy now adds one more and orders the whole cart
        click(a, R.id.gomai);
        // The cart already holds one of this product from addCat, so buy now's extra one makes the
        // ordered quantity 2.
        assertEquals(2, firstItem(started(a, QuerendingdanActivity.class)).optInt("quantity"));

        // With the token spoiled, buy now leads to the login screen instead. started waits for it,
        // and nothing else follows.
        staleToken();
        shadowOf(a).clearNextStartedActivities();
        click(a, R.id.gomai);
        started(a, LoginActivity.class);
        assertNull(next(a)); // and no order confirmation
    }

    @Test
    public void productNotLoadedOffersNoShare() throws Exception {
        GoodActivity1 none = Robolectric.buildActivity(GoodActivity1.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodActivity1.class).putExtra("id", "999")).setup().get();
        // Once the loading dialog is gone, no product has been loaded, so the share button below
        // creates no popup window at all.
        until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the product request has failed
        click(none, R.id.fenx);
        assertNull(shadowOf(none.getApplication()).getLatestPopupWindow());
    }
}
