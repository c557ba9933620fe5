/*
 * Lets the user choose a quantity from 1 to 999 with add and subtract buttons and an editable
 * count field, each picked up by id in onViewAdded as children are attached. Button clicks read
 * the field through getCount and write back the stepped value. A text watcher empties typed text
 * that is over three characters or not in 1 to 999, showing a toast.
 */
package com.priberix.bee.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priberix.bee.R;

/**
 * 商品数量
 * 自定义的+_-按钮
 */
public class AddDelButton extends LinearLayout implements View.OnClickListener {

    /**
     * Null until onViewAdded meets the matching child, so onClick and getCount need all three
     * children declared in the layout.
     */
    EditText countEdit;
    ImageButton addButton;
    ImageButton delButton;

    public AddDelButton(Context context) {
        super(context);
    }

    public AddDelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddDelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        int viewId = child.getId();
        switch (viewId) {
            case R.id.ib_layout_add:
                addButton = (ImageButton) child;
                addButton.setOnClickListener(this);
                break;
            case R.id.ib_layout_del:
                delButton = (ImageButton) child;
                delButton.setOnClickListener(this);
                break;
            case R.id.tv_layout_count:
                countEdit = (EditText) child;
                countEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Clearing the field below re-enters this callback with empty text, and
                        // this early return ends that second pass; a user deleting every digit is
                        // also let through, which getCount then reads as 0.
                        if(TextUtils.isEmpty(editable)) {
                            return;
                        }
                        // Four or more characters cannot fit in 999, so the text is dropped before
                        // parsing; for example typing 1000 empties the field.
                        if(editable.length()>3) {
                            Toast.makeText(getContext().getApplicationContext(), "最大值999",
                                    Toast.LENGTH_LONG).show();
                            editable.clear();
                            return;
                        }
                        int value = Integer.valueOf(editable.toString());
                        // Catches zero such as "0" or "000", or a negative like "-12", within
                        // three characters; the field is emptied rather than clamped.
                        if(value<=0|value>999) {
                            Toast.makeText(getContext().getApplicationContext(), "值为1到999",
                                    Toast.LENGTH_LONG).show();
                            editable.clear();
                            return;
                        }

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_layout_add:
                // An empty field reads as 0, so pressing add on it writes 1; at 999 the toast
                // appears and the text is left unchanged.
                int count = getCount();
                if(count>=999) {
                    Toast.makeText(getContext().getApplicationContext(), "超过最大值",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                countEdit.setText(String.valueOf(count+1));
                break;
            case R.id.ib_layout_del:
                int countDel = getCount();
                // Refuses to go below 1: 5 becomes 4, but 1 or an empty field (read as 0) shows
                // the toast and keeps the text.
                if(countDel<=1) {
                    Toast.makeText(getContext().getApplicationContext(), "最少为1",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                countEdit.setText(String.valueOf(countDel-1));
                break;
            default:
                break;
        }
    }


    /**
     * An empty field, as left by clearing it or by the watcher, counts as 0.
     */
    public int getCount() {

        return TextUtils.isEmpty(countEdit.getText()) ? 0 : Integer.valueOf(countEdit.getText().toString());
    }
}
