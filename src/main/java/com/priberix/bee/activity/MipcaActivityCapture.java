package com.priberix.bee.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.orderscan.yscan.CaptureController;
import com.priberix.bee.orderscan.yscan.YCaptureActivityHandler;
import com.priberix.bee.orderscan.yscan.YViewfinderView;

/**
 * The home screen's scan: decodes a code with the camera and returns it under "result" with
 * RESULT_OK.
 */
public class MipcaActivityCapture extends BaseActivity implements YCaptureActivityHandler.CaptureListener {

    YViewfinderView viewfinderView;

    CaptureController captureController;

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
        if (state == YCaptureActivityHandler.State.PREVIEW) {
            viewfinderView.clearResultBitmap();
        }
    }

    @Override
    public void onResult(Result rawResult) {
        if (rawResult == null || TextUtils.isEmpty(rawResult.getText())) {
            captureController.restartPreview();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result", rawResult.getText()));
        finish();
    }
}
