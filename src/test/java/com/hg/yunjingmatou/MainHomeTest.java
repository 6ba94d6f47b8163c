/*
 * Covers the main screen's tab host and back-key exit, the home fragment with its category pager
 * and goods lists, the video ad's network prompt, the category drop-down panel and the message
 * list. Helpers find fragments by the tags they are given: a main tab by its index as a string,
 * and a home page by the tag FragmentPagerAdapter builds from the pager id and item id. Lists are
 * read by asking their adapters for row views directly, skipping headers. Each test waits until
 * the adapters filled from the network reach the expected counts.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.hg.yunjingmatou.act.GoodActivity1;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.MessageActivity;
import com.hg.yunjingmatou.frg.CartFragment;
import com.hg.yunjingmatou.frg.HomeFragment;
import com.hg.yunjingmatou.frg.MySelfFragment;
import com.hg.yunjingmatou.help.SPFHelp;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The main tabs and double-back exit, the home page, the messages. */
public class MainHomeTest extends AppTest {

    static Fragment tab(MainActivity m, int i) {
        // Main tab fragments are tagged with their index, "0" to "3".
        return m.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
    }

    // Robolectric's TabHost keeps the indicator views out of its TabWidget: a tap on tab i is what the
    // widget's click listener does, TabHost.setCurrentTab(i), and the indicator is the tab spec's view.
    static void clickTab(MainActivity m, int i) {
        ((TabHost) m.findViewById(R.id.tabhost)).setCurrentTab(i);
        // Idling runs the pending fragment transaction, so visibility checks straight after see
        // the newly selected tab.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Tab i's label colour and icon resource. */
    static void assertTabLook(MainActivity m, int i, int color, int icon) {
        // The indicator view is taken from the shadow of the tab spec tagged i. The label is
        // compared as a resolved colour int and the icon by its source resource.
        TabHost.TabSpec spec = shadowOf((TabHost) m.findViewById(R.id.tabhost)).getSpecByTag(String.valueOf(i));
        View v = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getIndicatorAsView();
        assertEquals(m.getResources().getColor(color), ((TextView) v.findViewById(R.id.tab_indicator_hint)).getCurrentTextColor());
        assertEquals(icon, shadowOf(((ImageView) v.findViewById(R.id.tab_indicator_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tabsSwitchFragmentsAndHighlight() throws Exception {
        login();
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        // The selected tab shows the tv_red label and the others revert to tv. Icons follow each
        // tab's own pair: tab 0 is shouye1 when selected and shouye otherwise, tab 2 is gouwuche1
        // and gouwuche, and tab 3 is wode and wode1.
        assertTrue(tab(m, 0) instanceof HomeFragment);
        assertTabLook(m, 0, R.color.tv_red, R.drawable.shouye1);
        clickTab(m, 2);
        assertTrue(tab(m, 2) instanceof CartFragment && tab(m, 2).isVisible());
        assertFalse(tab(m, 0).isVisible());
        assertTabLook(m, 2, R.color.tv_red, R.drawable.gouwuche1);
        assertTabLook(m, 0, R.color.tv, R.drawable.shouye);
        clickTab(m, 3);
        assertTrue(tab(m, 3) instanceof MySelfFragment && tab(m, 3).isVisible());
        assertTabLook(m, 3, R.color.tv_red, R.drawable.wode);
        assertTabLook(m, 2, R.color.tv, R.drawable.gouwuche);
        clickTab(m, 0);
        assertTrue(tab(m, 0).isVisible());
        assertTabLook(m, 0, R.color.tv_red, R.drawable.shouye1);
        assertTabLook(m, 3, R.color.tv, R.drawable.wode1);
    }

    private static void back(MainActivity m) {
        // Only a back key ACTION_DOWN is sent; the screen's reaction to it is what the test
        // observes.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        back(m);
        assertEquals(m.getString(R.string.press_another_exit), toast());
        Thread.sleep(2100); // the screen times the presses with the wall clock
        back(m); // too late: warns again
        // Two presses more than two seconds apart give two warning toasts and leave the screen
        // running.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(m.isFinishing());
        // the app ends its process on exit: stop that here and see that it was asked for
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets installing the manager, and everything else, go ahead;
            // only exit is refused.
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops the app's exit call, so control returns to the test with the
                // activity already finishing.
                throw new SecurityException("exit");
            }
        });
        try {
            // This press comes right after the second one, inside the two-second window, so it
            // exits.
            back(m);
            fail("no exit");
        } catch (SecurityException e) {
            assertTrue(m.isFinishing());
        } finally {
            // The manager is always removed, so later tests are not blocked from anything.
            System.setSecurityManager(null);
        }
    }

    private static HomeFragment home(MainActivity m) throws Exception {
        HomeFragment h = (HomeFragment) tab(m, 0);
        ViewPager vp = (ViewPager) h.getView().findViewById(R.id.vp_content);
        // Three pager pages, one per category; the wait covers the category request.
        until(() -> vp.getAdapter().getCount() == 3);
        return h;
    }

    /** The goods list of home page i, once its sections are in. */
    private static ListView page(HomeFragment h, int i, int sections) throws Exception {
        ViewPager vp = (ViewPager) h.getView().findViewById(R.id.vp_content);
        // FragmentPagerAdapter tags page fragments "android:switcher:<pager id>:<item id>". The
        // page is therefore found by that tag in the home fragment's child manager.
        long id = ((FragmentPagerAdapter) vp.getAdapter()).getItemId(i);
        ListView lv = (ListView) h.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + id).getView().findViewById(R.id.lv);
        // Counts only the sections, leaving out the header and footer views the list adds.
        until(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == sections);
        return lv;
    }

    private static View row(ListView lv, int i) {
        // i is shifted past the headers, so 0 is the first section.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static String started(MainActivity m, String extra) {
        // Each home tap must start the product page for a result; the named extra is returned for
        // checking.
        Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(GoodActivity1.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra(extra);
    }

    @Test
    public void homeShowsCategoriesGoodsAdsAndRefreshes() throws Exception {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        HomeFragment h = home(m);
        ViewGroup strip = (ViewGroup) ((ViewGroup) h.getView().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("数码", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("食品", ((TextView) strip.getChildAt(2)).getText().toString());

        ListView lv = page(h, 0, 4); // 数码: one block per goods type
        View ad = row(lv, 0);
        assertEquals("手机", text(ad, R.id.title));
        assertEquals(View.GONE, ad.findViewById(R.id.video).getVisibility());
        // Tapping the ad image opens product "1".
        ad.findViewById(R.id.ad_img).performClick();
        assertEquals("1", started(m, "id"));
        View earphones = row(lv, 1);
        assertEquals(View.GONE, earphones.findViewById(R.id.ad_img).getVisibility());
        AdapterView<?> grid = (AdapterView<?>) earphones.findViewById(R.id.ymGridView);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("蓝牙耳机 Pro", text(cell, R.id.name1));
        // The grid price has two decimals after the currency string: 299.0 shows as "299.00".
        assertEquals(m.getString(R.string.meiyuan) + "299.00", text(cell, R.id.price1));
        cell.findViewById(R.id.iv1).performClick();
        assertEquals("2", started(m, "id"));

        View video = row(page(h, 1, 2), 0); // 服装 has a video ad
        assertEquals(View.VISIBLE, video.findViewById(R.id.video).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.ad_img).getVisibility());

        // pull the list down: it asks the server again (and caches the answer anew)
        SPFHelp.getGoods(m).edit().clear().commit();
        // Down at y=10, then a move to 600, pulls the list well past its top. The release then
        // starts the refresh.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 600, 0));
        until(() -> SPFHelp.getGoods(m).getString("good_content1", "").contains("蓝牙耳机"));
        page(h, 0, 4);
    }

    @Test
    public void homeReplacesCachedCategoriesAndPassesOverACachedFailure() throws Exception {
        // A cached failed category answer must not keep the home page from loading its three
        // pages.
        SPFHelp.getGoods(RuntimeEnvironment.getApplication()).edit()
                .putString("good_type", "{\"status\":false,\"code\":\"500\"}").commit();
        home(Robolectric.setupActivity(MainActivity.class));

        // the categories kept from an earlier start differ from the server's
        SPFHelp.getGoods(RuntimeEnvironment.getApplication()).edit()
                .putString("good_type", "{\"status\":true,\"data\":[{\"id\":\"9\",\"productname\":\"旧分类\"}]}").commit();
        // A cached category list unlike the server's is replaced, so page 0 still shows its four
        // sections.
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        page(home(m), 0, 4); // 数码, not the old category's page
    }

    @Test
    public void videoAdAsksOffWifiBeforeItStarts() throws Exception {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        JCVideoPlayer player = (JCVideoPlayer) row(page(home(m), 1, 2), 0).findViewById(R.id.video);
        player.ivStart.performClick(); // Robolectric's network is mobile
        Dialog d = ShadowDialog.getLatestDialog();
        // The prompt comes from the video library. Tapping its no button closes it, and no Video
        // Event log follows, so playback did not start.
        assertEquals("取消", text(d.getWindow().getDecorView(), fm.jiecao.jcvideoplayer_lib.R.id.no));
        d.findViewById(fm.jiecao.jcvideoplayer_lib.R.id.no).performClick();
        assertFalse(d.isShowing());
        assertTrue(ShadowLog.getLogsForTag("Video Event").isEmpty());
        player.ivStart.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // On the second prompt, confirming lets playback start.
        ask.findViewById(fm.jiecao.jcvideoplayer_lib.R.id.ok).performClick();
        assertFalse(ask.isShowing());
        assertFalse(ShadowLog.getLogsForTag("Video Event").isEmpty()); // MainActivity got the start
    }

    @Test
    public void categoryPanelPicksPage() throws Exception {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        View v = home(m).getView();
        // The drop-down arrow shows the category panel and hides the tab strip.
        click(m, R.id.iv_xiala);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_tanchu).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tabs).getVisibility());
        AdapterView<?> gv = (AdapterView<?>) v.findViewById(R.id.gv_xiala);
        assertEquals(4, gv.getAdapter().getCount()); // three categories and a blank cell
        // The padding cell has no click listener, so tapping it does nothing.
        assertFalse(gv.getAdapter().getView(3, null, gv).hasOnClickListeners());
        View food = gv.getAdapter().getView(2, null, gv);
        assertEquals("食品", text(food, R.id.tv));
        // Tapping a category moves the pager to that index and closes the panel again.
        food.performClick();
        assertEquals(2, ((ViewPager) v.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(View.GONE, v.findViewById(R.id.ll_tanchu).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void messageButtonShowsNews() throws Exception {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        click(m, R.id.xiaoxi);
        // next takes the intent the message button started, which is then built as its own screen.
        Intent i = next(m);
        assertEquals(MessageActivity.class.getName(), i.getComponent().getClassName());
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, i).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 2);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("新品上市：智能手表 S2", text(first, R.id.title));
        assertEquals("2017-03-01 10:00:00", text(first, R.id.time));
    }
}
