/*
 * A FrameLayout that sends each touch event to its own TouchAnalizer, registered for slash
 * gestures, and passes single- or multi-pointer slashes to a SlashListener. dispatchTouchEvent
 * gives the analizer the first look, and only events it does not handle reach the children. When
 * neither side handles an event, the catchMotionTarget flag becomes the result.
 */
package com.priberix.bee.view.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.priberix.bee.view.slide.touchanalizer.SlashListener;
import com.priberix.bee.view.slide.touchanalizer.TouchAnalizer;
import com.priberix.bee.view.slide.touchanalizer.TouchListener;

public class SlashableFrameLayout extends FrameLayout implements TouchListener{

    private TouchAnalizer touchAnalizer = new TouchAnalizer();
    private SlashListener slashListener;

    /**
     * When true, dispatchTouchEvent reports every unhandled event as handled, so the layout keeps
     * receiving the rest of the gesture.
     */
    private boolean catchMotionTarget = false;

    public SlashableFrameLayout(Context context) {
        super(context);
        initTouchAnalizer(context);
    }

    public SlashableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchAnalizer(context);
    }

    public SlashableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchAnalizer(context);
    }

    private void initTouchAnalizer(Context context){
        touchAnalizer.registerListener(TouchAnalizer.BehaviorType.SLASH, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // an event consumed by the analizer is not passed on to the children
        if(!touchAnalizer.handleTouchEvent(ev) && super.dispatchTouchEvent(ev)) return true;
        // This is also the result when the analizer took the event, so a consumed event returns
        // true only if catchMotionTarget is set.
        return catchMotionTarget;
    }

    public void setOnSlashListener(SlashListener slashListener){
        this.slashListener = slashListener;
    }

    public void setCatchMotionTarget(boolean catchMotionTarget){
        this.catchMotionTarget = catchMotionTarget;
    }

    @Override
    public boolean onTouchBehavior(TouchAnalizer.BehaviorType behaviorType, float velocity, float direction, int pointer) {

        if(behaviorType == TouchAnalizer.BehaviorType.SLASH){
            if ((pointer & TouchAnalizer.SLASH_SINGLE) == TouchAnalizer.SLASH_SINGLE
                    || (pointer & TouchAnalizer.SLASH_MULTI) == TouchAnalizer.SLASH_MULTI
                    ){
                // The listener receives pointer masked to its low four bits, and its answer
                // becomes the result; with no listener, the slash is reported as not handled.
                if(slashListener != null) return slashListener.onSlash(velocity, direction,pointer & 0xf);
            }
        }

        return false;

    }
}
