/*
 * Static helpers that each reach an Android system service through the given Context: one looks up
 * a process name by pid, one shows or hides the soft keyboard for an EditText, and one converts dp
 * to pixels. They share no state and need no call order.
 */
package com.priberix.bee.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘、进程名与尺寸换算
 */
public class KeyboardUtils {

	/**
	 * Name of the running process with this pid, or null when it is not listed.
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// If the service returns no list, the loop is skipped and the method returns null, as it
		// does when no pid matches.
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	public static void setSoftInputVisible(Context context, EditText editText, boolean show) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// Focus is taken first so the input method has a focused view to show the keyboard
			// for. Hiding needs only the window token.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
