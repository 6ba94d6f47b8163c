/*
 * Drives the four-page welcome pager and the login screen in Robolectric. A click on the last
 * page, or a fast, long swipe on it, opens login and finishes the welcome screen. Login then
 * reports an empty account, then an empty password. A rejected password leaves the screen open
 * with an empty token. After login() the token is set, and a newly opened login screen forwards to
 * the main screen with the account already filled in.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.WellcomeActivity;
import com.hg.yunjingmatou.help.SPFHelp;

import org.junit.Test;
import org.robolectric.Robolectric;


/** The welcome pages lead to login; login checks its fields and keeps the session. */
public class WelcomeLoginTest extends AppTest {

    @Test
    public void lastWelcomePageButtonOpensLogin() {
        WellcomeActivity a = Robolectric.setupActivity(WellcomeActivity.class);
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
        // There are four pages, so index 3 is the last one and the only one with the button.
        assertEquals(4, vp.getAdapter().getCount());
        vp.setCurrentItem(3);
        vp.findViewById(R.id.gggo).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * Jumps to the page without animation. It then sends a touch down at x=500 and, ms later, a
     * touch up dx px to the left. It returns whether next finds a started screen.
     */
    private static boolean swipe(WellcomeActivity a, int page, int dx, long ms) throws InterruptedException {
        ((ViewPager) a.findViewById(R.id.vp)).setCurrentItem(page, false);
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        Thread.sleep(ms); // the screen times the swipe with the wall clock
        a.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 500 - dx, 100, 0));
        return next(a) != null;
    }

    @Test
    public void onlyFastLongSwipeOnLastPageOpensLogin() throws InterruptedException {
        assertFalse(swipe(Robolectric.setupActivity(WellcomeActivity.class), 3, 120, 200)); // 600 px/s
        assertFalse(swipe(Robolectric.setupActivity(WellcomeActivity.class), 3, 60, 20));   // too short
        assertFalse(swipe(Robolectric.setupActivity(WellcomeActivity.class), 2, 120, 50));  // not last page
        // 300 px in 50 ms is 6000 px/s; even a 100 ms sleep still gives 3000 px/s, far above the
        // 600 px/s that fails.
        assertTrue(swipe(Robolectric.setupActivity(WellcomeActivity.class), 3, 300, 50)); // fast even if the sleep runs long
    }

    @Test
    public void loginChecksFieldsThenKeepsSession() throws Exception {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        click(a, R.id.login);
        assertEquals(a.getString(R.string.account_cannot_be_empty), toast());
        type(a, R.id.name, "13800000000");
        click(a, R.id.login);
        assertEquals(a.getString(R.string.password_cannot_be_empty), toast());
        type(a, R.id.pd, "bad-password");
        click(a, R.id.login);
        // The server answer arrives later, so the test waits for any toast other than the
        // empty-password one before checking the outcome.
        until(() -> toast() != null && !toast().equals(a.getString(R.string.password_cannot_be_empty)));
        assertFalse(a.isFinishing());
        // A rejected login stores no token, so the kept token is still the empty string.
        assertEquals("", SPFHelp.getToken(a));

        login();
        assertFalse(SPFHelp.getToken(a).isEmpty());
        // the session is kept: opening login again forwards to the main screen
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
        // The new screen shows the account typed before, taken from the kept session.
        assertEquals("13800000000", text(again.getWindow().getDecorView(), R.id.name));
    }
}
