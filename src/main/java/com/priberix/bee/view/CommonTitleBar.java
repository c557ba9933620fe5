/*
 * Builds a title bar from XML attributes. The constructor reads the title style, titles, two menu
 * names and icons, then inflates either the left-title or the middle-title layout into the bar.
 * The matching init method caches the child views, fills in the title with a placeholder fallback
 * and calls refreshMenus to decide each menu's visibility and content. Public setters then change
 * texts, icons, colours and visibility on the cached views, mostly skipping when a view is null.
 * setOnClickListener routes a single listener to the back or title area and to both menus.
 */
package com.priberix.bee.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.bee.R;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.StringUtils;

public class CommonTitleBar extends RelativeLayout {

    private static final String TAG = "CommonTitleBar";

    /**
     * Values read from XML; the setters for the left title and menu names overwrite them, but
     * refreshMenus only consults them during inflation.
     */
    private String leftTitleName, middleTitleName, rightMenu1Name, rightMenu2Name;
    /**
     * Also chooses which container setOnClickListener wires: the back area for 1, the middle title
     * for 2.
     */
    private int titleStyle;
    private Context context;
    private TypedArray styledAttributes;
    private LayoutInflater inflater;
    /**
     * Inflating with this as root attaches the layout to the bar and returns the bar itself, so
     * lookups in the init methods search the bar's new children.
     */
    private View inflatedBar;
    private Drawable rightMenu1Icon, rightMenu2Icon, leftBackIcon;
    private OnClickListener onClickListener;
    private TextView leftTitleText, middleTitleText, rightMenu1Text, rightMenu2Text;
    private LinearLayout rightMenuLayout;
    private ImageView leftBackImage;
    private RelativeLayout leftBackLayout, rootLayout, middleTitleLayout;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Strings and drawables are copied into fields before recycle, since the TypedArray must
        // not be read after it is recycled.
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.title_bar);
        // title style: 1 = left title, 2 = middle title
        titleStyle = styledAttributes.getInteger(R.styleable.title_bar_tbTitleStyle, 1);
        leftTitleName = styledAttributes.getString(R.styleable.title_bar_tbLeftTitle);
        middleTitleName = styledAttributes.getString(R.styleable.title_bar_tbMiddleTitle);
        rightMenu1Name = styledAttributes.getString(R.styleable.title_bar_tbRightMenu1Name);
        rightMenu2Name = styledAttributes.getString(R.styleable.title_bar_tbRightMenu2Name);
        rightMenu1Icon = styledAttributes.getDrawable(R.styleable.title_bar_tbRightMenu1Icon);
        rightMenu2Icon = styledAttributes.getDrawable(R.styleable.title_bar_tbRightMenu2Icon);
        leftBackIcon = styledAttributes.getDrawable(R.styleable.title_bar_tbBackIcon);
        styledAttributes.recycle();
        LogUtils.debug(TAG, "TITLE STYLE: " + titleStyle);
        // Inflation happens in the constructor, so every view field is set, or left null, before
        // any public setter can run.
        inflateStyle(titleStyle);
    }

    private void inflateStyle(int viewStyle) {
        if (context != null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (viewStyle) {
            case 1:
                inflatedBar = inflater.inflate(R.layout.common_left_title_bar_layout, this);
                initLeftBar(inflatedBar);
                break;
            case 2:
                inflatedBar = inflater.inflate(R.layout.common_middle_title_bar_layout, this);
                initMiddleBar(inflatedBar);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Stores the name but updates the text view only in style 1; in style 2 leftTitleText is null,
     * so only the field changes.
     */
    public void setLeftTitleName(String title) {
        leftTitleName = title;
        if (leftTitleText != null) {
            leftTitleText.setText(leftTitleName);
        }
    }

    public void setRightMenu1Background(int resId) {
        if (rightMenu1Text != null) {
            rightMenu1Text.setBackgroundResource(resId);
        }
    }

    public TextView getTitleMenu1() {
        return rightMenu1Text;
    }

    /**
     * Casts menu 2's layout params to LinearLayout.LayoutParams, so it relies on the layout
     * placing that view inside a LinearLayout and on a style having been inflated.
     */
    public void setWrapContentMenu2() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rightMenu2Text.getLayoutParams();
        param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        rightMenu2Text.setLayoutParams(param);
    }

    public void setRightMenu2TextColor(int color) {
        if (rightMenu2Text != null) {
            // The argument is a color resource id, resolved here, not a packed ARGB value.
            rightMenu2Text.setTextColor(context.getResources().getColor(color));
        }
    }

    public void setRightMenu2TextSize(int size) {
        if (rightMenu2Text != null) {
            // The size is taken in raw pixels rather than scaled units.
            rightMenu2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Updates the name and text but neither visibility nor drawable, so a menu hidden by
     * refreshMenus stays hidden until setMenu1Visible(true), and an icon set earlier remains
     * beside the text.
     */
    public void setRightMenu1Name(String title) {
        rightMenu1Name = title;
        if (rightMenu1Text != null) {
            rightMenu1Text.setText(rightMenu1Name);
        }
    }

    public void setRightMenu2Background(int resId) {
        if (rightMenu2Text != null) {
            rightMenu2Text.setBackgroundResource(resId);
        }
    }

    public void setRightMenu2Name(String title) {
        rightMenu2Name = title;
        if (rightMenu2Text != null) {
            rightMenu2Text.setText(rightMenu2Name);
        }
    }

    private void initLeftBar(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rel_comm_left_root);
        leftBackLayout = (RelativeLayout) view.findViewById(R.id.left_title_back);
        rightMenuLayout = (LinearLayout) view.findViewById(R.id.left_title_right_menu);
        leftTitleText = (TextView) view.findViewById(R.id.letf_title_txt);
        rightMenu1Text = (TextView) view.findViewById(R.id.right_men1);
        rightMenu2Text = (TextView) view.findViewById(R.id.right_men2);
        leftBackImage = (ImageView) view.findViewById(R.id.left_title_back_img);
        // Falls back to the common placeholder string when no left title was given in XML.
        if (!StringUtils.isEmpty(leftTitleName)) {
            leftTitleText.setText(leftTitleName);
        } else {
            leftTitleText.setText(context.getString(R.string.common_title_temp_name));
        }
        // Without a tbBackIcon attribute the layout's own back image is kept.
        if (leftBackImage != null && leftBackIcon != null) {
            leftBackImage.setImageDrawable(leftBackIcon);
        }
        refreshMenus();
    }

    /**
     * Requires a style of 1 or 2, since rootLayout is only assigned by the init methods.
     */
    public void setMainBackGroudColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    private void initMiddleBar(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rel_comm_right_root);
        rightMenuLayout = (LinearLayout) view.findViewById(R.id.middle_title_right_menu);
        middleTitleLayout = (RelativeLayout) view.findViewById(R.id.middle_title_layout);
        middleTitleText = (TextView) view.findViewById(R.id.middle_title_name);
        rightMenu1Text = (TextView) view.findViewById(R.id.right_men1);
        rightMenu2Text = (TextView) view.findViewById(R.id.right_men2);
        if (!StringUtils.isEmpty(middleTitleName)) {
            middleTitleText.setText(middleTitleName);
        } else {
            middleTitleText.setText(context.getString(R.string.common_title_temp_name));
        }
        refreshMenus();
    }

    /**
     * Runs once per inflation: a menu with neither name nor icon is hidden; otherwise an icon
     * takes precedence and clears the text, so giving both tbRightMenu1Name and tbRightMenu1Icon
     * shows only the icon.
     */
    private void refreshMenus() {
        if (rightMenu1Text != null) {
            if (StringUtils.isEmpty(rightMenu1Name) && rightMenu1Icon == null) {
                rightMenu1Text.setVisibility(View.GONE);
            } else {
                rightMenu1Text.setVisibility(View.VISIBLE);
                if (rightMenu1Icon != null) {
                    rightMenu1Text.setCompoundDrawablesWithIntrinsicBounds(rightMenu1Icon, null, null, null);
                    rightMenu1Text.setText("");
                } else if (!StringUtils.isEmpty(rightMenu1Name)) {
                    rightMenu1Text.setText(rightMenu1Name);
                } else {
                    rightMenu1Text.setText(context.getString(R.string.common_title_temp_name));
                }
            }
        }
        // Same rules for the second menu; for example a name with no icon gives visible text with
        // no drawable.
        if (rightMenu2Text != null) {
            if (StringUtils.isEmpty(rightMenu2Name) && rightMenu2Icon == null) {
                rightMenu2Text.setVisibility(View.GONE);
            } else {
                rightMenu2Text.setVisibility(View.VISIBLE);
                if (rightMenu2Icon != null) {
                    rightMenu2Text.setCompoundDrawablesWithIntrinsicBounds(rightMenu2Icon, null, null, null);
                    rightMenu2Text.setText("");
                } else if (!StringUtils.isEmpty(rightMenu2Name)) {
                    rightMenu2Text.setText(rightMenu2Name);
                } else {
                    rightMenu2Text.setText(context.getString(R.string.common_title_temp_name));
                }
            }
        }
    }

    /**
     * Empty text is ignored; otherwise any left drawable is removed so the text shows alone. The
     * stored name field is not updated.
     */
    public void setMenu1Text(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        if (rightMenu1Text != null) {
            rightMenu1Text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rightMenu1Text.setText(text);
        }
    }

    /**
     * A null drawable is ignored; the icon replaces the text, as in the icon case of refreshMenus,
     * but visibility is not changed.
     */
    public void setMenu1Icon(Drawable rightIcon) {
        if (rightIcon == null) {
            return;
        }
        if (rightMenu1Text != null) {
            rightMenu1Text.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);
            rightMenu1Text.setText("");
        }
    }

    public void setMenu1Visible(boolean visible) {
        if (rightMenu1Text != null) {
            if (visible) {
                rightMenu1Text.setVisibility(View.VISIBLE);
            } else {
                rightMenu1Text.setVisibility(View.GONE);
            }
        }
    }

    public void setMenu2Visible(boolean visible) {
        if (rightMenu2Text != null) {
            if (visible) {
                rightMenu2Text.setVisibility(View.VISIBLE);
            } else {
                rightMenu2Text.setVisibility(View.GONE);
            }
        }
    }

    public void setMenu2Text(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        if (rightMenu2Text != null) {
            rightMenu2Text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rightMenu2Text.setText(text);
        }
    }

    public void setMenu2Icon(Drawable rightIcon) {
        if (rightIcon == null) {
            return;
        }
        if (rightMenu2Text != null) {
            rightMenu2Text.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);
            rightMenu2Text.setText("");
        }
    }

    /**
     * Has effect only in style 2, where middleTitleLayout exists; enabling also applies the click
     * selector background, while disabling changes only the clickable flag.
     */
    public void setMiddleTitleClickable(boolean clickable) {
        if (middleTitleLayout == null) {
            return;
        }
        if (clickable) {
            middleTitleLayout.setClickable(true);
            middleTitleLayout.setBackgroundResource(R.drawable.title_view_click_selector);
        } else {
            middleTitleLayout.setClickable(false);
        }
    }

    /**
     * Shares one listener among the back area (style 1) or the middle title (style 2) and both
     * menu views, so the listener must tell them apart by view id. Super is not called, so the
     * bar's own click listener is never set here.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
        // Passing null only clears the stored field; listeners already attached to the child views
        // stay in place.
        if (onClickListener != null) {
            LogUtils.error("CommonTitleBar", "mOnclicklistener: " + onClickListener);
            switch (titleStyle) {
            case 1:
                if (leftBackLayout != null) {
                    leftBackLayout.setOnClickListener(onClickListener);
                }
                break;
            case 2:
                if (middleTitleLayout != null) {
                    middleTitleLayout.setOnClickListener(onClickListener);
                }
                break;
            default:
                break;
            }
            if (rightMenu1Text != null) {
                rightMenu1Text.setOnClickListener(onClickListener);
            }
            if (rightMenu2Text != null) {
                rightMenu2Text.setOnClickListener(onClickListener);
            }
        }
    }
}
