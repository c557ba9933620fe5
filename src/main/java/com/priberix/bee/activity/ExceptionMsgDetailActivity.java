/*
 * Shows one exception message and a QR code built from the logged-in user's id. initData reads the
 * message from the "info" extra, and initView fills the date, cashier, title and device text from
 * it. When session user info is present, initView starts a QrCodeTask. Tapping the refresh area
 * starts another task. Each task builds an 800-pixel QR bitmap off the UI thread, then sets it on
 * the image and raises screen brightness to 255.
 */
package com.priberix.bee.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.galaxy.code.DateFormatUtil;
import com.priberix.bee.galaxy.code.GalaxyUrlBuilder;
import com.priberix.bee.model.ExceptionMsgInfo;
import com.priberix.bee.model.UserInfo;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.UiUtils;
import com.google.zxing.WriterException;

public class ExceptionMsgDetailActivity extends BaseActivity {

    private RelativeLayout refreshLayout;
    private RelativeLayout backLayout;
    private ImageView qrCodeImage;
    private Bundle extras;
    private ExceptionMsgInfo exceptionMsg;
    private TextView dateText;
    private TextView deviceCodeText;
    private TextView cashierText;
    private TextView operatorText;

    /**
     * Read from the session in initView. When it is null, no QR code is generated and refresh taps
     * do nothing.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(0,R.id.rel_exception_msg_detail);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //恢复原始亮度
        UiUtils.setScreenBrightness(this, UiUtils.getScreenBrightness(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exception_msg_detail;
    }

    @Override
    protected void initData() {
        extras = getIntent().getExtras();
        // ExceptionListActivity puts the message under the key "info".
        exceptionMsg = (ExceptionMsgInfo) extras.getSerializable("info");
    }

    @Override
    protected void initView() {
        backLayout = (RelativeLayout)findViewById(R.id.left_title_back);
        qrCodeImage = (ImageView)findViewById(R.id.imgQrCode);
        refreshLayout = (RelativeLayout)findViewById(R.id.relRefresh);
        dateText = (TextView)findViewById(R.id.tvDate);
        deviceCodeText = (TextView)findViewById(R.id.deviceCode);
        cashierText = (TextView)findViewById(R.id.tvCashier);
        operatorText = (TextView)findViewById(R.id.tvOpt);

        if(exceptionMsg!=null){

            // created is formatted with the pattern yyyy-MM-dd HH:mm:ss.
            dateText.setText(DateFormatUtil.formatDate(exceptionMsg.created, "yyyy-MM-dd HH:mm:ss"));
            cashierText.setText(getString(R.string.cashier, exceptionMsg.userName));
            operatorText.setText(exceptionMsg.title);
            // Shown as platform number and device id joined by a slash. For example, 3 and 1001
            // show "3/1001".
            deviceCodeText.setText(exceptionMsg.platformNo+"/"+exceptionMsg.deviceId);

        }

        userInfo = UserSession.getUserInfo();
        if(userInfo!=null){
            loadQrCode();
        }
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            // Each tap starts a new task and draws a fresh QR code over the previous one.
            case R.id.relRefresh:
                if(userInfo!=null){
                    loadQrCode();
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void loadQrCode(){
        // execute() is called with no arguments, so doInBackground receives an empty params array.
        new QrCodeTask().execute();
    }

    // AsyncTask implementation
    private class QrCodeTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a background thread. The result goes to onPostExecute on the UI thread.
            return generateQrCode(params);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap means generation failed. In that case the image and the brightness are
            // left unchanged.
            showQrCode(bitmap);
        }

        protected void showQrCode(final Bitmap bitmap) {
            if(bitmap!=null){
                // A 0 delay still queues the update as a separate task instead of running it right
                // away.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qrCodeImage.setImageBitmap(bitmap);
                        //条形码生成成功后，设置屏幕亮度为最大值
                        UiUtils.setScreenBrightness(ExceptionMsgDetailActivity.this, 255);

                    }
                },0);
            }
        }

        protected void updateProgress(Integer... progress) {

        }

        /**
         * 生成二维码
         */
        protected Bitmap generateQrCode(String... params) {
            Bitmap bmap = null;
            // The QR content is the URL that GalaxyUrlBuilder builds from the user id, so it
            // changes only when the user changes.
            String qrCode = GalaxyUrlBuilder.buildUrl(Long.valueOf(userInfo.userId));
            try {
                // 生成二维码
                bmap = UiUtils.createQrCode(qrCode,800);
            } catch (WriterException e) {
                // A WriterException is logged and null is returned, so showQrCode skips the
                // update.
                e.printStackTrace();
            }

            return bmap;
        }
    }
}
