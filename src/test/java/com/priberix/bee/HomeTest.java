/*
 * Drives MainActivity under Robolectric against the backend exposed by Backend.state(). It checks
 * the counters, task entries, AD device binding, the QR dialog, the study web page, the back key
 * and event-bus reloads. Each test signs an account in through TestSupport, opens the screen with
 * home() and polls the main looper with idleUntil until the asynchronous replies reach the views.
 * Tests that change backend data do it under a lock on Backend.state(), then trigger a reload by
 * pulling or by posting a bus event. They then wait for the new counts.
 */
package com.priberix.bee;

import static com.priberix.bee.TestSupport.idleUntil;
import static com.priberix.bee.TestSupport.qrText;
import static com.priberix.bee.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priberix.backend.Backend;
import com.priberix.backend.BackendState;
import com.priberix.bee.activity.LoginActivity;
import com.priberix.bee.activity.WebViewActivity;
import com.priberix.bee.activity.excep.ExcepTaskListActivity;
import com.priberix.bee.activity.recheck.RecheckListActivity;
import com.priberix.bee.busevent.BaseEvent;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.lossprevention.FinishLPOrderListActivity;
import com.priberix.bee.lossprevention.QrCodeDialog;
import com.priberix.bee.view.dialog.ChooseAdDeviceDialog;
import com.priberix.bee.view.dialog.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The home screen (MainActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Every home controller built in a test, in build order, so get(0) is the first screen opened.
     * tearDown destroys each one.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before every test. The seeded counts that loaded() waits for come from the data
        // this call leaves.
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        // MainActivity leaves the (JVM-wide) event bus only on destroy
        for (ActivityController<MainActivity> c : opened) c.pause().stop().destroy();
    }

    /**
     * setup() takes the activity through create, start and resume. Recording the controller
     * matters: an activity that is never destroyed stays registered on the shared bus and would
     * receive later tests' posts.
     */
    private MainActivity home() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * idleUntil reports a timeout as an AssertionError. Catching it and asserting again turns a
     * bare timeout into a message showing the expected and the actual text.
     */
    private static void waitText(Activity a, int id, String want) {
        try {
            idleUntil(() -> want.equals(text(a, id)));
        } catch (AssertionError e) {
            assertEquals(want, text(a, id));
        }
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE. It throws a NullPointerException if the id is not
     * in the current layout.
     */
    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** zhangsan's 望京店 as seeded: 23 self-buy orders today, 2 finished prevention orders of his, 22 rechecks, 23 tasks. */
    private static MainActivity loaded(MainActivity a) {
        // All four counters must reach their seeded values and the study badge must show. Tests
        // use this as a barrier, so data they change afterwards is not confused with the first
        // load.
        waitText(a, R.id.tvSelfCount, "23");
        waitText(a, R.id.tvFreeCount, "2");
        waitText(a, R.id.tv_miss_recheck_count, "22");
        waitText(a, R.id.tv_exception_check_count, "23");
        idleUntil(() -> shown(a, R.id.v_study_icon) == View.VISIBLE);
        return a;
    }

    /**
     * Appends a record straight to the backend's lpOrders array. A null userId leaves the order
     * without a user, as the type 2 orders added by the tests do. The empty "order" object gives
     * the record a body.
     */
    private static void addOrder(long orderId, int type, long storeId, long created, Long userId) {
        JSONObject o = new JSONObject();
        o.put("orderId", orderId);
        o.put("_preventionOrderType", type);
        o.put("erpStoreId", storeId);
        o.put("created", created);
        o.put("userId", userId);
        o.put("order", new JSONObject());
        // The same lock the tests take around every other edit of backend state.
        synchronized (Backend.state()) {
            Backend.state().data.getJSONArray("lpOrders").add(o);
        }
    }

    private static void pull(MainActivity a) throws Exception {
        TestSupport.pull(a.findViewById(R.id.refresh_layout));
    }

    /**
     * getIntExtra returns the -1 default when the intent has no "type" extra. The task-entry test
     * relies on that.
     */
    private static void assertOpened(Activity a, Class<?> screen, int type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("type", -1));
    }

    @Test
    public void openShowsUserStoreCountsTaskEntriesAndBadge() {
        TestSupport.signIn("zhangsan");
        // The display name is changed on the backend after sign-in but before the screen opens.
        // Seeing the new name proves the screen reads it from the server.
        Backend.state().user("zhangsan").put("userName", "张三丰");
        MainActivity a = loaded(home());
        assertEquals("张三丰", text(a, R.id.user_name));
        assertEquals("望京店", text(a, R.id.user_shop));
        assertEquals(View.VISIBLE, shown(a, R.id.task_miss_recheck));
        assertEquals(View.VISIBLE, shown(a, R.id.task_exception_check));

        // lisi's 中关村店 does not display the recheck entry; one open task, one self-buy order today
        TestSupport.signIn("lisi");
        // A second home screen opened under another account. The first stays alive until tearDown.
        MainActivity b = home();
        waitText(b, R.id.tv_exception_check_count, "1");
        waitText(b, R.id.tvSelfCount, "1");
        assertEquals("中关村店", text(b, R.id.user_shop));
        assertEquals(View.GONE, shown(b, R.id.task_miss_recheck));
        assertEquals(View.VISIBLE, shown(b, R.id.task_exception_check));
    }

    @Test
    public void withoutNetworkTheNoticesShow() {
        TestSupport.signIn("zhangsan");
        // With a null network, the screen is expected to toast the network error on open. The
        // device code tap, the study tap and bus event 3 are each expected to toast the no-network
        // text.
        TestSupport.network(null);
        MainActivity a = home();
        assertEquals(a.getString(R.string.tv_network_excrption), ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.tv_device_code, R.id.img_study_task}) {
            // Resetting before each action makes the latest toast belong to that action alone.
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals(a.getString(R.string.tv_local_no_net), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        EventBus.getDefault().post(new BaseEvent(3));
        assertEquals(a.getString(R.string.tv_local_no_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshShowsTheChangedRecords() throws Exception {
        TestSupport.signIn("zhangsan");
        MainActivity a = loaded(home());
        long now = System.currentTimeMillis();
        // Tracing the expected counts: today's type 2 order in store 2001 raises self-buy from 23
        // to 24, and yesterday's does not count. The type 0 order of user 10001 raises the
        // finished count from 2 to 3; user 10002's order is not counted.
        addOrder(6900001, 2, 2001, now, null);
        addOrder(6900002, 2, 2001, now - 86400000L, null); // yesterday: outside today's bounds
        addOrder(6900003, 0, 2001, now, 10001L);
        addOrder(6900004, 0, 2001, now, 10002L); // another user's
        BackendState s = Backend.state();
        synchronized (s) {
            // Marking recheck 4002 done drops the recheck count from 22 to 21. Turning off
            // _excepTask for store 2001 should hide the exception entry.
            s.find("recheckRecords", "id", 4002).put("_status", "done");
            s.find("stores", "erpStoreId", 2001).put("_excepTask", false);
            // With every plan read, the badge goes INVISIBLE rather than GONE, as the wait below
            // checks.
            for (JSONObject plan : s.list("studyPlans")) plan.put("read", true);
        }
        pull(a);
        waitText(a, R.id.tvSelfCount, "24");
        waitText(a, R.id.tvFreeCount, "3");
        waitText(a, R.id.tv_miss_recheck_count, "21");
        idleUntil(() -> shown(a, R.id.task_exception_check) == View.GONE && shown(a, R.id.v_study_icon) == View.INVISIBLE);
    }

    @Test
    public void orderEntriesOpenTheFinishedListsOnlyWithACount() throws Exception {
        TestSupport.signIn("lisi");
        MainActivity a = home();
        waitText(a, R.id.tvSelfCount, "1");
        waitText(a, R.id.tvFreeCount, "0");
        // With a finished count of "0", the entry starts nothing. With a self-buy count of "1",
        // the other entry opens the list with type 2.
        a.findViewById(R.id.rel_man_order).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.rel_finish).performClick();
        assertOpened(a, FinishLPOrderListActivity.class, 2);

        // A type 0 order of user 10002 in store 2002 brings the finished count to 1, and the entry
        // then opens the same list with type 0.
        addOrder(6900005, 0, 2002, System.currentTimeMillis(), 10002L);
        pull(a);
        waitText(a, R.id.tvFreeCount, "1");
        a.findViewById(R.id.rel_man_order).performClick();
        assertOpened(a, FinishLPOrderListActivity.class, 0);
    }

    @Test
    public void taskEntriesOpenTheTaskLists() {
        TestSupport.signIn("zhangsan");
        MainActivity a = loaded(home());
        a.findViewById(R.id.task_exception_check).performClick();
        // The task screens are started without a "type" extra, hence -1.
        assertOpened(a, ExcepTaskListActivity.class, -1);
        a.findViewById(R.id.task_miss_recheck).performClick();
        assertOpened(a, RecheckListActivity.class, -1);
    }

    private static RecyclerView deviceList(MainActivity a) {
        // The dialog is a fragment that shows asynchronously. The one-element array lets the
        // lambda hand back the fragment it found.
        a.findViewById(R.id.tv_device_code).performClick();
        ChooseAdDeviceDialog[] d = new ChooseAdDeviceDialog[1];
        idleUntil(() -> (d[0] = TestSupport.fragment(a, ChooseAdDeviceDialog.class)) != null
                && d[0].getDialog() != null && d[0].getDialog().isShowing());
        RecyclerView list = d[0].getDialog().findViewById(R.id.device_recycleview);
        // The rows arrive after the device list loads. The title carries the store name.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals(a.getString(R.string.lp_device_list_title, "望京店"), text(d[0].getDialog().getWindow().getDecorView(), R.id.tv_title));
        assertEquals("AD-WJ-01\nAD-WJ-02\n", TestSupport.texts(list));
        // Row height is 48dp rounded to pixels: at density 1.0 that is 48 px, at 2.0 it is 96.
        assertEquals(Math.round(48 * list.getResources().getDisplayMetrics().density), list.getChildAt(0).getHeight()); // rows keep their height
        return list;
    }

    @Test
    public void chosenAdDeviceShowsBoundStaysBoundAndUnchecksToNone() {
        TestSupport.signIn("zhangsan");
        MainActivity a = home();
        RecyclerView list = deviceList(a);
        assertEquals(a.getString(R.string.lp_device_not_bind), text(a, R.id.tv_bind_state));
        // relBottomBack lives in the dialog, so it is reached through the list's root view.
        list.getRootView().findViewById(R.id.relBottomBack).performClick(); // closed without a choice, then opened again
        idleUntil(() -> TestSupport.fragment(a, ChooseAdDeviceDialog.class) == null);
        list = deviceList(a);
        list.getChildAt(1).findViewById(R.id.root_layout).performClick();
        // The dialog is captured before confirming, so its dismissal can still be awaited
        // afterwards.
        Dialog dialog = TestSupport.fragment(a, ChooseAdDeviceDialog.class).getDialog();
        dialog.findViewById(R.id.relBottomSure).performClick();
        assertEquals("AD-WJ-02", text(a, R.id.tv_device_code));
        assertEquals(a.getString(R.string.lp_device_already_bind), text(a, R.id.tv_bind_state));
        idleUntil(() -> !dialog.isShowing());

        // A new screen reads the binding from ConfigManager, so the device and its checked box
        // must survive a fresh open.
        MainActivity b = home();
        list = deviceList(b);
        assertEquals("AD-WJ-02", text(b, R.id.tv_device_code));
        assertEquals(b.getString(R.string.lp_device_already_bind), text(b, R.id.tv_bind_state));
        ImageView mark = list.getChildAt(1).findViewById(R.id.decice_choose_img);
        assertEquals(R.mipmap.check_box_checked, shadowOf(mark.getBackground()).getCreatedFromResId());

        // unchecking the bound device and confirming leaves no device bound
        list.getChildAt(1).findViewById(R.id.root_layout).performClick();
        TestSupport.fragment(b, ChooseAdDeviceDialog.class).getDialog().findViewById(R.id.relBottomSure).performClick();
        assertEquals(b.getString(R.string.lp_device_not_bind), text(b, R.id.tv_bind_state));
        assertNull(ConfigManager.getStockConfig().getBindDeviceInfo().getDeviceId());
    }

    private static QrCodeDialog qrDialog(QrCodeDialog before) {
        QrCodeDialog[] d = new QrCodeDialog[1];
        idleUntil(() -> {
            // A later match overwrites an earlier one. Skipping `before` lets the refresh step
            // find the new dialog while the old one may still be listed as shown.
            for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof QrCodeDialog && x != before) d[0] = (QrCodeDialog) x;
            // The image is set only once the code arrives, so an empty ImageView means the dialog
            // is not ready yet.
            return d[0] != null && ((ImageView) d[0].findViewById(R.id.imgQrCode)).getDrawable() != null;
        });
        assertTrue(d[0].isShowing());
        return d[0];
    }

    @Test
    public void qrCodeShowsTheManageUrlAndRefreshes() throws Exception {
        TestSupport.signIn("zhangsan");
        MainActivity a = loaded(home());
        a.findViewById(R.id.rel_barcode).performClick();
        QrCodeDialog first = qrDialog(null);
        String url = qrText(first.findViewById(R.id.imgQrCode));
        // The payload must carry a code of exactly sixteen digits and v=1.
        assertTrue(url, url.matches("galaxy://manage\\?code=\\d{16}&v=1"));
        // Refresh dismisses this dialog and opens a new one with a fresh code.
        first.findViewById(R.id.relRefresh).performClick();
        assertFalse(first.isShowing());
        assertTrue(qrText(qrDialog(first).findViewById(R.id.imgQrCode)).startsWith("galaxy://manage?code="));

        // An account without a store gets a no-rights toast instead of a dialog.
        TestSupport.signIn("wangwu"); // no store
        MainActivity w = home();
        w.findViewById(R.id.rel_barcode).performClick();
        assertEquals(w.getString(R.string.no_shop_right), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyPlatformOpensTheUnifiedUrlWithTheCookie() throws Exception {
        TestSupport.signIn("zhangsan");
        MainActivity a = loaded(home());
        a.findViewById(R.id.img_study_task).performClick();
        WebViewActivity web = TestSupport.next(WebViewActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://open.shop.example/study/index.html?userId=10001&cookie="));
        // getQueryParameter undoes the percent-encoding, so the cookie parses as the JSON the app
        // built.
        JSONObject cookie = JSON.parseObject(Uri.parse(url).getQueryParameter("cookie"));
        assertEquals(ConfigManager.getUserConfig().getToken(), cookie.getString("token"));
        assertEquals(8, cookie.getIntValue("appTypeEnum"));
        assertEquals("学习平台", text(web, R.id.tv_title));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) web.findViewById(R.id.wv)).getSettings().getMixedContentMode());
        // the page the web view loads is the user's, and reading it clears the badge back home
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("张三的学习计划"));
        // Pausing and resuming the first home screen makes it reload. The badge is expected to
        // hide on that reload.
        opened.get(0).pause().resume();
        idleUntil(() -> shown(a, R.id.v_study_icon) == View.INVISIBLE);
    }

    @Test
    public void studyUrlFailureAsksAndConfirmingLogsOut() {
        TestSupport.signIn("zhangsan");
        // Captured before the screen opens, so the backend can be checked for it after logout.
        String token = ConfigManager.getUserConfig().getToken();
        MainActivity a = loaded(home());
        CommonDialog[] d = new CommonDialog[1];
        // With the backend stopped, the study URL request fails. The finally block restarts it
        // even if the wait times out, so later tests still have a backend.
        Backend.stop();
        try {
            a.findViewById(R.id.img_study_task).performClick();
            idleUntil(() -> (d[0] = TestSupport.fragment(a, CommonDialog.class)) != null
                    && d[0].getDialog() != null && d[0].getDialog().isShowing());
        } finally {
            Backend.start();
        }
        assertEquals(a.getString(R.string.system_tips), text(d[0].getDialog().getWindow().getDecorView(), R.id.dialog_title_txt));
        d[0].getDialog().findViewById(R.id.dialog_right_txt).performClick();
        TestSupport.next(LoginActivity.class);
        assertFalse(ConfigManager.getLoginConfig().isLogin());
        // The token being gone from the backend shows the logout reached the restarted backend.
        assertFalse(Backend.state().tokens.containsKey(token));
    }

    private static void back(Activity a) {
        // A down and an up event, as a real press sends. Activity handles BACK on the up of a
        // tracked down.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backOnceShowsPressAgainAndTheWindowIsTwoSeconds() {
        TestSupport.signIn("zhangsan");
        MainActivity a = home();
        // The first press only toasts and must not finish. For example, a press at t and another
        // at t+1500 ms would exit, while one at t+2001 ms counts as a first press again.
        back(a);
        long last = System.currentTimeMillis(); // not before the app noted the press
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ShadowToast.reset();
        // a press within 2 s would call System.exit: press again only once the app's (wall) clock is past the window
        idleUntil(() -> System.currentTimeMillis() - last > 2000);
        back(a);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void busEvent3ReloadsTheLossCounts() {
        TestSupport.signIn("zhangsan");
        MainActivity a = loaded(home());
        addOrder(6900001, 2, 2001, System.currentTimeMillis(), null);
        addOrder(6900003, 0, 2001, System.currentTimeMillis(), 10001L);
        // The same two orders as the pull test raise the counts, 23 to 24 and 2 to 3, with no pull
        // at all.
        EventBus.getDefault().post(new BaseEvent(3));
        waitText(a, R.id.tvSelfCount, "24");
        waitText(a, R.id.tvFreeCount, "3");
    }
}
