/*
 * Scans a goods barcode through CaptureController, asks the server about the scanned code for the
 * ware's blacklist detail, and lets the user confirm a count in a dialog before returning the
 * ware. initData builds the controller, initView binds it to the viewfinder and the preview
 * surface, and onPause and onResume pause and resume it. Each decoded result goes to
 * queryWareInfo. A successful lookup copies the name, code and price into the ware and opens the
 * goods dialog, whose OK button returns the ware as "data" with RESULT_OK. The manual-code and
 * price screens are started for result, and a RESULT_OK from either one is passed straight on to
 * this screen's caller.
 */
package com.priberix.bee.activity.recheck;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.recheck.AbnormalApproveDetailWare;
import com.priberix.bee.model.recheck.AbnormalApproveWareInfoData;
import com.priberix.bee.network.params.recheck.AbnormalApproveWareInfoParam;
import com.priberix.bee.orderscan.yscan.CaptureController;
import com.priberix.bee.orderscan.yscan.YCaptureActivityHandler;
import com.priberix.bee.orderscan.yscan.YViewfinderView;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.view.AddDelButton;
import com.priberix.bee.view.dialog.CommonDialog;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import com.google.zxing.Result;

public class RecheckScanActivity extends BaseActivity implements YCaptureActivityHandler.CaptureListener{

    YViewfinderView viewfinderView;

    /**
     * Comes from the "data" extra; filled by the lookup and the dialog, then sent back as the
     * result.
     */
    AbnormalApproveDetailWare ware;

    /**
     * Non-null while the goods dialog is open, so queryWareInfo drops scans until a dialog button
     * sets it back to null.
     */
    CommonDialog dialog = null;

    CaptureController captureController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recheck_scan;
    }

    @Override
    protected void initData() {
        ware = (AbnormalApproveDetailWare) getIntent().getSerializableExtra("data");

        // The controller must exist before initView binds it to the views and sets this activity
        // as its listener.
        captureController = new CaptureController(this);
    }

    @Override
    protected void initView() {
        viewfinderView = (YViewfinderView) findViewById(R.id.viewfinder_view);
        findViewById(R.id.tv_input_code).setOnClickListener(this);
        findViewById(R.id.tv_estimate_price).setOnClickListener(this);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);

        captureController.bindViewfinder(viewfinderView, surfaceView.getHolder());
        captureController.setListener(this);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.left_title_back).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume ties the camera capture to the time the screen is
        // in the foreground.
        captureController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureController.resume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_input_code:
                RecheckInputCodeActivity.start(this, ware);
                break;
            case R.id.tv_estimate_price:
                RecheckLossAmountActivity.start(this, ware);
                break;
            case R.id.left_title_back:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStateChanged(YCaptureActivityHandler.State state) {
        switch (state) {
            case PREVIEW:
                // When scanning returns to preview, the last result image is removed from the
                // viewfinder.
                viewfinderView.clearResultBitmap();
                break;
        }
    }

    @Override
    public void onResult(Result rawResult) {
        if (rawResult != null) {
            queryWareInfo(rawResult.getText());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves this screen open so scanning can go on.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Code 3 is the request code used by RecheckLossAmountActivity.start.
            case 3:
                ware = (AbnormalApproveDetailWare) data.getSerializableExtra("data");
                break;
            case 2:
                ware = (AbnormalApproveDetailWare) data.getSerializableExtra("data");
                break;
        }
        // The child's intent is passed on unchanged, so the caller receives the ware the child
        // screen returned.
        setResult(RESULT_OK, data);
        finish();
    }

    public static void start(Activity context, AbnormalApproveDetailWare ware) {
        Intent intent = new Intent(context, RecheckScanActivity.class);
        intent.putExtra("data", ware);
        // Request code 1 identifies this screen's result to the caller.
        context.startActivityForResult(intent, 1);
    }

    private void queryWareInfo(String wareCode) {
        // ignore empty codes and scans while the goods dialog is shown
        if (TextUtils.isEmpty(wareCode) || dialog != null) {
            return;
        }
        showLoading();
        String dtoName = "priberix-lossprevention-api-PreventionGwAppClient-abnormalApproveWareInfo";
        // The lookup is keyed by the ware's blacklistDetailId together with the scanned code.
        AbnormalApproveWareInfoParam param = new AbnormalApproveWareInfoParam(ware.blacklistDetailId, wareCode);
        ApiRequester.post(this, dtoName, param, new ResultListener<AbnormalApproveWareInfoData>() {
            @Override
            public void onSuccess(AbnormalApproveWareInfoData result) {
                if (result == null) {
                    LogUtils.debugWithDefaultTag("未请求到数据");
                    // As after a failure, the preview restarts so that another scan can be tried.
                    captureController.restartPreview();
                    showToast("未请求到数据", Toast.LENGTH_LONG);
                } else {
                    // These values are copied before the dialog is built because onViewCreated
                    // reads them from the ware to fill in its text.
                    ware.wareName = result.wareName;
                    ware.wareCode = result.wareCode;
                    ware.warePrice = result.warePrice;
                    // Cancel is on the left and OK is on the right; because the dialog is not
                    // cancelable, it is closed only through these button handlers, and each of
                    // them clears the dialog field.
                    dialog = CommonDialog.createWithResIds(0, 0, android.R.string.cancel, android.R.string.ok).setCustomView(LayoutInflater.from(RecheckScanActivity.this).inflate(R.layout.layout_goods_info, null, false)).setClickListener(new CommonDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick(CommonDialog commonDialog) {
                            // Cancel restarts the preview and clears the dialog field, so the next
                            // scan is looked up again.
                            captureController.restartPreview();
                            commonDialog.dismiss();
                            dialog = null;
                        }

                        @Override
                        public void onRightClick(CommonDialog commonDialog) {
                            // Looks for the count button among the direct children of the custom
                            // view; if it is not there, the dialog stays open and nothing is
                            // returned.
                            LinearLayout linearLayout = (LinearLayout) commonDialog.customView;
                            AddDelButton button = null;
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                View view = linearLayout.getChildAt(i);
                                if (view.getId() == R.id.btn_add_del) {
                                    button = (AddDelButton) view;
                                }
                            }
                            if (button == null) {
                                return;
                            }
                            // The chosen count and status 3 are written into the same ware that
                            // was sent in, and that ware is returned.
                            ware.wareCount = button.getCount();
                            ware.approveStatus = 3;
                            Intent intent = new Intent();
                            intent.putExtra("data", ware);
                            setResult(RESULT_OK, intent);
                            commonDialog.dismiss();
                            dialog = null;
                            finish();
                        }
                    }).withCancelable(false).setCreatedListener(new CommonDialog.ViewCreatedListener() {
                        @Override
                        public void onViewCreated(CommonDialog commonDialog) {
                            commonDialog.getLeftView().setTextColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.gray_mmm));
                            LinearLayout linearLayout = (LinearLayout) commonDialog.customView;
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                View view = linearLayout.getChildAt(i);
                                switch (view.getId()) {
                                    case R.id.tv_goods_name:
                                        TextView nameTextView = (TextView) view;
                                        nameTextView.setText(ware.wareName);
                                        break;
                                    // For example, a warePrice of 1250 divided by 100f is 12.5,
                                    // which "%.2f" formats as "￥12.50".
                                    case R.id.tv_goods_price:
                                        TextView priceTextView = (TextView) view;
                                        // price is stored in cents
                                        priceTextView.setText("￥" + String.format("%.2f", ware.warePrice / 100f));
                                        break;
                                }
                            }

                        }
                    }).showIn(RecheckScanActivity.this);
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                // The preview restarts so another scan can be tried, and since no dialog was
                // opened, that scan is not dropped.
                captureController.restartPreview();
                showToast(msg, Toast.LENGTH_LONG);
            }
        });
    }


    /**
     * No-op in this class; queryWareInfo calls it before each lookup.
     */
    public void showLoading(){}
}
