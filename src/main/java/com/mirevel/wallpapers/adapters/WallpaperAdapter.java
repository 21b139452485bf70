/*
 * Displays a mixed list where each element is a native app-install ad, a native content ad or a
 * wallpaper ImageFile. The element's runtime type picks a view type code, and that code picks the
 * layout, the holder and the bind routine. Ad rows copy the ad's assets into the views their
 * holder registered, then attach the ad. Wallpaper rows get a random height, keep both URLs in
 * text views and load the preview through Picasso. Tapping a wallpaper row opens ViewWallpaper
 * with those URLs.
 */
package com.mirevel.wallpapers.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.AsyncLayoutInflater;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mirevel.wallpapers.R;
import com.mirevel.wallpapers.ViewWallpaper;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;
import java.util.Random;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Any element that is not one of the two ad types is cast to ImageFile at bind time, so other
     * types throw ClassCastException there.
     */
    private List<Object> items;
    private Context context;
    int adType = 1;
    int unusedType = 0;

    public WallpaperAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;
    }


    private Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Codes: 1 is an app-install ad, 2 is a content ad, 0 is everything else; onCreateViewHolder
     * and onBindViewHolder switch on these same numbers.
     */
    @Override public int getItemViewType(int position) {

        Object item = items.get(position);
        if(item instanceof NativeAppInstallAd){
            return 1;
        }
        else if(item instanceof NativeContentAd){
            return 2;
        }
        return 0;

    }

    /**
     * Returns a value in the inclusive range [min, max]: nextInt(max - min + 1) gives 0..max-min,
     * and then min is added. For randomInt(800, 720), nextInt(81) yields 0..80, so the result is
     * 720..800. Note that max comes first; if max < min, nextInt throws IllegalArgumentException.
     */
    protected int randomInt(int max, int min){
        Random  random = new Random();
        return random.nextInt(max - min + 1) +min;

    }

    /**
     * Creates a new view for a list item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        new AsyncLayoutInflater(context);
        View itemLayoutView;
        RecyclerView.ViewHolder viewHolder;

        // Any code other than 1 or 2 inflates the wallpaper layout, matching the default of
        // getItemViewType.
        switch (viewType) {
            case 1:

                View NativeAppInstallAdView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ad_app_install1, viewGroup, false);
                viewHolder = new AppInstallAdViewHolder(NativeAppInstallAdView);
                break;
                case 2:
                View NativeContentAdView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ad_content1, viewGroup, false);
                viewHolder = new ContentAdViewHolder(NativeContentAdView);
                break;
            default:
                itemLayoutView = inflater.inflate(R.layout.wallpaper, viewGroup, false);
                viewHolder = new WallpaperViewHolder(itemLayoutView);
        }

        return viewHolder;
    }

/**
 * The getters return the views registered in AppInstallAdViewHolder. setNativeAd is called after
 * every asset is filled in, so the ad view holds the populated views when it takes the ad.
 */
private void bindAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView){
    ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
    ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
    ((TextView) adView.getBodyView()).setText(ad.getBody());
    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

    // Price, store and rating are optional. A null value hides the view with INVISIBLE, which
    // keeps its space so the layout does not shift. A present value sets VISIBLE again, because a
    // recycled view may have been hidden by an earlier ad.
    if (ad.getPrice() == null) {
        adView.getPriceView().setVisibility(View.INVISIBLE);
    } else {
        adView.getPriceView().setVisibility(View.VISIBLE);
        ((TextView) adView.getPriceView()).setText(ad.getPrice());
    }

    if (ad.getStore() == null) {
        adView.getStoreView().setVisibility(View.INVISIBLE);
    } else {
        adView.getStoreView().setVisibility(View.VISIBLE);
        ((TextView) adView.getStoreView()).setText(ad.getStore());
    }

    // The rating is a Double; floatValue converts it for RatingBar.setRating.
    if (ad.getStarRating() == null) {
        adView.getStarRatingView().setVisibility(View.INVISIBLE);
    } else {
        ((RatingBar) adView.getStarRatingView())
                .setRating(ad.getStarRating().floatValue());
        adView.getStarRatingView().setVisibility(View.VISIBLE);
    }

    adView.setNativeAd(ad);

}
 
    /**
     * Uses the views registered by ContentAdViewHolder and attaches the ad last, after all assets
     * are shown.
     */
    private void bindContentAd(NativeContentAd ad, NativeContentAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());

        List<NativeAd.Image> images = ad.getImages();

        // Only the first image is shown. With an empty list, the ImageView keeps whatever drawable
        // it already had from an earlier binding of the recycled view.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is optional and may be missing
        NativeAd.Image logoImage = ad.getLogo();

        // A missing logo is hidden rather than removed, and visibility is reset on each bind for
        // recycled views.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(ad);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        // These cases mirror onCreateViewHolder, so the holder's itemView is already the matching
        // ad view type when it is cast.
        switch (getItemViewType(position)){
            case 1:
                    NativeAppInstallAdView adView = (NativeAppInstallAdView)holder.itemView;
                    bindAppInstallAd((NativeAppInstallAd)items.get(position),adView);
                    break;
                    case 2:
                    NativeContentAdView adViewContent = (NativeContentAdView)holder.itemView;
                    bindContentAd((NativeContentAd)items.get(position),adViewContent);
                    break;
                     default: {
                        final WallpaperViewHolder itemHolder = (WallpaperViewHolder) holder;
                        com.mirevel.wallpapers.models.ImageFile imageFile = (com.mirevel.wallpapers.models.ImageFile) items.get(position);
                         ImageView wallImage = itemHolder.imageView;
                           // Each bind picks a new height from 720 to 800 pixels, which gives the
                           // staggered grid uneven tiles; rebinding a recycled row changes its
                           // height again.
                           final int rand = randomInt(800,720);
                            wallImage.getLayoutParams().height =  rand;
                        // The URLs are kept in the row's text views because the click listener
                        // reads them from there instead of from the list.
                        itemHolder.urlSmallText.setText(imageFile.getSmallUrl());
                        itemHolder.urlFullText.setText(imageFile.getFullUrl());
                        Picasso.with(context).load(imageFile.getImageUrl())
                                .placeholder(R.drawable.placeholder)
                                .into(wallImage);


                        break;
            }


        }

        // Runs for every row type, ads included.
        animateItem(holder);
    }

    @Override public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

    }

    public void animateItem(RecyclerView.ViewHolder holder){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.wallpaper_animation);
        holder.itemView.setAnimation(animation);
    }

    /**
     * The click listener reads the URLs from this holder's text views, so it sends whatever the
     * row currently displays.
     */
    class WallpaperViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView urlSmallText;
        public TextView urlFullText;

        public WallpaperViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.wallpaper_elem_item);
            urlSmallText = (TextView) view.findViewById(R.id.image_url_s);
            urlFullText = (TextView) view.findViewById(R.id.image_url_f);

               view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                   Intent gotoWallpaper = new Intent(getContext(), ViewWallpaper.class);
                    // "url" carries the full-size URL and "url_s" the small one.
                    gotoWallpaper.putExtra("url",String.valueOf(urlFullText.getText()));
                    gotoWallpaper.putExtra("url_s",String.valueOf(urlSmallText.getText()));
                    gotoWallpaper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(gotoWallpaper);

                }
            });
        }


    }
}
