/*
 * Walks the miss-recheck flow under Robolectric with a signed-in user: the paged record list, a
 * record's detail screen with its scan and order tabs, and the decision made for each ware.
 * Helpers chain into each other. detail() opens a record by id. rows() lays out a tab and reads
 * its child views. refuse() and scan() go through the ware's dialogs. back() passes each finished
 * screen's result to its parent, innermost first. Results are read from texts, toasts, the current
 * dialog and, after submit, the backend's stored record.
 */
package com.priberix.bee;

import static com.priberix.bee.TestSupport.idleUntil;
import static com.priberix.bee.TestSupport.next;
import static com.priberix.bee.TestSupport.row;
import static com.priberix.bee.TestSupport.text;
import static com.priberix.bee.TestSupport.texts;
import static com.priberix.bee.TestSupport.waitToast;
import static com.priberix.bee.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.priberix.backend.Backend;
import com.priberix.bee.activity.recheck.RecheckDetailsActivity;
import com.priberix.bee.activity.recheck.RecheckInputCodeActivity;
import com.priberix.bee.activity.recheck.RecheckListActivity;
import com.priberix.bee.activity.recheck.RecheckLossAmountActivity;
import com.priberix.bee.activity.recheck.RecheckScanActivity;
import com.priberix.bee.adapter.ScanWareAdapter;
import com.priberix.bee.view.dialog.CommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Miss-recheck: the user's records, a record with its wares and video, refusing or confirming each ware, the submit. */
@RunWith(RobolectricTestRunner.class)
public class RecheckTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.signIn("zhangsan");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static RecheckDetailsActivity detail(String recordId) {
        // The record id is passed as a string extra; a non-empty order number means the record has
        // loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecheckDetailsActivity.class).putExtra("record_id", recordId);
        RecheckDetailsActivity a = Robolectric.buildActivity(RecheckDetailsActivity.class, intent).setup().get();
        idleUntil(() -> text(a, R.id.tv_order_id).length() > 0);
        return a;
    }

    /** A detail tab's list, laid out: 0 scan info, 1 order info. */
    private static RecyclerView tab(Activity a, int tab) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        RecyclerView r = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView c = (RecyclerView) pager.getChildAt(i);
            // The tab is chosen by adapter type: a ScanWareAdapter is tab 0, any other adapter is
            // tab 1. The last match wins, and r stays null if nothing matches.
            if (c.getAdapter() instanceof ScanWareAdapter == (tab == 0)) r = c;
        }
        // Laying the list out 3000 tall is meant to give every row of a seeded record its own
        // child view, not only the rows a phone screen would show.
        TestSupport.layout(r, 720, 3000);
        return r;
    }

    /** The laid-out rows of a detail tab. */
    private static List<View> rows(Activity a, int tab) {
        RecyclerView r = tab(a, tab);
        List<View> out = new ArrayList<>();
        // Only laid-out children are returned, in layout order.
        for (int i = 0; i < r.getChildCount(); i++) out.add(r.getChildAt(i));
        return out;
    }

    /** The dialog the screen shows now (null when none). */
    private static CommonDialog dialog(FragmentActivity a) {
        // Showing and dismissing a dialog fragment is committed on the main looper, so it is idled
        // first to see the effect of the last click.
        shadowOf(Looper.getMainLooper()).idle();
        // Dialogs are looked up under the activity's local class name; the result is null when
        // none is showing.
        return (CommonDialog) a.getSupportFragmentManager().findFragmentByTag(a.getLocalClassName());
    }

    /** Taps a ware to recheck, then refuse: the reason dialog. */
    private static CommonDialog refuseDialog(RecheckDetailsActivity a, int row) {
        rows(a, 0).get(row).performClick();
        // The first dialog's centre button is refuse; it replaces that dialog with the reason
        // dialog, which is then fetched again.
        dialog(a).getCenterView().performClick();
        return dialog(a);
    }

    private static void refuse(RecheckDetailsActivity a, int row, String reason) {
        CommonDialog d = refuseDialog(a, row);
        ((EditText) d.customView).setText(reason);
        // The right button submits the reason; a reason shorter than five characters is checked in
        // refuseNeedsAReasonOfFiveCharacters.
        d.getRightView().performClick();
    }

    /** Taps a ware to recheck and "confirm missed": the scan screen. */
    private static RecheckScanActivity scan(RecheckDetailsActivity a, int row) {
        rows(a, 0).get(row).performClick();
        // The right button of the first dialog confirms the ware as missed and opens the scan
        // screen.
        dialog(a).getRightView().performClick();
        return next(RecheckScanActivity.class);
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Delivers the child's result code and data to the parent, which is what lets the detail
        // screen update the ware's row.
        shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for the dialog of a looked-up ware. */
    private static CommonDialog goods(FragmentActivity a) {
        // The ware lookup is asynchronous, so the test waits for its dialog to appear.
        idleUntil(() -> dialog(a) != null);
        return dialog(a);
    }

    /** Confirms the row's ware through the input-code screen: an unknown code first, then this one. */
    private static void confirmByCode(RecheckDetailsActivity a, int row, String code) {
        RecheckScanActivity scan = scan(a, row);
        scan.findViewById(R.id.tv_input_code).performClick();
        RecheckInputCodeActivity input = next(RecheckInputCodeActivity.class);
        // Commit stays disabled until a code is typed.
        assertFalse(input.findViewById(R.id.bn_commit).isEnabled());
        type(input, R.id.et_code, "6900000000000");
        assertTrue(input.findViewById(R.id.bn_commit).isEnabled());
        input.findViewById(R.id.bn_commit).performClick();
        waitToast("未找到该商品");
        // An unknown code gives only the toast and no ware dialog.
        assertNull(dialog(input));
        type(input, R.id.et_code, code);
        input.findViewById(R.id.bn_commit).performClick();
        // Confirming the ware finishes the input screen. Its result goes to the scan screen first,
        // then the scan screen's result goes to the detail screen.
        goods(input).getRightView().performClick();
        back(scan, input);
        back(a, scan);
    }

    /** Lets the preview surface appear (the camera opens) and feeds one frame showing this EAN-13 upright. */
    private static void showBarcode(RecheckScanActivity scan, String code) throws Exception {
        TestSupport.surfaceCreated(scan.findViewById(R.id.preview_view));
        // The camera sits in a private field of captureController, so it is read by reflection
        // once the surface has opened it.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "captureController"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The bar matrix is sized as rotated: for a 640x480 preview it asks for 360 wide and 160
        // tall.
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, h * 3 / 4, w / 4);
        // An NV21 frame is w*h luma bytes followed by w*h/2 chroma bytes; filling every byte with
        // 0xFF makes the luma white.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // portrait screen: the sensor's frame holds the picture turned a quarter back
        int ox = (h - bars.getWidth()) / 2, oy = (w - bars.getHeight()) / 2;
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                // Upright pixel (x, y) goes to frame column oy + y and row h - 1 - ox - x; for
                // example, (0, 0) lands at column 240, row 419.
                if (bars.get(x, y)) nv21[(oy + y) + (h - 1 - ox - x) * w] = 0;
            }
        }
        // Hands the frame to the preview callback that the scanner decodes from.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void listShowsTheUsersRecordsPageByPageAndARowOpensTheRecord() {
        RecheckListActivity list = Robolectric.buildActivity(RecheckListActivity.class).setup().get();
        RecyclerView r = (RecyclerView) list.findViewById(R.id.list);
        // The first page holds 20 of the user's records.
        idleUntil(() -> r.getAdapter().getItemCount() == 20);
        String first = texts(row(r, 0));
        // The phone number is shown as three texts, with its middle part masked.
        assertTrue(first, first.startsWith("收银台\nC01\n会员ID\n900001\n手机号\n139\n****\n0001\n订单号\n8100001\n支付时间\n"));
        assertTrue(first, first.contains(" 11:20:00\n异常商品数\n2\n"));
        // the end of the list brings page 2: the user's last two records
        r.smoothScrollToPosition(19);
        // Page two adds the user's last two records: 20 + 2 = 22.
        idleUntil(() -> r.getAdapter().getItemCount() == 22);
        assertTrue(texts(row(r, 21)).contains("订单号\n8200120\n"));

        row(r, 21).performClick();
        RecheckDetailsActivity detail = next(RecheckDetailsActivity.class);
        idleUntil(() -> text(detail, R.id.tv_order_id).equals("8200120"));
    }

    @Test
    public void listWithoutRecordsSaysSo() {
        // This user has no records, so the list must stay empty and say so.
        TestSupport.signIn("wangwu");
        RecheckListActivity list = Robolectric.buildActivity(RecheckListActivity.class).setup().get();
        waitToast("目前没有任务");
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void detailShowsTheRecordAndItsTabsAndCommitWaitsForEveryWare() {
        RecheckDetailsActivity a = detail("4001");
        assertEquals("望京店", text(a, R.id.tv_task_source));
        assertEquals("C01\\CART-03", text(a, R.id.tv_cashier));
        assertEquals("139 1234 0001", text(a, R.id.tv_phone_number));
        assertEquals("￥13.50", text(a, R.id.tv_should_pay));
        assertEquals("2", text(a, R.id.tv_piece));
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tablayout);
        assertEquals("扫描信息", tabs.getTabAt(0).getText().toString());
        assertEquals("订单信息", tabs.getTabAt(1).getText().toString());
        List<View> scan = rows(a, 0), order = rows(a, 1);
        // Record 4001 has four wares in the scan tab. Rows 2 and 3 are marked for recheck and rows
        // 0 and 1 as normal, and the order tab has two lines.
        assertEquals(4, scan.size());
        assertEquals("可口可乐 500ml\n数量\n2件\n正常\n", texts(scan.get(0)));
        assertEquals("未识别商品\n数量\n1件\n金额\n0.00\n复核\n", texts(scan.get(2)));
        assertEquals(2, order.size());
        assertTrue(texts(order.get(1)).contains("乐事薯片 原味 70g") && texts(order.get(1)).contains("￥7.50"));

        View commit = a.findViewById(R.id.bn_commit);
        // Commit becomes enabled only after both rows to recheck have a decision; one decision
        // alone still leaves it disabled.
        assertFalse(commit.isEnabled());
        refuse(a, 2, "视频中顾客已放回");
        assertFalse(commit.isEnabled());
        refuse(a, 3, "视频中顾客已放回");
        assertTrue(commit.isEnabled());
    }

    @Test
    public void startPlaysTheRecordsVideoOrSaysThereIsNone() {
        RecheckDetailsActivity a = detail("4001");
        a.findViewById(R.id.start_btn).performClick();
        ShadowVideoView video = shadowOf((android.widget.VideoView) a.findViewById(R.id.videoView));
        assertEquals("https://open.shop.example/files/recheck-4001.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Playback hides the start button.
        assertEquals(View.GONE, a.findViewById(R.id.start_btn).getVisibility());

        // Record 4002 has no video address, so the button stays visible and a toast explains why.
        RecheckDetailsActivity none = detail("4002");
        none.findViewById(R.id.start_btn).performClick();
        assertEquals("未获取到视频播放地址！", toast());
        assertEquals(View.VISIBLE, none.findViewById(R.id.start_btn).getVisibility());
    }

    @Test
    public void refuseNeedsAReasonOfFiveCharacters() {
        RecheckDetailsActivity a = detail("4001");
        CommonDialog reason = refuseDialog(a, 2);
        ((EditText) reason.customView).setText("放回了");
        reason.getRightView().performClick();
        assertEquals("不少于5个字", toast());
        assertSame(reason, dialog(a));
        ((EditText) reason.customView).setText("视频中顾客已放回");
        reason.getRightView().performClick();
        assertNull(dialog(a));
        assertTrue(texts(rows(a, 0).get(2)).endsWith("驳回\n"));
    }

    @Test
    public void aNormalWaresRowReusedForARejectedOneShowsItsPrice() {
        RecheckDetailsActivity a = detail("4001");
        refuse(a, 2, "视频中顾客已放回");
        // The row view that was bound for normal ware 0 is bound again with rejected ware 2, and
        // must now show the amount field with 0.00.
        assertEquals("未识别商品\n数量\n1件\n金额\n0.00\n驳回\n", texts(TestSupport.rebind(tab(a, 0), 0, 2)));
    }

    @Test
    public void scanningAMissedWareConfirmsItWithItsCount() throws Exception {
        RecheckDetailsActivity a = detail("4001");
        RecheckScanActivity scan = scan(a, 2);
        showBarcode(scan, "6920202888883");
        CommonDialog goods = goods(scan);
        // The scanned code is found: the dialog shows the name, the price and a count starting at
        // 1.
        assertEquals("红牛维生素功能饮料 250ml\n￥6.00\n1\n", texts(goods.customView));
        View add = goods.customView.findViewById(R.id.ib_layout_add), del = goods.customView.findViewById(R.id.ib_layout_del);
        EditText count = (EditText) goods.customView.findViewById(R.id.tv_layout_count);
        // The count is kept between 1 and 999: minus at 1, typing 1000 (which also clears the
        // field), typing 0 and plus at 999 each give a toast; plus at 2 gives 3.
        del.performClick();
        assertEquals("最少为1", toast());
        count.setText("1000");
        assertEquals("最大值999", toast());
        assertEquals("", count.getText().toString());
        count.setText("0");
        assertEquals("值为1到999", toast());
        count.setText("999");
        add.performClick();
        assertEquals("超过最大值", toast());
        count.setText("2");
        add.performClick();
        assertEquals("3", count.getText().toString());
        goods.getRightView().performClick();
        back(a, scan);
        assertEquals("漏扫商品已提交", toast());
        // The row shows the count of 3 and the unit price of 6.00.
        assertEquals("红牛维生素功能饮料 250ml\n数量\n3件\n金额\n6.00\n漏扫\n", texts(rows(a, 0).get(2)));
    }

    @Test
    public void typingTheCodeConfirmsAMissedWareAndAnUnknownCodeIsRefused() {
        RecheckDetailsActivity a = detail("4001");
        // Confirming row 3 by code puts that ware's name and price of 4.50 into the row.
        confirmByCode(a, 3, "6901028075763");
        assertEquals("漏扫商品已提交", toast());
        String row = texts(rows(a, 0).get(3));
        assertTrue(row, row.startsWith("康师傅红烧牛肉面\n") && row.contains("4.50") && row.endsWith("漏扫\n"));
    }

    @Test
    public void estimateRecordsNameUnitPriceAndCount() {
        RecheckDetailsActivity a = detail("4001");
        RecheckScanActivity scan = scan(a, 2);
        scan.findViewById(R.id.tv_estimate_price).performClick();
        RecheckLossAmountActivity est = next(RecheckLossAmountActivity.class);
        View commit = est.findViewById(R.id.bn_commit);
        EditText name = (EditText) est.findViewById(R.id.et_name), price = (EditText) est.findViewById(R.id.et_price);
        name.setText("散装花生");
        // Commit needs both a name and a price; typing 12.5 shows as ￥12.5, and clearing the name
        // disables commit again.
        assertFalse(commit.isEnabled());
        price.setText("12.5");
        assertEquals("￥12.5", price.getText().toString());
        assertTrue(commit.isEnabled());
        name.setText("");
        assertFalse(commit.isEnabled());
        name.setText("散装花生");
        // Plus raises the count from 1 to 2, and the row later shows 2件 and 12.50.
        est.findViewById(R.id.ib_layout_add).performClick();
        commit.performClick();
        back(scan, est);
        back(a, scan);
        String row = texts(rows(a, 0).get(2));
        assertTrue(row, row.startsWith("散装花生\n") && row.contains("2件") && row.contains("12.50") && row.endsWith("漏扫\n"));
    }

    @Test
    public void submitRecordsTheDecisionsAndTheRecordLeavesTheList() {
        // The record is opened from the list, so the list's reaction to the submit can be checked
        // at the end.
        RecheckListActivity list = Robolectric.buildActivity(RecheckListActivity.class).setup().get();
        RecyclerView r = (RecyclerView) list.findViewById(R.id.list);
        idleUntil(() -> r.getAdapter().getItemCount() == 20);
        row(r, 0).performClick();
        RecheckDetailsActivity a = next(RecheckDetailsActivity.class);
        idleUntil(() -> text(a, R.id.tv_order_id).equals("8100001"));
        refuse(a, 2, "视频中顾客已放回");
        confirmByCode(a, 3, "6901028075763");
        a.findViewById(R.id.bn_commit).performClick();
        // A successful submit finishes the detail screen.
        idleUntil(a::isFinishing);
        assertEquals("提交成功", toast());

        // The backend record is marked done. The refused ware keeps its reason, and the missed
        // ware stores the name, code, price 450 for the 4.50 shown and count 1.
        JSONObject rec = Backend.state().find("recheckRecords", "id", 4001);
        assertEquals("done", rec.getString("_status"));
        JSONObject refused = rec.getJSONArray("abnormalWareList").getJSONObject(2), missed = rec.getJSONArray("abnormalWareList").getJSONObject(3);
        assertEquals("4 视频中顾客已放回", refused.get("approveStatus") + " " + refused.get("rejectReason"));
        assertEquals("3 康师傅红烧牛肉面 6901028075763 450 1", missed.get("approveStatus") + " " + missed.get("wareName") + " "
                + missed.get("wareCode") + " " + missed.get("warePrice") + " " + missed.get("wareCount"));

        // Returning the detail's result makes the list reload: record 8100001 is gone and the
        // first row now shows cashier C02.
        back(list, a);
        idleUntil(() -> texts(r).startsWith("收银台\nC02\n") && !texts(r).contains("8100001"));
    }
}
