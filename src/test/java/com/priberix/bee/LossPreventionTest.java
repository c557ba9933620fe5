/*
 * Tests the finished-order lists, the self-buy and prevention detail screens, scanning order codes
 * from the camera and acting on pushed orders, all as user 10001. list() enters from the home
 * screen, because the entries open only once their counter is non-zero. Rows are read and re-bound
 * through TestSupport, so recycled views must show only their own order or ware. Tests edit the
 * backend's lpOrders records before opening a screen and check the records after passing or
 * cancelling an order. One test holds the lock on Backend.state() to stall replies while checking
 * how the list pages.
 */
package com.priberix.bee;

import static com.priberix.bee.TestSupport.backend;
import static com.priberix.bee.TestSupport.idleUntil;
import static com.priberix.bee.TestSupport.next;
import static com.priberix.bee.TestSupport.row;
import static com.priberix.bee.TestSupport.signIn;
import static com.priberix.bee.TestSupport.text;
import static com.priberix.bee.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberix.backend.Backend;
import com.priberix.bee.activity.MipcaActivityCapture;
import com.priberix.bee.activity.SelfBuyOrderDetailActitivity;
import com.priberix.bee.getui.PushMsgInfo;
import com.priberix.bee.lossprevention.FinishLPOrderListActivity;
import com.priberix.bee.lossprevention.LPOrderDetailActivity;
import com.priberix.bee.receiver.GetuiPushMsg;
import com.priberix.bee.receiver.NotificationClickReceiver;
import com.priberix.bee.view.dialog.CommonDialog;
import com.priberix.common.api.OkHttpProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Dispatcher;

@RunWith(RobolectricTestRunner.class)
public class LossPreventionTest {

    @Before
    public void setUp() {
        backend();
        // Every test acts as the signed-in user with id 10001, as the pass check below confirms.
        signIn("zhangsan");
    }

    /** Home → the finished list of this type (the home counters must have loaded first). */
    private FinishLPOrderListActivity list(int button, int counter) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = home.findViewById(counter);
        // Waits for a non-empty, non-zero count, since the entry starts nothing while the count is
        // "0".
        idleUntil(() -> count.getText().length() > 0 && !"0".contentEquals(count.getText()));
        home.findViewById(button).performClick();
        return next(FinishLPOrderListActivity.class);
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.loss_pre_finish_list);
    }

    private static int redFrom(View v, int id) {
        // Throws if the text is not Spanned or has no colour span. It returns where the first
        // ForegroundColorSpan starts.
        Spanned s = (Spanned) ((TextView) v.findViewById(id)).getText();
        return s.getSpanStart(s.getSpans(0, s.length(), ForegroundColorSpan.class)[0]);
    }

    private static JSONObject order(long orderId) {
        return Backend.state().find("lpOrders", "orderId", orderId);
    }

    @Test
    public void selfBuyListShowsTodaysStoreOrdersNewestFirstPagedOnScroll() {
        FinishLPOrderListActivity screen = list(R.id.rel_finish, R.id.tvSelfCount);
        RecyclerView rv = rows(screen);
        // The first page holds 20 rows.
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        View first = row(rv, 0);
        assertEquals("望京店", text(first, R.id.tvShop));
        assertEquals("P03\\CART-03", text(first, R.id.deviceCode));
        assertEquals("600 0001", text(first, R.id.tvOrderValue));
        // The span starts at index 4, right after "600 ", so only the part after the space is
        // coloured.
        assertEquals(4, redFrom(first, R.id.tvOrderValue));
        assertEquals("13700001234", text(first, R.id.tvPhoneValue));
        assertEquals("共4件", text(first, R.id.tvCount));
        assertEquals("￥10.00", text(first, R.id.tvMoney));
        assertTrue(text(first, R.id.tvPayTimeDes).endsWith(" 09:30:00"));
        assertEquals("600 0122", text(row(rv, 1), R.id.tvOrderValue));

        // Flinging to the end loads the next page: 20 plus 3 gives the 23 rows.
        rv.fling(0, 20000);
        idleUntil(() -> rv.getAdapter().getItemCount() == 23);
        // Brings the last row into view so row() can read it.
        rv.scrollToPosition(22);
        // yesterday's order and the other store's are not listed
        assertEquals("600 0101", text(row(rv, 22), R.id.tvOrderValue));
    }

    @Test
    public void preventionListShowsTheUsersOrdersAndOpensOneViewOnly() {
        FinishLPOrderListActivity screen = list(R.id.rel_man_order, R.id.tvFreeCount);
        RecyclerView rv = rows(screen);
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("610 0010", text(row(rv, 0), R.id.tvOrderValue));
        assertEquals("610 0011", text(row(rv, 1), R.id.tvOrderValue));
        // Prevention rows hide the device code.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.deviceCode).getVisibility());

        row(rv, 0).performClick();
        LPOrderDetailActivity detail = next(LPOrderDetailActivity.class);
        String shown = texts(detail.getWindow().getDecorView());
        // The decor view's texts are joined with newlines, so each "\n" anchors the end of a whole
        // field.
        assertTrue(shown, shown.contains("望京店\n") && shown.contains("6100010\n") && shown.contains("13600001111\n")
                && shown.contains("共2件\n") && shown.contains("康师傅红烧牛肉面\n"));
        // Opened from the finished list, the detail hides the pass and cancel row.
        assertEquals(View.GONE, detail.findViewById(R.id.rel_handle).getVisibility());
    }

    @Test
    public void phoneSuffixFiltersAndClearShowsAll() {
        FinishLPOrderListActivity screen = list(R.id.rel_finish, R.id.tvSelfCount);
        RecyclerView rv = rows(screen);
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        // Typing a suffix shows the clear button. Querying narrows the list to the one matching
        // order.
        TestSupport.type(screen, R.id.et_phone, "1005");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_clear).getVisibility());
        screen.findViewById(R.id.tv_query).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("600 0105", text(row(rv, 0), R.id.tvOrderValue));

        // Clearing empties the field and reloads the full first page.
        screen.findViewById(R.id.tv_clear).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals("", text(screen, R.id.et_phone));
    }

    @Test
    public void selfBuyRowOpensItsDetailWithGoodsAndFoldableDiscounts() {
        FinishLPOrderListActivity screen = list(R.id.rel_finish, R.id.tvSelfCount);
        RecyclerView rv = rows(screen);
        row(rv, 0).performClick();
        SelfBuyOrderDetailActitivity detail = next(SelfBuyOrderDetailActitivity.class);
        View root = detail.getWindow().getDecorView();
        assertEquals("望京店", text(root, R.id.tvShop));
        assertEquals("微信支付", text(root, R.id.tv_pay_type));
        assertEquals("600 0001", text(root, R.id.tv_order_num));
        assertEquals("￥10.00", text(root, R.id.tv_pay_value));
        assertTrue(text(root, R.id.tv_pay_time).endsWith(" 09:30:00"));
        assertEquals("共3种商品，4件", text(root, R.id.tv_count));
        RecyclerView goods = detail.findViewById(R.id.rv_goods);
        View cola = row(goods, 0);
        assertEquals("x2", text(cola, R.id.tvCount));
        assertEquals("￥4.50", text(cola, R.id.tvPrice));
        TextView was = cola.findViewById(R.id.tvPromotionPrice);
        assertEquals("￥6.00", was.getText().toString());
        // The original price is struck through through the paint flags, not a span.
        assertTrue((was.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        View gift = row(goods, 2);
        // The third ware is a gift: it shows the gift label and no original price.
        assertEquals(View.VISIBLE, gift.findViewById(R.id.tvGift).getVisibility());
        assertEquals(View.GONE, gift.findViewById(R.id.tvPromotionPrice).getVisibility());
        assertEquals("-￥2.00", text(root, R.id.tv_total_discount_value));

        View lines = detail.findViewById(R.id.rel_discount_list);
        // The discount lines start folded. Each tap on rel_hide toggles them and the label.
        assertEquals(View.GONE, lines.getVisibility());
        detail.findViewById(R.id.rel_hide).performClick();
        assertEquals(View.VISIBLE, lines.getVisibility());
        assertEquals("收起", text(root, R.id.tv_hide));
        RecyclerView discounts = detail.findViewById(R.id.rv_discount);
        assertEquals("饮料第二件半价", text(row(discounts, 0), R.id.tv_discount_name));
        assertEquals("-￥1.50", text(row(discounts, 0), R.id.tv_discount_value));
        detail.findViewById(R.id.rel_hide).performClick();
        assertEquals(View.GONE, lines.getVisibility());
        assertEquals("展开", text(root, R.id.tv_hide));

        // an order without discounts: no discount row, the price not struck through
        row(rv, 1).performClick();
        SelfBuyOrderDetailActitivity plain = next(SelfBuyOrderDetailActitivity.class);
        // The second order has no discounts, so the discount row is hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.rel_discount).getVisibility());
        View noodles = row(plain.findViewById(R.id.rv_goods), 0);
        assertEquals("￥4.50", text(noodles, R.id.tvPrice));
        assertEquals(View.GONE, noodles.findViewById(R.id.tvPromotionPrice).getVisibility());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnOrderAndWare() {
        // These edits come before list() opens the screen, ahead of the first page request.
        JSONObject plain = order(6000122).getJSONObject("order");
        plain.remove("platformNum");
        plain.remove("orderUserPhone");
        plain.remove("orderPayTime");
        order(6000001).getJSONObject("order").getJSONArray("wareList").getJSONObject(0).remove("wareType"); // left out by the server
        FinishLPOrderListActivity screen = list(R.id.rel_finish, R.id.tvSelfCount);
        RecyclerView rv = rows(screen);
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        View row = TestSupport.rebind(rv, 0, 1); // the first order's row reused for one without device and phone
        assertEquals("600 0122", text(row, R.id.tvOrderValue));
        assertEquals(View.GONE, row.findViewById(R.id.deviceCode).getVisibility());
        // Missing phone and pay time must blank the fields rather than keep the first order's
        // text.
        assertEquals("", text(row, R.id.tvPhoneValue));
        assertEquals("", text(row, R.id.tvPayTimeDes));

        row(rv, 0).performClick();
        SelfBuyOrderDetailActitivity detail = next(SelfBuyOrderDetailActitivity.class);
        View ware = TestSupport.rebind(detail.findViewById(R.id.rv_goods), 1, 2, 0); // flagged, gift, then a discounted ware
        // After three bindings, the row must reflect only the last ware.
        assertEquals(View.VISIBLE, ware.findViewById(R.id.tvPromotionPrice).getVisibility());
        assertEquals(View.GONE, ware.findViewById(R.id.tvGift).getVisibility());
        assertTrue(ware.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void recycledWareRowsOfAPreventionOrderShowOnlyTheirOwnWare() {
        // Edited before the push opens the detail, so its load carries the changes.
        JSONArray wares = order(6100001).getJSONObject("order").getJSONArray("wareList");
        wares.getJSONObject(0).remove("wareType"); // left out by the server
        wares.getJSONObject(1).put("wareType", 2); // a gift
        wares.getJSONObject(1).remove("itemNum");
        RecyclerView goods = push(6100001).findViewById(R.id.rv_goods);
        View ware = TestSupport.rebind(goods, 1, 0); // the gift's row reused for a discounted ware
        assertEquals(View.VISIBLE, ware.findViewById(R.id.tvPromotionPrice).getVisibility());
        assertEquals(View.GONE, ware.findViewById(R.id.tvGift).getVisibility());
        ware = TestSupport.rebind(goods, 0, 1); // the flagged ware's row reused for one without a picture
        // The row keeps no background, picture or barcode from the ware it showed before.
        assertNull(ware.getBackground());
        assertEquals(View.GONE, ware.findViewById(R.id.img_ware).getVisibility());
        assertEquals("", text(ware, R.id.tvBarCode));
    }

    @Test
    public void scrollLoadsDoNotOverlapAndAPullOvertakesALateOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishLPOrderListActivity.class).putExtra("type", 2);
        // Opened directly with type 2, the self-buy list, without going through home.
        FinishLPOrderListActivity screen = Robolectric.buildActivity(FinishLPOrderListActivity.class, intent).setup().get();
        RecyclerView rv = rows(screen);
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        Dispatcher calls = OkHttpProvider.getClient().dispatcher();
        // Holding the backend's lock keeps page 2's reply from being produced.
        synchronized (Backend.state()) { // the stand-in answers nothing meanwhile
            rv.fling(0, 20000);
            idleUntil(() -> calls.runningCallsCount() == 1); // page 2 asked for
            rv.smoothScrollBy(0, -100); // the end reached again
            idleUntil(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
            // Reaching the end again while page 2 is outstanding must not start a second request.
            assertEquals(1, calls.runningCallsCount());
        }
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10); // page 2's reply waits for the screen
        screen.onRefresh(); // as a pull does
        TestSupport.settled();
        // The late page 2 reply must not be appended after the refresh, so the list is exactly the
        // first page again.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("600 0001", text(row(rv, 0), R.id.tvOrderValue));
    }

    /** A QR code of the text as the camera's 640x480 NV21 preview frame. */
    private static byte[] frame(String text) throws Exception {
        // The 400x400 matrix sits at offset 120,40: 120+400+120 is 640 wide and 40+400+40 is 480
        // high. The buffer is 640*480*3/2 = 460800 bytes, of which the first 307200 are the Y
        // plane written here. The chroma stays 0, and luminance is 0 for dark and 255 for light.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] f = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int qx = x - 120, qy = y - 40;
                boolean dark = qx >= 0 && qx < 400 && qy >= 0 && qy < 400 && m.get(qx, qy);
                f[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return f;
    }

    private static void scan(MipcaActivityCapture capture, String text) throws Exception {
        // Reaches the preview camera through the private fields captureController and camera by
        // name. The fed frame goes to the same callback the live preview uses.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "captureController"), "camera");
        shadowOf(camera).invokePreviewCallback(frame(text));
    }

    @Test
    public void scannedOrderOpensItsDetailAndPassIsRecorded() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.rel_scan).performClick();
        MipcaActivityCapture capture = next(MipcaActivityCapture.class);
        TestSupport.surfaceCreated(capture.findViewById(R.id.preview_view));
        // Text that is not an order, an unknown order and another store's order each get their own
        // toast. Scanning stays open through all three.
        scan(capture, "hello");
        TestSupport.waitToast("不是订单码，请重新扫描");
        scan(capture, "6999999");
        TestSupport.waitToast("订单不存在");
        scan(capture, "6200002");
        TestSupport.waitToast("订单不属于当前门店");
        assertFalse(capture.isFinishing());

        // A valid order of this store opens its detail and closes the scanner.
        scan(capture, "6100001");
        LPOrderDetailActivity detail = next(LPOrderDetailActivity.class);
        assertTrue(capture.isFinishing());
        View handle = detail.findViewById(R.id.rel_handle);
        idleUntil(() -> handle.getVisibility() == View.VISIBLE);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("6100001\n") && shown.contains("13600005678\n") && shown.contains("共3件\n")
                && shown.contains("红牛维生素功能饮料 250ml\n"));
        // Two ware rows for an order of three items.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_goods)).getAdapter().getItemCount());
        detail.findViewById(R.id.tv_pass).performClick();
        TestSupport.waitToast("防损单已通过");
        assertTrue(detail.isFinishing());
        // Passing records the status and the handling user's id on the order.
        assertEquals("passed", order(6100001).getString("_status"));
        assertEquals(10001, order(6100001).getLongValue("userId"));
    }

    /** A tapped push of type 7: the order's detail, loaded. */
    private static LPOrderDetailActivity push(long orderId) {
        // Builds the message a tapped type 7 notification carries and hands it to the receiver as
        // a tap would. Waiting for the action row means the order loaded and can be handled.
        GetuiPushMsg msg = new GetuiPushMsg();
        msg.extras = new PushMsgInfo();
        msg.extras.type = 7;
        msg.extras.orderNo = orderId;
        new NotificationClickReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(NotificationClickReceiver.ACTION_GO_TO_ORDER_DETAIL).putExtra("getuiPushMsg", msg));
        LPOrderDetailActivity detail = next(LPOrderDetailActivity.class);
        View handle = detail.findViewById(R.id.rel_handle);
        idleUntil(() -> handle.getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void pushedOrderIsCancelledWithAReasonFromTheStandIn() {
        LPOrderDetailActivity detail = push(6100002);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("可口可乐 500ml\n"));

        detail.findViewById(R.id.tv_cancel).performClick();
        CommonDialog[] dialog = new CommonDialog[1];
        idleUntil(() -> (dialog[0] = TestSupport.fragment(detail, CommonDialog.class)) != null && dialog[0].getDialog() != null);
        // The cancel dialog's custom view is the reason list, which fills asynchronously.
        RecyclerView reasons = (RecyclerView) dialog[0].customView;
        idleUntil(() -> reasons.getAdapter().getItemCount() == 3);
        assertEquals("商品与订单不符", text(row(reasons, 1), R.id.tvReason));
        // The row at index 1 maps to the stored reason code 2.
        row(reasons, 1).performClick();
        TestSupport.waitToast("防损单已取消");
        assertTrue(detail.isFinishing());
        assertEquals("cancelled", order(6100002).getString("_status"));
        assertEquals(2, order(6100002).getIntValue("_cancelReasonCode"));
    }

    @Test
    public void aHandledOrderCannotBeHandledAgainAndJoinsTheUsersFinishedList() {
        push(6100002).findViewById(R.id.tv_pass).performClick();
        TestSupport.waitToast("防损单已通过");
        LPOrderDetailActivity again = push(6100002);
        again.findViewById(R.id.tv_pass).performClick();
        // A second pass on a handled order gets the already-handled toast and the screen stays
        // open.
        TestSupport.waitToast("该订单已处理");
        assertFalse(again.isFinishing());

        FinishLPOrderListActivity screen = list(R.id.rel_man_order, R.id.tvFreeCount);
        RecyclerView rv = rows(screen);
        // The handled order joins the user's two seeded finished orders and comes first.
        idleUntil(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("610 0002", text(row(rv, 0), R.id.tvOrderValue));

        // With the network gone, a query only toasts the network error.
        TestSupport.network(null);
        screen.findViewById(R.id.tv_query).performClick();
        TestSupport.waitToast("网络不可用，请检查网络设置");
    }
}
