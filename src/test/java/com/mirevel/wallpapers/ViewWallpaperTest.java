/*
 * Drives the wallpaper viewer end to end against a local HTTP server. Before the image arrives,
 * Download and Set wallpaper only show a loading toast. Once the bitmap is decoded, the test
 * checks its first pixel, saves it under Pictures, sets it as the system wallpaper and toggles the
 * favourite heart twice. The steps must run in this order because the later checks depend on
 * screen.bitmap and on the storage permission granted midway.
 */
package com.mirevel.wallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.StaticServer;

@RunWith(RobolectricTestRunner.class)
public class ViewWallpaperTest {

    /** The media store as the app's target level (28) has it, taking a file path (_data). */
    public static class MediaStoreOfTarget28 extends ContentProvider {
        /**
         * Insert returns the URI it was given and the other calls return null or 0, so a save that
         * registers its file in the media store gets a non-null result while no row is kept.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void loadsTheImageToSaveSetAndMarkAsFavorite() throws Exception {
        // Started before the activity so that the URL below, on port 8765, is served; a second
        // call in the same process reuses the server already running.
        StaticServer.startBackend();
        // Registered under the "media" authority before the activity is built, so the provider is
        // in place by the time a save registers its file.
        Robolectric.setupContentProvider(MediaStoreOfTarget28.class, "media");
        String url = "http://127.0.0.1:8765/images/peak_f.png";
        ViewWallpaper screen = Robolectric.buildActivity(ViewWallpaper.class,
                new Intent().putExtra("url", url)).setup().get();
        // Clicked before the test waits for the bitmap, so both actions must refuse with the same
        // loading toast.
        Host.click(screen, "Download");
        assertEquals("Image is still loading.", ShadowToast.getTextOfLatestToast());
        // Reset so that the next assertion can pass only on a toast from Set wallpaper, not on the
        // one left over from Download.
        ShadowToast.reset();
        Host.click(screen, "Set wallpaper");
        assertEquals("Image is still loading.", ShadowToast.getTextOfLatestToast());

        // Waits until the activity holds the decoded bitmap; its top-left pixel must then equal
        // the served image's 0x4E342E.
        assertTrue(Host.runUntil(() -> screen.bitmap != null));
        assertEquals(Color.rgb(0x4E, 0x34, 0x2E), screen.bitmap.getPixel(0, 0));
        // Granted only now, so the Download click below is the first one that can write to
        // external storage.
        shadowOf(screen.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Host.click(screen, "Download");
        // The expected name is the URL's file name, peak_f.png, prefixed with 4K_ and placed in
        // the "4K Wallpapers" folder under Pictures.
        File saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "4K Wallpapers/4K_peak_f.png");
        // Only the width is compared, because decoding the file again yields a new Bitmap object
        // rather than the one the activity holds.
        assertEquals(screen.bitmap.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());

        Host.click(screen, "Set wallpaper");
        // assertSame requires that the very same bitmap object was handed to WallpaperManager,
        // read back through Robolectric's shadow for the system wallpaper.
        assertSame(screen.bitmap, shadowOf(WallpaperManager.getInstance(screen))
                .getBitmap(WallpaperManager.FLAG_SYSTEM));

        ImageView heart = screen.findViewById(R.id.fav_wallpaper);
        // The first click adds the URL to the favourites and shows the black heart; the second
        // click removes it and brings back the white icon.
        heart.performClick();
        assertTrue(FavoritePrefs.isFav(FavoritePrefs.getFavsPreferences(screen), url));
        assertEquals(R.drawable.ic_favorite_black_24dp,
                shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertFalse(FavoritePrefs.isFav(FavoritePrefs.getFavsPreferences(screen), url));
        assertEquals(R.drawable.ic_favorite_white_48dp,
                shadowOf(heart.getDrawable()).getCreatedFromResId());
    }
}
