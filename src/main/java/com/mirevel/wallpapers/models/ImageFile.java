/*
 * Pairs the two URLs of one wallpaper: grids load the small one, the full one opens a wallpaper.
 */
package com.mirevel.wallpapers.models;

/**
 * One wallpaper tile: the small URL that the grid loads and the full URL that ViewWallpaper opens.
 */
public class ImageFile {
    private String smallUrl;
    private String fullUrl;

    public ImageFile(String smallUrl, String fullUrl) {
        this.smallUrl = smallUrl;
        this.fullUrl = fullUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    /**
     * Returns the same value as getSmallUrl.
     */
    public String getImageUrl() {
        return smallUrl;
    }
}
