/*
 * Wraps one inflated native content ad layout for a RecyclerView row. It registers the headline,
 * image, body, call-to-action, logo and advertiser views with the ad view once, so bindContentAd
 * can later find them through the ad view's getters.
 */
package com.mirevel.wallpapers.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirevel.wallpapers.R;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class ContentAdViewHolder extends RecyclerView.ViewHolder {

    ContentAdViewHolder(View view) {
        super(view);

        // The root of the inflated layout must be a NativeContentAdView or this cast throws.
        NativeContentAdView adView = (NativeContentAdView) view;
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
    }
}
