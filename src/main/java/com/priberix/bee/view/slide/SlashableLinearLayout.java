/*
 * A LinearLayout that sends each touch event to its own TouchAnalizer, registered for slash
 * gestures, and forwards single- or multi-pointer slashes to a SlashListener. The analizer gets
 * the first look in dispatchTouchEvent, and only events it does not handle reach the children.
 */
package com.priberix.bee.view.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.priberix.bee.view.slide.touchanalizer.SlashListener;
import com.priberix.bee.view.slide.touchanalizer.TouchAnalizer;
import com.priberix.bee.view.slide.touchanalizer.TouchListener;

public class SlashableLinearLayout extends LinearLayout implements TouchListener{

    private TouchAnalizer touchAnalizer = new TouchAnalizer();
    private SlashListener slashListener;

    /**
     * When true, events nobody consumed are still reported as handled, keeping this layout as the
     * target for the rest of the gesture.
     */
    private boolean catchMotionTarget = false;

    public SlashableLinearLayout(Context context) {
        super(context);
        initTouchAnalizer(context);
    }

    public SlashableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchAnalizer(context);
    }

    private void initTouchAnalizer(Context context){
        touchAnalizer.registerListener(TouchAnalizer.BehaviorType.SLASH, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // an event consumed by the analizer is not passed on to the children
        if(!touchAnalizer.handleTouchEvent(ev) && super.dispatchTouchEvent(ev)) return true;
        // Reached both when the analizer took the event and when the children did not, so the flag
        // alone decides the result then.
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
                // The listener's answer becomes the result, with pointer masked to its low four
                // bits; with no listener, false is returned.
                if(slashListener != null) return slashListener.onSlash(velocity, direction,pointer & 0xf);
            }
        }

        return false;

    }
}
