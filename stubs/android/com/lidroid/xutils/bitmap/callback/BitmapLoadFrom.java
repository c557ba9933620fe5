// Stand-in for xUtils 2's BitmapLoadFrom (com.lidroid.xutils; not served): where a bitmap came from.
package com.lidroid.xutils.bitmap.callback;

/**
 * Only URI exists here; xUtils also names MEMORY_CACHE and DISK_CACHE.
 */
public enum BitmapLoadFrom {
    URI
}
