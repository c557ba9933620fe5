// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils; not served): hands each display call on
// to Glide, showing the configured loading image first and reporting the result to the callback.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        // The callback's onLoading is never called here, so it gets no progress. The config it
        // receives is a new empty one rather than one built from the configured images, as xUtils
        // passes.
        Glide.with(context).asBitmap().load(uri)
                .apply(new RequestOptions().placeholder(loadingImage).error(loadFailedImage))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if (placeholder != null && container instanceof ImageView) {
                            ((ImageView) container).setImageDrawable(placeholder);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // This always reports URI as the source, even when Glide served the bitmap
                        // from its cache, whereas xUtils reports MEMORY_CACHE or DISK_CACHE there.
                        callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        callBack.onLoadFailed(container, uri, errorDrawable);
                    }
                });
    }
}
