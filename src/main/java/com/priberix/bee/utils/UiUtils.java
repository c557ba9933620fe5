/*
 * Static helpers for activities and views: screen metrics and per-window brightness, cached app
 * version data, soft keyboard hiding, QR code bitmaps, view lookup without casts, process checks,
 * and system bar or full-screen flags. The only shared state is the version cache. loadPackageInfo
 * fills it lazily on the first getVersionCode or getVersionName call that finds it empty, and
 * later calls reuse it. The other helpers act only on their arguments.
 */
package com.priberix.bee.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;
import java.util.List;

/**
 * 界面通用服务集
 */
public class UiUtils {

	/** 日志标签 */
	private static final String TAG = UiUtils.class.getSimpleName();

	/** 应用名称 */
	private static String appName = null;

	/** 应用版本号 */
	private static String versionName = null;

	/** 内部版本号 */
	private static int versionCode = -1;
	
	private static String pendingMessage = null;
	
	/**
	 * 获取当前屏幕宽高等参数
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the metrics, in pixels, for the activity's default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	/**
	 * 设置亮度（并非修改系统亮度，只在当前activity生效）
	 * @param brightness 0-255
	 */
	public static void setScreenBrightness(Activity activity, int brightness){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Scales 0-255 onto the window's 0.0-1.0 range; e.g. 128 gives 128/255, about 0.502.
		lp.screenBrightness = (float) brightness / 255;
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * 获取当前亮度(0-255)
	 * @return
	 */
	public static int getScreenBrightness(Activity activity){
		ContentResolver cr = activity.getContentResolver();
		int curBrightnessValue = 0;
		try {
			// Reads the system-wide setting, not the window override written by
			// setScreenBrightness, so the two values can differ. Returns 0 when the setting is not
			// found.
			curBrightnessValue = android.provider.Settings.System.getInt(cr,
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return curBrightnessValue;
	}
	
	/****
	 * 
	 * 功能描述 : 取得版本号码
	 * 
	 * @param ctx
	 * 
	 * @return
	 *
	 */
	public static int getVersionCode(Context ctx) {
		// -1 means not loaded yet. If loading fails, the field keeps -1 and every call tries
		// again.
		if (versionCode <= 0) {
			loadPackageInfo(ctx);
		}
		return versionCode;
	}
	
	/**
	 * 
	 * 获取版本名称
	 * @param ctx
	 * @return
	 */
	public static String getVersionName(Context ctx){
		// A null or empty name triggers a load, so a failed lookup is retried on the next call.
		if (TextUtils.isEmpty(versionName)) {
			loadPackageInfo(ctx);
		}
		return versionName;
	}

	/****
	 * 
	 * 功能描述 : 载入应用Packinfo
	 * 
	 * @param context
	 */
	private static void loadPackageInfo(Context context) {
		try {
			String pkName = context.getPackageName();
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(pkName, 0);
			if (packageInfo != null) {
				// One lookup fills appName, versionName and versionCode together, so whichever
				// getter loads first also fills the cache for the other.
				appName = String.valueOf(packageInfo.applicationInfo
						.loadLabel(manager));
				versionName = packageInfo.versionName;
				versionCode = packageInfo.versionCode;
				pkName = packageInfo.packageName;
			}
			TextUtils.isEmpty(pkName);
		} catch (Exception e) {
			// On failure the error is logged and the cached fields keep their previous values.
			LogUtils.error(TAG, "retrievePkgInfo " + e.getMessage());
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Context context, EditText editText){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's window token, so the view must be attached to a window to affect the
		// keyboard.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * 生成二维码
	 * @param content
	 * @param widthAndHeight
	 * @return
	 * @throws WriterException
	 */
	public static Bitmap createQrCode(String content, int widthAndHeight)
			throws WriterException {
		// Empty content returns null instead of a bitmap, so callers must handle null.
		if (StringUtils.isEmpty(content)){
			return null;
		}
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// Encodes the content as UTF-8 bytes so that non-ASCII text is written correctly.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// Size is read back from the matrix rather than assumed from widthAndHeight, and the pixel
		// array is sized from it.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// New int arrays start at 0, which is fully transparent in ARGB_8888. Only set modules
		// become opaque black, and the background stays transparent.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Row-major index: with width 100, x=2 and y=1 land at 1*100+2 = 102.
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * findViewById的封装，省去View的强制转型
	 * @param view 父View
	 * @param resId 资源id号
	 * @return 返回父View下指定的子View
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View view,int resId){
	    // The cast is unchecked here. If the view is not a T, the ClassCastException surfaces
	    // where the caller assigns the result.
	    return (T) view.findViewById(resId);
	}
	
	/**
	 * findViewById的封装，省去Activity().findViewById(resid)的麻烦
	 * @param activity
	 * @param resId 资源id号
	 * @return 返回指定的View
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findActivityViewById(Activity activity,
			int resId) {
		// Same unchecked cast as findViewById, applied to the activity's own content.
		return (T) activity.findViewById(resId);
	}
	
	/**
	 * 判断进程是否运行
	 * @param context
	 * @param processName 进程名,格式:包名:进程名
	 * @return
	 */
	public static boolean isProcessRunning(Context context, String processName) {

		// The process list can be null, which counts as not running. Names match ignoring case and
		// must be the full process name.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		if (lists == null) {
			return false;
		}
		
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if (info.processName.equalsIgnoreCase(processName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * hide the navigation bar in sticky immersive mode, and the status bar too if isDark is true
	 * @param isDark
	 */
	public static void setLightStatusBar(Activity activity, boolean isDark) {
		// API levels strictly between HONEYCOMB and KITKAT get a fixed visibility flag value, and
		// KITKAT and above get the immersive sticky flags. HONEYCOMB and below are left unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			activity.getWindow().getDecorView().setSystemUiVisibility(8);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// sticky immersive mode
			activity.getWindow().getDecorView().setSystemUiVisibility(isDark
					? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					: View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	public static void setFullScreen(Activity actv){
		WindowManager.LayoutParams lp = actv.getWindow().getAttributes();
		// OR-ing keeps every window flag already set and adds full screen.
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		actv.getWindow().setAttributes(lp);
	}
}
