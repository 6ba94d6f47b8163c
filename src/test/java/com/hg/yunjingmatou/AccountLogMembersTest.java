/*
 * Tests the account screen's balance log and the three-level member list against the server that
 * the base test starts. Each test waits with until for replies to arrive on the main looper, then
 * builds rows straight from the list adapters. The log helper reads the account-log value the
 * account screen stores in the user preferences, and that value shows whether the reply has been
 * handled.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hg.yunjingmatou.act.ChongzhiActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.MyMengyouActivity;
import com.hg.yunjingmatou.act.TixianActivity;
import com.hg.yunjingmatou.act.ZhanghuActivity;
import com.hg.yunjingmatou.act.ZhuceActivity;
import com.hg.yunjingmatou.help.SPFHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The account screen and the member lists. */
public class AccountLogMembersTest extends AppTest {

    private static String log(ZhanghuActivity z) {
        // Returns an empty string when nothing is stored, which the tests treat as "not loaded
        // yet".
        return SPFHelp.getUserInfo(z).getString("zhanghu", "");
    }

    @Test
    public void accountLoadsBalanceLogAndOpensRechargeAndWithdraw() throws Exception {
        login();
        MainActivity main = MineTest.mineTab();
        click(main, R.id.zhanghu);
        ZhanghuActivity z = MineTest.open(ZhanghuActivity.class, next(main));
        // Waits on the stored log rather than the list, because a row count alone cannot tell an
        // empty reply from one that has not arrived.
        until(() -> !log(z).isEmpty());
        ListView lv = (ListView) z.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("充值", text(MyOrdersTest.row(lv, 0), R.id.type));
        assertEquals("100", text(MyOrdersTest.row(lv, 0), R.id.money));
        assertEquals("订单支付", text(MyOrdersTest.row(lv, 1), R.id.type));
        assertEquals("-10", text(MyOrdersTest.row(lv, 1), R.id.money));
        // The most recent dialog must no longer be showing once the log has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(z, R.id.chongzhi);
        MineTest.open(ChongzhiActivity.class, next(z));
        click(z, R.id.tixian);
        MineTest.open(TixianActivity.class, next(z));
    }

    @Test
    public void accountShowsNoRowsWithoutSessionOrEntries() throws Exception {
        ZhanghuActivity z = Robolectric.setupActivity(ZhanghuActivity.class);
        // Without a login there is no stored log to wait for, so the test waits for the latest
        // dialog to close instead.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", log(z));
        assertEquals(0, ((ListView) z.findViewById(R.id.lv)).getAdapter().getCount());
        // a newly registered user has no entries of the demo user's
        ZhuceActivity r = Robolectric.setupActivity(ZhuceActivity.class);
        type(r, R.id.phone, "13912345678");
        type(r, R.id.pd, "secret1");
        // The code is whatever the send-code tap printed, read back by AccountTest.sendCode.
        type(r, R.id.yzm, AccountTest.sendCode(r, "13912345678"));
        click(r, R.id.next);
        until(() -> "注册成功".equals(toast()));
        login("13912345678", "secret1");
        ZhanghuActivity mine = Robolectric.setupActivity(ZhanghuActivity.class);
        // The new user's stored log becomes non-empty even though it holds no rows, so the wait is
        // on the stored value and the row count is then checked as 0.
        until(() -> !log(mine).isEmpty());
        assertEquals(0, ((ListView) mine.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void memberListsShowThreeLevelsOfLoggedInUser() throws Exception {
        login();
        MainActivity main = MineTest.mineTab();
        click(main, R.id.mengyou);
        MyMengyouActivity m = MineTest.open(MyMengyouActivity.class, next(main));
        ExpandableListView lv = (ExpandableListView) m.findViewById(R.id.pinnedHeaderExpandableListView);
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        // Waits on the sum because the three replies arrive separately, and a reply that has not
        // arrived counts as an empty group.
        until(() -> ad.getChildrenCount(0) + ad.getChildrenCount(1) + ad.getChildrenCount(2) == 4);
        assertEquals(2, ad.getChildrenCount(0));
        // A null convertView makes the adapter inflate a fresh row for each call.
        assertEquals("赵六", text(ad.getChildView(1, 0, true, null, lv), R.id.pinned_name));
        assertEquals("钱七", text(ad.getChildView(2, 0, true, null, lv), R.id.pinned_name));
        // The cast expects the root of the group layout to be the title TextView itself.
        assertEquals(m.getString(R.string.view_level3), ((TextView) ad.getGroupView(2, true, null, lv)).getText().toString());
        // Group 2 is open because the adapter's setData expands every group.
        assertTrue(lv.isGroupExpanded(2));
    }
}
