/*
 * Starts the test backend, then builds the launcher activity under Robolectric with native
 * graphics and follows it to the login screen the splash opens. It prints that screen's texts and
 * writes a PNG of its window. launch and screenshot are public static helpers: one reaches a
 * chosen screen from the launcher, the other renders any activity's decor view into a bitmap under
 * target/.
 */
package com.priberix.bee;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.priberix.bee.activity.FrontDoorActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the backend stand-in, then BeeApplication and the launcher under Robolectric as a phone
 * would; waits for the screen the splash opens, prints its texts and saves its picture to target/start-screen.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON) // the application is made when first used, after the stand-in started
public class AppStart {

    /** Starts the app from its launcher and returns the screen the splash opens. */
    public static <T extends Activity> T launch(Class<T> nextScreen) {
        // setup() drives the launcher through create, start and resume before TestSupport.next is
        // asked for the screen of the given class.
        Robolectric.buildActivity(FrontDoorActvity.class).setup();
        return TestSupport.next(nextScreen);
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is made absolute so the printed location can be opened from anywhere, and
        // mkdirs creates target/ if it does not exist yet.
        File out = new File("target/" + name + ".png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        // The backend is started first because the lazily loaded application is only created on
        // first use, inside launch.
        TestSupport.backend();
        Activity screen = launch(com.priberix.bee.activity.LoginActivity.class);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(TestSupport.texts(screen.getWindow().getDecorView()));
        System.out.println("picture: " + screenshot(screen, "start-screen"));
    }
}
