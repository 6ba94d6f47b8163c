/*
 * Covers search and the classification tab. Each test clicks an entry, takes the intent the app
 * started (forResult for starts that expect a result, next for plain starts), checks its target
 * class, and builds that screen from it. It then waits for the goods names loaded from the server.
 * The main field keeps the MainActivity controller so the @After method can tear it down after
 * each test.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hg.yunjingmatou.act.AllPinpaiActivity;
import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.SousuoActivity;
import com.hg.yunjingmatou.act.SousuoFenleiPinpaiActivity;
import com.hg.yunjingmatou.frg.ClassFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search, goods of a category or brand, all brands; the classification tab. */
public class SearchClassTest extends AppTest {
    /**
     * Null when a test never built the main screen; destroyMain then does nothing.
     */
    private ActivityController<MainActivity> main;

    /** The classification tab keeps its two pages as app-wide single instances: let them go with the screen. */
    @After
    public void destroyMain() {
        if (main != null) {
            // Runs the lifecycle in pause, stop, destroy order so the screen and its pages end as
            // they would on a device.
            main.pause().stop().destroy();
        }
    }

    private MainActivity main() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private static <T extends Activity> T open(Intent i, Class<T> c) {
        // Fails fast if the intent targets a different screen than the caller expects.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent forResult(Activity a) {
        // Sees only starts made for a result; plain starts are read with next.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Waits for the list to hold exactly these goods names. */
    private static void assertGoods(Activity a, String... names) throws Exception {
        ListView lv = (ListView) a.findViewById(R.id.lv);
        List<String> shown = new ArrayList<>();
        until(() -> {
            // Cleared on every poll so a partly loaded list is never compared mixed with rows from
            // an earlier poll.
            shown.clear();
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                shown.add(text(lv.getAdapter().getView(i, null, lv), R.id.name));
            }
            // List equality, so both order and count must match exactly.
            return shown.equals(Arrays.asList(names));
        });
    }

    private static void assertGoodsOf(Intent i, String name, String... goods) throws Exception {
        // The category or brand name travels in the "name" extra and also becomes the screen
        // title.
        assertEquals(name, i.getStringExtra("name"));
        SousuoFenleiPinpaiActivity a = open(i, SousuoFenleiPinpaiActivity.class);
        assertEquals(name, text(a.getWindow().getDecorView(), R.id.title));
        assertGoods(a, goods);
    }

    @Test
    public void homeSearchBarFindsGoodsByKeyword() throws Exception {
        MainActivity m = main();
        click(m, R.id.ll_ss);
        SousuoActivity s = open(forResult(m), SousuoActivity.class);
        click(s, R.id.sousuo);
        assertEquals(s.getString(R.string.act6_keyword_empty), toast());
        // The keyword is typed with surrounding spaces, and the two Bluetooth goods are still
        // found.
        type(s, R.id.et, " 蓝牙 ");
        click(s, R.id.sousuo);
        assertGoods(s, "蓝牙耳机 Pro", "蓝牙音箱 Mini");
        ListView lv = (ListView) s.findViewById(R.id.lv);
        // Row 1 is the second goods, whose id the started intent carries as "3".
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent g = forResult(s);
        assertEquals(GoodActivity1.class.getName(), g.getComponent().getClassName());
        assertEquals("3", g.getStringExtra("id"));
    }

    @Test
    public void classTabShowsServerBrandsAndCategoriesThatOpenTheirGoods() throws Exception {
        MainActivity m = main();
        MainHomeTest.clickTab(m, 1);
        assertTrue(MainHomeTest.tab(m, 1) instanceof ClassFragment);
        MainHomeTest.assertTabLook(m, 1, R.color.tv_red, R.drawable.fenlei1);

        // brands first: a tile per brand, a tile opens its goods
        AdapterView<?> gv = (AdapterView<?>) m.findViewById(R.id.gv);
        // The server returns four brands for the grid.
        until(() -> gv.getAdapter().getCount() == 4);
        View acme = gv.getAdapter().getView(0, null, gv);
        assertEquals("Acme", text(acme, R.id.tv));
        // The click that opens a brand's goods sits on the tile's image, not on the tile.
        acme.findViewById(R.id.iv).performClick();
        assertGoodsOf(forResult(m), "Acme", "蓝牙耳机 Pro", "蓝牙音箱 Mini");

        // all brands, grouped under their first letters
        click(m, R.id.all_product);
        // The all-brands screen is a plain start, unlike the goods screens, which are started for
        // a result.
        AllPinpaiActivity all = open(next(m), AllPinpaiActivity.class);
        ListView lv = (ListView) all.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 4);
        View apex = lv.getAdapter().getView(1, null, lv);
        assertEquals("Apex", text(apex, R.id.name));
        // A letter header shows only on the first brand of its letter: Acme and Apex share A, so
        // Apex hides it and Borealis opens B.
        assertEquals(View.GONE, apex.findViewById(R.id.tv).getVisibility());
        View borealis = lv.getAdapter().getView(2, null, lv);
        assertEquals(View.VISIBLE, borealis.findViewById(R.id.tv).getVisibility());
        assertEquals("B", text(borealis, R.id.tv));
        lv.performItemClick(borealis, 2, 2);
        assertGoodsOf(next(all), "Borealis", "纯棉T恤", "休闲牛仔裤");

        // recommended categories: a block per category, an item per goods type
        click(m, R.id.fenlei_fl);
        ListView cl = (ListView) m.findViewById(R.id.lv);
        // Three recommended categories, each row holding one child in ll_item per goods type.
        until(() -> cl.getAdapter().getCount() == 3);
        View digital = cl.getAdapter().getView(0, null, cl);
        assertEquals("数码", text(digital, R.id.title_class));
        ViewGroup types = (ViewGroup) digital.findViewById(R.id.ll_item);
        assertEquals(4, types.getChildCount());
        assertEquals("手机", text(types.getChildAt(0), R.id.tv));
        types.getChildAt(0).performClick();
        assertGoodsOf(forResult(m), "手机", "智能手机 X1");
    }
}
