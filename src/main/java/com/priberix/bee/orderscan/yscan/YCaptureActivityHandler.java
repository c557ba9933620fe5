/*
 * Keeps the scan's state on the main looper and calls back into CaptureController:
 * restartPreviewAndDecode enters PREVIEW and requests a frame, a decoded frame moves to SUCCESS,
 * and quitSynchronously moves to DONE. Every change of state is passed through the controller to
 * the listener.
 */
package com.priberix.bee.orderscan.yscan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;

/**
 * Runs on the UI thread and takes the decode thread's answers: a failed frame asks the camera for
 * the next one, a decoded frame ends the scan until restartPreviewAndDecode is called.
 */
public class YCaptureActivityHandler extends Handler {
    /**
     * The what codes of the messages the decode thread sends to this handler.
     */
    static final int DECODE_SUCCEEDED = 1;
    static final int DECODE_FAILED = 2;

    public enum State {
        PREVIEW, SUCCESS, DONE
    }

    public interface CaptureListener {
        void onStateChanged(YCaptureActivityHandler.State state);

        void onResult(Result rawResult);
    }

    private final CaptureController controller;
    /**
     * Null until restartPreviewAndDecode is first called, so messages that arrive before that are
     * dropped as well.
     */
    private State state;

    YCaptureActivityHandler(CaptureController controller) {
        // Bound to the main looper, so handleMessage and the controller calls it makes always run
        // on the UI thread, whatever thread sent the message.
        super(Looper.getMainLooper());
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message message) {
        // Answers that arrive after a result or after the scan stopped are dropped.
        if (state != State.PREVIEW) {
            return;
        }
        switch (message.what) {
            case DECODE_SUCCEEDED:
                setState(State.SUCCESS);
                controller.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("bitmap"));
                break;
            case DECODE_FAILED:
                controller.requestPreviewFrame();
                break;
        }
    }

    void restartPreviewAndDecode() {
        setState(State.PREVIEW);
        controller.requestPreviewFrame();
    }

    void quitSynchronously() {
        setState(State.DONE);
        // Removing the queued answers is not enough on its own, because a decode that is still
        // running can post later; the DONE state drops those.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void setState(State state) {
        this.state = state;
        controller.onStateChanged(state);
    }
}
