/*
 * Shows the installed version name and, each time the screen resumes, asks VersionCheckManager
 * whether a newer version exists, unless a background download is already running. A found update
 * relabels the update button. A forced one also opens the manager's confirm dialog at once. No
 * update swaps in the "not update" button. Tapping the update button starts the download, or shows
 * a wait message when one is already in progress.
 */
package com.priberix.bee.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.update.VersionCheckManager;
import com.priberix.bee.update.VersionInfo;
import com.priberix.bee.utils.StringUtils;
import com.priberix.bee.utils.UiUtils;
import com.material.widget.PaperButton;

public class UpdateActivity extends BaseActivity {

    private TextView currentVersionText;
    private PaperButton updateStateButton;
    private PaperButton notUpdateButton;
    private PaperButton versionSwitchButton;

    private String versionSwitchText = null;
    /**
     * This manager runs both the check and the download, so downloadApk acts on the manager that
     * ran the check.
     */
    private VersionCheckManager versionCheckManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(1, R.id.lin_update_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_layout;
    }

    @Override
    protected void initData() {
        versionCheckManager = new VersionCheckManager(this);
    }

    @Override
    protected void initView() {
        currentVersionText = (TextView) findViewById(R.id.about_cur_version);
        updateStateButton = (PaperButton) findViewById(R.id.about_version_state);
        notUpdateButton = (PaperButton) findViewById(R.id.about_version_notupate);
        versionSwitchButton = (PaperButton) UiUtils.findActivityViewById(this, R.id.app_version_switch);
        // The switch button is shown only when versionSwitchText holds text; otherwise it is
        // removed from the layout.
        if (!StringUtils.isEmpty(versionSwitchText)) {
            versionSwitchButton.setText(versionSwitchText);
        } else {
            versionSwitchButton.setVisibility(View.GONE);
        }
        String versionName = UiUtils.getVersionName(context);
        // An empty version name leaves the label with its layout text.
        if (!TextUtils.isEmpty(versionName)) {
            currentVersionText.setText(getResources().getString(R.string.update_version_info) + versionName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static, so it covers a download started from any instance; while one runs,
        // no loading indicator appears and no new check starts.
        if (!VersionCheckManager.isBackDownloading) {
            showLoading();
            versionCheckManager.brtCheckUpdate(new VersionCheckManager.UpdateCallback() {
                @Override
                public void onResult(VersionInfo newInfo, boolean hasNew) {
                    hideLoading();
                    // Both a true hasNew and a non-null info are needed; anything else is shown as
                    // up to date.
                    if (hasNew && newInfo != null) {
                        // Since the check repeats on every onResume, a forced update reopens the
                        // confirm dialog each time the screen comes back.
                        if (!newInfo.getForcedUpdate()) {
                            updateStateButton.setText(UpdateActivity.this.getResources().getString(R.string.update_found_new));
                        }else {
                            updateStateButton.setText(UpdateActivity.this.getResources().getString(R.string.update_found_new_2));
                            versionCheckManager.showConfirmDialog(newInfo,null);
                        }
                    } else {
                        // Hiding the update button means its click handler cannot be reached while
                        // the app is up to date.
                        updateStateButton.setVisibility(View.GONE);
                        notUpdateButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.left_title_back).setOnClickListener(this);
        versionSwitchButton.setOnClickListener(this);
        updateStateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_version_state:
                // A second tap during a download shows this message instead of starting another
                // download.
                if (VersionCheckManager.isBackDownloading) {
                    showToast(getResources().getString(R.string.update_downloading_wait), 2000);
                } else {
                    versionCheckManager.downloadApk();
                }
                break;
            case R.id.left_title_back:
                finish();
                break;
        }
    }

}
