// Stand-in for xUtils 2's BitmapDisplayConfig (com.lidroid.xutils; not served): the display settings
// handed to a load callback; loading goes through Glide here, so it carries none.
package com.lidroid.xutils.bitmap;

/**
 * This class holds nothing here, whereas xUtils's config carries the loading and failure
 * drawables, the bitmap size and the animation.
 */
public class BitmapDisplayConfig {
}
