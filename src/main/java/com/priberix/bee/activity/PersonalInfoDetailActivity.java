/*
 * Shows the signed-in user's profile: name, badge number, phone, avatar and one row per store.
 * initView draws the user cached in UserSession straight away. initData, when the network is up,
 * requests "app/getUserInfo", redraws the screen with the answer through showUserInfo and writes
 * it back into the session. Back and logout clicks go through onClick, and logout is refused while
 * offline.
 */
package com.priberix.bee.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.StoreInfo;
import com.priberix.bee.model.UserInfo;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.ImageLoader;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.view.CircleImageView;
import com.priberix.bee.view.CommonTitleBar;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

import java.util.List;

public class PersonalInfoDetailActivity extends BaseActivity {

    /**
     * Store rows are added here, one inflated item per StoreInfo, and the container is emptied on
     * every redraw.
     */
    private LinearLayout storeListLayout;

    private CircleImageView userPhoto;
    private TextView userNameText;
    private View cellphoneRow;
    private View badgeNoRow;
    /**
     * Holds the user read from the session in initView; the server refresh passes its own object
     * to showUserInfo and never reassigns this field.
     */
    private UserInfo userInfo;

    private CommonTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(0, R.id.rel_personal_info);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.personal_info_detail_layout;
    }

    @Override
    protected void initData() {
        // When offline, no request is made and no message appears, so the cached session data
        // stays on screen.
        if (NetworkUtils.isNetworkAvailable()) {
            ApiRequester.requestPathWithLifecycle(this, "app/getUserInfo", new ResultListener<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfoTemp) {
                    // A null result leaves both the views and the session as they were.
                    if (null != userInfoTemp) {
                        showUserInfo(userInfoTemp);
                        // Saving the fresh copy means the next initView starts from it instead of
                        // the older cached user.
                        UserSession.setUserInfo(userInfoTemp);
                    }
                }

                @Override
                public void onFailure(String msg, int errorType) {
                    // A failure only shows a toast; the cached data drawn in initView stays
                    // visible.
                    showToast(R.string.tv_network_excrption, Toast.LENGTH_LONG);
                }
            });
        }
    }

    @Override
    protected void initView() {
        storeListLayout = (LinearLayout) findViewById(R.id.personal_info_ll);
        userPhoto = (CircleImageView) findViewById(R.id.user_photo);
        userNameText = (TextView) findViewById(R.id.user_name);

        // The session must already hold a user here, because its fields are read without a null
        // check.
        userInfo = UserSession.getUserInfo();
        // The name is set only here, so a refreshed UserInfo from initData does not change it.
        userNameText.setText(userInfo.userName);

        badgeNoRow = findViewById(R.id.personal_no);
        cellphoneRow = findViewById(R.id.personal_cellphone);

        titleBar = (CommonTitleBar) findViewById(R.id.title_bar_view);
        titleBar.setMenu1Visible(false);

        showUserInfo(userInfo);
    }

    private void showUserInfo(UserInfo userInfo) {
        // TextUtils.isEmpty treats null and "" alike, so a missing badge hides the whole row. The
        // phone row below is always shown, even when phoneNo is empty.
        if (TextUtils.isEmpty(userInfo.badgeNo)) {
            badgeNoRow.setVisibility(View.GONE);
        } else {
            badgeNoRow.setVisibility(View.VISIBLE);
            setItemText(badgeNoRow, getResources().getString(R.string.personal_no), userInfo.badgeNo);
        }
        setItemText(cellphoneRow, getResources().getString(R.string.personal_cellphone), userInfo.phoneNo);
        // Clearing first makes the second call, after the refresh, replace the store rows instead
        // of appending a duplicate set.
        storeListLayout.removeAllViews();
        List<StoreInfo> storeList = userInfo.stores;
        if (storeList != null && storeList.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (StoreInfo store : storeList) {
                // Inflating with a null parent means the item's root layout params are not
                // applied. The item must contain the key and value TextViews that setItemText
                // fills.
                View view = inflater.inflate(R.layout.personal_info_item, null);
                setItemText(view, getResources().getString(R.string.personal_store)
                        , store.getErpStoreName());
                storeListLayout.addView(view);
            }
        }

        if (!TextUtils.isEmpty(userInfo.userImg)) {
            ImageLoader.getInstance(this).display(userPhoto, userInfo.userImg, false, 3);
        } else {
            userPhoto.setImageResource(R.mipmap.info_default_avatar);
        }
    }

    /**
     * The given row must contain TextViews with ids key and value; if either is absent,
     * findViewById returns null and setText throws.
     */
    private void setItemText(View view, String key, String value) {
        TextView keyView = ((TextView) view.findViewById(R.id.key));
        keyView.setText(key);
        TextView valueView = ((TextView) view.findViewById(R.id.value));
        valueView.setText(value);
    }

    @Override
    protected void initListener() {
        // Only these views get this activity as listener here, so the password, shop and update
        // cases in onClick fire only for views wired elsewhere.
        findViewById(R.id.left_title_back).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        titleBar.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.logout_btn:
                logout();
                break;
            case R.id.personal_update_pwd:
                openActivity(this, UpdatePasswordActivity.class);
                break;
            case R.id.personal_choose_shop:
                openActivity(this, ShopChooseActivity.class);
                break;
            case R.id.personal_update:
                openActivity(this, UpdateActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * 判断用户是否符合退出的条件
     */
    private void logout() {
        // Logging out needs the network: offline, the user sees a toast and stays signed in.
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast("网络异常，不能退出登录", Toast.LENGTH_LONG);
            return;
        } else {
            doLogout();
        }
    }

    /**
     * 网络退出
     */
    private void doLogout() {
        // accountManager is inherited from BaseActivity, and what logging out clears is decided
        // there.
        accountManager.logout();
    }

}
