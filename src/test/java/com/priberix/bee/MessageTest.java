package com.priberix.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.priberix.backend.Backend;
import com.priberix.bee.activity.ExceptionListActivity;
import com.priberix.bee.activity.ExceptionMsgDetailActivity;
import com.priberix.bee.model.ExceptionMsgInfo;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Exception messages (issue 9): the list from the home screen, paging, pull to refresh, rows, the detail with its QR. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.signIn("zhangsan");
    }

    private static RecyclerView list(ExceptionListActivity a) {
        return a.findViewById(R.id.loss_pre_finish_list);
    }

    private static int rows(ExceptionListActivity a) {
        return list(a).getAdapter().getItemCount();
    }

    private static ExceptionListActivity loaded() {
        ExceptionListActivity a = Robolectric.buildActivity(ExceptionListActivity.class).setup().get();
        TestSupport.idleUntil(() -> rows(a) == 20 && !((SwipeRefreshLayout) a.findViewById(R.id.loss_pre_refresh_layout)).isRefreshing());
        return a;
    }

    private static View row(ExceptionListActivity a, int position) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(position);
        TestSupport.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A finger pulling the list down from its top. Robolectric steps view animations without drawing, so it
     * never calls View.onAnimationEnd, where the spinner starts the refresh: that call is made as a frame would.
     */
    private static void pull(SwipeRefreshLayout srl) throws Exception {
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 50 + i * 40, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(srl.isRefreshing());
        int i = 0;
        while (!srl.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
            i++;
        }
        View spinner = srl.getChildAt(i);
        TestSupport.idleUntil(() -> spinner.getAnimation() == null || spinner.getAnimation().hasEnded());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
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
        int toasts = ShadowToast.shownToastCount();
        list(a).smoothScrollToPosition(19);
        TestSupport.idleUntil(() -> rows(a) == 26);
        assertTrue(TestSupport.texts(row(a, 25)).contains("疑似漏扫商品 1"));
        // the page after the last one is empty: the list stays as it is, and no toast
        list(a).smoothScrollToPosition(25);
        TestSupport.idleUntil(() -> list(a).getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        for (int i = 0; i < 20; i++) { // the empty page's answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(26, rows(a));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void pullToRefreshReloadsFirstPageThenReportsNoNewOnes() throws Exception {
        ExceptionListActivity a = loaded();
        list(a).smoothScrollToPosition(19);
        TestSupport.idleUntil(() -> rows(a) == 26);
        list(a).scrollToPosition(0);
        Backend.state().data.getJSONArray("messages").add(JSON.parseObject("{\"_userId\":\"10001\",\"messageId\":107,"
                + "\"type\":10,\"state\":0,\"title\":\"新的大额订单\",\"created\":" + System.currentTimeMillis() + "}"));
        TestSupport.idleUntil(() -> !list(a).canScrollVertically(-1));
        pull(a.findViewById(R.id.loss_pre_refresh_layout));
        TestSupport.idleUntil(() -> "有1条新消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, rows(a));
        assertTrue(TestSupport.texts(row(a, 0)).contains("新的大额订单"));
        pull(a.findViewById(R.id.loss_pre_refresh_layout));
        TestSupport.idleUntil(() -> "没有新消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, rows(a));
    }

    @Test
    public void offlineRefreshStopsSpinnerAndSaysNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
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
        for (int i = 0; i < titles.length; i++) {
            row(a, i).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (titles[i] == null) {
                assertNull("row " + i, started);
            } else {
                assertEquals(ExceptionMsgDetailActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(titles[i], ((ExceptionMsgInfo) started.getSerializableExtra("info")).title);
            }
        }
    }

    @Test
    public void detailShowsMessageAndUserQrAndRefreshMakesANewOne() throws Exception {
        ExceptionListActivity a = loaded();
        row(a, 3).performClick();
        ExceptionMsgDetailActivity d = TestSupport.next(ExceptionMsgDetailActivity.class);
        String texts = TestSupport.texts(d.getWindow().getDecorView());
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Backend.state().find("messages", "messageId", 103).getLongValue("created"));
        assertTrue(texts, texts.contains("整单未扫描\n收银员：王芳\n4/12\n" + date));
        ImageView qr = d.findViewById(R.id.imgQrCode);
        TestSupport.idleUntil(() -> qr.getDrawable() != null);
        Bitmap first = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        assertTrue(decode(first).matches("galaxy://manage\\?code=\\d{16}&v=1"));
        assertEquals(1f, d.getWindow().getAttributes().screenBrightness, 0.01f);
        d.findViewById(R.id.relRefresh).performClick();
        TestSupport.idleUntil(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap() != first);
    }

    private static String decode(Bitmap b) throws Exception {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < p.length; i++) {
            p[i] = (p[i] >>> 24) == 0 ? 0xffffffff : p[i]; // transparent background shows white
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), p)))).getText();
    }
}
