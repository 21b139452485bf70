/*
 * Adds nothing to ImageFile; its constructor only passes both URLs up.
 */
package com.mirevel.wallpapers.models;

/**
 * A wallpaper parsed from a page of the feed; the grids show it as an ImageFile.
 */
public class Wallpaper extends ImageFile {

    public Wallpaper(String smallUrl, String fullUrl) {
        super(smallUrl, fullUrl);
    }
}
