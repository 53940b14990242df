/*
 * Glide wrappers that warm the cache for a URL, or load it into an ImageView with rounded corners.
 */
package com.quarero.app.common.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class GlideImgManager {
    public static void preload(Context context, String url) {
        // Fetches into Glide's caches without a target, so a later load can be served from them.
        Glide.with(context).load(url).preload();
    }

    public static void loadRoundCornerImage(Context context, String url, ImageView view, int radius) {
        // RoundedCorners takes the radius in pixels; bitmapTransform replaces any other
        // transformations.
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(view);
    }
}
