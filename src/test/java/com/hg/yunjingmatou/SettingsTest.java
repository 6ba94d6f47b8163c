/*
 * Checks the settings, about and feedback screens. Confirmations appear as dialogs found through
 * ShadowDialog's latest dialog, and press clicks their buttons. homePictures first opens the home
 * page so the image loader fills its folder, which gives the cache clearing something to remove.
 * The update tests delete the app.apk file at the relative path sdcard/yjmt first, so nothing left
 * by an earlier run can satisfy or block the download checks.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.hg.yunjingmatou.act.AboutActivity;
import com.hg.yunjingmatou.act.LoginActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.SettingActivity;
import com.hg.yunjingmatou.act.YijianActivity;
import com.hg.yunjingmatou.help.BitmapHelp;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.view.IphoneDialog;
import com.hg.yunjingmatou.view.UpdateDialog;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Settings (push, cache, logout), about (update, call) and feedback. */
public class SettingsTest extends AppTest {

    private static Dialog dialog() {
        // Each action that opens a dialog replaces this result, so read it right after the action.
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog d, int id) {
        // Clicks a button inside the dialog by view id, e.g. iphone_ok or iphone_cancel.
        d.findViewById(id).performClick();
    }

    /** Opens the home page and waits until the image loader has kept its pictures; their folder. */
    private static File homePictures() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        File dir = new File(BitmapHelp.getPath(main));
        // list() is null while the folder does not exist yet, so both checks are needed.
        until(() -> dir.list() != null && dir.list().length > 0);
        return dir;
    }

    @Test
    public void settingsPushCacheAndLogout() throws Exception {
        login();
        File dir = homePictures();
        MainActivity main = MineTest.mineTab();
        click(main, R.id.setting);
        SettingActivity s = MineTest.open(SettingActivity.class, next(main));

        click(s, R.id.slideSwitch);
        // The first tap stops push.
        assertTrue(JPushInterface.isPushStopped(s));
        // reopened, the switch shows push off: one tap turns it on again
        click(Robolectric.setupActivity(SettingActivity.class), R.id.slideSwitch);
        assertFalse(JPushInterface.isPushStopped(s));

        // The home pictures make the displayed cache size non-zero.
        assertNotEquals("0B", text(s.getWindow().getDecorView(), R.id.huancun));
        click(s, R.id.qingli);
        assertEquals(s.getString(R.string.confirm_empty_cache), text(dialog().getWindow().getDecorView(), R.id.iphone_msg));
        press(dialog(), R.id.iphone_ok);
        // Confirming empties the picture folder and resets the size label.
        assertEquals(0, dir.list().length);
        assertEquals("0B", text(s.getWindow().getDecorView(), R.id.huancun));
        assertEquals(s.getString(R.string.empty_cache), toast());

        click(s, R.id.over);
        press(dialog(), R.id.iphone_ok);
        assertEquals("", SPFHelp.getUser(s));
        // getBoolean defaults to true, so false proves logout wrote the flag.
        assertFalse(SPFHelp.getConfig(s).getBoolean("isLogin", true));
        assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
        // Logout finishes both the settings screen and the main screen.
        assertTrue(s.isFinishing() && main.isFinishing());
    }

    @Test
    public void cancelledDialogsKeepCacheAndSession() throws Exception {
        login();
        File dir = homePictures();
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        // Clears earlier starts so a null from next(s) later reflects only the taps below.
        shadowOf(s).clearNextStartedActivities();
        click(s, R.id.qingli);
        press(dialog(), R.id.iphone_cancel);
        click(s, R.id.over);
        press(dialog(), R.id.iphone_cancel);
        assertFalse(dialog().isShowing());
        assertTrue(dir.list().length > 0);
        // sid 1 is still stored, so cancelling the logout kept the session.
        assertEquals(1, SPFHelp.getSid(s));
        assertNull(next(s));
        assertFalse(s.isFinishing());
    }

    @Test
    public void aboutOffersNewerVersionDownloadsItAndCalls() throws Exception {
        // A relative path, resolved against the working directory of the test run.
        File apk = new File("sdcard/yjmt/app.apk");
        apk.delete();
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        click(s, R.id.about);
        AboutActivity a = MineTest.open(AboutActivity.class, next(s));
        click(a, R.id.update);
        until(() -> dialog() instanceof UpdateDialog);
        UpdateDialog u = (UpdateDialog) dialog();
        View root = u.getWindow().getDecorView();
        // The server offers version code 2, higher than the installed one, so the update dialog
        // appears.
        assertTrue(text(root, R.id.update_msg).contains("code:2"));
        press(u, R.id.update_ok);
        // Accepting shows the progress area, which reaches 100% once the file is written.
        until(() -> "100%".equals(text(root, R.id.update_percent)));
        assertEquals(View.VISIBLE, u.findViewById(R.id.update_ll_progress).getVisibility());
        assertTrue(apk.length() > 0);

        a.findViewById(R.id.call_phone).performLongClick();
        // A long press only asks for confirmation; the call intent is started after OK.
        assertNull(next(a)); // not before the dialog's OK
        press(dialog(), R.id.iphone_ok);
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075500000000", call.getDataString());
    }

    @Test
    public void aboutDownloadThatFailsClosesTheDialogAndSaysSo() throws Exception {
        File apk = new File("sdcard/yjmt/app.apk");
        apk.delete();
        // A directory sits at the file's path, so the download cannot be written there.
        apk.mkdirs(); // a folder where the file should go: the download cannot be saved
        try {
            AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
            click(a, R.id.update);
            until(() -> dialog() instanceof UpdateDialog);
            UpdateDialog u = (UpdateDialog) dialog();
            press(u, R.id.update_ok);
            until(() -> a.getString(R.string.download_failed).equals(toast()));
            assertFalse(u.isShowing());
        } finally {
            // Removes the directory so that later download tests can create the file.
            apk.delete();
        }
    }

    @Test
    public void aboutCancelsAndSaysLatestWhenInstalledIsNotOlder() throws Exception {
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        a.findViewById(R.id.call_phone).performLongClick();
        press(dialog(), R.id.iphone_cancel);
        click(a, R.id.update);
        until(() -> dialog() instanceof UpdateDialog);
        press(dialog(), R.id.update_cancel);
        assertFalse(dialog().isShowing());
        assertNull(next(a));
        // Sets the installed version code to 2, equal to the server's, so the check reports the
        // latest version instead of showing a dialog.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 2;
        click(a, R.id.update);
        until(() -> a.getString(R.string.is_the_latest_version).equals(toast()));
    }

    @Test
    public void feedbackShowsWhatWasTyped() {
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        click(s, R.id.yijian);
        YijianActivity y = MineTest.open(YijianActivity.class, next(s));
        type(y, R.id.et, "希望增加夜间模式");
        click(y, R.id.submit);
        // Submitting shows the typed feedback text back as a toast.
        assertEquals("希望增加夜间模式", toast());
    }
}
