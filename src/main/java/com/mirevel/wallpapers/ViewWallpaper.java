/*
 * Shows one wallpaper, passed as a "url" extra, loaded by Picasso into a zoomable image view, and
 * lets the user save it, set it as the device wallpaper or toggle it as a favorite. The bitmap
 * field stays null until Picasso's success callback fills it, and both the save and set actions
 * refuse to run until then. Saved JPEGs go into Pictures/4K Wallpapers, the folder the auto-change
 * receiver cycles through. A banner ad loads on every visit, and when "show_inner_inter" allows it
 * an interstitial is loaded from the third visit on.
 */
package com.mirevel.wallpapers;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewWallpaper extends Activity{

    /**
     * Counts onCreate calls across all instances in this process; because it is static it survives
     * between launches of the activity but resets when the process restarts.
     */
    static int visitCount = 0;

    ImageView wallpaperView;
    String url;
    Bitmap bitmap = null;
    /**
     * Replaced by the last path segment of the URL when an extra is present; the saved file is
     * named from it.
     */
    String fileName = "dummy";
    SharedPreferences prefs;

    SimpleArcDialog loadingDialog;
    boolean imageLoaded = false;
    InterstitialAd interstitialAd;

    /**
     * Both flags are read from the favorites preferences file in onCreate, with show_inner_inter
     * defaulting to true and show_banner defaulting to false.
     */
    boolean showInnerInter;
    boolean showBanner;

    /**
     * Writes the bitmap as a quality-100 JPEG into the 4K Wallpapers folder, then asks the media
     * scanner to index it. Nothing happens if the folder can't be created; I/O errors show an error
     * message.
     */
    private void saveBitmap(Bitmap bitmap) {
        // Despite the name, this is the target JPEG file, or null when the folder could not be
        // created.
        File wallpaperDirectory = createWallpaperFile();

        if (wallpaperDirectory != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "4K Wallpapers");

                // Inserts a MediaStore image row that holds the current time, the JPEG MIME type
                // and the folder path as its data column.
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
                FileOutputStream fileOutputStream;
                fileOutputStream = new FileOutputStream(wallpaperDirectory);

                // Quality 100 is the highest JPEG setting. FileOutputStream overwrites an existing
                // file of the same name, so saving the same wallpaper twice keeps one copy.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                fileOutputStream.flush();
                fileOutputStream.close();

                Toast.makeText(this, "Image saved successfully", Toast.LENGTH_SHORT).show();

                // Tell the media scanner about the new file so that it is immediately available to the user.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(wallpaperDirectory);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "Error saving image", Toast.LENGTH_SHORT).show();

            } catch (IOException e) {
                Toast.makeText(this, "Error saving image", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Builds the path <Pictures>/4K Wallpapers/4K_<fileName>, creating the folder if needed and
     * returning null if mkdirs fails; for a URL ending in /a/sunset.jpg the file is 4K_sunset.jpg.
     */
    private File createWallpaperFile() {
        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "4K Wallpapers");

        if (!myDir.exists()) {
            boolean result = myDir.mkdirs();
            if (!result) {
                return null;
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmm");
        String currentTime = sdf.format(new Date());
        String fname = "4K_" + fileName;
        return new File(myDir.getPath() + File.separator + fname);
    }

    /**
     * Shows the filled heart when the current URL is in the favorites set and the outline
     * otherwise; it is called after the URL is read and after each toggle.
     */
    private void updateFavIcon() {
        ImageView fav = (ImageView) findViewById(R.id.fav_wallpaper);
        if (FavoritePrefs.isFav(prefs,url))
            fav.setImageResource(R.drawable.ic_favorite_black_24dp);
        else fav.setImageResource(R.drawable.ic_favorite_white_48dp);
    }

    private void unmuteAudio() {
        AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Mutes the music stream for the whole device, not just this app, until unmuteAudio runs.
     */
    private void muteAudio() {
        AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public void DownloadWallpaper(View view) {
        if (bitmap != null) {
            // When permission is still missing, this opens the prompt and saves nothing; the user
            // taps download again after granting it.
            boolean result = checkStoragePermission();

            if (result) saveBitmap(bitmap);
        } else {
            Toast.makeText(this, "Image is still loading.", Toast.LENGTH_SHORT).show();
        }
    }

    public void SetWallpaper(View view) {
        if (bitmap != null) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                wallpaperManager.setBitmap(bitmap);
                Toast.makeText(this, "Wallpaper set successfully", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Image is still loading.", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Toggles the current URL: it removes the URL if present and adds it otherwise, then refreshes
     * the heart icon. Both helpers always return true, so the toast is always shown.
     */
    public void favWallpaper(View view) {
        if (FavoritePrefs.isFav(prefs, url)) {
            if (FavoritePrefs.removeFav(prefs, url)) {
                Toast.makeText(this, "Removed from favorite", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d("XXXX", "" + FavoritePrefs.getFavs(prefs));
            boolean added = FavoritePrefs.addFav(prefs, url);
            Log.d("XXXX", "" + FavoritePrefs.getFavs(prefs));
            if (added) {
                Toast.makeText(this, "Added to favorite", Toast.LENGTH_SHORT).show();
            }
        }

        updateFavIcon();
    }

    @Override
    public void onBackPressed() {
        // The back press is consumed only when interstitialAd.isLoaded() returns true. Audio is muted
        // before interstitialAd.show() and restored by the listener set in onCreate or by onStop.
        if(showInnerInter) {
            if (interstitialAd.isLoaded()) {
                muteAudio();
                interstitialAd.show();
            } else {
                super.onBackPressed();
            }
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wallpaper);

        // Incremented before the ad check below, so the first two visits in a process skip the
        // interstitial and the third loads one.
        visitCount ++;
        Log.d("XXX","Visited activity #:"+visitCount);

        // The same file holds the favorites, the ad flags and the receiver's wallpaper index.
        prefs = FavoritePrefs.getFavsPreferences(this);

        showInnerInter = prefs.getBoolean("show_inner_inter",true);
        showBanner = prefs.getBoolean("show_banner",false);

        // Called only to trigger the permission prompt early; the returned flag is not used here.
        checkStoragePermission();

        AdView adView = (AdView) findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        wallpaperView = (TouchImageView) findViewById(R.id.wallpaper_final);
        loadingDialog = new SimpleArcDialog(this);
        ArcConfiguration info = new ArcConfiguration(this);
        info.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        info.setText("Loading full image...");
        loadingDialog.setConfiguration(info);
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        // Created on every visit, but given an ad unit and loaded only when both conditions below
        // hold; onBackPressed checks isLoaded before showing it.
        interstitialAd = new InterstitialAd(this);
        if(showInnerInter) {
            if (visitCount>2) {
                interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                interstitialAd.loadAd(new AdRequest.Builder().build());
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        unmuteAudio();
                    }
                });
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            // Keeps the text after the last slash, for example "sunset.jpg" for a URL ending in
            // /walls/sunset.jpg. A URL ending in a slash yields the segment before that slash,
            // because split drops trailing empty strings.
            fileName = url.split("/")[url.split("/").length-1];
            updateFavIcon();
        }

        wallpaperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The loading dialog shown above is dismissed only on success; on failure it stays open
        // until the user cancels it, which setCancelable allows.
        Picasso.with(this).load(url)
                .placeholder(R.drawable.placeholder)
                .into(wallpaperView, new Callback.EmptyCallback() {
                    //callback
                    @Override
                    public void onSuccess() {
                        imageLoaded = true;
                        // The cast relies on Picasso having set a bitmap-backed drawable once
                        // loading succeeds.
                        bitmap = ((BitmapDrawable) wallpaperView.getDrawable()).getBitmap();
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so music is unmuted even when no ad was shown.
        unmuteAudio();
    }
}
