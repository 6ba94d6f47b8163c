package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hg.yunjingmatou.act.ChongzhiActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.MyMengyouActivity;
import com.hg.yunjingmatou.act.TixianActivity;
import com.hg.yunjingmatou.act.ZhanghuActivity;
import com.hg.yunjingmatou.help.SPFHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 26-27: the account screen and the member lists. */
public class AccountLogMembersTest extends AppTest {

    private static String log(ZhanghuActivity z) {
        return SPFHelp.getUserInfo(z).getString("zhanghu", "");
    }

    @Test
    public void accountLoadsBalanceLogAndOpensRechargeAndWithdraw() throws Exception {
        login();
        MainActivity main = MineTest.mineTab();
        click(main, R.id.zhanghu);
        ZhanghuActivity z = MineTest.open(ZhanghuActivity.class, next(main));
        until(() -> !log(z).isEmpty());
        assertEquals(2, new JSONObject(log(z)).getJSONArray("data").length());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(z, R.id.chongzhi);
        MineTest.open(ChongzhiActivity.class, next(z));
        click(z, R.id.tixian);
        MineTest.open(TixianActivity.class, next(z));
    }

    @Test
    public void accountKeepsNoLogWithoutSession() throws Exception {
        ZhanghuActivity z = Robolectric.setupActivity(ZhanghuActivity.class);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", log(z));
    }

    @Test
    public void memberListsShowThreeLevelsOfLoggedInUser() throws Exception {
        login();
        MainActivity main = MineTest.mineTab();
        click(main, R.id.mengyou);
        MyMengyouActivity m = MineTest.open(MyMengyouActivity.class, next(main));
        ExpandableListView lv = (ExpandableListView) m.findViewById(R.id.pinnedHeaderExpandableListView);
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        until(() -> ad.getChildrenCount(0) + ad.getChildrenCount(1) + ad.getChildrenCount(2) == 4);
        assertEquals(2, ad.getChildrenCount(0));
        assertEquals("赵六", text(ad.getChildView(1, 0, true, null, lv), R.id.pinned_name));
        assertEquals("钱七", text(ad.getChildView(2, 0, true, null, lv), R.id.pinned_name));
        assertEquals(m.getString(R.string.view_level3), ((TextView) ad.getGroupView(2, true, null, lv)).getText().toString());
        assertTrue(lv.isGroupExpanded(2));
    }
}
