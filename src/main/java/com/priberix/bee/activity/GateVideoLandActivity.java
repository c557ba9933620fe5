/*
 * Landscape screen that plays one gate's video and sends open, close and always-open commands for
 * its entry and exit. The LandVideoData from the "data" extra supplies the stream url and number
 * for the player, and the counter code for the title. It also supplies the id, center address and
 * port for every command. Each command button calls GateCommander.sendGateCommand with the store
 * id from UserSession, a direction and an action, while the small-screen and back buttons just
 * close the screen. Screen sizing follows AutoSize with a 360dp height base.
 */
package com.priberix.bee.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.LandVideoData;
import com.priberix.bee.session.GateCommander;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.UiUtils;
import com.priberix.bee.utils.ViewUtils;
import com.priberix.gate.view.TVideoPlayer;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 门禁的水平视频图像界面
 */

public class GateVideoLandActivity extends BaseActivity implements View.OnClickListener,CustomAdapt{

    private TextView titleText;
    private TextView openEntryButton;
    private TextView closeEntryButton;
    private TextView openEntryLongButton;
    private TextView openExitButton;
    private TextView closeExitButton;
    private TextView openExitLongButton;

    private RelativeLayout backLayout;
    private TVideoPlayer player;
    private ImageView smallScreenButton;


    /**
     * Read in initData and used by initView and by every command click.
     */
    private LandVideoData videoData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gate_video_land;
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(this);
        smallScreenButton.setOnClickListener(this);
        openEntryButton.setOnClickListener(this);
        closeEntryButton.setOnClickListener(this);
        openEntryLongButton.setOnClickListener(this);
        openExitButton.setOnClickListener(this);
        closeExitButton.setOnClickListener(this);
        openExitLongButton.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.left_title_back);
        titleText = (TextView)findViewById(R.id.letf_title_txt);
        openEntryButton = (TextView) findViewById(R.id.entr_open);
        closeEntryButton = (TextView) findViewById(R.id.entr_close);
        openEntryLongButton = (TextView) findViewById(R.id.entr_open_long);
        openExitButton = (TextView) findViewById(R.id.exit_open);
        closeExitButton = (TextView) findViewById(R.id.exit_close);
        openExitLongButton = (TextView) findViewById(R.id.exit_close_long);
        smallScreenButton = (ImageView) findViewById(R.id.imgSmallScreen);
        player = (TVideoPlayer) findViewById(R.id.cPlayer);
        // Playback starts only when data was passed in.
        if(videoData != null){
            player.play(videoData.url, videoData.no);
        }
        titleText.setText(getResources().getString(R.string.gate_control_counter_num,videoData.businessUnitCode));

    }

    @Override
    protected void initData() {
        videoData = (LandVideoData) getIntent().getSerializableExtra("data");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setFullScreen(this);
        initTitleBar(0,R.id.rel_gate_video_land);
    }

    /**
     * Every tapped view, the close buttons included, goes to ViewUtils.disableForSeconds with 2
     * before anything else happens.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The store id is read fresh from UserSession on each tap.
        Long storeId = UserSession.getStoreId();
        ViewUtils.disableForSeconds(v,2);

        if (id == R.id.imgSmallScreen || id == R.id.left_title_back) {
            finish();
        } else {
            // The cases differ only in direction ("entry" or "exit") and action ("open", "close"
            // or "openAlways"). The counter code is always sent as a string.
            switch (id) {
                case R.id.entr_open:
                    GateCommander.sendGateCommand(this,storeId,videoData.id,videoData.tcenterIp,videoData.centerPort,String.valueOf(videoData.businessUnitCode),"entry","open");
                    break;
                case R.id.entr_close:
                    GateCommander.sendGateCommand(this,storeId,videoData.id,videoData.tcenterIp,videoData.centerPort,String.valueOf(videoData.businessUnitCode),"entry","close");
                    break;
                case R.id.entr_open_long:
                    GateCommander.sendGateCommand(this,storeId,videoData.id,videoData.tcenterIp,videoData.centerPort,String.valueOf(videoData.businessUnitCode),"entry","openAlways");
                    break;
                case R.id.exit_open:
                    GateCommander.sendGateCommand(this,storeId,videoData.id,videoData.tcenterIp,videoData.centerPort,String.valueOf(videoData.businessUnitCode),"exit","open");
                    break;
                case R.id.exit_close:
                    GateCommander.sendGateCommand(this,storeId,videoData.id,videoData.tcenterIp,videoData.centerPort,String.valueOf(videoData.businessUnitCode),"exit","close");
                    break;
                // The view with id exit_close_long, held as openExitLongButton, sends exit with
                // "openAlways".
                case R.id.exit_close_long:
                    GateCommander.sendGateCommand(this,storeId,videoData.id,videoData.tcenterIp,videoData.centerPort,String.valueOf(videoData.businessUnitCode),"exit","openAlways");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For AutoSize, returning false makes the screen scale from its height, and getSizeInDp gives
     * that height as 360 dp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }
}
