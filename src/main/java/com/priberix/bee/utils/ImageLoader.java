/*
 * Shows remote images in ImageView widgets through one xUtils BitmapUtils per loader. display
 * stores the fade flag and placeholder kind, sets the loading and failed placeholder images, and
 * then starts an asynchronous load. The load's callback passes the finished bitmap to
 * fadeInBitmap. The fade flag is instance state that each display call overwrites and that is read
 * only when a load completes. Because of this, a shared loader applies the latest call's flag to
 * bitmaps that finish afterwards.
 */
package com.priberix.bee.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.priberix.bee.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * 图片加载封装
 */
public class ImageLoader {
	/**
	 * Shared loader built by the first getInstance call. The public constructor still creates
	 * separate loaders that do not touch this field.
	 */
	private static ImageLoader instance;
	private Context context;
	private boolean useFadeAnimation = true;
	// 1, 3->product, 4->vip, other numbers keep the placeholder configured before
	private int placeholderType = 3;
	private BitmapUtils bitmapUtils;

	public ImageLoader(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(this.context);
	}

	/**
	 * Both placeholders get the same image. They are defaults on bitmapUtils, so they stay in
	 * force for later display calls until a recognised type replaces them.
	 */
	private void setPlaceholder(int placeholderType) {
		switch (placeholderType) {
			case 1:
				bitmapUtils.configDefaultLoadingImage(R.mipmap.product_default_small);
				bitmapUtils.configDefaultLoadFailedImage(R.mipmap.product_default_small);
				break;
			case 3:
				bitmapUtils.configDefaultLoadingImage(R.mipmap.product_default_small);
				bitmapUtils.configDefaultLoadFailedImage(R.mipmap.product_default_small);
				break;
			case 4:
				bitmapUtils.configDefaultLoadingImage(R.mipmap.vip_icon);
				bitmapUtils.configDefaultLoadFailedImage(R.mipmap.vip_icon);
				break;
		}
	}

	/**
	 * get a instance of ImageLoader
	 * 
	 * @param context
	 *            activity上下文
	 * @return ImageLoader
	 */
	public static ImageLoader getInstance(Context context) {
		// Lazily creates the shared loader with the first context passed. Contexts passed on later
		// calls are ignored, so resources in fadeInBitmap always come from that first context.
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * 缓慢显示图片
	 * @param imgView
	 * @param bmp
	 */
	private void fadeInBitmap(ImageView imgView, Bitmap bmp) {
		if (useFadeAnimation) {
			// Crossfades from a transparent layer to the bitmap over 500 ms. With the fade flag
			// off, the bitmap is set at once.
			ColorDrawable cd = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
			Drawable[] arrayDrawable = new Drawable[] { cd,
					new BitmapDrawable(imgView.getResources(), bmp) };
			TransitionDrawable transitionDrawable = new TransitionDrawable(
					arrayDrawable);
			imgView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		} else {
			imgView.setImageBitmap(bmp);
		}
	}

	/**
	 * 加载并显示图片(使用XUtils异步加载网络图片)
	 * 
	 * @param imgView
	 *            要显示的图片
	 * @param url
	 *            图片地址
	 * @param isUseFadeAnimation
	 *            是否使用渐显动画(默认为true)
	 */
	public void display(ImageView imgView, String url,
			boolean isUseFadeAnimation, int placeholderType) {
		this.useFadeAnimation = isUseFadeAnimation;
		this.placeholderType = placeholderType;
		setPlaceholder(this.placeholderType);
		// Returns before loading finishes. The result arrives in ImageLoadCallback, which checks
		// useFadeAnimation at completion time, not at call time.
		bitmapUtils.display(imgView, url, new ImageLoadCallback());
	}

	public class ImageLoadCallback extends BitmapLoadCallBack<ImageView> {

		@Override
		public void onLoadFailed(ImageView imageview, String uri, Drawable drawable) {
			// A failure is only logged with the URI; nothing is retried here.
			LogUtils.error("XUtilsImageLoader", "图片加载失败!: " + uri);
		}

		@Override
		public void onLoadCompleted(ImageView imageview, String uri, Bitmap bitmap,
                      BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInBitmap(imageview, bitmap);
		}

		/**
		 * Progress updates are ignored, so nothing changes on screen while bytes arrive.
		 */
		@Override
		public void onLoading(ImageView imageview, String uri,
                      BitmapDisplayConfig config, long total, long current) { }
	}
}
