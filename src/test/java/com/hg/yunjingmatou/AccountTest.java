/*
 * Tests registration and password recovery reached from the login screen's buttons. Screens opened
 * with start are tracked so that destroy can take each one through pause, stop and destroy after
 * the test. open also keeps the request in req, so a finished screen's result can be handed back
 * to the login screen. Codes are read from what the send-code tap prints, a wrong code is built to
 * differ from the real one, and popups are found as the application's latest popup window.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.ZhaoHuiMMActivity;
import com.hg.yunjingmatou.act.ZhuceActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Register from the login screen, recover the password by SMS code. */
public class AccountTest extends AppTest {

    /**
     * Controllers of every screen this test started, in start order; destroy ends them all.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The last request made through open, reused to deliver a finished screen's result back to the
     * login screen.
     */
    private IntentForResult req;

    private <T extends Activity> T start(ActivityController<T> c) {
        started.add(c);
        // setup runs the usual launch sequence through resume, so the returned screen is already
        // visible.
        return c.setup().get();
    }

    /** Ends the screens as the framework would after finish(); the recovery screen then drops its SMS handler. */
    @After
    public void destroy() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static boolean popupShowing() {
        // The null check covers the case where no popup has been shown yet.
        return popup() != null && popup().isShowing();
    }

    /** Opens the screen that the login screen's button starts for a result. */
    private <T extends Activity> T open(LoginActivity login, int button, Class<T> c) {
        click(login, button);
        req = shadowOf(login).getNextStartedActivityForResult();
        // Fails early if the button started some screen other than the expected one.
        assertEquals(c.getName(), req.intent.getComponent().getClassName());
        return start(Robolectric.buildActivity(c, req.intent));
    }

    /** The phone of the logged-in user as the app stored it. */
    private static String userPhone() {
        // The stored user string is parsed as JSON; optString gives empty text when the phone is
        // missing.
        return MyUtil.getJson(SPFHelp.getUser(RuntimeEnvironment.getApplication())).optString("phone");
    }

    private static void loginAs(String phone, String pd) throws Exception {
        login(phone, pd);
        assertEquals(phone, userPhone());
    }

    @Test
    public void registeredUserIsLoggedInAndCanLogInAgain() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ZhuceActivity z = open(login, R.id.zhuce, ZhuceActivity.class);
        type(z, R.id.phone, "13912345678");
        type(z, R.id.pd, "secret1");
        String code = sendCode(z, "13912345678");
        // a wrong code registers nothing
        type(z, R.id.yzm, code.equals("1000") ? "1001" : "1000");
        click(z, R.id.next);
        // A check that something does not happen cannot use until, so the test waits a fixed 300
        // ms for the reply, then runs the looper once before asserting that no popup appeared.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(popupShowing());
        type(z, R.id.yzm, code);
        click(z, R.id.next);
        until(AccountTest::popupShowing);
        assertEquals("注册成功", toast());
        // Tapping OK on the success popup finishes the registration screen.
        popup().getContentView().findViewById(R.id.zhuce_ok).performClick();
        assertTrue(z.isFinishing());
        // the framework hands the result back to the login screen, which logs in with the new account
        shadowOf(login).receiveResult(req.intent, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
        until(login::isFinishing);
        // A successful login shows up as the login screen finishing after it starts the main
        // screen.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("13912345678", userPhone());
    }

    @Test
    public void registerChecksPhonePasswordAndTakenPhone() throws Exception {
        ZhuceActivity z = Robolectric.setupActivity(ZhuceActivity.class);
        // Empty fields are checked before anything else.
        click(z, R.id.next);
        assertEquals("不能为空", toast());
        // A code is filled in so the later checks get past the empty-field check.
        type(z, R.id.yzm, "1234");
        // A ten-digit number fails the phone check.
        type(z, R.id.phone, "2391234567");
        type(z, R.id.pd, "secret1");
        click(z, R.id.next);
        assertEquals("请输入正确的电话", toast());
        type(z, R.id.phone, "13912345678");
        // Five characters fail the length rule, which asks for at least six.
        type(z, R.id.pd, "12345");
        click(z, R.id.next);
        assertEquals("密码长度不能小于6位", toast());
        type(z, R.id.phone, "13800000000");
        type(z, R.id.pd, "secret1");
        type(z, R.id.yzm, sendCode(z, "13800000000"));
        click(z, R.id.next);
        // The server rejects the taken phone, so the test waits for the reply's toast and then
        // checks that nothing else happened.
        until(() -> toast().equals("该手机号已注册"));
        assertFalse(popupShowing());
        assertFalse(z.isFinishing());
    }

    /** Taps "send code" and reads the code the SMS service sends (the stand-in prints it). */
    static String sendCode(Activity a, String phone) {
        // System.out is swapped only for the click and put back in finally, so a failing click
        // does not leave output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        // With autoflush on, each printed line reaches the buffer at once.
        System.setOut(new PrintStream(sms, true));
        try {
            click(a, R.id.getNum);
        } finally {
            System.setOut(out);
        }
        // Finds the line that names this phone after +86 and captures the digits that follow "is".
        Matcher m = Pattern.compile("code for \\+86 " + phone + " is (\\d+)").matcher(sms.toString());
        // On no match, the captured output becomes the failure message.
        assertTrue(sms.toString(), m.find());
        return m.group(1);
    }

    /**
     * Fills phone, code and password, then submits.
     */
    private static void submit(ZhaoHuiMMActivity a, String phone, String code, String pd) {
        type(a, R.id.phone, phone);
        type(a, R.id.yzm, code);
        type(a, R.id.pd, pd);
        click(a, R.id.next);
    }

    @Test
    public void smsCodeSetsNewPasswordThatLogsIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ZhaoHuiMMActivity a = open(login, R.id.wangjimima, ZhaoHuiMMActivity.class);
        type(a, R.id.phone, "13800000000");
        String code = sendCode(a, "13800000000");
        assertEquals(a.getString(R.string.send_code_success), toast());

        submit(a, "13800000000", code.equals("1000") ? "1001" : "1000", "newpass");
        // A wrong code must not bring up the success message.
        assertNotEquals(a.getString(R.string.verify_code_correct), toast());
        assertFalse(popupShowing());

        submit(a, "13800000000", code, "newpass");
        assertEquals(a.getString(R.string.verify_code_correct), toast());
        // The popup opens only after the server's reply, hence the wait.
        until(AccountTest::popupShowing);
        popup().getContentView().findViewById(R.id.zhuce_ok).performClick();
        assertTrue(a.isFinishing());

        // The new password must log in, and loginAs also checks the stored phone.
        loginAs("13800000000", "newpass");
    }

    @Test
    public void recoveryChecksFieldsAndUnknownPhone() throws Exception {
        ZhaoHuiMMActivity a = start(Robolectric.buildActivity(ZhaoHuiMMActivity.class));
        // Sending a code with an empty phone is refused first.
        click(a, R.id.getNum);
        assertEquals(a.getString(R.string.phone_not_empty), toast());
        click(a, R.id.next);
        assertEquals(a.getString(R.string.not_empty), toast());
        // Ten digits fail the phone format check; on the next line the three-letter password fails
        // the password rule.
        submit(a, "1380000000", "1234", "newpass");
        assertEquals(a.getString(R.string.phone_format_error), toast());
        submit(a, "13800000000", "1234", "new");
        assertEquals(a.getString(R.string.password_format_error), toast());

        // a phone nobody registered gets a code, but the server sets no password
        type(a, R.id.phone, "13711111111");
        String code = sendCode(a, "13711111111");
        submit(a, "13711111111", code, "newpass");
        // The failure toast comes from the server's reply, so the test waits for it.
        until(() -> toast().equals(a.getString(R.string.modify_failed)));
        assertFalse(popupShowing());

        // nor does that code reset the password of another number typed after it was sent
        submit(a, "13800000000", code, "newpass");
        assertNotEquals(a.getString(R.string.verify_code_correct), toast());
        // The demo user's original password still logs in, so the reset with the mismatched phone
        // changed nothing.
        login();
    }
}
