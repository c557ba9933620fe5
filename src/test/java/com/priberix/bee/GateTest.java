/*
 * Drives gate control against the test backend: a signed-in user reaches the home screen, waits
 * for the camera token and the gate device data, then opens the gate list. The tests read and edit
 * Backend.state(), which holds seeded store 2001, its gate units and the log of gate commands.
 * They check both the toasts the app shows and what the backend recorded for each tap. Rows are
 * reached through TestSupport.row after the list is laid out tall enough to hold them.
 */
package com.priberix.bee;

import static com.priberix.bee.TestSupport.idleUntil;
import static com.priberix.bee.TestSupport.network;
import static com.priberix.bee.TestSupport.next;
import static com.priberix.bee.TestSupport.row;
import static com.priberix.bee.TestSupport.signIn;
import static com.priberix.bee.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.priberix.backend.Backend;
import com.priberix.bee.activity.FrontDoorActvity;
import com.priberix.bee.activity.GateListActivity;
import com.priberix.bee.activity.GateVideoLandActivity;
import com.priberix.bee.model.GateDeviceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Gate control: home -> gate list with cameras, the six gate commands, the landscape view. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {

    /**
     * The three arrays are parallel: button i must send flag FLAGS[i] and operation OPS[i], with
     * the first three acting on the entry gate and the last three on the exit gate.
     */
    private static final int[] BUTTONS = {R.id.entr_open, R.id.entr_close, R.id.entr_open_long,
            R.id.exit_open, R.id.exit_close, R.id.exit_close_long};
    private static final String[] FLAGS = {"entry", "entry", "entry", "exit", "exit", "exit"};
    private static final String[] OPS = {"open", "close", "openAlways", "open", "close", "openAlways"};

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** Home screen as the app opens it for a signed-in user, then its gate control entry. */
    private static RecyclerView openGateList() {
        signIn("zhangsan");
        Robolectric.buildActivity(FrontDoorActvity.class).setup();
        MainActivity main = next(MainActivity.class);
        // The camera access token and the gate device list both arrive asynchronously, so the gate
        // entry is only clicked once both are present.
        idleUntil(() -> EZUIKit.getAccessToken() != null
                && ((GateDeviceData) ReflectionHelpers.getField(main, "gateDeviceData")).deviceData != null);
        main.findViewById(R.id.rel_gate_control).performClick();
        RecyclerView list = next(GateListActivity.class).findViewById(R.id.gate_list);
        // A 4000-px height lets the seeded rows be laid out together so that row() can reach them.
        TestSupport.layout(list, 1080, 4000);
        return list;
    }

    /** The EZUIKit player inside a TVideoPlayer; checks it played (no loading or retry mark left). */
    private static String playedUrl(View screen) {
        ViewGroup video = screen.findViewById(R.id.cPlayer);
        // Child 0 is the player, and every later child must be GONE, so no loading or retry
        // overlay is left showing.
        for (int i = 1; i < video.getChildCount(); i++) {
            assertEquals(View.GONE, video.getChildAt(i).getVisibility());
        }
        return ((EZUIPlayer) video.getChildAt(0)).getUrl();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The toast uses a custom view, so its text is read from that view's tvMsg.
        return t == null ? null : TestSupport.text(t.getView(), R.id.tvMsg);
    }

    private static String clickAndWaitToast(View button) {
        // Clearing the latest toast first makes the wait end only on a toast that this click
        // produced.
        ShadowToast.reset();
        button.performClick();
        idleUntil(() -> toast() != null);
        return toast();
    }

    /** Store 2001's seeded device: unit 0/1, index 0 controller, 1 camera, 2 entry gate, 3 exit gate. */
    private static JSONObject device(int unit, int index) {
        // Walks store 2001, then _gates[unit], then deviceList[index]; e.g. device(1, 3) is unit
        // 1's exit gate.
        return Backend.state().find("stores", "erpStoreId", 2001).getJSONArray("_gates").getJSONObject(unit)
                .getJSONArray("deviceList").getJSONObject(index);
    }

    /** Taps the six buttons; each reaches the stand-in for this unit's controller, channel and gate. */
    private static void sendAll(View screen, int unit) {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONArray sent = Backend.state().gateCommands;
        for (int i = 0; i < BUTTONS.length; i++) {
            int before = sent.size();
            assertEquals(ctx.getString(R.string.gate_control_command_succ), clickAndWaitToast(screen.findViewById(BUTTONS[i])));
            // Exactly one command per tap reaches the backend.
            assertEquals(before + 1, sent.size());
            JSONObject cmd = sent.getJSONObject(before);
            assertEquals(device(unit, 0).getString("id"), cmd.getString("deviceId"));
            // The channel is the unit's position plus one, so unit 0 sends 1 and unit 1 sends 2.
            assertEquals(String.valueOf(unit + 1), cmd.getString("channel"));
            assertEquals(FLAGS[i], cmd.getString("flag"));
            assertEquals(OPS[i], cmd.getString("operation"));
            // The backend also stores the operation on the gate device itself: index 2 for the
            // entry buttons (i < 3) and index 3 for the exit buttons.
            assertEquals(OPS[i], device(unit, i < 3 ? 2 : 3).getString("_operation"));
        }
    }

    @Test
    public void gateListShowsEachUnitWithItsCamera() {
        RecyclerView list = openGateList();
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows are labelled with the unit's position plus one.
        assertTrue(texts(row(list, 0)).startsWith("1号通道\n"));
        assertTrue(texts(row(list, 1)).startsWith("2号通道\n"));
        // Each unit plays its own camera's live stream, so the two rows show different device
        // serials.
        assertEquals("ezopen://open.ys7.com/E00000001/1.live", playedUrl(row(list, 0)));
        assertEquals("ezopen://open.ys7.com/E00000002/1.live", playedUrl(row(list, 1)));
    }

    @Test
    public void unitsWithoutCameraOrGateFlagPlayNothing() {
        JSONArray gates = Backend.state().find("stores", "erpStoreId", 2001).getJSONArray("_gates");
        for (int u = 3; u <= 8; u++) { // a gate without a flag and no camera; rows scrolled off are reused for them
            // Ids 703 to 708 each hold a single device with an empty extField.
            gates.add(JSON.parseObject("{\"businessUnitCode\":\"" + u + "\",\"deviceList\":[{\"id\":" + (700 + u) + ",\"type\":8,\"extField\":\"{}\"}]}"));
        }
        RecyclerView list = openGateList();
        list.requestLayout(); // back to the screen's height: about one row shows
        idleUntil(() -> list.getHeight() < 1000);
        for (int i = 2; i < 8; i++) {
            View unit = row(list, i);
            assertTrue(texts(unit).startsWith((i + 1) + "号通道\n"));
            // A reused row must not keep playing the stream that was bound to an earlier unit.
            assertFalse(i + "", ((EZUIPlayer) ((ViewGroup) unit.findViewById(R.id.cPlayer)).getChildAt(0)).isPlaying());
        }
    }

    @Test
    public void eachButtonSendsItsCommand() {
        RecyclerView list = openGateList();
        sendAll(row(list, 1), 1);
        sendAll(row(list, 0), 0);
    }

    @Test
    public void refusedOfflineAndRepeatedTaps() {
        Context ctx = RuntimeEnvironment.getApplication();
        View unit = row(openGateList(), 0);
        View open = unit.findViewById(R.id.entr_open);
        // the store's controller was replaced on the server: the stand-in refuses the old one
        device(0, 0).put("id", 699);
        open.performClick();
        // The tapped button stays disabled for about two seconds, still off at 1.9 s and back on
        // by 2.1 s, before the failure toast is checked.
        assertFalse(open.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(open.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(open.isEnabled());
        idleUntil(() -> toast() != null);
        // A refused controller gives the failure toast and leaves the command log empty.
        assertEquals(ctx.getString(R.string.gate_control_command_fail), toast());
        assertEquals(0, Backend.state().gateCommands.size());

        device(0, 0).put("id", 601);
        // network(null) drops connectivity, and the NetworkInfo it returns is later passed back to
        // restore it.
        NetworkInfo online = network(null);
        ShadowToast.reset();
        unit.findViewById(R.id.exit_close).performClick();
        // Offline, the no-network toast is already there without idling the looper, and no command
        // is logged.
        assertEquals(ctx.getString(R.string.tv_local_no_net), toast());
        network(online);
        clickAndWaitToast(unit.findViewById(R.id.exit_open));
        // Only the exit-open tap made after reconnecting reached the backend; the offline
        // exit-close did not.
        assertEquals(1, Backend.state().gateCommands.size());
        assertEquals("open", Backend.state().gateCommands.getJSONObject(0).getString("operation"));
    }

    @Test
    public void fullScreenViewSendsCommandsAndCloses() throws Exception {
        row(openGateList(), 1).findViewById(R.id.imgFullScreen).performClick();
        GateVideoLandActivity land = next(GateVideoLandActivity.class);
        // The orientation is read from the activity's manifest declaration through PackageManager.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                land.getPackageManager().getActivityInfo(land.getComponentName(), 0).screenOrientation);
        assertTrue((land.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("2号通道", TestSupport.text(land, R.id.letf_title_txt));
        View screen = land.getWindow().getDecorView();
        assertEquals("ezopen://open.ys7.com/E00000002/1.live", playedUrl(screen));
        // The landscape screen reuses the row's button ids, so sendAll can find them from its
        // decor view and expect unit 1's controller and channel.
        sendAll(screen, 1);
        land.findViewById(R.id.imgSmallScreen).performClick();
        // The small-screen button finishes the landscape activity.
        assertTrue(land.isFinishing());
    }
}
