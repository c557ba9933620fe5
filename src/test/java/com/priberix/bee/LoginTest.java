/*
 * Exercises LoginActivity's two account tabs, logging in against the backend, and opening home
 * straight from a stored login. It also covers what MainActivity does when the backend has dropped
 * the session. LazyApplication ON has Robolectric create the Application only when it is first
 * used. Tests type credentials with TestSupport.type, tap login and take the started MainActivity
 * with TestSupport.next. They then compare the local session in ConfigManager and UserSession with
 * the tokens and aliases the backend recorded. loginEnabled reads the button state from its text
 * colour.
 */
package com.priberix.bee;

import static com.priberix.bee.TestSupport.text;
import static com.priberix.bee.TestSupport.type;
import static com.priberix.bee.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priberix.backend.Backend;
import com.priberix.bee.activity.FrontDoorActvity;
import com.priberix.bee.activity.LoginActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.model.UserInfo;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.StringUtils;
import com.priberix.common.api.ApiResultHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;

/** The login screen, logging in against the stand-in, a stored login and session expiry. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest {

    @Before
    public void setUp() {
        // Runs before every test; the accounts and stores the tests log in with come from the data
        // it leaves.
        TestSupport.backend();
    }

    @Test
    public void accountTypesShowOwnFieldsAndLoginNeedsAccountAndPassword() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        View platform = login.findViewById(R.id.dm_login_layout);
        View vender = login.findViewById(R.id.vender_login_layout);
        // The hidden tab is INVISIBLE, not GONE, so both layouts keep their space.
        assertEquals(View.VISIBLE, platform.getVisibility());
        assertEquals(View.INVISIBLE, vender.getVisibility());
        type(login, R.id.dm_account_edit, "zhangsan");
        // The button enables only once both fields of the visible tab hold text. Switching tabs
        // re-checks it against the other tab's empty fields.
        assertFalse(loginEnabled(login));
        type(login, R.id.dm_pwd_edit, "abc123");
        assertTrue(loginEnabled(login));
        ((RadioButton) login.findViewById(R.id.radio_vender)).performClick();
        assertEquals(View.INVISIBLE, platform.getVisibility());
        assertEquals(View.VISIBLE, vender.getVisibility());
        assertFalse(loginEnabled(login));
        type(login, R.id.vender_pwd_edit, "lisi888");
        assertFalse(loginEnabled(login));
        type(login, R.id.vender_account_edit, "lisi");
        assertTrue(loginEnabled(login));
    }

    @Test
    public void platformLoginSavesSessionBindsPushAliasAndOpensHome() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        // the Getui stand-in hands GetuiIntentService the client id once the splash initialised it
        TestSupport.idleUntil(() -> !ConfigManager.getGlobalConfig().getGetuiRegistrationId().isEmpty());
        String clientId = ConfigManager.getGlobalConfig().getGetuiRegistrationId();
        type(login, R.id.dm_account_edit, "zhangsan");
        type(login, R.id.dm_pwd_edit, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        MainActivity home = TestSupport.next(MainActivity.class);
        // Tokens are keyed by token string with the user id as value. This proves the locally
        // stored token is the one the backend issued for user 10001.
        assertEquals("10001", Backend.state().tokens.get(ConfigManager.getUserConfig().getToken()));
        assertEquals("10001", UserSession.getUserId());
        assertTrue(ConfigManager.getLoginConfig().isLogin());
        assertTrue(Backend.state().aliases.get("10001").contains(clientId));
        assertEquals("张三", text(home, R.id.user_name));
        assertEquals("望京店", text(home, R.id.user_shop));
        assertFalse("the password goes over TLS", Backend.state().plainCalls.contains("/app/login"));
    }

    @Test
    public void loginBeforeThePushClientIdArrivesStillOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs everything setup posted, so the empty id set next is the value login reads.
        shadowOf(Looper.getMainLooper()).idle();
        ConfigManager.getGlobalConfig().setGetuiRegistrationId(""); // Getui has not registered yet
        // One call fills both fields as id and text pairs.
        type(login, R.id.dm_account_edit, "zhangsan", R.id.dm_pwd_edit, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        MainActivity home = TestSupport.next(MainActivity.class);
        assertTrue(login.isFinishing());
        // With an empty client id, no alias is recorded for the user, and home still opens.
        assertNull(Backend.state().aliases.get("10001"));
        assertEquals("张三", text(home, R.id.user_name));
    }

    @Test
    public void emptyStoresAndAnEmptyStringAnswerGiveEmptyValues() {
        UserInfo info = TestSupport.signIn("zhangsan");
        info.stores = new ArrayList<>();
        UserSession.setUserInfo(info);
        // An empty store list yields an empty store name rather than a failure.
        assertEquals("", UserSession.getStoreName());
        // A reply without a data field parses to null data.
        assertNull(ApiResultHelper.parseJson("{\"code\":\"0000\",\"message\":\"成功\"}", String.class).data);
    }

    @Test
    public void storedMerchantTypeShowsMerchantFieldsAndLogsInFromThem() {
        // what an earlier merchant login leaves once logged out
        ConfigManager.getLoginConfig().setUserType(102);
        ConfigManager.getGlobalConfig().setLastLoginAccount("lisi");
        LoginActivity login = AppStart.launch(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.vender_login_layout).getVisibility());
        assertTrue(((RadioButton) login.findViewById(R.id.radio_vender)).isChecked());
        assertEquals("lisi", text(login, R.id.vender_account_edit));
        type(login, R.id.vender_pwd_edit, "lisi888");
        assertTrue(loginEnabled(login));
        login.findViewById(R.id.login_btn).performClick();
        MainActivity home = TestSupport.next(MainActivity.class);
        assertEquals("10002", UserSession.getUserId());
        assertEquals("李四", text(home, R.id.user_name));
        // The shop shown is compared with store 2002's name as the backend holds it.
        assertEquals(Backend.state().find("stores", "erpStoreId", 2002).getString("erpStoreName"), text(home, R.id.user_shop));
    }

    @Test
    public void wrongPasswordOrAccountTypeShowsStandInMessageAndStays() {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        type(login, R.id.dm_account_edit, "zhangsan");
        // One character off the password used in the other tests.
        type(login, R.id.dm_pwd_edit, "abc124");
        login.findViewById(R.id.login_btn).performClick();
        waitToast("账号或密码错误");
        // the right password on the merchant tab: the stand-in checks the account type too
        ((RadioButton) login.findViewById(R.id.radio_vender)).performClick();
        type(login, R.id.vender_account_edit, "zhangsan");
        type(login, R.id.vender_pwd_edit, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        waitToast("账号类型不符，请切换登录方式");
        assertFalse(login.isFinishing());
        // Nothing was started, no login flag was set and the backend issued no token.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ConfigManager.getLoginConfig().isLogin());
        assertTrue(Backend.state().tokens.isEmpty());
    }

    @Test
    public void restartWithStoredLoginOpensHomeDirectly() {
        TestSupport.signIn("zhangsan");
        // With a stored login, the entry activity is expected to skip the login screen and start
        // MainActivity.
        Robolectric.buildActivity(FrontDoorActvity.class).setup();
        MainActivity home = TestSupport.next(MainActivity.class);
        assertEquals("张三", text(home, R.id.user_name));
    }

    @Test
    public void expiredSessionClearsItAndShowsLogin() {
        TestSupport.signIn("zhangsan");
        // The local login still holds a token the backend no longer knows, so the first request
        // from home is rejected.
        Backend.state().tokens.clear(); // the backend ended the session
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = TestSupport.next(LoginActivity.class);
        // CLEAR_TASK drops home from the back stack, so back cannot return to it.
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertFalse(ConfigManager.getLoginConfig().isLogin());
        assertTrue(StringUtils.isEmpty(UserSession.getUserId()));
    }

    /** The login button as LoginActivity sets it: white text, or dimmed text and clicks ignored. */
    private static boolean loginEnabled(Activity login) {
        TextView button = login.findViewById(R.id.login_btn);
        // White text means enabled.
        if (button.getCurrentTextColor() == login.getResources().getColor(R.color.white)) {
            return true;
        }
        // Any colour other than white or white_tra fails here instead of returning false.
        // performClick returns false when no click listener runs, which shows that taps are
        // ignored.
        assertEquals(login.getResources().getColor(R.color.white_tra), button.getCurrentTextColor());
        assertFalse(button.performClick());
        return false;
    }
}
