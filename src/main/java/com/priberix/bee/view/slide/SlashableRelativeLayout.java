/*
 * A RelativeLayout that sends each touch event to its own TouchAnalizer, registered for slash
 * gestures, and forwards single- or multi-pointer slashes to a SlashListener. The analizer gets
 * the first look in dispatchTouchEvent, and only events it does not handle reach the children. An
 * optional block area is checked at the start of each gesture; a gesture that starts inside it has
 * all its slashes ignored until the next start.
 */
package com.priberix.bee.view.slide;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.priberix.bee.view.slide.touchanalizer.SlashListener;
import com.priberix.bee.view.slide.touchanalizer.TouchAnalizer;
import com.priberix.bee.view.slide.touchanalizer.TouchListener;

public class SlashableRelativeLayout extends RelativeLayout implements TouchListener {

    protected TouchAnalizer touchAnalizer = new TouchAnalizer();
    private SlashListener slashListener;
    /**
     * Compared with the values carried by a START callback; null means no area is blocked.
     */
    private Rect blockArea = null;
    /**
     * Set at each START and kept for the rest of the gesture, so one check covers all later
     * callbacks.
     */
    private boolean inBlockArea = false;

    /**
     * When true, events nobody consumed are still reported as handled, keeping this layout as the
     * touch target.
     */
    private boolean catchMotionTarget = false;

    public SlashableRelativeLayout(Context context) {
        super(context);
        initTouchAnalizer(context);
    }

    public SlashableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchAnalizer(context);
    }

    public SlashableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchAnalizer(context);
    }

    protected void initTouchAnalizer(Context context) {
        touchAnalizer.registerListener(TouchAnalizer.BehaviorType.SLASH, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // an event consumed by the analizer is not passed on to the children
        if (!touchAnalizer.handleTouchEvent(ev) && super.dispatchTouchEvent(ev)) return true;
        return catchMotionTarget;
    }

    public void setOnSlashListener(SlashListener slashListener) {
        this.slashListener = slashListener;
    }

    public void setCatchMotionTarget(boolean catchMotionTarget) {
        this.catchMotionTarget = catchMotionTarget;
    }

    public void setBlockArea(Rect blockArea) {
        this.blockArea = blockArea;
    }

    @Override
    public boolean onTouchBehavior(TouchAnalizer.BehaviorType behaviorType, float velocity, float direction, int pointer) {

        if (behaviorType == TouchAnalizer.BehaviorType.SLASH) {
            if ((pointer & TouchAnalizer.START) == TouchAnalizer.START) {
                // The bounds are strict: velocity must lie between left and right, and direction
                // between top and bottom. Example: with an area of (0,0,100,100), a START with
                // velocity 50 and direction 20 blocks the gesture, while velocity 0 does not.
                if ((blockArea != null)
                        && (velocity > blockArea.left) && (velocity < blockArea.right)
                        && (direction > blockArea.top) && (direction < blockArea.bottom)) {
                    this.inBlockArea = true;
                } else {
                    this.inBlockArea = false;
                }
            }
            // For a blocked gesture, this skips the listener and returns false.
            if (!this.inBlockArea) {
                if (
                        ((pointer & TouchAnalizer.SLASH_SINGLE) == TouchAnalizer.SLASH_SINGLE) ||
                                ((pointer & TouchAnalizer.SLASH_MULTI) == TouchAnalizer.SLASH_MULTI)
                        ) {
                    if (slashListener != null) {
                        // Only the low four bits of pointer are passed on, and the listener's
                        // answer becomes the result.
                        return slashListener.onSlash(velocity, direction, pointer & 0xf);
                    }
                }
            }
        }
        return false;
    }
}
