/*
 * Drives the favourites flow under Robolectric. A helper marks a product as a favourite through
 * its product page. One test opens the list from the Mine tab's button, follows a row into the
 * product page, and passes each finished screen's result back up the chain by hand until the main
 * screen switches to the cart tab. The other test checks three things: removing a row first asks
 * for confirmation, cancelling keeps the row, and a confirmed removal still holds when the list is
 * loaded again.
 */
package com.hg.yunjingmatou;

import static com.hg.yunjingmatou.CartOrderTest.row;
import static com.hg.yunjingmatou.GoodPageTest.icon;
import static com.hg.yunjingmatou.GoodPageTest.openGood;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.MyShoucangActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The favourites list of the Mine tab. */
public class FavouritesTest extends AppTest {

    /**
     * Taps the star on the product page for this id, then returns only once the icon has switched
     * to the filled drawable, so a list loaded afterwards already includes the product.
     */
    private static void favourite(String id) throws Exception {
        GoodActivity1 a = openGood(id);
        click(a, R.id.shoucang);
        until(() -> icon(a.getWindow().getDecorView(), R.id.shoucang) == R.drawable.shoucang);
    }

    @Test
    public void favouritesOpenProductWhoseCartButtonLandsOnCartTab() throws Exception {
        login();
        favourite("4");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) m.findViewById(R.id.tabhost);
        // Index 3 is the Mine tab. Idling the main looper lets the tab host commit its fragment,
        // so the fragment tagged "3" has a view to click in.
        tabs.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        m.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.shoucang).performClick();
        // The favourites button starts its list for a result, and that intent is kept so the
        // list's answer can be handed to the main screen at the end.
        IntentForResult list = shadowOf(m).getNextStartedActivityForResult();
        MyShoucangActivity s = Robolectric.buildActivity(MyShoucangActivity.class, list.intent).setup().get();
        ListView lv = (ListView) s.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        assertEquals("智能手表 S2", text(row(lv, 0), R.id.about));

        // A row click starts the product page for a result, with the product id in the "id" extra.
        lv.performItemClick(row(lv, 0), 0, 0);
        IntentForResult good = shadowOf(s).getNextStartedActivityForResult();
        assertEquals("4", good.intent.getStringExtra("id"));
        GoodActivity1 g = Robolectric.buildActivity(GoodActivity1.class, good.intent).setup().get();
        click(g, R.id.gwc);
        assertTrue(g.isFinishing());
        // Results are not passed on by themselves here. The product page's code and intent are fed
        // to the list, which finishes in turn, and the list's result is then fed to the main
        // screen.
        shadowOf(s).receiveResult(good.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertTrue(s.isFinishing());
        shadowOf(m).receiveResult(list.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is the cart tab, so the cart button's answer has travelled through both screens
        // and made the main screen switch tabs.
        assertEquals(2, tabs.getCurrentTab());
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("2").isVisible());
    }

    @Test
    public void unfavouriteAsksFirstAndServerDropsIt() throws Exception {
        login();
        favourite("4");
        favourite("7");
        MyShoucangActivity s = Robolectric.setupActivity(MyShoucangActivity.class);
        ListView lv = (ListView) s.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 2);

        // The first delete tap is cancelled: the dialog closes and both rows stay.
        row(lv, 0).findViewById(R.id.shanchu).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.do_not_lost), text(d.getWindow().getDecorView(), R.id.iphone_msg));
        d.findViewById(R.id.iphone_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals(2, lv.getAdapter().getCount());

        // Confirming this time removes row 0, which leaves only the product favourited second.
        row(lv, 0).findViewById(R.id.shanchu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iphone_ok).performClick();
        until(() -> lv.getAdapter().getCount() == 1);
        assertEquals("西湖龙井茶", text(row(lv, 0), R.id.about));

        // A new list screen loads its rows again, so a single row here shows the removal was kept,
        // not only dropped from the first adapter.
        MyShoucangActivity again = Robolectric.setupActivity(MyShoucangActivity.class);
        ListView lv2 = (ListView) again.findViewById(R.id.lv);
        until(() -> lv2.getAdapter().getCount() == 1);
        assertEquals("西湖龙井茶", text(row(lv2, 0), R.id.about));
    }
}
