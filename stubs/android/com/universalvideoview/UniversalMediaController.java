// Stand-in for UniversalVideoView's UniversalMediaController (com.universalvideoview; not served):
// the plain container the layout places under the video; it draws no controls of its own.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The library's controller shows play, seek and fullscreen buttons; this one is an empty frame.
 */
public class UniversalMediaController extends FrameLayout {

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
