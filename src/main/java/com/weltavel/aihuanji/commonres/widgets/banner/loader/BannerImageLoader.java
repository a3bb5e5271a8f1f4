package com.weltavel.aihuanji.commonres.widgets.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts one banner entry (a URL, a path, whatever the caller passed to setImages) into its view.
 */
public abstract class BannerImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
