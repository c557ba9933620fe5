/*
 * Persists the signed-in user's profile field by field in the bee_user_config file. The saved
 * account, password and token sit under their own keys in the same file. saveUser, getUser and
 * clearUserInfo share one set of profile keys, so a field added to one must also be added to the
 * other two.
 */
package com.priberix.bee.config;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.priberix.bee.model.StoreInfo;
import com.priberix.bee.model.UserInfo;
import com.priberix.bee.utils.LogUtils;

public class UserConfig extends PreferenceStore {

    public UserConfig() {
        prefsName = "bee_user_config";
    }

    public void saveUser(UserInfo userInfo) {
        // A null user writes nothing, so the previous profile stays.
        if (userInfo == null) return;
        // All fields go into one editor and are written by one synchronous commit, so the profile
        // is stored as a single batch; stores is saved as pretty-printed JSON.
        getPreferences().edit()
                .putString("bee_depId", userInfo.depId)
                .putString("bee_jobsId", userInfo.jobsId)
                .putInt("bee_orgId", userInfo.orgId)
                .putString("bee_badgeNo", userInfo.badgeNo)
                .putString("bee_userId", userInfo.userId)
                .putString("bee_phoneNo", userInfo.phoneNo)
                .putString("bee_userName", userInfo.userName)
                .putInt("bee_userStatus", userInfo.userStatus)
                .putInt("bee_userType", userInfo.userType)
                .putString("bee_gender", userInfo.gender)
                .putString("bee_birthday", userInfo.birthday)
                .putString("bee_realName", userInfo.realName)
                .putString("bee_sjCardNum", userInfo.sjCardNum)
                .putString("bee_maritalStatus", userInfo.maritalStatus)
                .putString("bee_userImg", userInfo.userImg)
                .putString("bee_email", userInfo.email)
                .putString("bee_yn", userInfo.yn)
                .putString("bee_stores", JSON.toJSONString(userInfo.stores, true))
                .commit();
    }

    public UserInfo getUser() {
        // Each field falls back to a default when its key is missing: null for strings, 0 for
        // orgId, 1 for userStatus and 2 for userType. So getUser after clearUserInfo returns a
        // mostly empty user, not null.
        UserInfo user = new UserInfo();
        //用户信息
        user.depId = getString("bee_depId", null);
        user.jobsId = getString("bee_jobsId", null);
        user.orgId = getInt("bee_orgId", 0);
        user.badgeNo = getString("bee_badgeNo", null);
        user.userId = getString("bee_userId", null);
        user.phoneNo = getString("bee_phoneNo", null);
        user.userName = getString("bee_userName", null);

        user.gender = getString("bee_gender", null);
        user.userStatus = getInt("bee_userStatus", 1);
        user.userType = getInt("bee_userType", 2);
        user.birthday = getString("bee_birthday", null);
        user.realName = getString("bee_realName", null);
        user.sjCardNum = getString("bee_sjCardNum", null);
        user.maritalStatus = getString("bee_maritalStatus", null);

        user.userImg = getString("bee_userImg", null);
        user.email = getString("bee_email", null);
        user.yn = getString("bee_yn", null);

        LogUtils.error("UserConfig", "stores string: " + getString("bee_stores", "[]"));
        // A missing bee_stores key parses as "[]", which gives an empty list.
        user.stores = JSON.parseArray(getString("bee_stores", "[]"), StoreInfo.class);
        return user;
    }


    /**
     * Removes only what saveUser wrote; account, password and token stay.
     */
    public void clearUserInfo() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // This key list must match saveUser's keys; any key left out here survives clearUserInfo.
        for (String key : new String[]{"bee_depId", "bee_jobsId", "bee_orgId", "bee_badgeNo", "bee_userId", "bee_phoneNo",
                "bee_userName", "bee_userStatus", "bee_userType", "bee_gender", "bee_birthday", "bee_realName",
                "bee_sjCardNum", "bee_maritalStatus", "bee_userImg", "bee_email", "bee_yn", "bee_stores"}) {
            editor.remove(key);
        }
        commitEditor(editor);
    }

    public void saveAccount(String userName, String password) {
        // Each putString uses its own editor, so the account and password are saved as two
        // separate writes.
        putString("bee_account", userName);
        putString("bee_password", password);
    }

    public String getAccount() {
        return getString("bee_account", "");
    }

    public void setPassword(String password) {
        putString("bee_password", password);
    }

    public String getPassword() {
        return getString("bee_password", "");
    }


    public void setToken(String token) {
        putString("bee_token", token);
    }

    /**
     * Returns an empty string, not null, when no token was set; getAccount and getPassword behave
     * the same way.
     */
    public String getToken() {
        return getString("bee_token", "");
    }

}
