/*
 * Exercises reusable UI pieces under Robolectric: the full-screen video activity, the prompt-sound
 * player with its vibrations, the count button, the title bar's second menu, a dialog shown twice,
 * and the three slash-detecting layouts. The sound tests reach SoundPlayer's private soundPool and
 * playing fields by reflection. They answer the pool's load callbacks by hand, then poll with
 * idleUntil, because the sounds play on a thread of the player's own. The touch tests build
 * synthetic strokes with swipe and collect what each slash listener reports.
 */
package com.priberix.bee;

import static com.priberix.bee.TestSupport.idleUntil;
import static com.priberix.bee.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.priberix.bee.activity.VideoPlayActivity;
import com.priberix.bee.session.SoundPlayer;
import com.priberix.bee.view.AddDelButton;
import com.priberix.bee.view.CommonTitleBar;
import com.priberix.bee.view.dialog.CommonDialog;
import com.priberix.bee.view.slide.SlashableFrameLayout;
import com.priberix.bee.view.slide.SlashableLinearLayout;
import com.priberix.bee.view.slide.SlashableRelativeLayout;
import com.priberix.bee.view.slide.touchanalizer.SlashListener;
import com.priberix.bee.view.slide.touchanalizer.TouchAnalizer;
import com.universalvideoview.UniversalVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Components offered to callers: video player screen, prompt sounds, count button, title bar, dialog, slash layouts. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void videoPlayerPlaysFullScreenAndClosesOnLeavingIt() {
        String url = "https://open.shop.example/files/recheck-4001.mp4";
        VideoPlayActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), url);
        VideoPlayActivity screen = next(VideoPlayActivity.class);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        UniversalVideoView video = screen.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(url, shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertFalse(screen.isFinishing());
        video.setFullscreen(false); // what the media controller's scale button does
        // Leaving full screen finishes the activity rather than shrinking the video in place.
        assertTrue(screen.isFinishing());
    }

    /** Plays one prompt on a player of its own: answers the sound loads and waits for the sequence to end. */
    private static void play(SoundPlayer player, int type, int... sounds) {
        // playSound only starts loading the type's sounds; nothing plays until the shadow pool is
        // told that each load succeeded.
        player.playSound(type);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
        // playedSounds is the shadow's ordered log of every playback on this pool, and before
        // marks where this prompt's entries begin, so the earlier plays of a reused player are
        // skipped.
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(pool, "playedSounds");
        int before = played.size();
        for (int res : sounds) {
            pool.notifyResourceLoaded(res, true);
        }
        // Polls until exactly one new playback per expected sound is logged and the player has
        // cleared its playing flag, so the whole sequence has ended.
        idleUntil(() -> played.size() == before + sounds.length && !(Boolean) ReflectionHelpers.getField(player, "playing"));
        for (int i = 0; i < sounds.length; i++) {
            List<ShadowSoundPool.Playback> ofSound = pool.getResourcePlaybacks(sounds[i]);
            // The latest playback of sounds[i] must sit at position before+i, which proves the
            // listed order, e.g. pick_error then invalid_bar_code for type 3.
            assertEquals(ofSound.get(ofSound.size() - 1), played.get(before + i));
        }
    }

    @Test
    public void eachPromptPlaysItsSoundsInOrder() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowVibrator vibrator = shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE));
        // Each row is {type, vibration seconds, sounds...}: type 2 vibrates 1000 ms and plays
        // warrning, type 5 vibrates 1000 ms and plays nothing, type 1100 does not vibrate and
        // plays one sound.
        int[][] prompts = {{1, 0, R.raw.pick_codeuclear}, {2, 1, R.raw.warrning}, {3, 0, R.raw.pick_error, R.raw.invalid_bar_code},
                {4, 0, R.raw.pick_error, R.raw.scan_repeate}, {5, 1}, {1100, 0, R.raw.pick_success}};
        for (int[] p : prompts) {
            // reset clears the shadow vibrator's static record so that getMilliseconds reports
            // only this prompt's vibration.
            ShadowVibrator.reset();
            long start = System.currentTimeMillis();
            int[] sounds = java.util.Arrays.copyOfRange(p, 2, p.length);
            // A fresh player per prompt means every sound is loaded anew, so the load callbacks
            // that play answers are really awaited.
            play(new SoundPlayer(ctx), p[0], sounds);
            assertEquals("vibration of type " + p[0], p[1] * 1000L, vibrator.getMilliseconds());
            // Two-sound prompts must take at least a second of wall-clock time, measured from
            // before playSound.
            if (sounds.length == 2) {
                assertTrue("pause between the two sounds", System.currentTimeMillis() - start >= 1000);
            }
        }
    }

    @Test
    public void aPromptAskedForWhileOnePlaysIsDropped() {
        // The shared instance is used, and the second request is made while type 3 is still
        // waiting on its loads.
        SoundPlayer player = SoundPlayer.getInstance(RuntimeEnvironment.getApplication());
        player.playSound(3);
        player.playSound(1100);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
        pool.notifyResourceLoaded(R.raw.pick_error, true);
        pool.notifyResourceLoaded(R.raw.invalid_bar_code, true);
        // the pool is read once the playing thread has ended: reading it meanwhile races with the thread's additions
        idleUntil(() -> !(Boolean) ReflectionHelpers.getField(player, "playing") && pool.wasResourcePlayed(R.raw.invalid_bar_code));
        // pick_success never played, so the 1100 request was dropped rather than queued behind
        // type 3.
        assertFalse(pool.wasResourcePlayed(R.raw.pick_success));
        play(player, 1100, R.raw.pick_success); // the next one after it ended plays
    }

    @Test
    public void aPromptPlayedAgainUsesTheSoundsItLoadedBefore() {
        SoundPlayer player = new SoundPlayer(RuntimeEnvironment.getApplication());
        play(player, 1100, R.raw.pick_success);
        player.playSound(1100); // no second load, so no load callback: it plays at once
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
        // Two playbacks of pick_success, one from play and one from this call, show that the
        // repeat needed no load notification.
        idleUntil(() -> pool.getResourcePlaybacks(R.raw.pick_success).size() == 2);
    }

    @Test
    public void countButtonTakesAnEmptyFieldAsZero() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The button comes from the goods-info layout inflated without a parent, so it carries
        // that layout's own child views and ids.
        AddDelButton button = (AddDelButton) LayoutInflater.from(screen).inflate(R.layout.layout_goods_info, null).findViewById(R.id.btn_add_del);
        EditText count = button.findViewById(R.id.tv_layout_count);
        // With empty text, getCount reads the value as 0 instead of failing.
        count.setText("");
        assertEquals(0, button.getCount());
        // Deleting at 0 is refused with the minimum-count toast, while adding from 0 gives 1.
        button.findViewById(R.id.ib_layout_del).performClick();
        assertEquals("最少为1", ShadowToast.getTextOfLatestToast());
        button.findViewById(R.id.ib_layout_add).performClick();
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void titleBarMenu2SettersChangeMenu2Only() {
        CommonTitleBar bar = new CommonTitleBar(Robolectric.buildActivity(Activity.class).setup().get());
        TextView menu1 = bar.findViewById(R.id.right_men1);
        TextView menu2 = bar.findViewById(R.id.right_men2);
        // Colour and background are passed as resource ids, and the size 30 is checked against
        // getTextSize as 30 pixels.
        bar.setRightMenu2TextColor(R.color.black);
        bar.setRightMenu2TextSize(30);
        bar.setRightMenu2Background(R.drawable.progress);
        bar.setWrapContentMenu2();
        assertEquals(Color.BLACK, menu2.getCurrentTextColor());
        assertEquals(30f, menu2.getTextSize(), 0f);
        assertNotNull(menu2.getBackground());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, menu2.getLayoutParams().height);
        // menu1 still has white text, no background and MATCH_PARENT height, so the menu-2 setters
        // touched menu2 only.
        assertEquals(Color.WHITE, menu1.getCurrentTextColor());
        assertNull(menu1.getBackground());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menu1.getLayoutParams().height);
    }

    @Test
    public void dialogWithItsOwnViewShowsAgainAfterDismiss() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View own = new View(screen);
        // Zero ids for title and message, cancel and ok as button labels; the same custom view
        // instance is reused on each show.
        CommonDialog dialog = CommonDialog.createWithResIds(0, 0, android.R.string.cancel, android.R.string.ok).setCustomView(own);
        for (int i = 0; i < 2; i++) {
            dialog.showIn(screen);
            // Showing and dismissing only take effect once the main looper runs, so it is idled
            // before each check and after each dismiss.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isVisible());
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A 3-step stroke from (x,y) by (dx,dy) per 10 ms, dispatched to the layout. */
    private static void swipe(ViewGroup layout, float x, float y, float dx, float dy) {
        // All events share downTime t, and event i is stamped t+10·i ms at (x+dx·i, y+dy·i): dx 60
        // moves 6 px per ms, dx 1 only 0.1 px per ms, over 30 ms.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            int action = i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x + dx * i, y + dy * i, 0));
        }
    }

    @Test
    public void fastSwipesReportSlashesOutsideTheBlockArea() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<Integer> slashes = new ArrayList<>();
        SlashListener listener = (velocity, direction, pointer) -> slashes.add(pointer);
        SlashableFrameLayout frame = new SlashableFrameLayout(ctx);
        frame.setOnSlashListener(listener);
        SlashableLinearLayout linear = new SlashableLinearLayout(ctx);
        linear.setOnSlashListener(listener);
        SlashableRelativeLayout relative = new SlashableRelativeLayout(ctx);
        relative.setOnSlashListener(listener);
        // Only the relative layout gets a block area, so strokes starting inside its 200×200
        // top-left square are ignored.
        relative.setBlockArea(new Rect(0, 0, 200, 200));
        for (ViewGroup v : new ViewGroup[]{frame, linear, relative}) {
            // The layouts need bounds before touches are dispatched, so each is placed at 600×600
            // without a parent.
            v.layout(0, 0, 600, 600);
        }

        swipe(frame, 300, 300, 60, 0);
        swipe(linear, 300, 300, 0, -60);
        swipe(relative, 300, 300, -60, 0);
        swipe(frame, 300, 300, 1, 0); // too slow
        swipe(relative, 100, 100, 0, 60); // starts inside the block area
        // Only the three fast strokes outside the block area report, in stroke order; the listener
        // keeps its third argument, which the assertion shows carries the TouchAnalizer direction.
        assertEquals(List.of(TouchAnalizer.RIGHT, TouchAnalizer.UP, TouchAnalizer.LEFT), slashes);
    }
}
