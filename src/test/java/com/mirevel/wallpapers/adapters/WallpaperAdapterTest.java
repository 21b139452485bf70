/*
 * Checks how WallpaperAdapter binds native ad rows. An app-install ad with no price, store or
 * rating must leave those views invisible. Binding the same holder again with all three fields set
 * must make the views visible and show the values. A content ad with no logo must hide its logo
 * view. The ads are anonymous subclasses that return fixed fields, so no ad network is involved.
 */
package com.mirevel.wallpapers.adapters;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAdapterTest {

    /**
     * Wraps a solid colour as an ad image; each getDrawable call builds a new ColorDrawable.
     */
    private static NativeAd.Image image(final int color) {
        return new NativeAd.Image() {
            @Override public Drawable getDrawable() { return new ColorDrawable(color); }
        };
    }

    /**
     * Builds an app-install ad with a fixed headline, body, button and red icon; price, store and
     * stars come from the arguments, and passing null tests that the adapter hides those fields.
     */
    private static NativeAppInstallAd appInstallAd(final String price, final String store,
                                                   final Double stars) {
        return new NativeAppInstallAd() {
            @Override public CharSequence getHeadline() { return "Game"; }
            @Override public CharSequence getBody() { return "Play it"; }
            @Override public CharSequence getCallToAction() { return "Install"; }
            @Override public Image getIcon() { return image(Color.RED); }
            @Override public Double getStarRating() { return stars; }
            @Override public CharSequence getStore() { return store; }
            @Override public CharSequence getPrice() { return price; }
        };
    }

    /**
     * A content ad with one blue image and a null logo, so the adapter's logo view must end up
     * INVISIBLE.
     */
    private static final NativeContentAd CONTENT_AD = new NativeContentAd() {
        @Override public CharSequence getHeadline() { return "News"; }
        @Override public List<Image> getImages() { return Collections.singletonList(image(Color.BLUE)); }
        @Override public CharSequence getBody() { return "Read it"; }
        @Override public Image getLogo() { return null; }
        @Override public CharSequence getCallToAction() { return "Open"; }
        @Override public CharSequence getAdvertiser() { return "Paper"; }
    };

    @Test
    public void bindsAdRowsHidingTheMissingFields() {
        // Position 0 is an app-install ad with every optional field null, position 1 is the
        // content ad, and position 2 is a fully filled app-install ad; Arrays.<Object>asList types
        // the list as List<Object> rather than inferring NativeAd.
        WallpaperAdapter adapter = new WallpaperAdapter(RuntimeEnvironment.getApplication(),
                Arrays.<Object>asList(appInstallAd(null, null, null), CONTENT_AD,
                        appInstallAd("Free", "Store", 4.5)));
        // Serves only as a parent for inflating the rows and is never attached to a window.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // The view type of position 0 must give a row whose root is a NativeAppInstallAdView, or
        // the cast below fails.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        NativeAppInstallAdView appView = (NativeAppInstallAdView) holder.itemView;
        assertEquals("Game", ((TextView) appView.getHeadlineView()).getText().toString());
        assertEquals(View.INVISIBLE, appView.getPriceView().getVisibility());
        assertEquals(View.INVISIBLE, appView.getStoreView().getVisibility());
        assertEquals(View.INVISIBLE, appView.getStarRatingView().getVisibility());
        // Rebinding the same holder with the full ad checks that binding turns the views back to
        // VISIBLE rather than keeping the earlier INVISIBLE; the Double 4.5 must reach the
        // RatingBar as exactly 4.5f.
        adapter.onBindViewHolder(holder, 2);
        assertEquals("Free", ((TextView) appView.getPriceView()).getText().toString());
        assertEquals(View.VISIBLE, appView.getStoreView().getVisibility());
        assertEquals(4.5f, ((RatingBar) appView.getStarRatingView()).getRating(), 0f);
        assertEquals(View.VISIBLE, appView.getStarRatingView().getVisibility());

        // A new holder is needed because the content ad's view type inflates a NativeContentAdView
        // root instead.
        holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        NativeContentAdView contentView = (NativeContentAdView) holder.itemView;
        assertEquals("Paper", ((TextView) contentView.getAdvertiserView()).getText().toString());
        assertEquals(View.INVISIBLE, contentView.getLogoView().getVisibility());
    }
}
