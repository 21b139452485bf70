package com.google.android.gms.ads;

/**
 * Stand-in for Google's ads SDK (not served here): the events an ad reports, empty by default.
 */
public abstract class AdListener {

    /**
     * Only these two events exist here; the SDK's AdListener also has onAdLoaded and others.
     */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
