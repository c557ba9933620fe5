/*
 * Helpers shared by the tests. backend() must run first in every test: it destroys the previous
 * application's screens, resets the Backend, clears static state and creates a new application.
 * Waiting is built on idleUntil: next, waitToast, settled and row all loop through it, moving the
 * main looper on in 50 ms steps under a 15-second wall-clock limit. The remaining helpers read
 * what views show, type text, sign a seeded user in, lay out and rebind rows, pull to refresh,
 * decode QR images and raise preview-surface callbacks.
 */
package com.priberix.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.priberix.backend.Backend;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.model.UserInfo;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.RequestParams;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.OkHttpProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests and the start: the backend stand-in, the looper, the next screen, what screens show, user input. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Application made by the last backend() call; null on the first call in a JVM, when no
     * screens need ending.
     */
    private static BeeApplication lastApp;

    /** Starts the backend stand-in (once per JVM), puts its records back to the seed and starts the app afresh. */
    public static void backend() {
        // An earlier test's screens end first, so their calls still in flight are dropped, not answered here.
        if (lastApp != null) {
            // The list is copied so the loop is unaffected if ending a screen changes
            // lastApp.activities; each screen must be an AppCompatActivity whose lifecycle is a
            // LifecycleRegistry, otherwise the cast throws.
            for (Activity screen : new ArrayList<>(lastApp.activities)) {
                ((LifecycleRegistry) ((AppCompatActivity) screen).getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            }
        }
        // Order matters: the server runs and its records are back at the seed before newProcess
        // creates the application, whose start then talks to the fresh records.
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
            // Only fields that are static, not final and of a reference type are set to null;
            // primitives and finals keep the values an earlier test left.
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
        // Under @LazyApplication, getApplication() creates the application here; the cast requires
        // it to be a BeeApplication.
        lastApp = (BeeApplication) RuntimeEnvironment.getApplication();
    }

    /** Puts the app in the state a login of this seeded user leaves (as LoginActivity's success path does). */
    public static UserInfo signIn(String loginName) {
        // The login name must exist in the Backend's seeded users; the user record becomes the
        // UserInfo the app keeps in its session.
        JSONObject user = Backend.state().user(loginName);
        UserInfo info = JSON.parseObject(Backend.state().userInfo(user).toJSONString(), UserInfo.class);
        // The token is issued by the Backend for this user id, so later authenticated calls are
        // accepted.
        ConfigManager.getUserConfig().setToken(Backend.state().issueToken(info.userId));
        ConfigManager.getLoginConfig().setUserType(user.getIntValue("userType"));
        UserSession.setUserInfo(info);
        ConfigManager.getLoginConfig().setLogin(true);
        // The common request params are built after the token, user type, session and login flag
        // are stored.
        ApiRequester.setCommonParams(RequestParams.buildRequestParams(RuntimeEnvironment.getApplication()));
        return info;
    }

    /** Idles the main looper (its clock moving on) until the condition holds; network answers arrive meanwhile. */
    public static void idleUntil(BooleanSupplier condition) {
        // The limit is real time, not looper time. Each round moves the looper 50 ms and sleeps 10
        // ms so network threads can post answers; a condition met after 3 s of looper time takes
        // about 60 rounds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so the test stops here without checking the
                // condition again.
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
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // the one-slot array lets the lambda hand the intent out.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // The screen is built from the app's own intent, so its extras reach onCreate as on a
        // device.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** The texts of the visible text views under a view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins; a hint is used only when the text is empty, so an empty field hinting
            // "Name" gives the line "[Name]".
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

    public static String text(Activity screen, int id) {
        // Throws a ClassCastException when the id is not a TextView, and a NullPointerException
        // when the screen has no such view.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into a screen's fields: id, text, id, text, ... */
    public static void type(Activity screen, Object... idsAndTexts) {
        // Arguments come in pairs; an odd count throws on the missing text, as in type(s, R.id.a,
        // "x", R.id.b).
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    public static void waitToast(String text) {
        // Only the latest toast counts; an earlier toast with this text that was replaced never
        // matches.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sets the active network NetworkUtils reads (null: none); returns the one it replaced. */
    public static NetworkInfo network(NetworkInfo active) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network is returned so the caller can restore it afterwards.
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(active);
        return before;
    }

    /** Idles until no network call has been in flight for ten steps in a row: the calls made so far are answered. */
    public static void settled() {
        int[] quiet = {0};
        // The counter resets to zero whenever a call is running and must exceed ten, so the
        // eleventh quiet poll in a row ends the wait, about 550 ms of looper time. Only the
        // running calls of OkHttpProvider's client dispatcher are counted.
        idleUntil(() -> (quiet[0] = OkHttpProvider.getClient().dispatcher().runningCallsCount() == 0 ? quiet[0] + 1 : 0) > 10);
    }

    /** Measures and lays out a view at exactly this size (px). */
    public static void layout(View view, int width, int height) {
        // EXACTLY specs force this size whatever the view's layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The row at this adapter position, scrolled into view if it is not laid out. */
    public static View row(RecyclerView list, int position) {
        // Scrolls only when the row is not bound yet, then idles until the list lays it out.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** One holder of the list's adapter bound to these positions in turn, as a recycled row is; returns its view. */
    @SuppressWarnings("unchecked")
    public static View rebind(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // positions must not be empty; the view type comes from the first position and every
        // position is bound into that same holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int p : positions) adapter.bindViewHolder(holder, p);
        return holder.itemView;
    }

    /** The screen's fragment of this type (null when none). */
    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        // Returns the first match among the support manager's top-level fragments; nested child
        // fragments are not searched.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * A finger pulling the layout down from its top. Robolectric steps view animations without drawing, so it
     * never calls View.onAnimationEnd, where the spinner starts the refresh: that call is made as a frame would.
     */
    public static void pull(SwipeRefreshLayout srl) throws Exception {
        // The gesture presses at y=50, makes ten moves of 40 px each 16 ms apart down to y=450,
        // and lifts at 200 ms: a 400 px pull.
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 50 + i * 40, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 450, 0));
        // The release of the pull must already have set refreshing, before any animation runs.
        assertTrue(srl.isRefreshing());
        int i = 0;
        // The spinner child is found by its simple class name; if there is none, getChildAt
        // returns null past the last child and the loop throws.
        while (!srl.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
            i++;
        }
        View spinner = srl.getChildAt(i);
        // Waits until the spinner has no animation or its animation has ended, then makes the
        // onAnimationEnd call a drawn frame would make.
        idleUntil(() -> spinner.getAnimation() == null || spinner.getAnimation().hasEnded());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }

    /** Reads the QR code an image shows (a pure, unrotated code, so read as one: a scan from its corners misreads some), its transparent background white. */
    public static String qrText(ImageView image) throws Exception {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < p.length; i++) {
            // Fully transparent pixels (alpha 0) become opaque white and all others stay
            // unchanged, so the background reads as light behind dark modules.
            p[i] = (p[i] >>> 24) == 0 ? 0xffffffff : p[i];
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), p))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** The preview surface appears, so the camera opens (Robolectric never creates a SurfaceView's surface itself). */
    public static void surfaceCreated(SurfaceView preview) {
        // The callback list is copied, so a callback that adds or removes callbacks during
        // surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(preview.getHolder());
        }
    }
}
