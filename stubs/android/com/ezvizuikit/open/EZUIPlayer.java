// Stand-in for EZUIKit's EZUIPlayer (com.ezvizuikit.open; not served): a plain view in place of the
// camera renderer. It records the ezopen url it is asked to play (serial and channel) and whether it
// plays, and fails like the SDK does when the token is missing; it draws no video.
package com.ezvizuikit.open;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

public class EZUIPlayer extends View {

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }

    private EZUIPlayerCallBack callBack;
    private String url;
    private boolean playing;

    public EZUIPlayer(Context context) {
        super(context);
    }

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Answers at once on the calling thread, judging only whether a token is set, unlike the SDK
     * player, which connects to the stream before it reports.
     */
    public void startPlay() {
        if (callBack == null) {
            return;
        }
        if (EZUIKit.getAccessToken() != null) {
            playing = true;
            callBack.onPlaySuccess();
        } else {
            callBack.onPlayFail(new EZUIError());
        }
    }

    public void stopPlay() {
        playing = false;
    }

    /** Whether a stream plays: started with a token and not stopped since. */
    public boolean isPlaying() {
        return playing;
    }

    public void setSurfaceSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }
}
