// Stand-in for MaterialWidget's PaperButton (com.material.widget; not served): a button whose clicks are
// ignored while it is set not paper-clickable.
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PaperButton extends Button {

    private boolean paperClickable = true;

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaperClickable(boolean clickable) {
        paperClickable = clickable;
    }

    @Override
    public boolean performClick() {
        return paperClickable && super.performClick();
    }
}
