package com.leo.simplearcloader;

import android.content.Context;

/**
 * Stand-in for the SimpleArcLoader library (not served here): what a loading dialog shows.
 */
public class ArcConfiguration {

    /**
     * Only the text reaches the dialog in this stub; the context and the loader style are ignored.
     */
    private SimpleArcLoader.STYLE loaderStyle = SimpleArcLoader.STYLE.COMPLETE_ARC;
    private String text;

    public ArcConfiguration(Context context) {
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
        loaderStyle = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
