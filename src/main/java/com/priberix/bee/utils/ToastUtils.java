/*
 * Shows a custom toast inflated from the toast_bottom layout, with the background color, text,
 * gravity and duration chosen by the caller.
 */
package com.priberix.bee.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.bee.R;

/**
 * Toast统一管理类
 */
public class ToastUtils {

	public static void showToast(Context context, String msg, int location, int color, int length) {

		Toast toast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_bottom, null);
		RelativeLayout rlToast = (RelativeLayout) view.findViewById(R.id.rel_toast);
		rlToast.setBackgroundColor(color);
		TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
		tvMsg.setText(msg);
		toast.setView(view);
		// location is used as a Gravity value with zero offsets. length goes straight to
		// setDuration, so Toast.LENGTH_SHORT or LENGTH_LONG fit here.
		toast.setGravity(location, 0, 0);
		toast.setDuration(length);
		toast.show();
	}
}
