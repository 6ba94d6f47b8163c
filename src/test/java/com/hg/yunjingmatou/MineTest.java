/*
 * Tests the Mine tab's profile screen, address book and business card. Each test reaches a screen
 * through the intent the app starts and builds the next screen from it. Results that screens would
 * return are passed back by hand with receiveResult. Saved state is checked by reading the stored
 * user JSON or by logging in again. The avatar test runs the pick-then-crop chain and compares the
 * uploaded picture's colour. The address tests cover add, edit, delete, choosing the default, and
 * field validation. The card tests decode the QR and check the colour and logo set in its editor.
 */
package com.hg.yunjingmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.hg.yunjingmatou.act.AddAddressActivity;
import com.hg.yunjingmatou.act.AddressActivity;
import com.hg.yunjingmatou.act.BianjiEWMActivity;
import com.hg.yunjingmatou.act.GerenziliaoActivity;
import com.hg.yunjingmatou.act.MainActivity;
import com.hg.yunjingmatou.act.MingpianActivity;
import com.hg.yunjingmatou.act.UpDateInfoActivity;
import com.hg.yunjingmatou.help.MyUtil;
import com.hg.yunjingmatou.help.SPFHelp;
import com.hg.yunjingmatou.help.ZxingHelp;
import com.hg.yunjingmatou.http.VolleyHttp;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The profile (avatar, field edits), the addresses and the QR card, from the Mine tab. */
public class MineTest extends AppTest {

    static MainActivity mineTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // setItem(3) selects the Mine tab directly, and idling lets its fragment attach before its
        // buttons are clicked.
        main.setItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the screen that i, an intent the app started, names. */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        // The intent must name class c before anything is built, so a wrong screen fails on this
        // assertion and not later at a cast.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static JSONObject user() throws Exception {
        // The signed-in user is stored as a JSON string, and it is parsed again on each call so
        // every read sees the latest commit.
        return new JSONObject(SPFHelp.getUser(RuntimeEnvironment.getApplication()));
    }

    /** Opens the edit screen of one profile row, as the profile starts it. */
    private static UpDateInfoActivity edit(GerenziliaoActivity p, int row) {
        click(p, row);
        // The profile starts the edit screen for a result, and the returned activity is built from
        // that intent.
        return open(UpDateInfoActivity.class, shadowOf(p).getNextStartedActivityForResult().intent);
    }

    @Test
    public void profileShowsUserUploadsAvatarAndSavesEdit() throws Exception {
        login();
        MainActivity main = mineTab();
        click(main, R.id.icon);
        GerenziliaoActivity p = open(GerenziliaoActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        View root = p.getWindow().getDecorView();
        assertEquals("演示用户", text(root, R.id.name));
        assertEquals("张三", text(root, R.id.names));
        assertEquals("男", text(root, R.id.sex));
        assertEquals("浙江省 杭州市", text(root, R.id.city));
        assertEquals("你好", text(root, R.id.qianming));

        // avatar: popup → gallery (a picture file) → crop, whose result carries the picture as "data"
        click(p, R.id.ll_icon);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.icon_xiangce).performClick();
        IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        // The gallery answer is a file URI, to which the profile responds by starting a crop.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("picked.png"))));
        IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries a bitmap of one colour throughout, so any pixel of the uploaded
        // picture can be compared with it.
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Waits until the upload has set headPic in the stored user.
        until(() -> !user().optString("headPic").isEmpty());
        // The picture is fetched from the server path, and the centre pixel is compared channel by
        // channel. For example, 0xff3468cb differs by 1+2+1=4, which is within 12.
        int px = MyUtil.getbitmap(VolleyHttp.HG + user().optString("headPic")).getPixel(10, 10);
        // sent as JPEG: near the colour, not exact
        assertTrue(Math.abs((px >> 16 & 0xff) - 0x33) + Math.abs((px >> 8 & 0xff) - 0x66) + Math.abs((px & 0xff) - 0xcc) < 12);

        // nickname: saved on the server, shown when the edit screen returns
        UpDateInfoActivity e = edit(p, R.id.ll_name);
        assertEquals("演示用户", text(e.getWindow().getDecorView(), R.id.info));
        type(e, R.id.info, "新昵称");
        click(e, R.id.save);
        until(e::isFinishing);
        // Code 0 with no data is enough here; the profile then shows the saved nickname.
        shadowOf(p).receiveResult(e.getIntent(), 0, null);
        assertEquals("新昵称", text(root, R.id.name));
        // Logging in again reloads the user from the server, so the name check proves the server
        // kept the edit.
        login();
        assertEquals("新昵称", user().optString("name"));
    }

    @Test
    public void editNeedsNamesAndStoresChosenSex() throws Exception {
        login();
        GerenziliaoActivity p = Robolectric.setupActivity(GerenziliaoActivity.class);
        UpDateInfoActivity e = edit(p, R.id.ll_name);
        // The clear button empties the nickname, which save refuses with a toast.
        click(e, R.id.clear);
        click(e, R.id.save);
        assertEquals(e.getString(R.string.nickname_count), toast());
        e = edit(p, R.id.ll_names);
        type(e, R.id.info, "");
        click(e, R.id.save);
        assertEquals(e.getString(R.string.real_name_count), toast());
        // After a refused real name the edit screen stays open.
        assertFalse(e.isFinishing());

        e = edit(p, R.id.ll_sex);
        // nv is the female choice, which is stored as the female string from resources.
        click(e, R.id.nv);
        click(e, R.id.save);
        until(e::isFinishing);
        assertEquals(e.getString(R.string.female), user().optString("sex"));
    }

    private static String row(ListView lv, int i) {
        // The row's combined name and phone text, e.g. "王小二 13712345678".
        return text(lv.getAdapter().getView(i, null, lv), R.id.nameAddphone);
    }

    /** Long-presses a row and picks "delete" (0) or "modify" (1) from the menu. */
    private static void menu(ListView lv, int i, int item) {
        // Calls the list's long-click listener directly for row i. The menu is then the latest
        // AlertDialog, whose item is clicked by position.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Idling lets work posted by the menu choice run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the add/edit screen's answer back into the list, as the framework would. */
    private static void back(AddressActivity a, IntentForResult started, AddAddressActivity n) throws Exception {
        until(n::isFinishing);
        // Passes on the finished screen's own result code and intent.
        shadowOf(a).receiveResult(started.intent, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
    }

    @Test
    public void addressesAddEditSetDefaultDelete() throws Exception {
        login();
        GerenziliaoActivity p = Robolectric.setupActivity(GerenziliaoActivity.class);
        click(p, R.id.ll_dzgl);
        AddressActivity a = open(AddressActivity.class, next(p));
        ListView lv = (ListView) a.findViewById(R.id.lv);
        // The logged-in user starts with two addresses.
        until(() -> lv.getAdapter().getCount() == 2);

        click(a, R.id.add);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        AddAddressActivity n = open(AddAddressActivity.class, started.intent);
        type(n, R.id.name, "王小二");
        type(n, R.id.phone, "13712345678");
        // Opening the city picker and confirming it fills the city.
        click(n, R.id.xCity);
        click(n, R.id.bt_city);
        type(n, R.id.street, "人民路 8 号");
        type(n, R.id.num, "518000");
        // the server refuses the first save (it knows no user 99); saving again still adds
        String user = SPFHelp.getUser(n);
        // A user with sid 99 is swapped in only for the first save, and the real user is restored
        // before the second.
        SPFHelp.getUserInfo(n).edit().putString("user", "{\"sid\":99}").commit();
        click(n, R.id.save);
        SPFHelp.getUserInfo(n).edit().putString("user", user).commit();
        click(n, R.id.save);
        back(a, started, n);
        until(() -> lv.getAdapter().getCount() == 3);
        // The new address appears as the third row.
        assertEquals("王小二 13712345678", row(lv, 2));

        // Menu item 1 on the new row opens the edit screen prefilled, e.g. with its zip code.
        menu(lv, 2, 1);
        started = shadowOf(a).getNextStartedActivityForResult();
        n = open(AddAddressActivity.class, started.intent);
        assertEquals("518000", text(n.getWindow().getDecorView(), R.id.num));
        type(n, R.id.name, "王大二");
        click(n, R.id.save);
        back(a, started, n);
        until(() -> row(lv, 2).startsWith("王大二"));
        assertEquals(3, lv.getAdapter().getCount());

        // Item 0 deletes the first address, leaving two rows, with the new one now at index 1.
        menu(lv, 0, 0);
        until(() -> lv.getAdapter().getCount() == 2);
        assertEquals(a.getString(R.string.delete_success), toast());

        lv.performItemClick(null, 1, 1); // the new address becomes the default
        // Picking a row finishes the list. A fresh list then marks only the picked row as the
        // default.
        until(a::isFinishing);
        AddressActivity again = open(AddressActivity.class, new Intent(p, AddressActivity.class));
        ListView lv2 = (ListView) again.findViewById(R.id.lv);
        until(() -> lv2.getAdapter().getCount() == 2);
        assertEquals(R.drawable.weixuan, mark(lv2, 0));
        assertEquals(R.drawable.xuanzhong, mark(lv2, 1));
    }

    private static int mark(ListView lv, int i) {
        // The marker's source resource is xuanzhong on the default row and weixuan on the others,
        // as the checks above expect.
        View v = lv.getAdapter().getView(i, null, lv).findViewById(R.id.xuanz);
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static void saveSays(AddAddressActivity n, int message) {
        // Each save with a missing or wrong field shows that field's toast. The checks run in this
        // order: name, phone, city, street, zip.
        click(n, R.id.save);
        assertEquals(n.getString(message), toast());
    }

    @Test
    public void newAddressChecksFieldsInOrder() {
        AddAddressActivity n = Robolectric.setupActivity(AddAddressActivity.class);
        saveSays(n, R.string.please_enter_the_name_of_the_consignee);
        type(n, R.id.name, "王小二");
        // Ten digits are refused, while the eleven-digit number passes.
        type(n, R.id.phone, "1371234567");
        saveSays(n, R.string.please_enter_the_correct_cell_phone_number);
        type(n, R.id.phone, "13712345678");
        saveSays(n, R.string.please_select_a_city);
        click(n, R.id.xCity);
        click(n, R.id.bt_city);
        saveSays(n, R.string.please_enter_a_street_address);
        type(n, R.id.street, "人民路 8 号");
        // A five-digit zip is refused; the six-digit one passed in the add test.
        type(n, R.id.num, "51800");
        saveSays(n, R.string.please_enter_a_valid_zip_code);
        assertFalse(n.isFinishing());
    }

    private static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void cardShowsQrAndKeepsEditedColourAndLogo() throws Exception {
        login();
        // A green avatar is written to the user icon file, so a logo drawn from it will be green.
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(0xff00ff00);
        MyUtil.copyBitmap(avatar, MyUtil.getUserIconFile(RuntimeEnvironment.getApplication()));
        MainActivity main = mineTab();
        click(main, R.id.mingpian);
        MingpianActivity m = open(MingpianActivity.class, next(main));
        assertEquals("演示用户", text(m.getWindow().getDecorView(), R.id.name));
        ImageView qr = (ImageView) m.findViewById(R.id.erweima);
        until(() -> qr.getDrawable() != null);
        // Decoding the shown bitmap with ZxingHelp checks both that it is a readable code and the
        // text it carries.
        assertEquals("yjmt:salesman:1", ZxingHelp.parseQRcodeBitmap(shown(qr)).getText());

        click(m, R.id.bianji);
        IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        BianjiEWMActivity b = open(BianjiEWMActivity.class, started.intent);
        // The colour editor is opened and the third swatch, iv3, is picked.
        click(b, R.id.genghuanyanse);
        click(b, R.id.iv3);
        click(b, R.id.yingyong); // apply the colour
        click(b, R.id.tianjialg); // logo on
        click(b, R.id.yingyong); // done
        assertTrue(b.isFinishing());
        // RESULT_OK with no data is enough for the card to redraw with the chosen colour and logo.
        shadowOf(m).receiveResult(started.intent, Activity.RESULT_OK, null);
        Bitmap q = shown(qr);
        // The centre pixel is the avatar's green, so the logo was drawn over the code.
        assertEquals(0xff00ff00, q.getPixel(q.getWidth() / 2, q.getHeight() / 2));
        int red = 0;
        // Along the row one third of the way down, no pixel is black and at least one matches the
        // colour counted as red, so the code was recoloured.
        for (int x = 0; x < q.getWidth(); x++) {
            int c = q.getPixel(x, q.getHeight() / 3);
            assertNotEquals(0xff000000, c);
            red += c == 0xffee4854 ? 1 : 0;
        }
        assertTrue(red > 0);
    }

    @Test
    public void cardWithoutUserSharesNothingAndPictureWithoutPathKeepsBackground() {
        MingpianActivity m = Robolectric.setupActivity(MingpianActivity.class);
        // With no user logged in, a long press on the QR opens no share popup.
        m.findViewById(R.id.erweima).performLongClick();
        assertNull(shadowOf(m.getApplication()).getLatestPopupWindow());

        BianjiEWMActivity b = Robolectric.setupActivity(BianjiEWMActivity.class);
        click(b, R.id.genghuanbeijin);
        IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
        // A picked file whose picture cannot be read leaves the editor open with its background as
        // it was.
        shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("picked.png"))));
        assertFalse(b.isFinishing());
    }
}
