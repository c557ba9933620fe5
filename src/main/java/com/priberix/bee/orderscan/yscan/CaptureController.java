/*
 * Coordinates work on three fronts: the surface and lifecycle callbacks on the UI thread, the
 * camera's preview callback, and a HandlerThread that runs zxing. The camera opens only once both
 * resumed and hasSurface are true, whichever of the two turns true last; pause then tears down the
 * handler, the camera and the thread, in that order. YCaptureActivityHandler paces each round: it
 * asks for a single one-shot frame, the frame is decoded off the UI thread, and the answer comes
 * back as a message that either asks for another frame or stops at a result.
 */
package com.priberix.bee.orderscan.yscan;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.priberix.bee.utils.LogUtils;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Drives a scan screen: opens the back camera once the activity is resumed and the preview surface
 * exists, decodes one preview frame at a time with zxing on a decode thread, and hands a decoded
 * code to the listener. After a result, restartPreview arms the next scan.
 */
public class CaptureController implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Activity activity;
    /**
     * One reader serves every decode; it is only used from decode, which runs on the decode
     * thread, and it is reset after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private YViewfinderView viewfinderView;
    private SurfaceHolder surfaceHolder;
    private YCaptureActivityHandler.CaptureListener listener;
    private YCaptureActivityHandler handler;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    /**
     * hasSurface and resumed are the two conditions for openCamera; each callback sets its own
     * flag and opens the camera only if the other already holds.
     */
    private boolean hasSurface;
    private boolean resumed;

    public CaptureController(Activity activity) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time on each frame in exchange for a better chance of reading the
        // code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Registers this object for surface callbacks; hasSurface only turns true in surfaceCreated,
     * so the camera opens only after that callback reaches this object.
     */
    public void bindViewfinder(YViewfinderView viewfinderView, SurfaceHolder surfaceHolder) {
        this.viewfinderView = viewfinderView;
        this.surfaceHolder = surfaceHolder;
        surfaceHolder.addCallback(this);
    }

    public void setListener(YCaptureActivityHandler.CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the camera at once if the surface already exists; otherwise surfaceCreated opens it
     * later.
     */
    public void resume() {
        resumed = true;
        if (hasSurface) {
            openCamera();
        }
    }

    public void pause() {
        resumed = false;
        // The handler goes first, so its state becomes DONE and its queued answers are removed
        // before the camera goes away; decode answers that arrive later are dropped because the
        // handler is no longer in PREVIEW.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (camera != null) {
            // The one-shot callback is cleared before release, so no frame reaches onPreviewFrame
            // for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // quit discards decode tasks that have not started yet; a task already running still
        // finishes and posts to the stopped handler, which drops the answer.
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
    }

    /**
     * Does nothing between pause and the next openCamera, because handler is null then.
     */
    public void restartPreview() {
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }

    private void openCamera() {
        // Guards against a second open when both resume and surfaceCreated lead here.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() without an id opens the first back-facing camera and returns null if
            // there is none.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            LogUtils.error("CaptureController", "camera not available: " + e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
            return;
        }
        // In portrait the preview is turned a quarter on screen; the rotation does not change the
        // preview bytes, so decode turns the frame data the same way.
        camera.setDisplayOrientation(isPortrait() ? 90 : 0);
        camera.startPreview();
        // The decode thread and its handler are created before the first frame is requested, since
        // onPreviewFrame posts to decodeHandler.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // A new YCaptureActivityHandler is made on each open; restartPreviewAndDecode puts it in
        // PREVIEW and asks for the first frame.
        handler = new YCaptureActivityHandler(this);
        handler.restartPreviewAndDecode();
    }

    private boolean isPortrait() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A one-shot callback delivers exactly one frame, so at most one frame is in flight; the next
     * is asked for only after the previous one has been answered.
     */
    void requestPreviewFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    void onStateChanged(YCaptureActivityHandler.State state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Runs on the UI thread, called from the handler; the thumbnail is shown in the viewfinder
     * before the listener hears of the result.
     */
    void handleDecode(Result result, Bitmap frame) {
        if (frame != null) {
            viewfinderView.drawResultBitmap(frame);
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // handler is read once into target, so the posted task keeps this round's handler even if
        // pause clears the field in the meantime.
        final YCaptureActivityHandler target = handler;
        if (target == null || data == null) {
            return;
        }
        // The preview size is read now, on the callback's thread, because the camera may already
        // be released when the decode task runs.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // The orientation is fixed now as well, so the frame is turned the way the screen stood
        // when the frame was taken.
        final boolean portrait = isPortrait();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(target, data, width, height, portrait);
            }
        });
    }

    /**
     * Decodes the luminance (Y) plane of an NV21 frame. In portrait the frame is turned a quarter
     * to match what the user sees, so bar codes held upright read too.
     */
    private void decode(YCaptureActivityHandler target, byte[] data, int width, int height, boolean portrait) {
        // Only the first width*height bytes, the Y plane, are rotated; the chroma bytes that
        // follow in NV21 are dropped, since zxing reads luminance only.
        if (portrait && data.length >= width * height) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A clockwise quarter turn: source pixel (x, y) lands in row x, column
                    // height-1-y of a frame that is height wide. For example, with width 4 and
                    // height 2, pixel (0,0) goes to index 1 and pixel (3,1) to index 6.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            data = rotated;
            // Width and height are swapped so they describe the turned frame.
            int swap = width;
            width = height;
            height = swap;
        }
        Result result = null;
        Bitmap frame = null;
        try {
            // The crop area is the whole frame, so codes outside the square drawn by the
            // viewfinder are read too.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // The thumbnail is built only after a successful decode, because decodeWithState
            // throws first when no code is found.
            frame = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // reset clears the reader's state after every frame, whether it succeeded or not,
            // before the next decode.
            reader.reset();
        }
        if (result != null) {
            // The Result travels in obj and the thumbnail in the bundle under "bitmap", the key
            // YCaptureActivityHandler reads.
            Message message = Message.obtain(target, YCaptureActivityHandler.DECODE_SUCCEEDED, result);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bitmap", frame);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // A failed frame still gets an answer, so the handler asks for the next frame and the
            // loop keeps going.
            Message.obtain(target, YCaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // hasSurface keeps openCamera from running twice for one surface.
        if (!hasSurface) {
            hasSurface = true;
            if (resumed) {
                openCamera();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here; pause is what releases it.
        hasSurface = false;
    }
}
