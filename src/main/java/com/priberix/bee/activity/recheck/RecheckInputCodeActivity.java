/*
 * Lets the user type a barcode for one abnormal ware, which arrives as the "data" extra. The code
 * is looked up against that ware's blacklistDetailId, and the returned name, code and price are
 * shown in a confirmation dialog with a quantity control. On OK, the ware gets the chosen count
 * and status 3 and is returned as "data" with RESULT_OK; the details screen merges it by id.
 */
package com.priberix.bee.activity.recheck;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.recheck.AbnormalApproveDetailWare;
import com.priberix.bee.model.recheck.AbnormalApproveWareInfoData;
import com.priberix.bee.network.params.recheck.AbnormalApproveWareInfoParam;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.view.AddDelButton;
import com.priberix.bee.view.dialog.CommonDialog;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

/**
 * 确认页-输入条码
 */
public class RecheckInputCodeActivity extends BaseActivity {
    /**
     * Read from the intent; the changes made here reach the caller only through the result intent.
     */
    AbnormalApproveDetailWare ware;

    Button submitButton;
    EditText codeInput;


    /**
     * Uses request code 2; the details screen handles results without checking the request code.
     */
    public static void start(Activity activity, AbnormalApproveDetailWare ware) {
        Intent intent = new Intent(activity, RecheckInputCodeActivity.class);
        intent.putExtra("data", ware);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_code;
    }

    @Override
    protected void parseIntent() {
        ware = (AbnormalApproveDetailWare) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void initView() {
        submitButton = (Button) findViewById(R.id.bn_commit);
        codeInput = (EditText) findViewById(R.id.et_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled whenever the field is non-empty; before the first edit, the button keeps
                // whatever state the layout gives it.
                submitButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });
    }

    @Override
    protected void initListener() {
        submitButton.setOnClickListener(this);
        findViewById(R.id.left_title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bn_commit:
                // The text is passed untrimmed, so input made of spaces passes the empty check.
                queryWareInfo(codeInput.getText().toString());
                break;
            case R.id.left_title_back:
                onBackPressed();
                break;
        }
    }

    public void hideInput() {
    }

    private void queryWareInfo(String wareCode) {
        hideInput();
        // An empty code sends no request.
        if (TextUtils.isEmpty(wareCode)) {
            return;
        }
        ApiRequester.requestProxyWithParamLifecycle(
                this,
                "priberix-lossprevention-api-PreventionGwAppClient-abnormalApproveWareInfo",
                new AbnormalApproveWareInfoParam(ware.blacklistDetailId, wareCode),
                new ResultListener<AbnormalApproveWareInfoData>() {
                    @Override
                    public void onSuccess(final AbnormalApproveWareInfoData data) {
                        // Null data logs a message, shows no dialog and leaves the ware untouched.
                        if (data == null) {
                            LogUtils.debugWithDefaultTag("未请求到数据");
                            return;
                        }
                        // These fields are overwritten before confirmation, so cancelling and
                        // querying another code overwrites them again; nothing is returned unless
                        // OK is pressed.
                        ware.wareName = data.wareName;
                        ware.wareCode = data.wareCode;
                        ware.warePrice = data.warePrice;
                        // 确认商品
                        CommonDialog.createWithResIds(0, 0,
                                android.R.string.cancel,
                                android.R.string.ok)
                                .setCustomView(LayoutInflater.from(RecheckInputCodeActivity.this).inflate(R.layout.layout_goods_info, null, false))
                                .setClickListener(new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public void onLeftClick(CommonDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onRightClick(CommonDialog dialog) {
                                        // Only the direct children of the root LinearLayout are
                                        // searched for the quantity control.
                                        LinearLayout contentView = (LinearLayout) dialog.customView;
                                        AddDelButton addDelButton = null;
                                        for (int i = 0; i < contentView.getChildCount(); i++) {
                                            View view = contentView.getChildAt(i);
                                            switch (view.getId()) {
                                                case R.id.btn_add_del:
                                                    addDelButton = (AddDelButton) view;
                                                    break;
                                            }
                                        }
                                        // Without the control, OK does nothing and the
                                        // non-cancelable dialog stays open; cancel still dismisses
                                        // it.
                                        if (addDelButton == null) {
                                            return;
                                        }
                                        ware.wareCount = addDelButton.getCount();
                                        // Status 3 is what this screen writes; the details screen
                                        // leaves out only status 2 when submitting, so this ware
                                        // is submitted.
                                        ware.approveStatus = 3;
                                        Intent intent = new Intent();
                                        // Uses the "data" key that the details screen's
                                        // onActivityResult reads.
                                        intent.putExtra("data", ware);
                                        setResult(Activity.RESULT_OK, intent);
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .withCancelable(false)
                                .setCreatedListener(new CommonDialog.ViewCreatedListener() {
                                    @Override
                                    public void onViewCreated(CommonDialog dialog) {
                                        // Fills the name and price from the looked-up ware; a
                                        // price of 1990 shows "￥19.90".
                                        dialog.getLeftView().setTextColor(ContextCompat.getColor(getBaseContext(), R.color.gray_mmm));
                                        LinearLayout contentView = (LinearLayout) dialog.customView;
                                        for (int i = 0; i < contentView.getChildCount(); i++) {
                                            View view = contentView.getChildAt(i);
                                            switch (view.getId()) {
                                                case R.id.tv_goods_name:
                                                    ((TextView) view).setText(ware.wareName);
                                                    break;
                                                case R.id.tv_goods_price:
                                                    ((TextView) view).setText("￥" + String.format("%.2f", ware.warePrice / 100f));
                                                    break;
                                            }
                                        }
                                    }
                                })
                                .showIn(RecheckInputCodeActivity.this);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // On failure the dialog is not shown, and the user can edit the code and
                        // retry.
                        showToast(message, Toast.LENGTH_LONG);
                    }
                });
    }
}
