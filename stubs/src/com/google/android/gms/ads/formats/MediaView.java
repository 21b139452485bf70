package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google's ads SDK (not served here): the slot of an ad's main media.
 */
public class MediaView extends FrameLayout {

    /**
     * Shows no media in this stub; it is only an empty FrameLayout.
     */
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
