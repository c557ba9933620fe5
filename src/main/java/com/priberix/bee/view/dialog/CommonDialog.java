/*
 * A DialogFragment that shows a title, a middle area and up to two text buttons from one inflated
 * layout, set up by static factories that store resource ids and text in the arguments Bundle. In
 * onCreateView the layout is inflated, the views are bound, clicks are wired, and the arguments
 * are read into fields and applied to the title and buttons. The middle area is then filled by
 * dialog type: description text for the common type, or a supplied view for the notice type.
 * Button taps go to a ButtonClickListener, and a ViewCreatedListener runs once the view exists.
 * Each view creation raises a shared show count in ConfigManager, and each destroyed view lowers
 * it.
 */
package com.priberix.bee.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.StringUtils;

public class CommonDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    private static final String TAG = CommonDialog.class.getSimpleName();

    /**
     * The type decides what applyDialogType puts in the middle area: TYPE_COMMON adds description
     * text, and TYPE_NOTICE adds customView.
     */
    private static final int TYPE_COMMON = 1;
    protected static final int TYPE_NOTICE = 2;

    /**
     * Bundle keys that the factories write and readArguments reads back.
     */
    private static final String TITLE_ID = "TITLE_ID";
    private static final String LELFT_TITLE_ID = "LELFT_TITLE_ID";
    private static final String RIGHT_TITLE_ID = "RIGHT_TITLE_ID";
    private static final String SIMPLE_DESC_ID = "SIMPLE_DESC_ID";
    private static final String SIMPLE_DESC = "SIMPLE_DESC";
    private static final String SIMPLE_DESC_COLOR_ID = "SIMPLE_DESC_COLOR_ID";
    private static final String SELF_LAYOUT_ID = "SELF_LAYOUT_ID";

    /**
     * Set by the factories or by setCustomView and read once by applyDialogType during
     * onCreateView; it lives only in this field, not in the arguments Bundle.
     */
    public int dialogType = TYPE_COMMON;
    private TextView titleView, leftView, rightView, centerView;
    private LinearLayout middleLayout;
    public View contentView, customView;

    //抬头ID
    private int titleId = 0;
    //抬头颜色
    private int titleColorId = 0;
    private String title;
    /**
     * Read in bindViews to enable the right button and pick its colour, so it only takes effect if
     * set before the view is created.
     */
    private boolean rightEnabled = true;
    private boolean canceledOnTouchOutside = false;
    //右边按钮ID
    private int rightTitleId = 0;
    //左边按钮ID
    private int leftTitleId = 0;
    //简单描述ID
    private int simpleDescId = 0;
    private String simpleDesc;
    private int simpleDescColorId = 0;
    private int selfLayoutId;
    private ButtonClickListener clickListener;
    private ViewCreatedListener createdListener;

    /**
     * onClick only forwards taps to this listener; the dialog does not dismiss itself, so the
     * listener must decide that.
     */
    public interface ButtonClickListener {
        void onLeftClick(CommonDialog dialog);

        void onRightClick(CommonDialog dialog);
    }

    /**
     * Returns this so it can be chained after a factory call.
     */
    public CommonDialog setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Called from onViewCreated, which runs after onCreateView has bound and filled the views, so
     * the view getters return the bound views there.
     */
    public interface ViewCreatedListener {
        void onViewCreated(CommonDialog dialog);
    }

    public CommonDialog setCreatedListener(ViewCreatedListener viewCreatedListener) {
        this.createdListener = viewCreatedListener;
        return this;
    }

    public void setDialogType(int type) {
        this.dialogType = type;
    }

    /**
     * All four ids are stored even when zero. A zero title or button id hides that view, because
     * the setters only show ids above zero. Example: descriptionId 0 leaves simpleDescId at 0, so
     * addDescriptionText gets the default empty string and hides the middle layout.
     */
    public static CommonDialog createWithResIds(int titleid, int descriptionId,
                                                int leftButtonId, int rightButtonId) {
        CommonDialog dialog = new CommonDialog();
        dialog.setDialogType(TYPE_COMMON);
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_ID, titleid);
        bundle.putInt(LELFT_TITLE_ID, leftButtonId);
        bundle.putInt(RIGHT_TITLE_ID, rightButtonId);
        bundle.putInt(SIMPLE_DESC_ID, descriptionId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A zero left id or colour is not stored, so it reads back as 0: the left button is hidden and
     * the description falls back to text_black.
     */
    public static CommonDialog createWithDesc(int titleid, String description,
                                              int desColor, int leftButtonId, int rightButtonId) {
        CommonDialog dialog = new CommonDialog();
        dialog.setDialogType(TYPE_COMMON);
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_ID, titleid);
        if (leftButtonId != 0)
            bundle.putInt(LELFT_TITLE_ID, leftButtonId);
        bundle.putInt(RIGHT_TITLE_ID, rightButtonId);
        bundle.putString(SIMPLE_DESC, description);
        if (desColor != 0)
            bundle.putInt(SIMPLE_DESC_COLOR_ID, desColor);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Notice type with no description: the middle area stays empty unless setCustomView supplies a
     * view. Zero ids are left out and read back as 0, which hides that title or button.
     */
    public static CommonDialog createButtonDialog(int titleId, int leftButtonId, int rightButtonId) {
        CommonDialog dialog = new CommonDialog();
        dialog.setDialogType(TYPE_NOTICE);
        Bundle bundle = new Bundle();
        if (titleId != 0)
            bundle.putInt(TITLE_ID, titleId);
        if (leftButtonId != 0)
            bundle.putInt(LELFT_TITLE_ID, leftButtonId);
        if (rightButtonId != 0)
            bundle.putInt(RIGHT_TITLE_ID, rightButtonId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The order matters: bindViews must run before readArguments because the setters do nothing
     * while their views are null, and applyDialogType needs middleLayout and the fields read from
     * the arguments.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.error(TAG, "BaseDialog_" + "onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // canceledOnTouchOutside is applied only here, so setCanceledOnTouchOutside has no effect
        // once the view exists.
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        contentView = View.inflate(getActivity(), R.layout.base_dialog_layout, null);
        bindViews(contentView);
        bindClicks();
        readArguments();
        applyDialogType();
        // Paired with decreaseShowCount in onDestroyView.
        ConfigManager.getRecordDialogConfig().increaseShowCount();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.error(TAG, "onAttach");
    }

    /**
     * Applied when the view is created; false unless set before showing.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    /**
     * Delegates to DialogFragment.setCancelable and returns this for chaining.
     */
    public CommonDialog withCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.error(TAG, "onActivityCreated");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (createdListener != null)
            createdListener.onViewCreated(this);
    }

    /**
     * Views missing from the layout stay null; the right button is enabled and blue when
     * rightEnabled is true, and disabled and gray otherwise.
     */
    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.dialog_title_txt);
        leftView = (TextView) view.findViewById(R.id.dialog_left_txt);
        rightView = (TextView) view.findViewById(R.id.dialog_right_txt);
        centerView = (TextView) view.findViewById(R.id.dialog_center_txt);
        middleLayout = ((LinearLayout) view.findViewById(R.id.dialog_middle_layout));
        if (rightView != null) {
            rightView.setEnabled(rightEnabled);
            rightView.setTextColor(getResources().getColor(rightEnabled ? R.color.common_blue : R.color.text_gray));
        }
    }

    /**
     * Requires the layout to contain both button views; both share onClick, which tells them apart
     * by view id.
     */
    private void bindClicks() {
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public TextView getCenterView() {
        return centerView;
    }

    /**
     * A missing key reads as 0, which the setters treat as hide. When titleId is 0, the title
     * comes from the "TITLE" string instead, and an empty string hides it too.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleId = bundle.getInt(TITLE_ID, 0);
            leftTitleId = bundle.getInt(LELFT_TITLE_ID, 0);
            rightTitleId = bundle.getInt(RIGHT_TITLE_ID, 0);
            simpleDescColorId = bundle.getInt(SIMPLE_DESC_COLOR_ID, 0);
            simpleDescId = bundle.getInt(SIMPLE_DESC_ID, 0);
            selfLayoutId = bundle.getInt(SELF_LAYOUT_ID);
            title = bundle.getString("TITLE", "");
            simpleDesc = bundle.getString(SIMPLE_DESC, "");
            if (titleId == 0) {
                setTitle(title);
            } else {
                setTitleRes(titleId);
            }
            setTitleColor(titleColorId);
            setLeftRes(leftTitleId);
            setRightRes(rightTitleId);
        }
    }

    /**
     * For the common type, a nonzero description resource id takes precedence over the description
     * string.
     */
    private void applyDialogType() {
        switch (dialogType) {
            case TYPE_COMMON:
                if (simpleDescId == 0) {
                    addDescriptionText(simpleDesc);
                } else {
                    addDescriptionRes(simpleDescId);
                }
                break;
            case TYPE_NOTICE:
                if (customView != null)
                    addCustomView(customView);
                break;
        }
    }

    /**
     * Also switches the type to notice, so it must be called before the view is created; after
     * that, the view is only stored.
     */
    public CommonDialog setCustomView(View customView) {
        setDialogType(TYPE_NOTICE);
        this.customView = customView;
        return this;
    }

    /**
     * 添加自定义View
     */
    public void addCustomView(View customView) {
        // Does nothing for a null view, or before the view is created while middleLayout is still
        // null.
        if (customView == null)
            return;
        if (middleLayout != null) {
            // A dialog shown again builds a new middle layout; the view leaves the old one first.
            if (customView.getParent() != null)
                ((ViewGroup) customView.getParent()).removeView(customView);
            middleLayout.addView(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 添加描述文字
     */
    public void addDescriptionRes(int desResId) {
        TextView text = new TextView(getActivity());
        // getDimension already returns pixels, so the size is set in pixel units to avoid scaling
        // it twice.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.small_text));
        if (simpleDescColorId > 0)
            text.setTextColor(getActivity().getResources().getColor(simpleDescColorId));
        else
            text.setTextColor(getActivity().getResources().getColor(R.color.text_black));

        if (desResId > 0) {
            text.setText(getActivity().getResources().getString(desResId));
            text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (middleLayout != null) {
                middleLayout.setGravity(Gravity.LEFT);
                middleLayout.addView(text);
            }
        }
    }

    /**
     * Null or empty text hides the whole middle layout; that branch uses middleLayout directly, so
     * the view must already exist.
     */
    public void addDescriptionText(String description) {
        if (TextUtils.isEmpty(description)) {
            middleLayout.setVisibility(View.GONE);
            return;
        }
        TextView text = new TextView(getActivity());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.small_text));
        if (simpleDescColorId > 0)
            text.setTextColor(getActivity().getResources().getColor(simpleDescColorId));
        else
            text.setTextColor(getActivity().getResources().getColor(R.color.text_black));
        text.setText(description);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (middleLayout != null) {
            middleLayout.setGravity(Gravity.LEFT);
            middleLayout.addView(text);
        }
    }

    /**
     * Taps are matched by view id; any other view is ignored, as are taps when no listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_left_txt:
                if (clickListener != null)
                    clickListener.onLeftClick(this);
                break;
            case R.id.dialog_right_txt:
                if (clickListener != null)
                    clickListener.onRightClick(this);
                break;
        }
    }

    /**
     * An id above zero shows and sets the title; otherwise the title is hidden. Before the view is
     * bound, this does nothing.
     */
    public void setTitleRes(int id) {
        if (titleView != null) {
            if (id > 0) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getActivity().getString(id));
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            if (!StringUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A colorId of zero or less leaves the layout's own title colour.
     */
    public void setTitleColor(int colorId) {
        if (colorId > 0) {
            this.titleView.setTextColor(getActivity().getResources().getColor(colorId));
        }
    }

    /**
     * Same show-or-hide rule as setTitleRes, applied to the left button.
     */
    public void setLeftRes(int id) {
        if (leftView != null) {
            if (id > 0) {
                leftView.setVisibility(View.VISIBLE);
                leftView.setText(getActivity().getString(id));
            } else {
                leftView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same show-or-hide rule as setTitleRes, applied to the right button.
     */
    public void setRightRes(int id) {
        if (rightView != null) {
            if (id > 0) {
                rightView.setVisibility(View.VISIBLE);
                rightView.setText(getActivity().getString(id));
            } else {
                rightView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the activity's local class name as the fragment tag; a null activity is ignored, and
     * this is still returned.
     */
    public CommonDialog showIn(FragmentActivity activity) {
        if (activity != null) {
            show(activity.getSupportFragmentManager(), activity.getLocalClassName());
        }
        return this;
    }

    /**
     * Adds the fragment with the same tag through a transaction rather than show(); commit()
     * applies it asynchronously.
     */
    public void addTo(FragmentActivity activity) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(this, activity.getLocalClassName());
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug(TAG, "onDestroyView>>>");
        Dialog dialog = getDialog();
        // Counterpart of increaseShowCount() in onCreateView, so the opened and closed counts stay
        // paired.
        ConfigManager.getRecordDialogConfig().decreaseShowCount();
        // For a retained instance, clearing the dismiss message stops the dialog from sending its
        // dismiss callback while the view is torn down and the fragment lives on.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Both branches return true, so every key event delivered here is consumed.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return true;
    }
}
