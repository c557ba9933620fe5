package com.priberix.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priberix.backend.Backend;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.model.UserInfo;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.RequestParams;
import com.priberix.common.api.ApiRequester;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared by the tests and the start: the backend stand-in, the looper, the next screen, a screen's texts. */
public final class TestSupport {
    private TestSupport() {
    }

    private static BeeApplication lastApp;

    /** Starts the backend stand-in (once per JVM), puts its records back to the seed and starts the app afresh. */
    public static void backend() {
        // An earlier test's screens end first, so their calls still in flight are dropped, not answered here.
        if (lastApp != null) {
            for (Activity screen : new ArrayList<>(lastApp.activities)) {
                ((LifecycleRegistry) ((AppCompatActivity) screen).getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            }
        }
        Backend.start();
        Backend.reset();
        newProcess();
    }

    /**
     * Robolectric keeps static fields between tests: drops those that hold an earlier test's preferences, session and
     * camera token manager, then makes this test's application (under @LazyApplication: now, after backend()), so the
     * app reads its own preferences (empty on a first start) as a new process does.
     */
    private static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[]{ConfigManager.class, UserSession.class, com.priberix.gate.ezui.TokenManager.class}) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        lastApp = (BeeApplication) RuntimeEnvironment.getApplication();
    }

    /** Puts the app in the state a login of this seeded user leaves (as LoginActivity's success path does). */
    public static UserInfo signIn(String loginName) {
        JSONObject user = Backend.state().user(loginName);
        UserInfo info = JSON.parseObject(Backend.state().userInfo(user).toJSONString(), UserInfo.class);
        ConfigManager.getUserConfig().setToken(Backend.state().issueToken(info.userId));
        ConfigManager.getLoginConfig().setUserType(user.getIntValue("userType"));
        UserSession.setUserInfo(info);
        ConfigManager.getLoginConfig().setLogin(true);
        ApiRequester.setCommonParams(RequestParams.buildRequestParams(RuntimeEnvironment.getApplication()));
        return info;
    }

    /** Idles the main looper (its clock moving on) until the condition holds; network answers arrive meanwhile. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next screen the app starts and builds it from the app's own intent. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** The texts of the visible text views under a view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                sb.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
