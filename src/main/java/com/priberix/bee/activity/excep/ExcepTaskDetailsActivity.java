/*
 * Shows one abnormal-order task, picked by the record id in the intent, and lets the user resolve
 * it. loadTaskDetail fetches the detail and fills the header views. It hands the order records to
 * the selection adapter with every record marked selected. From then on, selectedOrderIds and
 * selectedTotal track the selection; the adapter changes them through onSelectChanged and the
 * select-all button changes them directly. The commit button opens a confirm dialog whose reason
 * and amount, prefilled from selectedTotal, go to submitResult together with selectedOrderIds, and
 * a successful submit returns RESULT_OK and closes the screen.
 */
package com.priberix.bee.activity.excep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.priberix.bee.R;
import com.priberix.bee.adapter.AbnormalOrderSelectAdapter;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.model.excep.AbnormalOrderRecord;
import com.priberix.bee.model.excep.AbnormalTaskDetailWebRes;
import com.priberix.bee.network.params.excep.QueryAbnormalTaskDetailParam;
import com.priberix.bee.network.params.excep.SubmitAbnormalResultParam;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.ViewUtils;
import com.priberix.bee.view.dialog.CommonDialog;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Registered as the adapter's select listener in initView, so row toggles reported by the adapter
 * arrive in onSelectChanged.
 */
public class ExcepTaskDetailsActivity extends BaseActivity implements AbnormalOrderSelectAdapter.OnSelectListener {
    RecyclerView recyclerView;

    TextView sourceText;

    TextView cashierText;

    TextView orderIdText;

    TextView orderTimeText;

    TextView nameText;

    TextView memberIdText;

    TextView phoneText;

    TextView orderCountText;

    TextView goodsCountText;

    TextView pieceText;

    TextView priceTotalText;

    TextView blacklistLevelText;

    TextView degreeCountText;

    TextView resumeCountText;

    TextView recentExcepTimeText;

    TextView gotoDetailsText;

    Button commitButton;

    ImageButton selectAllButton;

    ImageView headImage;

    CommonDialog dialog;

    /**
     * Set from the "record_id" extra that start puts in the intent; loadTaskDetail parses it with
     * Long.valueOf, so it must hold a decimal long.
     */
    String recordId;

    /**
     * Null until the first successful load; submitResult and the goto-details click check for
     * that, while onSelectChanged and the select-all click read its record list directly.
     */
    AbnormalTaskDetailWebRes taskDetail;

    AbnormalOrderSelectAdapter adapter = new AbnormalOrderSelectAdapter();

    /**
     * Sum in cents of abnormalPriceAmount over the selected records, shown with the ￥ sign after
     * dividing by 100, so 4250 displays as ￥42.50. A load or a select-all sets it to
     * abnormalPriceTotal instead of summing.
     */
    long selectedTotal = 0L;

    /**
     * Order ids of the selected records, kept in step with selectedTotal and passed to
     * submitResult. Its size compared with the record count decides the select-all button state.
     */
    List<Long> selectedOrderIds = new LinkedList<>();

    public void showLoading() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_excep_task_details;
    }

    @Override
    protected void parseIntent() {
        recordId = getIntent().getStringExtra("record_id");
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadTaskDetail();
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        sourceText = (TextView) findViewById(R.id.tv_task_source);
        cashierText = (TextView) findViewById(R.id.tv_cashier);
        orderIdText = (TextView) findViewById(R.id.tv_order_id);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        memberIdText = (TextView) findViewById(R.id.tv_member_id);
        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        orderCountText = (TextView) findViewById(R.id.tv_order_count);
        goodsCountText = (TextView) findViewById(R.id.tv_goods_count);
        pieceText = (TextView) findViewById(R.id.tv_piece);
        blacklistLevelText = (TextView) findViewById(R.id.tv_blacklist_level);
        degreeCountText = (TextView) findViewById(R.id.tv_degree_count);
        recentExcepTimeText = (TextView) findViewById(R.id.tv_recent_excep_time);
        gotoDetailsText = (TextView) findViewById(R.id.tv_goto_details);
        resumeCountText = (TextView) findViewById(R.id.tv_degree_count);
        priceTotalText = (TextView) findViewById(R.id.tv_price_total);
        headImage = (ImageView) findViewById(R.id.iv_head);
        selectAllButton = (ImageButton) findViewById(R.id.ib_select);
        findViewById(R.id.item_title).setBackgroundColor(0x1C1AB776);
        // Starts selected because a successful load marks every record selected.
        selectAllButton.setSelected(true);
        commitButton = (Button) findViewById(R.id.bn_commit);
        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // groups the phone number as 3-4-4 digits, once
            @Override
            public void afterTextChanged(Editable s) {
                // A space means the number was already grouped, so nothing more is done; the same
                // check stops the nested callback that each insert below triggers from inserting
                // again.
                int index = s.toString().indexOf(" ");
                if (index != -1) return;
                if (s.length() > 3) {
                    // Example: "12345678901" becomes "123 45678901"; the nested callback sees the
                    // space and returns, then the next check makes "123 4567 8901".
                    s.insert(3, " ");
                }
                if (s.length() > 8) {
                    s.insert(8, " ");
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(this);
        gotoDetailsText.setOnClickListener(this);
        findViewById(R.id.left_title_back).setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    public static void start(Context context, String recordId) {
        Intent intent = new Intent(context, ExcepTaskDetailsActivity.class);
        intent.putExtra("record_id", recordId);
        // An Activity caller gets onActivityResult with request code 0, so the task list can
        // reload after a successful submit; other contexts start it without a result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onSelectChanged(boolean selected, AbnormalOrderRecord record) {
        // Example: with selectedTotal 3000, selecting a record of 1250 gives 4250 and shows
        // ￥42.50; unselecting it brings back 3000.
        if (selected) {
            selectedTotal += record.abnormalPriceAmount;
            selectedOrderIds.add(record.orderId);
        } else {
            selectedTotal -= record.abnormalPriceAmount;
            // Removes by value: the id is a long, so the remove(Object) overload is chosen rather
            // than remove(int) by index.
            selectedOrderIds.remove(record.orderId);
        }
        priceTotalText.setText("￥" + String.format("%.2f", selectedTotal / 100f));
        // Select-all shows as on only when the selected count equals the record count; taskDetail
        // must already be loaded, since its record list is read here.
        if (selectedOrderIds.size() == taskDetail.abnormalOrderRecords.size()) {
            selectAllButton.setSelected(true);
        } else {
            selectAllButton.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_title_back:
                onBackPressed();
                break;
            case R.id.bn_commit:
                // Keeps a single confirm dialog. The field is cleared on cancel; a successful
                // submit dismisses the dialog through it.
                if (dialog != null) return;
                // The custom view from layout_excep_check holds the reason views, the note field
                // and the amount field that the two listeners below read.
                dialog = CommonDialog.createWithResIds(0, 0, android.R.string.cancel, android.R.string.ok)
                        .setCustomView(LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_excep_check, null, false))
                        .setClickListener(new CommonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftClick(CommonDialog dialog) {
                                dialog.dismiss();
                                ExcepTaskDetailsActivity.this.dialog = null;
                            }

                            @Override
                            public void onRightClick(CommonDialog dialog) {
                                View parentView = dialog.contentView;
                                View callPoliceBtn = parentView.findViewById(R.id.tv_call_police);
                                View teachBtn = parentView.findViewById(R.id.tv_teach);
                                View otherBtn = parentView.findViewById(R.id.tv_other);
                                TextView noteText = (TextView) parentView.findViewById(R.id.tv_note);
                                EditText priceText = (EditText) parentView.findViewById(R.id.et_price);
                                // Reason code: 2 for tv_teach, 1 for tv_call_police, 3 for
                                // tv_other, checked in that order; 0 remains when none is
                                // selected.
                                int reason = 0;
                                if (teachBtn.isSelected()) {
                                    reason = 2;
                                } else if (callPoliceBtn.isSelected()) {
                                    reason = 1;
                                } else if (otherBtn.isSelected()) {
                                    reason = 3;
                                }
                                // The amount field carries a ￥ prefix from its watcher, so the
                                // prefix is stripped before parsing.
                                String realMoney = priceText.getText().toString().replaceAll("￥", "");
                                ViewUtils.disableTemporarily(dialog.getRightView());
                                try {
                                    // The entered amount becomes cents by multiplying by 100 and
                                    // truncating the cast: "42.50" gives 4250, "0.129" gives 12.
                                    // An empty or non-numeric field throws NumberFormatException,
                                    // which only shows a toast and leaves the dialog open.
                                    submitResult(reason, (long) (Float.valueOf(realMoney) * 100f), noteText.getText().toString());
                                } catch (NumberFormatException e) {
                                    showToast("金额输入格式有误", Toast.LENGTH_LONG);
                                }
                            }
                        }).withCancelable(false).setCreatedListener(new CommonDialog.ViewCreatedListener() {
                            @Override
                            public void onViewCreated(CommonDialog dialog) {
                                View parentView = dialog.contentView;
                                final View noteGroup = parentView.findViewById(R.id.note_group);
                                final View callPoliceBtn = parentView.findViewById(R.id.tv_call_police);
                                final View teachBtn = parentView.findViewById(R.id.tv_teach);
                                final View otherBtn = parentView.findViewById(R.id.tv_other);
                                EditText priceText = (EditText) parentView.findViewById(R.id.et_price);
                                // Makes the three reason views a single-choice group: a click
                                // clears all three and selects the clicked one, and only tv_other
                                // shows the note group.
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.tv_teach:
                                            case R.id.tv_call_police:
                                                noteGroup.setVisibility(View.GONE);
                                                callPoliceBtn.setSelected(false);
                                                teachBtn.setSelected(false);
                                                otherBtn.setSelected(false);
                                                v.setSelected(true);
                                                break;
                                            case R.id.tv_other:
                                                noteGroup.setVisibility(View.VISIBLE);
                                                callPoliceBtn.setSelected(false);
                                                teachBtn.setSelected(false);
                                                otherBtn.setSelected(false);
                                                v.setSelected(true);
                                                break;
                                        }
                                    }
                                };
                                callPoliceBtn.setOnClickListener(listener);
                                teachBtn.setOnClickListener(listener);
                                otherBtn.setOnClickListener(listener);
                                dialog.getLeftView().setTextColor(ContextCompat.getColor(getBaseContext(), R.color.gray_mmm));
                                priceText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // The contains check keeps the prefix to a single ￥,
                                        // including on the nested callback that the insert itself
                                        // triggers.
                                        if (s.toString().contains("￥")) return;
                                        s.insert(0, "￥");
                                    }
                                });
                                // Set after the watcher is added, so the prefill appears as ￥ plus
                                // the selected total; 4250 cents shows as ￥42.50.
                                priceText.setText(String.format("%.2f", selectedTotal / 100f));
                                // Other is the preset reason, so an untouched dialog submits
                                // reason 3.
                                otherBtn.setSelected(true);
                            }
                        }).showIn(this);
                break;
            case R.id.tv_goto_details:
                // Needs a loaded task with member info, because the history screen is keyed by
                // memberId.
                if (taskDetail == null || taskDetail.memberInfo == null) {
                    showToast("用户信息为空", Toast.LENGTH_LONG);
                    return;
                }
                ExcepTaskHistoryActivity.start(this, String.valueOf(taskDetail.memberInfo.memberId));
                break;
            case R.id.ib_select:
                // The button's selected state tells whether everything is currently selected, so a
                // click toggles between none and all.
                if (v.isSelected()) {
                    selectedOrderIds.clear();
                    selectedTotal = 0;
                    for (AbnormalOrderRecord record : taskDetail.abnormalOrderRecords) {
                        record.isSelected = false;
                    }
                    v.setSelected(false);
                } else {
                    // Clearing first keeps ids from being listed twice when some records were
                    // already selected.
                    selectedOrderIds.clear();
                    for (AbnormalOrderRecord record : taskDetail.abnormalOrderRecords) {
                        selectedOrderIds.add(record.orderId);
                        record.isSelected = true;
                    }
                    // The total comes from the task's abnormalPriceTotal rather than from summing
                    // the records.
                    selectedTotal = taskDetail.abnormalPriceTotal;
                    v.setSelected(true);
                }
                priceTotalText.setText("￥" + String.format("%.2f", selectedTotal / 100f));
                // The adapter is refreshed because the isSelected flags were changed directly on
                // the record objects.
                adapter.refresh();
                break;
        }
    }

    private void loadTaskDetail() {
        showLoading();
        // Long.valueOf throws NumberFormatException if recordId is null or not a decimal number.
        ApiRequester.requestProxyWithParamLifecycle(this, "priberix-lossprevention-api-PreventionGwAppClient-queryAbnormalTaskDetail", new QueryAbnormalTaskDetailParam(Long.valueOf(recordId)), new ResultListener<AbnormalTaskDetailWebRes>() {
            @Override
            public void onSuccess(AbnormalTaskDetailWebRes taskDetailWebRes) {
                // A null result is only logged; taskDetail and the views keep their previous
                // state.
                if (taskDetailWebRes == null) {
                    LogUtils.debugWithDefaultTag("未请求到数据");
                    return;
                }
                // Clearing here, before the ids are added back below, keeps a reload from
                // duplicating them.
                selectedOrderIds.clear();
                taskDetail = taskDetailWebRes;
                sourceText.setText(UserSession.getStoreName());
                // Shows cashierNo alone, or cashierNo/cartDeviceId when a cart device id is
                // present.
                cashierText.setText(TextUtils.isEmpty(taskDetailWebRes.cartDeviceId) ? taskDetailWebRes.cashierNo : (taskDetailWebRes.cashierNo + "/" + taskDetailWebRes.cartDeviceId));
                orderIdText.setText(String.valueOf(taskDetailWebRes.orderId));
                orderTimeText.setText(taskDetailWebRes.orderPayTimeText);
                // A task without member info leaves the member fields empty.
                if (taskDetailWebRes.memberInfo != null) {
                    memberIdText.setText(String.valueOf(taskDetailWebRes.memberInfo.memberId));
                    phoneText.setText(taskDetailWebRes.memberInfo.phone);
                    orderCountText.setText(String.valueOf(taskDetailWebRes.memberInfo.abnormalOrderCount));
                    goodsCountText.setText(String.valueOf(taskDetailWebRes.memberInfo.abnormalWareCount));
                    // Amounts arrive in cents, so 1250 shows as ￥12.50.
                    pieceText.setText("￥" + String.format("%.2f", taskDetailWebRes.memberInfo.abnormalPriceAmount / 100f));
                }
                priceTotalText.setText("￥" + String.format("%.2f", taskDetailWebRes.abnormalPriceTotal / 100f));
                if (taskDetailWebRes.memberInfo != null) {
                    blacklistLevelText.setText(String.valueOf(taskDetailWebRes.memberInfo.abnormalLevel));
                    degreeCountText.setText(String.valueOf(taskDetailWebRes.memberInfo.resumeTimes));
                    resumeCountText.setText(String.valueOf(taskDetailWebRes.memberInfo.resumeTimes));
                    recentExcepTimeText.setText(taskDetailWebRes.memberInfo.abnormalTimeText);
                }
                adapter.setRecords(taskDetailWebRes.abnormalOrderRecords);
                // The total starts at the full task amount, matching the select-all button set on
                // in initView.
                selectedTotal = taskDetailWebRes.abnormalPriceTotal;
                if (taskDetailWebRes.memberInfo != null && !TextUtils.isEmpty(taskDetailWebRes.memberInfo.photoUrl)) {
                    Glide.with(getBaseContext()).load(taskDetailWebRes.memberInfo.photoUrl).into(headImage);
                }
                // Every record starts selected, so a submit covers all orders unless the user
                // unselects some; these flags are set on the same list just given to the adapter.
                for (AbnormalOrderRecord record : taskDetail.abnormalOrderRecords) {
                    selectedOrderIds.add(record.orderId);
                    record.isSelected = true;
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                // A failure only shows the message; on a first load taskDetail stays null, so
                // submitResult sends nothing.
                showToast(errorMessage, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * amount is in cents and is sent with the current selectedOrderIds. Nothing is sent
     * before the detail has loaded. Success returns RESULT_OK and closes, so the list screen
     * reloads. A failure only shows a toast.
     */
    private void submitResult(int resultType, long amount, String note) {
        if (taskDetail == null) return;
        SubmitAbnormalResultParam param = new SubmitAbnormalResultParam(taskDetail.taskId, resultType, amount, note, selectedOrderIds);
        ApiRequester.requestProxyWithParamLifecycle(this, "priberix-lossprevention-api-PreventionGwAppClient-submitAbnormalResult", param, new ResultListener<BaseDto>() {
            @Override
            public void onSuccess(BaseDto baseDto) {
                showToast("提交成功", Toast.LENGTH_LONG);
                if (dialog != null) {
                    dialog.dismiss();
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                showToast(errorMessage, Toast.LENGTH_LONG);
            }
        });
    }
}
