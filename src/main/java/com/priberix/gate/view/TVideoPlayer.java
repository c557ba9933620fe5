/*
 * Wraps an EZUIKit player in a FrameLayout, with two centred icons stacked over it: a loading mark
 * and a retry mark, both hidden at first. play builds the stream address from the serial and
 * channel, but starts only while the view is attached. Attaching restarts any remembered address,
 * and detaching stops the stream. The player's callbacks switch the icons: success hides loading,
 * and failure swaps it for retry, whose click starts the stream again. onVideoSizeChange sizes the
 * player surface according to the scale type read from XML.
 */
package com.priberix.gate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIPlayer;
import com.priberix.gate.R;

import java.util.Calendar;

/**
 * Live view of one camera channel (EZUIKit player): a loading mark while it starts, a retry mark
 * when it fails. scaleType fits the video into the view: fill, centerInside or centerCrop.
 * The stream stops when the view leaves the window and starts again when it comes back.
 */
public class TVideoPlayer extends FrameLayout implements EZUIPlayer.EZUIPlayerCallBack {

    /**
     * These are the values of the scaleType attribute; any value other than these two is treated
     * as crop.
     */
    private static final int FILL = 0;
    private static final int CENTER_INSIDE = 1;

    private final EZUIPlayer player;
    private final ImageView loadingView;
    private final ImageView retryView;
    private final int scaleType;
    private String url;

    public TVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.priberix.bee.R.styleable.TVideoPlayer);
        // The attribute comes from the bee module's styleable and defaults to FILL when absent.
        scaleType = a.getInt(com.priberix.bee.R.styleable.TVideoPlayer_scaleType, FILL);
        a.recycle();
        player = new EZUIPlayer(context);
        // The player is added first, so the icons added after it draw on top of the video.
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        loadingView = addIcon(R.drawable.progress);
        retryView = addIcon(R.drawable.common_refresh);
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the address already set on the player; it does not read url.
                startPlay();
            }
        });
        // The callback is set only after both icons exist, because every callback changes their
        // visibility.
        player.setCallBack(this);
    }

    private ImageView addIcon(int resId) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(resId);
        icon.setVisibility(GONE);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return icon;
    }

    /** Plays channel channelNo of the camera with serial deviceSerial. */
    public void play(String deviceSerial, int channelNo) {
        url = "ezopen://open.ys7.com/" + deviceSerial + "/" + channelNo + ".live";
        // Stopping before setUrl ends a stream still running for an earlier address.
        player.stopPlay();
        player.setUrl(url);
        // When the view is detached, the stored url lets onAttachedToWindow start the stream
        // later.
        if (isAttachedToWindow()) {
            startPlay();
        }
    }

    /** Stops the stream and forgets it, so nothing plays again until the next play. */
    public void stop() {
        // Clearing url keeps a later attach from starting the stream again.
        url = null;
        player.stopPlay();
        loadingView.setVisibility(GONE);
        retryView.setVisibility(GONE);
    }

    private void startPlay() {
        retryView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        player.startPlay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (url != null) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The stream is stopped before the superclass detaches the view.
        player.stopPlay();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPlaySuccess() {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onPlayFail(EZUIError error) {
        loadingView.setVisibility(GONE);
        retryView.setVisibility(VISIBLE);
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
        // FILL, and a video size that is not yet known, stretch the surface over the whole view.
        if (scaleType == FILL || width <= 0 || height <= 0) {
            player.setSurfaceSize(getWidth(), getHeight());
            return;
        }
        float sx = (float) getWidth() / width;
        float sy = (float) getHeight() / height;
        // Example: a 1080×600 view with 1920×1080 video gives sx 0.5625 and sy ≈ 0.556. Inside
        // uses the smaller factor, for 1066×600. Crop uses the larger, for 1080×607, which
        // overflows the view height.
        float scale = scaleType == CENTER_INSIDE ? Math.min(sx, sy) : Math.max(sx, sy);
        player.setSurfaceSize((int) (width * scale), (int) (height * scale));
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onPlayTime(Calendar calendar) {
    }

    @Override
    public void onPlayFinish() {
    }
}
