package com.priberix.bee.utils;

import android.view.View;

/**
 * 视图操作工具
 */
public class ViewUtils {
	/**
	 * disable a view for 1 second, then restore its previous enabled state
	 * @param view
	 */
	public static void disableTemporarily(View view){
		disableForSeconds(view, 1);
	}
	
	public static void disableForSeconds(final View view, final int seconds){
		
		// Negative seconds do nothing; zero re-enables on the next message loop pass.
		if(view == null || seconds < 0){
			return;
		}
		
		// Restores the state from before the call, so a view that was already disabled stays
		// disabled.
		final boolean originallyEnabled = view.isEnabled();
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				view.setEnabled(originallyEnabled);
			}
		}, seconds * 1000);
	}
}
