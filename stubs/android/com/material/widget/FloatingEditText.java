// Stand-in for MaterialWidget's FloatingEditText (com.material.widget; not served): an EditText whose
// validation message is shown as the field's error.
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FloatingEditText extends EditText {

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValidateResult(boolean valid, String msg) {
        setError(valid ? null : msg);
    }
}
