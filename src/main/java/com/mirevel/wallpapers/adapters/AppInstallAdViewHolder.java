/*
 * Wraps one inflated native app-install ad layout for a RecyclerView row. At construction it
 * registers each child view with the ad view, so the ad SDK knows which view shows which asset and
 * the binding code can fetch them later through the getters.
 */
package com.mirevel.wallpapers.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirevel.wallpapers.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class AppInstallAdViewHolder extends RecyclerView.ViewHolder {

    AppInstallAdViewHolder(View view) {
        super(view);

        // The cast assumes the root of the inflated layout is a NativeAppInstallAdView; any other
        // root type throws ClassCastException here.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) view;
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
    }
}
