/*
 * Drives the exception-message screens under Robolectric against the test backend, with one user
 * signed in before each test. Most tests start from loaded(), which builds the list screen and
 * waits for its first page to finish, and then scroll, pull or tap rows. Results are read from
 * rendered row texts, toasts, started intents and the backend's stored messages. The counts of 20
 * rows for the first page and 26 after paging come from the seeded messages.
 */
package com.priberix.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priberix.backend.Backend;
import com.priberix.bee.activity.ExceptionListActivity;
import com.priberix.bee.activity.ExceptionMsgDetailActivity;
import com.priberix.bee.model.ExceptionMsgInfo;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Exception messages: the list from the home screen, paging, pull to refresh, rows, the detail with its QR. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Before
    public void setUp() {
        // Each test gets fresh backend state and a signed-in user; the home-entry test checks that
        // the messages of user id 10001 are the ones marked read.
        TestSupport.backend();
        TestSupport.signIn("zhangsan");
    }

    private static RecyclerView list(ExceptionListActivity a) {
        return a.findViewById(R.id.loss_pre_finish_list);
    }

    /**
     * Counts adapter items, not laid-out children, so rows that are off screen are counted too.
     */
    private static int rows(ExceptionListActivity a) {
        return list(a).getAdapter().getItemCount();
    }

    private static ExceptionListActivity loaded() {
        ExceptionListActivity a = Robolectric.buildActivity(ExceptionListActivity.class).setup().get();
        // Waiting for the spinner as well as the 20 rows makes sure the load started with the
        // screen is over before a test scrolls or pulls.
        TestSupport.idleUntil(() -> rows(a) == 20 && !((SwipeRefreshLayout) a.findViewById(R.id.loss_pre_refresh_layout)).isRefreshing());
        return a;
    }

    /**
     * Gives the view at an adapter position; tests read its texts or click it.
     */
    private static View row(ExceptionListActivity a, int position) {
        return TestSupport.row(list(a), position);
    }

    @Test
    public void homeEntryOpensListNewestFirstWithNewCountAndMarksThemRead() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rel_exception_msg).performClick();
        ExceptionListActivity a = TestSupport.next(ExceptionListActivity.class);
        TestSupport.idleUntil(() -> rows(a) == 20);
        assertEquals("有6条新消息", ShadowToast.getTextOfLatestToast());
        String first = TestSupport.texts(row(a, 0));
        assertTrue(first, first.contains("漏复核任务") && first.contains("收银员：王芳"));
        assertTrue(TestSupport.texts(row(a, 19)).contains("疑似漏扫商品 7"));
        for (JSONObject m : Backend.state().list("messages")) { // marked read: this user's, not lisi's
            assertEquals(m.getString("_userId").equals("10001") ? 1 : 0, m.getIntValue("state"));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce() {
        ExceptionListActivity a = loaded();
        // Toasts are counted before scrolling, so the end of the test can prove that no toast at
        // all was shown.
        int toasts = ShadowToast.shownToastCount();
        list(a).smoothScrollToPosition(19);
        // Scrolling to the last of the 20 rows fetches page two, which holds the 6 oldest: 20 + 6
        // = 26, and row 25 is the oldest message.
        TestSupport.idleUntil(() -> rows(a) == 26);
        assertTrue(TestSupport.texts(row(a, 25)).contains("疑似漏扫商品 1"));
        // the page after the last one is empty: the list stays as it is, and no toast
        list(a).smoothScrollToPosition(25);
        TestSupport.idleUntil(() -> list(a).getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // Stopping the scroll is not enough: the empty page's answer must have been handled, or
        // the unchanged count below would prove nothing.
        TestSupport.settled(); // the empty page's answer
        assertEquals(26, rows(a));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void pullToRefreshReloadsFirstPageThenReportsNoNewOnes() throws Exception {
        ExceptionListActivity a = loaded();
        list(a).smoothScrollToPosition(19);
        TestSupport.idleUntil(() -> rows(a) == 26);
        list(a).scrollToPosition(0);
        // Message 107 is added straight into the backend data, unread and dated now, so it sorts
        // first.
        Backend.state().data.getJSONArray("messages").add(JSON.parseObject("{\"_userId\":\"10001\",\"messageId\":107,"
                + "\"type\":10,\"state\":0,\"title\":\"新的大额订单\",\"created\":" + System.currentTimeMillis() + "}"));
        // The pull is started only once the list is at its top; a pull refresh does not start
        // while the list can still scroll up.
        TestSupport.idleUntil(() -> !list(a).canScrollVertically(-1));
        TestSupport.pull(a.findViewById(R.id.loss_pre_refresh_layout));
        TestSupport.waitToast("有1条新消息");
        assertEquals(20, rows(a));
        assertTrue(TestSupport.texts(row(a, 0)).contains("新的大额订单"));
        // The second pull finds nothing unread, so the first refresh counted message 107 as seen.
        TestSupport.pull(a.findViewById(R.id.loss_pre_refresh_layout));
        TestSupport.waitToast("没有新消息");
        assertEquals(20, rows(a));
    }

    @Test
    public void afterAFailedRefreshScrollingToTheEndLoadsMoreAgain() throws Exception {
        ExceptionListActivity a = loaded();
        // The server is restarted in finally so the loop below has a backend even if the toast
        // wait fails.
        Backend.stop();
        try {
            TestSupport.pull(a.findViewById(R.id.loss_pre_refresh_layout));
            TestSupport.waitToast("网络异常，请稍后再试");
        } finally {
            Backend.start();
        }
        // the failed refresh dropped the cursor: the first scroll to the end reloads page one, the second appends page two
        for (int i = 0; i < 2; i++) {
            list(a).scrollToPosition(0);
            TestSupport.idleUntil(() -> !list(a).canScrollVertically(-1));
            list(a).smoothScrollToPosition(19);
            TestSupport.idleUntil(() -> list(a).getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
            TestSupport.settled();
        }
        assertEquals(26, rows(a));
    }

    @Test
    public void offlineRefreshStopsSpinnerAndSaysNoNetwork() {
        // The network is taken away before the screen is built, so the refresh that starts with
        // the screen already sees no connection.
        TestSupport.network(null);
        ExceptionListActivity a = Robolectric.buildActivity(ExceptionListActivity.class).setup().get();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.tv_local_no_net), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.loss_pre_refresh_layout)).isRefreshing());
        assertEquals(0, rows(a));
    }

    @Test
    public void onlyRowsOfType8_10_15OpenTheirDetail() {
        ExceptionListActivity a = loaded();
        // rows 0..5 are messages 106..101: types 0x1000002, 0x1000001, 7, 15, 10, 8
        String[] titles = {null, null, null, "整单未扫描", "大额订单提醒", "疑似漏扫商品"};
        // getNextStartedActivity takes the intent off the queue, so each row's check sees only
        // what that click started; null means the click started nothing.
        for (int i = 0; i < titles.length; i++) {
            row(a, i).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (titles[i] == null) {
                assertNull("row " + i, started);
            } else {
                assertEquals(ExceptionMsgDetailActivity.class.getName(), started.getComponent().getClassName());
                // The detail screen receives the message as a Serializable ExceptionMsgInfo under
                // the "info" extra.
                assertEquals(titles[i], ((ExceptionMsgInfo) started.getSerializableExtra("info")).title);
            }
        }
    }

    @Test
    public void detailShowsMessageAndUserQrAndRefreshMakesANewOne() throws Exception {
        ExceptionListActivity a = loaded();
        // Row 3 is message 103, the type 15 row.
        row(a, 3).performClick();
        ExceptionMsgDetailActivity d = TestSupport.next(ExceptionMsgDetailActivity.class);
        String texts = TestSupport.texts(d.getWindow().getDecorView());
        // The expected time is formatted from the backend's stored created value with the same
        // pattern, in the default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Backend.state().find("messages", "messageId", 103).getLongValue("created"));
        assertTrue(texts, texts.contains("整单未扫描\n收银员：王芳\n4/12\n" + date));
        ImageView qr = d.findViewById(R.id.imgQrCode);
        // The QR image is set asynchronously, so the test waits for it.
        TestSupport.idleUntil(() -> qr.getDrawable() != null);
        Bitmap first = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        assertTrue(TestSupport.qrText(qr).matches("galaxy://manage\\?code=\\d{16}&v=1"));
        // The detail screen sets the window to full brightness.
        assertEquals(1f, d.getWindow().getAttributes().screenBrightness, 0.01f);
        d.findViewById(R.id.relRefresh).performClick();
        // The new QR is detected by bitmap identity, not by comparing pixels.
        TestSupport.idleUntil(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap() != first);
    }
}
