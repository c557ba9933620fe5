/*
 * Plays one video URL full screen; the URL arrives through start as the videoUrl extra. initData
 * reads the URL before initView attaches the media controller, forces full screen and starts
 * playback at once. The activity is its own view callback, and leaving full screen finishes it, so
 * the screen only exists in full-screen mode. Through CustomAdapt, AutoSize scales this screen
 * against a 360 dp design height instead of a width.
 */
package com.priberix.bee.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import me.jessyan.autosize.internal.CustomAdapt;

public class VideoPlayActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback,CustomAdapt {
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private View videoLayout;
    private String videoUrl;
    /**
     * Callers should go through this method so the extra key matches the one initData reads.
     */
    public static void start(Context context, String videoUrl){
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initData() {
        videoUrl = getIntent().getStringExtra("videoUrl");
    }

    @Override
    protected void initView() {
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        videoLayout = findViewById(R.id.video_layout);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);

        videoView.setMediaController(mediaController);
        videoView.setFullscreen(true);
        videoView.setVideoViewCallback(this);

        // Needs initData to have run first so videoUrl is set. Playback starts without waiting for
        // the user.
        videoView.setVideoPath(videoUrl);
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("BaseActivity", "onCompletion ");
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        System.out.println("===>>>onScaleChange:"+isFullscreen);
        // Only the switch out of full screen is handled; switching into it does nothing.
        if (!isFullscreen){
            finish();
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }
}
