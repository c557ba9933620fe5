/*
 * Robolectric tests that drive the abnormal-task screens against the backend whose state,
 * Backend.state(), they read and change directly. Each test starts from fresh backend data and a
 * signed-in member. It then opens screens and pumps the main looper through idleUntil until the
 * expected rows, toasts or finishing state appear. The helpers open a detail by task id, open its
 * submit dialog and fetch stored tasks, so each test can compare what a screen shows with what the
 * backend now holds.
 */
package com.priberix.bee;

import static com.priberix.bee.TestSupport.fragment;
import static com.priberix.bee.TestSupport.idleUntil;
import static com.priberix.bee.TestSupport.row;
import static com.priberix.bee.TestSupport.text;
import static com.priberix.bee.TestSupport.texts;
import static com.priberix.bee.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.priberix.backend.Backend;
import com.priberix.bee.activity.excep.ExcepTaskDetailsActivity;
import com.priberix.bee.activity.excep.ExcepTaskHistoryActivity;
import com.priberix.bee.activity.excep.ExcepTaskListActivity;
import com.priberix.bee.view.dialog.CommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Abnormal tasks: the store's pending list, a task's detail and its submit, the member's history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // room for the detail's header and its rows
public class AbnormalTaskTest {

    @Before
    public void setUp() {
        // Every test starts from fresh backend data and a signed-in member; a test that needs
        // another member signs in again.
        TestSupport.backend();
        TestSupport.signIn("zhangsan");
    }

    private static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    /**
     * Counts adapter items rather than laid-out rows, so rows that are not on screen count too.
     */
    private static int count(RecyclerView r) {
        return r.getAdapter().getItemCount();
    }

    /** Scrolls to the last row as a user does; the list answers when the scroll comes to rest. */
    private static void scrollToEnd(RecyclerView r) {
        // The count is taken before the scroll. Only a larger count shows that the next page has
        // arrived; targeting before - 1 scrolls to the last loaded row.
        int before = count(r);
        r.smoothScrollToPosition(before - 1);
        idleUntil(() -> count(r) > before);
    }

    private static ExcepTaskDetailsActivity detail(String taskId) {
        // The task id goes in as the string extra record_id, the same key the list puts on its own
        // request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcepTaskDetailsActivity.class).putExtra("record_id", taskId);
        ExcepTaskDetailsActivity a = Robolectric.buildActivity(ExcepTaskDetailsActivity.class, intent).setup().get();
        // setup returns before the order rows are loaded, so the test waits for the first row.
        idleUntil(() -> count(list(a, R.id.recycle_view)) > 0);
        return a;
    }

    private static CommonDialog dialog(FragmentActivity a) {
        return fragment(a, CommonDialog.class);
    }

    /** Opens the submit dialog of a loaded detail. */
    private static CommonDialog openSubmit(ExcepTaskDetailsActivity a) {
        a.findViewById(R.id.bn_commit).performClick();
        // Both checks are needed: the fragment can be found before its content view is set, and
        // the first check keeps the second from reading null.
        idleUntil(() -> dialog(a) != null && dialog(a).contentView != null);
        return dialog(a);
    }

    private static JSONObject task(long taskId) {
        // Returns the stored task whose taskId matches. Tests put and remove fields on it to
        // change what later requests return.
        return Backend.state().find("abnormalTasks", "taskId", taskId);
    }

    @Test
    public void listShowsPendingTasksPageByPageAndOpensOne() {
        ExcepTaskListActivity a = Robolectric.buildActivity(ExcepTaskListActivity.class).setup().get();
        RecyclerView r = list(a, R.id.list);
        idleUntil(() -> count(r) > 0);
        // The first page holds 20 rows.
        assertEquals(20, count(r));
        String first = texts(row(r, 0));
        // The first row shows the cashier, the member, the order id and ￥24.50, the same total the
        // detail test reaches as 15.90 + 8.60.
        assertTrue(first, first.contains("C01") && first.contains("900001") && first.contains("7100003") && first.contains("￥24.50"));

        scrollToEnd(r);
        // The second page adds the remaining 3 tasks, 23 in all, the same figure the home counter
        // shows.
        assertEquals(23, count(r));
        assertTrue(texts(row(r, 22)).contains("7200121"));

        row(r, 0).performClick();
        // The row opens the detail for a result and passes the task id as record_id.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ExcepTaskDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3001", started.getStringExtra("record_id"));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, null); // a submit's return reloads page 1
        // After the reload, only page 1 is loaded again, so the count drops from 23 to 20.
        idleUntil(() -> count(r) == 20);
    }

    @Test
    public void emptyStoreShowsNoTask() {
        // This member's store has one pending task, 3201. Marking it handled (processStatus 2)
        // leaves the list empty, which a toast reports.
        TestSupport.signIn("lisi");
        task(3201).put("processStatus", 2);
        ExcepTaskListActivity a = Robolectric.buildActivity(ExcepTaskListActivity.class).setup().get();
        waitToast("目前没有任务");
        assertEquals(0, count(list(a, R.id.list)));
    }

    @Test
    public void detailShowsTaskAndSelectionDrivesTotal() {
        ExcepTaskDetailsActivity a = detail("3001");
        assertEquals("望京店", text(a, R.id.tv_task_source));
        assertEquals("C01/CART-07", text(a, R.id.tv_cashier));
        assertEquals("7100003", text(a, R.id.tv_order_id));
        assertTrue(text(a, R.id.tv_order_time).endsWith("09:12:00"));
        assertEquals("900001", text(a, R.id.tv_member_id));
        assertEquals("139 1234 0001", text(a, R.id.tv_phone_number));
        assertEquals("3", text(a, R.id.tv_order_count));
        assertEquals("￥36.50", text(a, R.id.tv_piece));
        RecyclerView r = list(a, R.id.recycle_view);
        assertTrue(texts(row(r, 0)).contains("7100003\n") && texts(row(r, 0)).contains("￥15.90"));
        assertTrue(texts(row(r, 1)).contains("7100002\n") && texts(row(r, 1)).contains("￥8.60"));
        View selectAll = a.findViewById(R.id.ib_select);
        // Every row starts selected with select-all on, so the total is 15.90 + 8.60 = 24.50.
        assertTrue(selectAll.isSelected() && row(r, 0).findViewById(R.id.iv_select).isSelected());
        assertEquals("￥24.50", text(a, R.id.tv_price_total));

        row(r, 0).performClick();
        // Deselecting row 0 leaves only 8.60 and clears select-all.
        assertEquals("￥8.60", text(a, R.id.tv_price_total));
        assertFalse(selectAll.isSelected());
        assertFalse(row(r, 0).findViewById(R.id.iv_select).isSelected());

        selectAll.performClick();
        // The rows show the new selection only on a later pass of the looper, hence the wait.
        idleUntil(() -> row(r, 0).findViewById(R.id.iv_select).isSelected());
        assertTrue(selectAll.isSelected());
        assertEquals("￥24.50", text(a, R.id.tv_price_total));
    }

    @Test
    public void submitRecordsResultClosesDetailAndLeavesListAndHomeCount() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            submitFromHome(home);
        } finally {
            home.pause().stop().destroy(); // MainActivity leaves the JVM-wide event bus only on destroy
        }
    }

    private void submitFromHome(ActivityController<MainActivity> home) {
        TextView homeCount = (TextView) home.get().findViewById(R.id.tv_exception_check_count);
        // The home counter shows all pending tasks of the member's store: 23, or two pages of 20 +
        // 3.
        idleUntil(() -> "23".equals(homeCount.getText().toString()));
        home.get().findViewById(R.id.task_exception_check).performClick();
        // next returns the screen that the click started.
        ExcepTaskListActivity list = TestSupport.next(ExcepTaskListActivity.class);
        RecyclerView rows = list(list, R.id.list);
        idleUntil(() -> count(rows) > 0);
        row(rows, 0).performClick();
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        // The detail is built from the very intent the list sent, so its result can be handed back
        // to the list later.
        ExcepTaskDetailsActivity a = Robolectric.buildActivity(ExcepTaskDetailsActivity.class, request).setup().get();
        RecyclerView r = list(a, R.id.recycle_view);
        idleUntil(() -> count(r) == 2);
        // Deselecting order 7100002 leaves only 7100003 at 15.90, which the dialog fills in as the
        // amount.
        row(r, 1).performClick();

        CommonDialog d = openSubmit(a);
        View v = d.contentView;
        idleUntil(() -> v.getWidth() > 0); // the dialog keeps its layout's 280dp, so the reasons fit on one line
        assertEquals(Math.round(280 * v.getResources().getDisplayMetrics().density), v.getWidth());
        EditText price = (EditText) v.findViewById(R.id.et_price);
        assertEquals("￥15.90", price.getText().toString());
        // "Other" is the reason selected by default, and it shows the note field.
        assertTrue(v.findViewById(R.id.tv_other).isSelected());
        assertEquals(View.VISIBLE, v.findViewById(R.id.note_group).getVisibility());
        ((EditText) v.findViewById(R.id.tv_note)).setText("顾客已补款");
        // The amount is entered in yuan and stored in cents: 12.50 becomes 1250.
        price.setText("12.50");
        d.getRightView().performClick();
        idleUntil(() -> a.isFinishing());

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject t = task(3001);
        // The task becomes handled (2), and handleType 3 records the default "other" reason.
        assertEquals(2, t.getIntValue("processStatus"));
        assertEquals(3, t.getIntValue("handleType"));
        assertEquals(1250, t.getLongValue("recoverPriceTotal"));
        assertEquals("顾客已补款", t.getString("remark"));
        // Only the selected first order is marked 2; the deselected one stays at 1.
        assertEquals(2, t.getJSONArray("abnormalOrderRecords").getJSONObject(0).getIntValue("abnormalProcessStatus"));
        assertEquals(1, t.getJSONArray("abnormalOrderRecords").getJSONObject(1).getIntValue("abnormalProcessStatus"));

        // Handing RESULT_OK back to the list reloads page 1. The handled task's order 7100003 is
        // gone from it, and 7100011 now leads.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        idleUntil(() -> !texts(row(rows, 0)).contains("7100003"));
        assertTrue(texts(row(rows, 0)).contains("7100011"));
        // Pausing and resuming makes the home screen fetch its counter again: 23 - 1 = 22.
        home.pause().resume();
        idleUntil(() -> "22".equals(homeCount.getText().toString()));
    }

    @Test
    public void badAmountSendsNothingAndReasonsAreExclusive() {
        ExcepTaskDetailsActivity a = detail("3001");
        CommonDialog d = openSubmit(a);
        View v = d.contentView;
        ((EditText) v.findViewById(R.id.et_price)).setText("abc");
        // A non-numeric amount is refused before anything is sent: a toast appears, the task stays
        // pending (1) and the dialog stays open.
        d.getRightView().performClick();
        assertEquals("金额输入格式有误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, task(3001).getIntValue("processStatus"));
        assertTrue(d.getDialog().isShowing());

        // The teaching reason hides the note field.
        v.findViewById(R.id.tv_teach).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.note_group).getVisibility());
        // The reasons are exclusive, so selecting the police reason clears the other two.
        v.findViewById(R.id.tv_call_police).performClick();
        assertTrue(v.findViewById(R.id.tv_call_police).isSelected());
        assertFalse(v.findViewById(R.id.tv_teach).isSelected() || v.findViewById(R.id.tv_other).isSelected());
        ((EditText) v.findViewById(R.id.et_price)).setText("24.50");
        d.getRightView().performClick();
        idleUntil(() -> a.isFinishing());
        assertNull(dialog(a));
        // With both rows still selected, 24.50 is stored as 2450 cents, and handleType 1 records
        // the police reason.
        assertEquals(1, task(3001).getIntValue("handleType"));
        assertEquals(2450, task(3001).getLongValue("recoverPriceTotal"));
    }

    @Test
    public void failuresShowTheMessage() {
        ExcepTaskDetailsActivity a = detail("3002");
        task(3002).put("processStatus", 2); // handled by someone else meanwhile
        CommonDialog d = openSubmit(a);
        d.getRightView().performClick();
        // The server's refusal is shown as a toast, and the detail and its dialog stay open.
        waitToast("该任务已处理");
        assertFalse(a.isFinishing());
        assertTrue(d.getDialog().isShowing());

        // network(null) takes the device offline. The list screen reports this right after setup,
        // with no wait, and its refresh indicator is not left spinning.
        TestSupport.network(null);
        ExcepTaskListActivity list = Robolectric.buildActivity(ExcepTaskListActivity.class).setup().get();
        assertEquals(list.getString(R.string.tv_local_no_net), ShadowToast.getTextOfLatestToast());
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.refresh_layout)).isRefreshing());
    }

    @Test
    public void detailWithoutMemberShowsTheTask() {
        // Removing the member id field from the stored task still lets the detail load its order
        // and total.
        task(3001).remove("_memberId");
        ExcepTaskDetailsActivity a = detail("3001");
        assertEquals("7100003", text(a, R.id.tv_order_id));
        assertEquals("￥24.50", text(a, R.id.tv_price_total));
    }

    @Test
    public void historyShowsMemberOrdersPaged() {
        ExcepTaskDetailsActivity a = detail("3101");
        // The history screen is reached from the detail of task 3101.
        a.findViewById(R.id.tv_goto_details).performClick();
        ExcepTaskHistoryActivity h = TestSupport.next(ExcepTaskHistoryActivity.class);
        RecyclerView r = list(h, R.id.recycle_view);
        idleUntil(() -> count(r) > 0);
        assertEquals(20, count(r));
        String first = texts(row(r, 0));
        assertTrue(first, first.contains("￥5.00") && first.contains("待处理"));
        scrollToEnd(r);
        // The second page adds one row: 20 + 1 = 21.
        assertEquals(21, count(r));
        assertNotNull(row(r, 20));
    }
}
