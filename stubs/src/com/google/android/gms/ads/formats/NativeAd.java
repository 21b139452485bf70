package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google's ads SDK (not served here): a native ad and its images.
 */
public abstract class NativeAd {

    /**
     * The SDK's Image also offers getUri and getScale.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
