/*
 * Covers AutoChangeWallpaper's interval picker and its Start and Stop buttons, checked against the
 * shadow AlarmManager. Also covers MyBroadcastReceiver stepping through the saved images on each
 * broadcast. Images are tiny PNGs filled with one color each. The color of pixel (0, 0) in the
 * wallpaper shows which file was set, and the "wallToShow" preference in "favs" shows where the
 * next broadcast will start.
 */
package com.mirevel.wallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mirevel.wallpapers.Services.AutoChangeWallpaper;
import com.mirevel.wallpapers.Services.MyBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

/** The auto changer's screen and the alarm's receiver. */
@RunWith(RobolectricTestRunner.class)
public class AutoChangeTest {

    /**
     * The public Pictures folder's "4K Wallpapers" subfolder; the screen and the receiver both
     * look for images here.
     */
    private static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "4K Wallpapers");
    }

    /**
     * Any name other than "red.png" maps to blue, so the two files used here tell apart by color.
     */
    private static int colorOf(File file) {
        return file.getName().equals("red.png") ? Color.RED : Color.BLUE;
    }

    private static void saveImages(String... names) throws Exception {
        folder().mkdirs();
        for (String name : names) {
            File file = new File(folder(), name);
            // PNG at quality 100 is lossless, so the pixel read back from the wallpaper equals the
            // fill color exactly.
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colorOf(file));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void pickerSetsTheIntervalOfTheAlarmThatStartAndStopDrive() throws Exception {
        AutoChangeWallpaper screen = Robolectric.setupActivity(AutoChangeWallpaper.class);
        TextView indicator = screen.findViewById(R.id.hour_minute_indicator);
        assertEquals("0 hours and 1 minutes", indicator.getText().toString());
        NumberPicker picker = screen.findViewById(R.id.change_minutes);
        // Passing true for notify fires the picker's change listener, as a user's scroll would;
        // 135 minutes reads as 2 hours and 15 minutes.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, 135), ClassParameter.from(boolean.class, true));
        assertEquals("2 hours and 15 minutes", indicator.getText().toString());

        // Granted before Start so that only the folder's contents decide whether an alarm is set.
        shadowOf(screen.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(
                Context.ALARM_SERVICE));
        // First pass: the folder does not exist. Second pass, after mkdirs: it exists but is
        // empty. Both must toast and schedule nothing.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            Host.click(screen, "Start");
            assertEquals("Download some wallpapers first!", ShadowToast.getTextOfLatestToast());
            assertNull(alarms.peekNextScheduledAlarm());
            folder().mkdirs();
        }
        saveImages("red.png");
        Host.click(screen, "Start");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The picker's minutes become a repeat interval in milliseconds: 135 × 60000 = 8,100,000.
        assertEquals(135 * 60_000L, alarm.interval);
        assertEquals(MyBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Host.click(screen, "Stop");
        // Stop cancels the alarm that Start set, leaving none scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachBroadcastSetsTheNextFileAndWrapsToTheFirst() throws Exception {
        saveImages("red.png", "blue.png");
        // Indexes are taken from listFiles, the same order the receiver walks. The expected colors
        // therefore follow this array, not the order the files were saved in.
        File[] files = folder().listFiles();
        Application app = RuntimeEnvironment.getApplication();
        // Four broadcasts over two files: file 0, file 1, then back to 0 and 1. After showing
        // index i the receiver stores i + 1, so the stored value goes 1, 2, 1, 2.
        int[] shownFiles = {0, 1, 0, 1};
        for (int shown : shownFiles) {
            app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class));
            // The broadcast is handled on the main looper, so it is run before the wallpaper is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app))
                    .getBitmap(WallpaperManager.FLAG_SYSTEM);
            assertEquals(colorOf(files[shown]), wallpaper.getPixel(0, 0));
            assertEquals(shown + 1, app.getSharedPreferences("favs", 0).getInt("wallToShow", -1));
        }

        // The folder deleted while the alarm still runs: nothing is set and nothing fails.
        for (File file : files) file.delete();
        folder().delete();
        app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The last loop pass left wallToShow at 2; it stays there because no file was found to
        // set.
        assertEquals(2, app.getSharedPreferences("favs", 0).getInt("wallToShow", -1));
    }
}
