/*
 * Robolectric tests of the app's start. Each test begins in setUp with TestSupport.backend(),
 * which resets the Backend's records and creates a fresh application. The test then starts
 * LoginActivity or FrontDoorActvity and moves the main looper on through TestSupport.idleUntil
 * until network answers arrive. The checks cover what the screens and the update dialog show, the
 * preferences the app wrote, and counters kept in Backend.state(). serverTime reads AppState's
 * private time field by reflection, and updateDialog waits for the dialog that carries the update
 * text.
 */
package com.priberix.bee;

import static com.priberix.bee.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.priberix.backend.Backend;
import com.priberix.bee.activity.FrontDoorActvity;
import com.priberix.bee.activity.LoginActivity;
import com.priberix.bee.update.VersionCheckManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** Start-up: the splash, server time, update check and dialog, camera-cloud token. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the application (whose onCreate syncs the time) is made after the stand-in started
public class StartupTest {

    /**
     * Wall-clock time at the start of this test; a synced server time must be at least this, so a
     * zero or earlier value fails the first test.
     */
    private long started;

    @Before
    public void setUp() {
        // Taken before backend() creates the application, so the sync that onCreate starts always
        // comes after this moment.
        started = System.currentTimeMillis();
        TestSupport.backend();
    }

    @Test
    public void startCommandOpensLoginWithServerTimeSynced() throws Exception {
        LoginActivity login = AppStart.launch(LoginActivity.class);
        String texts = TestSupport.texts(login.getWindow().getDecorView());
        // Each of these strings must appear among the visible texts; on failure the message prints
        // every text that was collected.
        for (int id : new int[]{R.string.login_type_platform, R.string.login_type_vender, R.string.login_button}) {
            assertTrue(texts, texts.contains(login.getString(id)));
        }
        // The saved screenshot must be a real PNG: the first four bytes it reads must match the
        // PNG signature.
        File png = AppStart.screenshot(login, "start-screen-test");
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(png)) {
            // A shorter read (a file under four bytes) fails here, before the bytes are compared.
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        // BeeApplication's start synced AppState's server time from the stand-in
        TestSupport.idleUntil(() -> serverTime() >= started);
        // Together with the wait above, this bounds the synced time to this test's run: from
        // started up to now.
        assertTrue(serverTime() <= System.currentTimeMillis());
    }

    @Test
    public void newerVersionShowsUpdateDialogAndCancelGoesOnToLogin() {
        Backend.state().publishVersion(2, "1.1.0", "1.新增盘点功能", false);
        // setup() runs create, start and resume, so the splash's version check goes out and its
        // dialog is awaited below.
        Robolectric.buildActivity(FrontDoorActvity.class).setup();
        Dialog dialog = updateDialog();
        View shown = dialog.getWindow().getDecorView();
        assertEquals("1.新增盘点功能", text(shown, R.id.update_info_text));
        assertEquals(dialog.getContext().getString(R.string.update_dialog_confirm), text(shown, R.id.dialog_right_txt));
        assertEquals(dialog.getContext().getString(R.string.update_dialog_cancel), text(shown, R.id.dialog_left_txt));
        // the dialog holds the splash: nothing opens while it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // peekNextStartedActivity leaves the queue as it is, so TestSupport.next below still finds
        // the login start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // In an optional update the left button is cancel; clicking it lets the splash continue to
        // LoginActivity.
        dialog.findViewById(R.id.dialog_left_txt).performClick();
        TestSupport.next(LoginActivity.class);
        // Cancelling is recorded in the bee_global_config preferences under bee_update_skipped.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("bee_global_config", Context.MODE_PRIVATE)
                .getBoolean("bee_update_skipped", false));
    }

    @Test
    public void forcedUpdateQuitClosesTheApp() {
        Backend.state().publishVersion(3, "2.0.0", "必须更新", true);
        Activity splash = Robolectric.buildActivity(FrontDoorActvity.class).setup().get();
        Dialog dialog = updateDialog();
        // With a forced release the left button reads quit instead of cancel.
        assertEquals(splash.getString(R.string.update_dialog_quit), text(dialog.getWindow().getDecorView(), R.id.dialog_left_txt));
        dialog.findViewById(R.id.dialog_left_txt).performClick();
        // Three seconds of looper time give the splash room to start a screen; none may start, and
        // the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void forcedUpdateWithoutStorageSaysDownloadFailedAndCloses() {
        // Unmounted external storage gives the download nowhere to write, so confirming the forced
        // update must fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Backend.state().publishVersion(3, "2.0.0", "必须更新", true);
        Activity splash = Robolectric.buildActivity(FrontDoorActvity.class).setup().get();
        // The right button is confirm, which starts the download.
        updateDialog().findViewById(R.id.dialog_right_txt).performClick();
        TestSupport.waitToast(splash.getString(R.string.update_download_error));
        assertTrue(splash.isFinishing());
        // After the failure, VersionCheckManager's static flag must show no background download
        // running.
        assertFalse(VersionCheckManager.isBackDownloading);
    }

    @Test
    public void cameraCloudTokenIsFetchedAndStored() {
        Robolectric.buildActivity(FrontDoorActvity.class).setup();
        // The "data" preferences hold the camera-cloud answer under Token only after the fetch
        // succeeded.
        TestSupport.idleUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("Token", null) != null);
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).getString("Token", null);
        // The stored value is the whole JSON answer; the token sits at data.accessToken.
        String accessToken = JSON.parseObject(saved).getJSONObject("data").getString("accessToken");
        // The Backend issued exactly one camera token, and it is the one the app saved.
        assertEquals(1, Backend.state().cameraTokens.size());
        assertEquals(Backend.state().cameraTokens.get(0), accessToken);
        assertFalse(accessToken.isEmpty());
    }

    @Test
    public void refusedCameraCloudTokenIsAskedForThreeTimesOnly() {
        for (int i = 0; i < 2; i++) { // the cloud's service fails (status 500), then it does not know the app key
            // Each round resets the Backend and the app, so cameraTokenCalls counts from zero
            // again.
            TestSupport.backend();
            if (i == 0) Backend.state().data.put("ys7", "down");
            else Backend.state().data.getJSONObject("ys7").put("appKey", "other");
            Robolectric.buildActivity(FrontDoorActvity.class).setup();
            // Wait for the third request, then idle one more second of real time so that a fourth
            // request would be counted before the check.
            TestSupport.idleUntil(() -> Backend.state().cameraTokenCalls >= 3);
            long end = System.currentTimeMillis() + 1000;
            TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
            assertEquals(3, Backend.state().cameraTokenCalls);
        }
    }

    /**
     * Waits until the latest dialog contains update_info_text, so an unrelated dialog shown first
     * is never returned.
     */
    private static Dialog updateDialog() {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_info_text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** AppState's last server time (0 until a sync answered). */
    private static long serverTime() {
        try {
            // getInstance is static, so invoke(null) is given no receiver; the field is read as a
            // primitive long.
            Method instance = AppState.class.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Field time = AppState.class.getDeclaredField("lastServerTime");
            time.setAccessible(true);
            return time.getLong(instance.invoke(null));
        } catch (ReflectiveOperationException e) {
            // A renamed method or field fails the test with the reflective cause attached.
            throw new IllegalStateException(e);
        }
    }
}
