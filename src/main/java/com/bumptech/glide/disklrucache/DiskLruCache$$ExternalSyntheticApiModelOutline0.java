/*
 * One helper sets the preferred color space on decode options, so any later decode using those
 * options targets that color space.
 */
package com.bumptech.glide.disklrucache;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class DiskLruCache$$ExternalSyntheticApiModelOutline0 {
    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }
}
