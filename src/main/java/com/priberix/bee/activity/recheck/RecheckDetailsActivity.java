/*
 * Shows one abnormal-order record, loaded by its record id: order and member details, a two-tab
 * pager of order wares and abnormal wares, and a playable video with a preview image. The abnormal
 * wares are copied into `wares`, which is the list the commit button checks and the list that gets
 * submitted. The commit button is enabled only when that list is non-empty and every entry is
 * checked. Results returned by child screens are merged into `wares` by id, and the button is then
 * re-evaluated. Video state is shared through `seekPosition`, `videoHeight` and `fullscreen`,
 * which are updated by lifecycle methods and by the video view callbacks.
 */
package com.priberix.bee.activity.recheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.priberix.bee.R;
import com.priberix.bee.adapter.RecheckPagerAdapter;
import com.priberix.bee.adapter.ScanWareAdapter;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.model.recheck.AbnormalApproveDetailData;
import com.priberix.bee.model.recheck.AbnormalApproveDetailWare;
import com.priberix.bee.network.params.recheck.AbnormalApproveDetailParam;
import com.priberix.bee.network.params.recheck.AbnormalApproveSubmitParam;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.StringUtils;
import com.priberix.bee.utils.ViewUtils;
import com.priberix.bee.view.dialog.CommonDialog;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常确认-详情页
 */

public class RecheckDetailsActivity extends BaseActivity implements ScanWareAdapter.ApproveCallback, UniversalVideoView.VideoViewCallback {

    /**
     * Bound in initView; the text fields are only filled once the detail request succeeds.
     */
    TextView taskSourceText, cashierText, orderIdText, orderTimeText, memberIdText, phoneText, shouldPayText, pieceText, startTip;
    TabLayout tabLayout;
    ViewPager viewPager;
    Button commitButton;
    ImageView videoPreview, headImage;

    /**
     * Backs the ViewPager and TabLayout, and receives both the order ware list and the abnormal
     * ware list.
     */
    RecheckPagerAdapter adapter = new RecheckPagerAdapter();
    /**
     * Parsed with Long.parseLong in loadDetail and Long.valueOf in submitApprove, so it must be a
     * numeric string; a null or non-numeric value throws NumberFormatException.
     */
    String recordId;
    private View startButton, videoLayout;
    //视频控制器
    private UniversalMediaController mediaController;
    //视频播放控件
    private UniversalVideoView videoView;
    //记录视频播放的位置
    private int seekPosition;
    //非全屏时视频的高度
    private int videoHeight;
    //是否全屏
    private boolean fullscreen;

    /**
     * Replaced wholesale on each successful load, and edited in place by onActivityResult.
     */
    List<AbnormalApproveDetailWare> wares = new ArrayList<>();
    /**
     * Stays null until a request returns non-null data; the start button checks it before playing.
     */
    AbnormalApproveDetailData detailData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recheck_details;
    }

    @Override
    protected void parseIntent() {
        // The key must match the one written by start().
        recordId = getIntent().getStringExtra("record_id");
    }

    @Override
    protected void initData() {
        super.initData();
        loadDetail();
    }

    @Override
    protected void initView() {
        taskSourceText = (TextView) findViewById(R.id.tv_task_source);
        cashierText = (TextView) findViewById(R.id.tv_cashier);
        orderIdText = (TextView) findViewById(R.id.tv_order_id);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        memberIdText = (TextView) findViewById(R.id.tv_member_id);
        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        shouldPayText = (TextView) findViewById(R.id.tv_should_pay);
        pieceText = (TextView) findViewById(R.id.tv_piece);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        commitButton = (Button) findViewById(R.id.bn_commit);

        videoPreview = (ImageView) findViewById(R.id.iv_video_preview);
        headImage = (ImageView) findViewById(R.id.iv_head);
        startTip = (TextView) findViewById(R.id.tv_start_tip);

        initVideoView();

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.left_title_back).setOnClickListener(this);

        // Groups a phone number as 3-4-4. For "13812345678" (11 chars), a space is inserted at 3,
        // giving "138 12345678", and then at 8, giving "138 1234 5678".
        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each insert re-enters afterTextChanged; this space check stops that recursion.
                // It also leaves any text that already contains a space unchanged.
                if (s.toString().indexOf(" ") != -1) return;
                if (s.length() > 3) {
                    s.insert(3, " ");
                }
                if (s.length() > 8) {
                    s.insert(8, " ");
                }
            }
        });
    }

    /**
     * Registers this activity as the video callback, so the view drives onScaleChange, onPause,
     * onStart and the buffering hooks below.
     */
    private void initVideoView() {
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        videoLayout = findViewById(R.id.video_layout);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        setupVideoSize();
        videoView.setVideoViewCallback(this);
        startButton = findViewById(R.id.start_btn);
        startButton.setOnClickListener(this);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("BaseActivity", "onCompletion ");
            }
        });
    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(this);
        adapter.setScanCallback(this);
    }

    /**
     * From an Activity, it uses startActivityForResult with request code 0, so the caller receives
     * the RESULT_OK set after a successful submit; any other context starts it without a result.
     */
    public static void start(Context context, String recordId) {
        Intent intent = new Intent(context, RecheckDetailsActivity.class);
        intent.putExtra("record_id", recordId);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        ViewUtils.disableTemporarily(v);
        switch (v.getId()) {
            case R.id.bn_commit:
                ViewUtils.disableTemporarily(v);
                submitApprove();
                break;
            case R.id.left_title_back:
                onBackPressed();
                break;
            case R.id.start_btn:
                // Playing needs a loaded record with a non-empty video URL. A position saved by
                // onPause or restored state is resumed before start, and then the preview, start
                // button and tip are hidden.
                if (detailData == null || StringUtils.isEmpty(detailData.abnormalVideoUrl)) {
                    showToast("未获取到视频播放地址！", Toast.LENGTH_SHORT);
                } else {
                    if (seekPosition > 0) {
                        videoView.seekTo(seekPosition);
                    }
                    videoView.start();
                    hideVideoControls();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the wares each time the screen returns to the foreground.
        updateCommitButton();
    }

    @Override
    public void onRefused() {
        updateCommitButton();
    }

    /**
     * Pushes the current wares to the adapter, then stops at the first unchecked ware. For
     * example, three wares with the second unchecked leave the button disabled, and an empty list
     * also disables it.
     */
    private void updateCommitButton() {
        adapter.setScanWares(wares);
        if (!wares.isEmpty()) {
            for (AbnormalApproveDetailWare ware : wares) {
                if (!ware.isChecked()) {
                    commitButton.setEnabled(false);
                    return;
                }
            }
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    private void loadDetail() {
        showLoading();
        onVideoPrepared();

        // Asks for the record detail using the session's store id and this record id; the views
        // and `wares` are only touched in the callbacks.
        ApiRequester.requestProxyWithParamLifecycle(
                this, "priberix-lossprevention-api-PreventionGwAppClient-abnormalApproveDetail",
                new AbnormalApproveDetailParam(UserSession.getStoreId(), Long.parseLong(recordId)),
                new ResultListener<AbnormalApproveDetailData>() {

                    @Override
                    public void onSuccess(AbnormalApproveDetailData data) {
                        hideLoading();
                        // With null data, `detailData` stays null and `wares` is unchanged, so
                        // video start shows a toast and the commit button keeps its previous
                        // state.
                        if (data == null) {
                            LogUtils.debugWithDefaultTag("未请求到数据");
                            return;
                        }
                        detailData = data;
                        taskSourceText.setText(UserSession.getStoreName());
                        // The Java literal "\\" is a single backslash. A cashierNo of "12" and a
                        // cartDeviceId of "A7" show "12\A7"; an empty device id shows only "12".
                        cashierText.setText(TextUtils.isEmpty(data.cartDeviceId) ? data.cashierNo : (data.cashierNo + "\\" + data.cartDeviceId));
                        orderIdText.setText(String.valueOf(data.orderId));
                        orderTimeText.setText(data.orderPayTimeText);
                        memberIdText.setText(String.valueOf(data.orderUserId));
                        phoneText.setText(data.phone);
                        // The amount is divided by 100 and printed with two decimals, so 12345
                        // shows "￥123.45".
                        shouldPayText.setText("￥" + String.format("%.2f", data.wareAmtDeductVenderPromotion / 100f));
                        pieceText.setText(String.valueOf(data.abnormalWareCount));
                        adapter.setOrderWares(data.orderWareList);
                        adapter.setScanWares(data.abnormalWareList);

                        if (!TextUtils.isEmpty(data.photoUrl)) {
                            Glide.with(getBaseContext()).load(data.photoUrl).into(headImage);
                        }
                        // Each abnormal ware is stamped with the order id and the record's id as
                        // blacklistDetailId; RecheckInputCodeActivity sends that blacklistDetailId
                        // when it looks up a barcode.
                        for (AbnormalApproveDetailWare ware : data.abnormalWareList) {
                            ware.orderId = data.orderId;
                            ware.blacklistDetailId = data.id;
                        }
                        // Clearing first means a second load replaces the list rather than
                        // appending duplicates.
                        wares.clear();
                        wares.addAll(data.abnormalWareList);
                        updateCommitButton();

                        // The path is only set when a URL exists, which matches the check the
                        // start button makes.
                        if (!StringUtils.isEmpty(data.abnormalVideoUrl)) {
                            videoView.setVideoPath(data.abnormalVideoUrl);
                        }
                        if (!StringUtils.isEmpty(data.abnormalVideoBreviaryUrl)) {
                            Glide.with(getBaseContext()).load(data.abnormalVideoBreviaryUrl).into(videoPreview);
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        hideLoading();
                        showToast(message, Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Kept so that repeated back presses reuse one dialog; it is reset to null on cancel so the
     * next back press builds a new one.
     */
    CommonDialog backDialog;

    @Override
    public void onBackPressed() {
        // While fullscreen, back only leaves fullscreen, and no exit dialog is shown.
        if (fullscreen) {
            videoView.setFullscreen(false);
        } else {
            if (backDialog == null) {
                backDialog = CommonDialog.createWithResIds(R.string.back_lost_done,
                        0, android.R.string.cancel, android.R.string.ok)
                        .setClickListener(new CommonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftClick(CommonDialog dialog) {
                                backDialog.dismiss();
                                backDialog = null;
                            }

                            @Override
                            public void onRightClick(CommonDialog dialog) {
                                // Calls the superclass directly, so this override does not run
                                // again and reopen the dialog.
                                RecheckDetailsActivity.super.onBackPressed();
                            }
                        })
                        .setCreatedListener(new CommonDialog.ViewCreatedListener() {
                            @Override
                            public void onViewCreated(CommonDialog dialog) {
                                dialog.getRightView().setTextColor(ContextCompat.getColor(getBaseContext(), R.color.gray_mmm));
                            }
                        })
                        .withCancelable(false)
                        .showIn(RecheckDetailsActivity.this);
            }
        }
    }

    /**
     * The request code is not checked, so any RESULT_OK result carrying a "data" ware is merged,
     * such as the one RecheckInputCodeActivity returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        showToast("漏扫商品已提交", Toast.LENGTH_LONG);
        AbnormalApproveDetailWare ware = (AbnormalApproveDetailWare) data.getSerializableExtra("data");
        // Every listed ware with a matching id takes the returned values; a returned ware with no
        // match changes nothing, but the button is still re-evaluated.
        for (AbnormalApproveDetailWare listed : wares) {
            if (listed.id == ware.id) {
                listed.setValue(ware);
            }
        }
        updateCommitButton();
    }

    private void submitApprove() {
        // Built fresh on every tap from the current `wares`.
        List<AbnormalApproveDetailWare> submitWares = new ArrayList<>();
        for (AbnormalApproveDetailWare ware : wares) {
            // 状态为 2 的商品不提交
            if (ware.approveStatus != 2) {
                submitWares.add(ware);
            }
        }
        AbnormalApproveSubmitParam param = new AbnormalApproveSubmitParam(Long.valueOf(recordId), UserSession.getStoreId());
        param.setAbnormalWareList(submitWares);
        ApiRequester.requestProxyWithParamLifecycle(this, "priberix-lossprevention-api-PreventionGwAppClient-abnormalApproveSubmit", param, new ResultListener<BaseDto>() {
            @Override
            public void onSuccess(BaseDto data) {
                showToast("提交成功", Toast.LENGTH_LONG);
                // The caller that used start() from an Activity receives this RESULT_OK for
                // request code 0.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message, int code) {
                // On failure the screen stays open with `wares` unchanged, so the user can tap
                // commit again.
                showToast(message, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is only stored while playing; if the video is already paused, the
        // previously saved position is kept.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            Log.d("BaseActivity", "onPause mSeekPosition=" + seekPosition);
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Carries the playback position across recreation; onRestoreInstanceState reads it back
        // for the start button.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        Log.d("BaseActivity", "onRestoreInstanceState Position=" + seekPosition);
    }

    /**
     * 设置视频尺寸
     */
    private void setupVideoSize() {
        // Posted so that it runs after layout, when getWidth() returns the real width instead of
        // 0.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoLayout.getWidth();
                // Stored so the non-fullscreen branch of onScaleChange(boolean) can restore this height.
                videoHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = videoHeight;
                videoLayout.setLayoutParams(params);
                videoView.requestFocus();
            }
        });
    }

    /**
     * Records the state that onBackPressed reads. Fullscreen makes the video layout fill its
     * parent and hides the title bar, both info groups and the commit button. Leaving fullscreen
     * restores `videoHeight` and shows them again.
     */
    @Override
    public void onScaleChange(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreen) {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            findViewById(R.id.title_bar_view).setVisibility(View.GONE);
            findViewById(R.id.group_info).setVisibility(View.GONE);
            findViewById(R.id.personal_info).setVisibility(View.GONE);
            findViewById(R.id.bn_commit).setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            findViewById(R.id.title_bar_view).setVisibility(View.VISIBLE);
            findViewById(R.id.group_info).setVisibility(View.VISIBLE);
            findViewById(R.id.personal_info).setVisibility(View.VISIBLE);
            findViewById(R.id.bn_commit).setVisibility(View.VISIBLE);
        }
        // Applied after the view changes in both branches.
        setActionBarVisible(!fullscreen);
    }

    private void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Shows only the start button and tip; the preview image stays hidden once hideVideoControls
     * has removed it.
     */
    @Override
    public void onPause(MediaPlayer mp) {
        showStartButton();
    }

    @Override
    public void onStart(MediaPlayer mp) {
        // Playback start and buffering start both hide the overlay controls.
        hideVideoControls();
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {
        hideVideoControls();
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {
    }

    private void onVideoPrepared() {

    }

    private void showStartButton() {
        startButton.setVisibility(View.VISIBLE);
        startTip.setVisibility(View.VISIBLE);
    }

    private void hideVideoControls() {
        startButton.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        startTip.setVisibility(View.GONE);
    }
}
