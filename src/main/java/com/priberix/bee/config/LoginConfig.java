/*
 * Keeps the logged-in flag (default false) and a user type (default 101) in the bee_login_config
 * file, apart from UserConfig's bee_userType key.
 */
package com.priberix.bee.config;

public class LoginConfig extends PreferenceStore {

    public LoginConfig() {
        prefsName = "bee_login_config";
    }

    public boolean isLogin() {
        return getBoolean("bee_is_login");
    }

    public void setLogin(boolean isLogin) {
        putBoolean("bee_is_login", isLogin);
    }

    public int getUserType() {
        return getInt("bee_user_type", 101);
    }

    public void setUserType(int userType){
        putInt("bee_user_type", userType);
    }
}
