/*
 * Runs on each alarm tick and sets the next file from Pictures/4K Wallpapers as the system
 * wallpaper. The position to show is kept as an int under "wallToShow" in the same "favs"
 * preferences file used for favorites, so it survives between broadcasts. Each count and lookup
 * lists the directory again, so the order is whatever listFiles returns, which Java does not
 * guarantee.
 */
package com.mirevel.wallpapers.Services;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Decodes the whole file into a bitmap and hands it to WallpaperManager; an I/O failure is
     * silently ignored.
     */
    public void SetWallpaper(Context context, File targetFile) {
        File file = new File(targetFile.getPath());
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        try {
            wallpaperManager.setBitmap(bitmap);
        } catch (IOException e) {
            return;
        }
    }

    public int countWallpapers() {
        String ExternalStorageDirectoryPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/4K Wallpapers";

        File targetDirector = new File(ExternalStorageDirectoryPath);
        File[] files = targetDirector.listFiles();
        // A missing folder makes listFiles return null, and that case is counted here as zero.
        if (files == null) return 0;
        return files.length;
    }

    public File getWallpaper(int index) {
        String ExternalStorageDirectoryPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/4K Wallpapers";

        File targetDirector = new File(ExternalStorageDirectoryPath);
        File[] files = targetDirector.listFiles();
        return files[index];
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("XXX","I am received!");

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences pref = context.getSharedPreferences("favs", 0);
        SharedPreferences.Editor editor = pref.edit();

        int wallToShow = pref.getInt("wallToShow", 0);
        // The folder may have been emptied or deleted since the service started.
        if (countWallpapers() == 0) return;

        // Wraps when the index reaches the count, including after files were deleted. With 3 files
        // the stored index goes 1, 2, 3, then 1 again, as the first file is shown.
        if (wallToShow>=countWallpapers()) {
            SetWallpaper(context, getWallpaper(0));
            editor.putInt("wallToShow",1);
            // commit writes synchronously, so the next tick reads the updated index.
            editor.commit();
        } else {
            SetWallpaper(context, getWallpaper(wallToShow));
            wallToShow++;
            editor.putInt("wallToShow",wallToShow);
            editor.commit();
        }
    }
}
