/*
 * Robolectric tests for the account screens. Each test starts from a fresh backend and checks both
 * what a screen shows and what the backend state holds afterwards: stored password hashes, issued
 * tokens, push aliases and the published app version. Screens are driven through TestSupport
 * helpers that type into fields, click, follow started activities with next, and pump the looper
 * with idleUntil. The update tests publish a newer version and let VersionCheckManager download
 * its file to APK. They then check what reaches the installer, setting matching package signatures
 * where the app's signature check has to pass.
 */
package com.priberix.bee;

import static com.priberix.bee.TestSupport.idleUntil;
import static com.priberix.bee.TestSupport.next;
import static com.priberix.bee.TestSupport.settled;
import static com.priberix.bee.TestSupport.signIn;
import static com.priberix.bee.TestSupport.text;
import static com.priberix.bee.TestSupport.type;
import static com.priberix.bee.TestSupport.waitToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priberix.backend.Backend;
import com.priberix.bee.activity.*;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.model.Store;
import com.priberix.bee.update.VersionCheckManager;
import com.priberix.bee.utils.Md5Utils;
import com.priberix.bee.utils.StoreComparator;
import com.priberix.bee.view.dialog.CheckUpdateNewDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

/** Account screens: forgotten and changed password, profile and logout, shop choice, about/update, web page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The path where VersionCheckManager stores the downloaded package. The update tests check its
     * bytes, its deletion and the data URI of the installer intent.
     */
    private static final File APK = new File(VersionCheckManager.FILE_PATH, VersionCheckManager.APK_NAME);

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a missing error into "null", so the checks compare plain strings.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    private static String password() {
        // The backend keeps the MD5 of the password, so tests compare it with Md5Utils.md5 of the
        // plain text.
        return Backend.state().user("zhangsan").getString("_password");
    }

    private static void waitFound(Activity a) {
        // Waits until the about screen's status text reports a newer version.
        idleUntil(() -> a.getString(R.string.update_found_new).equals(text(a, R.id.about_version_state)));
    }

    private static String token() {
        return ConfigManager.getUserConfig().getToken();
    }

    private static List<String> shops(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter, so names come in adapter order, including rows
            // that are not on screen.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.title));
        }
        return names;
    }

    /** The phone reads the downloaded file as this app, signed with the installed app's certificate. */
    private static void signedLikeThisApp() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The installed package and the archive at APK get the same one-entry signature array, so
        // comparing the two finds a match.
        Signature[] cert = {new Signature(new byte[]{1, 2, 3})};
        shadowOf(pm).getInternalMutablePackageInfo("com.priberix.bee").signatures = cert;
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.priberix.bee";
        archive.signatures = cert;
        shadowOf(pm).setPackageArchiveInfo(APK.getPath(), archive);
    }

    private static void newerVersion(boolean forced) {
        // Publishes version code 2, named 1.1.0, with one change note, forced or not. External
        // storage is reported as mounted for the download.
        Backend.state().publishVersion(2, "1.1.0", "1.新增功能", forced);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void assertInstallerGetsTheDownload() throws Exception {
        // The one-element array lets the lambda keep the intent it found.
        Intent[] started = {null};
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The installer must receive a file URI to APK with the Android package MIME type.
        assertEquals("file://" + APK.getPath(), started[0].getDataString());
        // The file on disk must equal, byte for byte, what is served at the published download
        // path.
        try (InputStream served = new URL(Backend.state().data.getJSONObject("appVersion").getString("downloadPath")).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(APK.toPath()));
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.user_forgetpass_txt);
        ForgetPasswordActivity f = next(ForgetPasswordActivity.class);
        type(f, R.id.phone_edit, "13800000001");
        click(f, R.id.tv_get_code);
        // The button is disabled at once on click, before any reply arrives.
        assertFalse(f.findViewById(R.id.tv_get_code).isEnabled());
        waitToast("验证码已发送至您的手机，请注意查收");
        idleUntil(() -> text(f, R.id.tv_get_code).matches("剩余\\d+秒"));
        // The countdown label is captured so the test can later see that it moved on.
        String shown = text(f, R.id.tv_get_code);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(f); // the user leaves and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(f);
        // After stop and restart, the countdown is still running and shows a new number.
        idleUntil(() -> text(f, R.id.tv_get_code).matches("剩余\\d+秒") && !text(f, R.id.tv_get_code).equals(shown));
        // The code is read from the backend's record of codes sent to this phone.
        type(f, R.id.code_edit, Backend.state().validCodes.get("13800000001"), R.id.pass_edt, "new123");
        click(f, R.id.user_submit_btn);
        idleUntil(f::isFinishing);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(f); // ends the countdown thread
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Md5Utils.md5("new123"), password());

        type(login, R.id.dm_account_edit, "zhangsan", R.id.dm_pwd_edit, "new123");
        click(login, R.id.login_btn);
        idleUntil(() -> ConfigManager.getLoginConfig().isLogin());
        // The new session's token maps to member id 10001.
        assertEquals("10001", Backend.state().tokens.get(token()));
    }

    @Test
    public void forgottenPasswordRefusesBadInputAndAWrongCode() {
        ForgetPasswordActivity f = open(ForgetPasswordActivity.class);
        click(f, R.id.tv_get_code);
        // Each bad field is reported as an EditText error: an empty phone, a 10-digit phone, a
        // 5-digit code, a 5-character password, and a password that is not alphanumeric.
        assertEquals("手机号不能为空", error(f, R.id.phone_edit));
        type(f, R.id.phone_edit, "1380000000");
        click(f, R.id.tv_get_code);
        assertEquals("输入的手机号必须为11位", error(f, R.id.phone_edit));
        assertTrue(f.findViewById(R.id.tv_get_code).isEnabled());

        type(f, R.id.phone_edit, "13800000001", R.id.code_edit, "12345", R.id.pass_edt, "abc999");
        click(f, R.id.user_submit_btn);
        assertEquals("请输入6位长度的验证码", error(f, R.id.code_edit));
        type(f, R.id.code_edit, "123456", R.id.pass_edt, "abc12");
        click(f, R.id.user_submit_btn);
        assertEquals("密码长度只能为6~16个字符", error(f, R.id.pass_edt));
        type(f, R.id.pass_edt, "abc12!");
        click(f, R.id.user_submit_btn);
        assertEquals("密码只能输入字母和数字", error(f, R.id.pass_edt));
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());

        type(f, R.id.pass_edt, "abc999");
        click(f, R.id.user_submit_btn);
        // A well-formed but wrong code reaches the server, which refuses it, so the stored hash of
        // abc123 stays.
        waitToast("验证码错误");
        assertFalse(f.isFinishing());
        assertEquals(Md5Utils.md5("abc123"), password());
    }

    @Test
    public void changedPasswordLogsInAgainSilentlyAndLaterCallsUseTheNewToken() {
        signIn("zhangsan");
        // The saved account holds the old hash, the credentials used by the silent login after the
        // change.
        ConfigManager.getUserConfig().saveAccount("zhangsan", Md5Utils.md5("abc123"));
        String before = token();
        UpdatePasswordActivity u = open(UpdatePasswordActivity.class);
        type(u, R.id.reset_pwd_old_edt, "abc123", R.id.reset_pwd_new_edt, "xyz789", R.id.reset_pwd_new_again_edt, "xyz789");
        click(u, R.id.submit_reset_pwd_btn);
        idleUntil(u::isFinishing);
        assertEquals(Md5Utils.md5("xyz789"), password());
        // The change issues a new token and the backend drops the old one, yet the app stays
        // logged in.
        assertNotEquals(before, token());
        assertFalse(Backend.state().tokens.containsKey(before));
        assertTrue(ConfigManager.getLoginConfig().isLogin());

        ListView list = open(ShopChooseActivity.class).findViewById(R.id.shopList);
        idleUntil(() -> list.getAdapter().getCount() == 3);
        // The 3 shops load with the new token, and no screen is started by the load.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changePasswordRefusesBadInputAndAWrongOldPassword() {
        signIn("zhangsan");
        UpdatePasswordActivity u = open(UpdatePasswordActivity.class);
        // Each case gives the new password, its repeat and the expected toast: mismatch, length,
        // then characters.
        String[][] cases = {{"xyz789", "xyz788", "新密码两次输入不一致"}, {"xyz78", "xyz78", "新密码长度只能为6~16个字符"},
                {"xyz78!", "xyz78!", "新密码只能输入字母和数字"}};
        type(u, R.id.reset_pwd_old_edt, "abc123");
        for (String[] c : cases) {
            type(u, R.id.reset_pwd_new_edt, c[0], R.id.reset_pwd_new_again_edt, c[1]);
            click(u, R.id.submit_reset_pwd_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());
        type(u, R.id.reset_pwd_old_edt, "wrong1", R.id.reset_pwd_new_edt, "xyz789", R.id.reset_pwd_new_again_edt, "xyz789");
        click(u, R.id.submit_reset_pwd_btn);
        // The server refuses the wrong old password; the stored hash stays and the screen stays
        // open.
        waitToast("原密码错误");
        assertEquals(Md5Utils.md5("abc123"), password());
        assertFalse(u.isFinishing());
    }

    @Test
    public void profileShowsTheServersUserInfoAndOpensItsEntries() {
        signIn("zhangsan");
        // The badge number is written while the state's lock is held.
        synchronized (Backend.state()) {
            Backend.state().user("zhangsan").put("badgeNo", "P0101");
        }
        PersonalInfoDetailActivity p = open(PersonalInfoDetailActivity.class);
        View badge = p.findViewById(R.id.personal_no);
        // The badge was set only in the backend, so seeing it shows the profile reads the server's
        // user info.
        idleUntil(() -> "P0101".equals(text(badge, R.id.value)));
        String shown = TestSupport.texts(p.findViewById(R.id.rel_personal_info));
        for (String s : new String[]{"张三", "工号\nP0101", "手机号\n13800000001", "门店\n望京店", "门店\n中关村店", "门店\n朝阳大悦城店"}) {
            assertTrue(shown, shown.contains(s));
        }
        Class<?>[] entries = {UpdatePasswordActivity.class, ShopChooseActivity.class, UpdateActivity.class};
        int[] ids = {R.id.personal_update_pwd, R.id.personal_choose_shop, R.id.personal_update};
        for (int i = 0; i < ids.length; i++) {
            click(p, ids[i]);
            // The entries open their screens in this order: password change, shop choice, then
            // about/update.
            assertEquals(entries[i].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutEndsTheSessionAndLeavesOnlyTheLoginScreen() {
        signIn("zhangsan");
        // A registration id and its alias are set up so the test can see logout remove the alias.
        ConfigManager.getGlobalConfig().setGetuiRegistrationId("cid-1");
        Backend.state().aliases.put("10001", new LinkedHashSet<>(Arrays.asList("cid-1")));
        String session = token();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settled(); // the home screen's own calls are answered first
        click(home.get(), R.id.user_photo);
        PersonalInfoDetailActivity p = next(PersonalInfoDetailActivity.class);
        click(p, R.id.logout_btn);
        next(LoginActivity.class);
        assertEquals(p.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        // The alias is removed only after a backend call, hence the wait.
        idleUntil(() -> !Backend.state().aliases.containsKey("10001"));
        assertFalse(Backend.state().tokens.containsKey(session));
        assertFalse(ConfigManager.getLoginConfig().isLogin());
        assertTrue("no signed-in screen stays beneath", home.get().isFinishing() && p.isFinishing());
        // Destroying the home screen releases what it holds beyond this test.
        home.pause().stop().destroy();
    }

    @Test
    public void chooseShopFiltersByNameOrPinyinAndSavesThePick() {
        signIn("zhangsan");
        ShopChooseActivity s = open(ShopChooseActivity.class);
        ListView list = s.findViewById(R.id.shopList);
        idleUntil(() -> list.getAdapter().getCount() == 3);
        type(s, R.id.text_input, "中关");
        assertEquals(Arrays.asList("中关村店"), shops(list));
        // The pinyin prefix "wangj" matches 望京店 through PinyinUtils.
        type(s, R.id.text_input, "wangj");
        assertEquals(Arrays.asList("望京店"), shops(list));
        type(s, R.id.text_input, "xyz");
        assertEquals(0, list.getAdapter().getCount());
        // With no match, the empty-list label appears; clearing the input hides it and restores
        // all three shops.
        assertEquals(View.VISIBLE, s.findViewById(R.id.title_no_shop).getVisibility());
        type(s, R.id.text_input, "");
        assertEquals(View.GONE, s.findViewById(R.id.title_no_shop).getVisibility());
        // The position is looked up, because the row order comes from the sort.
        int at = shops(list).indexOf("望京店");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertTrue(s.isFinishing());
        assertEquals("望京店", ConfigManager.getStockConfig().getSelectedStore().getStoreName());
        Store a = new Store(), b = new Store();
        a.setSortLetters("#");
        b.setSortLetters("#");
        // StoreComparator treats two stores with the same index letter "#" as equal.
        assertEquals("stores of one index letter sort as equal", 0, new StoreComparator().compare(a, b));

        ListView again = open(ShopChooseActivity.class).findViewById(R.id.shopList);
        idleUntil(() -> again.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            TextView row = again.getAdapter().getView(i, null, again).findViewById(R.id.title);
            // The reopened list shows the saved shop in blue and the others in black.
            int want = row.getText().toString().equals("望京店") ? R.color.common_blue : R.color.black;
            assertEquals(row.getText().toString(), s.getResources().getColor(want), row.getCurrentTextColor());
        }
    }

    @Test
    public void aboutShowsTheVersionAndNoUpdate() {
        UpdateActivity u = open(UpdateActivity.class);
        // Version 1.0.0 has no newer release, so only the "no update" label shows.
        assertEquals("当前版本：1.0.0", text(u, R.id.about_cur_version));
        idleUntil(() -> u.findViewById(R.id.about_version_notupate).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, u.findViewById(R.id.about_version_state).getVisibility());
    }

    @Test
    public void updateDownloadsTheNewVersionWithProgressAndHandsItToTheInstaller() throws Exception {
        newerVersion(false);
        signedLikeThisApp();
        UpdateActivity u = open(UpdateActivity.class);
        waitFound(u);
        click(u, R.id.about_version_state);
        NotificationManager nm = u.getSystemService(NotificationManager.class);
        Set<String> progress = new LinkedHashSet<>();
        long end = System.currentTimeMillis() + 15000;
        // The main looper is pumped by hand, one task at a time, so every progress notification
        // can be sampled. When the looper is idle, the loop sleeps 5 ms to let the download thread
        // work, and it fails after 15 s.
        while (VersionCheckManager.isBackDownloading || !shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("download timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            Notification n = shadowOf(nm).getNotification(1111);
            // Notification 1111's text is collected, keeping each distinct value in first-seen
            // order.
            if (n != null) progress.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // There must be at least two distinct progress texts, and the first must be a percentage.
        assertTrue(progress.toString(), progress.size() > 1 && progress.iterator().next().matches("\\d+%"));
        assertInstallerGetsTheDownload();
    }

    @Test
    public void updateRefusesAForeignPackageAndReportsAFailedDownload() {
        newerVersion(false);
        UpdateActivity u = open(UpdateActivity.class);
        waitFound(u);
        click(u, R.id.about_version_state);
        // A second click during the download only shows a toast asking the user to wait.
        click(u, R.id.about_version_state);
        assertEquals(u.getString(R.string.update_downloading_wait), ShadowToast.getTextOfLatestToast());
        // the stand-in's file is no package signed like this app: the check deletes it and installs nothing
        idleUntil(() -> !VersionCheckManager.isBackDownloading && !APK.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A download path that fails gives the download error toast, and the downloading flag is
        // cleared.
        Backend.state().data.getJSONObject("appVersion").put("downloadPath", "http://open.shop.example/files/gone.bin");
        UpdateActivity v = open(UpdateActivity.class);
        waitFound(v);
        click(v, R.id.about_version_state);
        waitToast(v.getString(R.string.update_download_error));
        assertFalse(VersionCheckManager.isBackDownloading);
    }

    @Test
    public void splashForcedUpdateDownloadsWithItsProgressBarThenCloses() throws Exception {
        newerVersion(true);
        signedLikeThisApp();
        FrontDoorActvity front = open(FrontDoorActvity.class);
        CheckUpdateNewDialog[] dialog = {null};
        idleUntil(() -> (dialog[0] = TestSupport.fragment(front, CheckUpdateNewDialog.class)) != null);
        // The dialog's right button starts the forced download.
        dialog[0].getRightView().performClick();
        View bar = dialog[0].getView().findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, dialog[0].getView().findViewById(R.id.download_layout).getVisibility());
        // While downloading, the dialog shows its progress layout and hides the button.
        assertEquals(View.GONE, dialog[0].getRightView().getVisibility());
        assertInstallerGetsTheDownload();
        idleUntil(front::isFinishing);
        // The bar's private progress field is read by reflection and must have moved past 0.
        assertTrue((int) ReflectionHelpers.getField(bar, "progress") > 0);
    }

    @Test
    public void webPageShowsItsTitleAndLoadsTheUrl() {
        String url = "https://open.shop.example/study/index.html?userId=10001";
        // WebViewActivity is started from a plain Activity with a URL and a title, which it must
        // show and load unchanged.
        WebViewActivity.start(open(Activity.class), url, "学习平台", true);
        WebViewActivity w = next(WebViewActivity.class);
        assertEquals("学习平台", text(w, R.id.tv_title));
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
