package com.hg.yunjingmatou;

import android.app.Activity;

import com.hg.yunjingmatou.act.WellcomeActivity;
import com.hg.yunjingmatou.http.VolleyHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: starts the app's launcher screen, WellcomeActivity, in Robolectric, with the
 * app's server setting (-Dyjmt.server) pointed at the stand-in server. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Activity a = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
        System.out.println("Started " + a.getLocalClassName() + " of " + a.getString(R.string.app_name)
                + ", server " + VolleyHttp.URL);
    }
}
