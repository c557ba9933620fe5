/*
 * Runs a camera scan screen that turns a decoded code into an opened loss-prevention order.
 * BaseActivity's onCreate calls initData before initView, so the CaptureController exists when it
 * is bound to the viewfinder and preview surface and given this screen as its listener. onResume
 * and onPause start and stop the controller with the screen's lifecycle. A decoded text is parsed
 * as a numeric order id and checked with LPOrderDetailActivity.requestDetail. Success opens the
 * order and closes the scanner; a non-number or a failed lookup shows a long toast and restarts
 * the preview for the next code.
 */
package com.priberix.bee.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.Result;
import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.lossprevention.LPOrderDetailActivity;
import com.priberix.bee.lossprevention.wmsLossPrevention;
import com.priberix.bee.orderscan.yscan.CaptureController;
import com.priberix.bee.orderscan.yscan.YCaptureActivityHandler;
import com.priberix.bee.orderscan.yscan.YViewfinderView;
import com.priberix.bee.receiver.NotificationClickReceiver;
import com.priberix.common.api.ResultListener;

/**
 * The home screen's scan: decodes a code with the camera and opens the order it names.
 */
public class MipcaActivityCapture extends BaseActivity implements YCaptureActivityHandler.CaptureListener {

    YViewfinderView viewfinderView;

    CaptureController captureController;

    /**
     * Opens the scanner for a result under the caller's requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MipcaActivityCapture.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initData() {
        captureController = new CaptureController(this);
    }

    @Override
    protected void initView() {
        viewfinderView = (YViewfinderView) findViewById(R.id.viewfinder_view);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        captureController.bindViewfinder(viewfinderView, surfaceView.getHolder());
        captureController.setListener(this);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.left_title_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureController.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureController.pause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.left_title_back) {
            onBackPressed();
        }
    }

    @Override
    public void onStateChanged(YCaptureActivityHandler.State state) {
        // When the controller goes back to preview, the last decoded frame is cleared so it does
        // not stay drawn over the live camera image.
        if (state == YCaptureActivityHandler.State.PREVIEW) {
            viewfinderView.clearResultBitmap();
        }
    }

    /**
     * The code is an order's id: a known order opens in LPOrderDetailActivity as a push of type 7
     * opens it; any other code shows why and scanning goes on.
     */
    @Override
    public void onResult(Result rawResult) {
        final long orderId;
        try {
            // Surrounding spaces are trimmed first; text that is still not a whole number within
            // long range, e.g. "A123" or a twenty-digit code, lands in the catch.
            orderId = Long.parseLong(rawResult.getText().trim());
        } catch (NumberFormatException e) {
            scanOn(getString(R.string.capture_not_order));
            return;
        }
        // The fetched order itself is not used: success only proves the id is a known order, which
        // is then opened by id and the scanner finishes.
        LPOrderDetailActivity.requestDetail(this, orderId, new ResultListener<wmsLossPrevention>() {
            @Override
            public void onSuccess(wmsLossPrevention result) {
                NotificationClickReceiver.openLpOrderDetail(MipcaActivityCapture.this, orderId);
                finish();
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                scanOn(errorMessage);
            }
        });
    }

    /**
     * Shared by both rejection paths: the toast says why the code was refused, and restarting the
     * preview lets the next code be decoded.
     */
    private void scanOn(String message) {
        showToast(message, Toast.LENGTH_LONG);
        captureController.restartPreview();
    }
}
