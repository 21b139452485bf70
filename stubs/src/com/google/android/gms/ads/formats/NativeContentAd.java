package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for Google's ads SDK (not served here): the fields of a content ad.
 */
public abstract class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    /**
     * The SDK's content ad also has destroy, which this stub lacks.
     */
    public abstract CharSequence getHeadline();

    public abstract List<Image> getImages();

    public abstract CharSequence getBody();

    public abstract Image getLogo();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();
}
