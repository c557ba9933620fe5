/*
 * Exercises the push path under Robolectric. start() launches the splash screen, which sets up the
 * push SDK, and has to run before push(). push() hands the SDK a pass-through message and finds
 * the new notification by diffing the notification manager's list. tap() fires that notification's
 * content intent and returns the activity the app starts. The tests check where the SDK's client
 * id is stored, which messages become notifications, and where a tap leads when signed in or
 * signed out.
 */
package com.priberix.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.priberix.backend.Backend;
import com.priberix.bee.activity.ExceptionMsgDetailActivity;
import com.priberix.bee.activity.FrontDoorActvity;
import com.priberix.bee.activity.LoginActivity;
import com.priberix.bee.activity.excep.ExcepTaskDetailsActivity;
import com.priberix.bee.activity.recheck.RecheckDetailsActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.lossprevention.LPOrderDetailActivity;
import com.priberix.bee.model.ExceptionMsgInfo;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Push: client id and alias, pass-through message to notification, the tap's routing. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application under test, set fresh in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    private ShadowNotificationManager notifications() {
        // The shadow of the system notification manager, whose list of posted notifications push()
        // and tap() compare.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The app's start (splash initialises the push SDK), up to the screen it opens next. */
    private void start() {
        Robolectric.buildActivity(FrontDoorActvity.class).setup();
        // The splash screen starting its next screen shows that its start-up work has run.
        TestSupport.idleUntil(() -> shadowOf(app).getNextStartedActivity() != null);
    }

    /** The push cloud hands the SDK a pass-through message; returns the notification it leaves, if any. */
    private Notification push(String json) {
        // This snapshot is removed from the later list, so only notifications added by this
        // message remain.
        List<Notification> before = notifications().getAllNotifications();
        // The call must return true, meaning the SDK accepted the message.
        assertTrue(PushManager.getInstance().pushTransmission("task", "msg", json.getBytes(StandardCharsets.UTF_8)));
        // Idling the main looper lets the app handle the message before the notification list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> after = notifications().getAllNotifications();
        after.removeAll(before);
        // Null when the message left no notification; otherwise the first new one.
        return after.isEmpty() ? null : after.get(0);
    }

    /** Taps the notification of a message with these extras; returns the screen the app starts. */
    private Intent tap(String extras) throws Exception {
        // The message always has a title and content, so a notification is posted and n is not
        // null.
        Notification n = push("{\"title\":\"t\",\"content\":\"c\",\"extras\":" + extras + "}");
        int shown = notifications().size();
        n.contentIntent.send();
        // The tap is expected to remove its notification, so the count dropping by one shows the
        // tap has been handled.
        TestSupport.idleUntil(() -> notifications().size() == shown - 1);
        // Null when the tap started no screen.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String title(Notification n) {
        // Joins title and text as "title|text" for one-line comparisons.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void clientIdIsStoredAndTheLoggedInUserIsBoundAsAlias() {
        TestSupport.signIn("zhangsan");
        start();
        // the id the SDK hands over is kept in the app's settings and bound as the user's alias
        TestSupport.idleUntil(() -> Backend.state().aliases.getOrDefault("10001", Collections.emptySet())
                .contains(ConfigManager.getGlobalConfig().getGetuiRegistrationId()));
        // The stored id is non-empty, so the alias match above is on a real id.
        assertTrue(ConfigManager.getGlobalConfig().getGetuiRegistrationId().length() > 0);
    }

    @Test
    public void pushMessageBecomesNotificationUnlessItHasNoContent() {
        start();
        Notification n = push("{\"title\":\"防损提醒\",\"content\":\"POS-12 疑似漏扫\",\"extras\":{\"type\":8}}");
        assertEquals("防损提醒|POS-12 疑似漏扫", title(n));
        // With no title, the app name is used as the title.
        assertEquals(app.getString(R.string.app_name) + "|无标题消息", title(push("{\"content\":\"无标题消息\"}")));
        // An empty content posts nothing, which leaves 2 notifications from this test.
        assertNull(push("{\"title\":\"空消息\",\"content\":\"\"}"));
        assertEquals(2, notifications().size());
    }

    @Test
    public void tapWhenLoggedInOpensTheScreenOfTheMessageType() throws Exception {
        TestSupport.signIn("zhangsan");
        start();
        long created = System.currentTimeMillis();
        // A type 10 tap opens the message detail; extras map as message to title, name to userName
        // and date to created, in milliseconds.
        Intent detail = tap("{\"type\":10,\"message\":\"大额订单提醒\",\"name\":\"赵敏\","
                + "\"date\":" + created + ",\"platformNo\":3,\"deviceId\":15,\"deviceCode\":\"POS-15\"}");
        assertEquals(ExceptionMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        ExceptionMsgInfo info = (ExceptionMsgInfo) detail.getSerializableExtra("info");
        assertEquals("大额订单提醒|赵敏|3|15|POS-15|" + created,
                info.title + "|" + info.userName + "|" + info.platformNo + "|" + info.deviceId + "|" + info.deviceCode + "|" + info.created.getTime());

        // A type 7 tap opens the order detail, with orderNo passed as the long orderId, type 1 and
        // a Date lpStartTime.
        Intent order = tap("{\"type\":7,\"orderNo\":6100001}");
        assertEquals(LPOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(6100001L, order.getLongExtra("orderId", 0));
        assertEquals(1, order.getIntExtra("type", 0));
        assertTrue(order.getSerializableExtra("lpStartTime") instanceof Date);

        // 16777217 is 0x1000001; taskId arrives as the string extra record_id.
        Intent task = tap("{\"type\":16777217,\"taskId\":3001}");
        assertEquals(ExcepTaskDetailsActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("3001", task.getStringExtra("record_id"));

        // 16777218 is 0x1000002, which opens the recheck detail with the same string record_id.
        Intent recheck = tap("{\"type\":16777218,\"taskId\":4001}");
        assertEquals(RecheckDetailsActivity.class.getName(), recheck.getComponent().getClassName());
        assertEquals("4001", recheck.getStringExtra("record_id"));

        // an order message without an order, and a type the app does not know, open nothing
        assertNull(tap("{\"type\":7}"));
        assertNull(tap("{\"type\":3}"));
    }

    @Test
    public void tapWhenLoggedOutOpensLogin() throws Exception {
        // The logged-out flag is set before start, so the tap below leads to login whatever the
        // message type.
        ConfigManager.getLoginConfig().setLogin(false);
        start();
        Intent login = tap("{\"type\":8}");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
