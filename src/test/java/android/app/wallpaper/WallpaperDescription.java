package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method for that
 * level; SDK 35 lacks it, so WallpaperManager fails to load without this empty placeholder.
 */
public final class WallpaperDescription {
}
