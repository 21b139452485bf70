package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google's ads SDK (not served here): the fields of an app-install ad.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    /**
     * The SDK's app-install ad also has getImages and destroy, which this stub lacks.
     */
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Image getIcon();

    public abstract Double getStarRating();

    public abstract CharSequence getStore();

    public abstract CharSequence getPrice();
}
