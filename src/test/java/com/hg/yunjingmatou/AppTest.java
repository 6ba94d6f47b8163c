package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.http.VolleyHttp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Every test runs the app against the stand-in server, started once on the port that the app's
 * server setting (yjmt.server, VolleyHttp.URL) names and reset to its data file before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(URI.create(VolleyHttp.URL).getPort());
            server.start();
        }
        server.reset();
        StubServer.coinPaid = false;
    }

    /** Runs the main looper, where Volley answers arrive, until cond holds. */
    protected static void until(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs in as the demo user through the login screen. */
    protected static void login() throws Exception {
        login("13800000000", "123456");
        assertEquals(1, SPFHelp.getSid(RuntimeEnvironment.getApplication()));
    }

    /** Logs in through the login screen. */
    protected static void login(String phone, String password) throws Exception {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.name, phone);
        type(a, R.id.pd, password);
        click(a, R.id.login);
        until(() -> a.isFinishing());
    }
}
