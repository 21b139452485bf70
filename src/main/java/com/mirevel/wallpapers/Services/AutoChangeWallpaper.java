/*
 * Lets the user pick a change interval, then starts or stops a repeating alarm that broadcasts to
 * MyBroadcastReceiver, which swaps the wallpaper on each tick. The number picker's listener stores
 * the interval in the minutes field, and SetAlarm2 reads that field when the start button is
 * pressed. Starting needs storage permission and at least one file in Pictures/4K Wallpapers.
 */
package com.mirevel.wallpapers.Services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.mirevel.wallpapers.R;

import java.io.File;

public class AutoChangeWallpaper extends AppCompatActivity {

    TextView hourMinuteIndicator;

    /**
     * Alarm interval in minutes; it starts at 1, the picker's minimum, so starting without
     * touching the picker repeats every minute.
     */
    int minutes = 1;

    public void SetAlarm2(View v)
    {
        boolean result = checkStoragePermission();
        if(result)
        {
            int count = countWallpapers();
            if(count!=0) {
                Toast.makeText(this, "Auto change wallpaper service started!", Toast.LENGTH_LONG).show();

                AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(this, MyBroadcastReceiver.class);
                // SetAlarm3 rebuilds this same request code 0 and explicit intent to cancel the
                // alarm; setting an alarm again with this PendingIntent replaces the earlier one.
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
                // The first broadcast fires right away and then once per interval; for 90 minutes
                // the period is 60 * 90 * 1000 = 5,400,000 ms.
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 60 * minutes * 1000, pi); // minutes to milliseconds
            } else
            {
                Toast.makeText(this, "Download some wallpapers first!", Toast.LENGTH_LONG).show();
            }

        }
    }

    public void SetAlarm3(View v)
    {
        Toast.makeText(this, "Auto change wallpaper service stopped!", Toast.LENGTH_LONG).show();
        AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, MyBroadcastReceiver.class);
        PendingIntent pi=PendingIntent.getBroadcast(this, 0, i, 0);
        am.cancel(pi);
    }

    /**
     * Below API 23 the permission is granted at install, so true is returned. Otherwise a false
     * result also opens the permission prompt, and SetAlarm2 does nothing until it is pressed
     * again.
     */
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

    public int countWallpapers() {
        int files = 0;
        String ExternalStorageDirectoryPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/4K Wallpapers";

        Log.d("Files", "Path: " + ExternalStorageDirectoryPath);
        File targetDirector = new File(ExternalStorageDirectoryPath);

        if (targetDirector.exists()) {
            File[] files2 = targetDirector.listFiles();
            files = files2.length;
        }
        return files;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatechange);

        NumberPicker changeWallMinutes = (NumberPicker) findViewById(R.id.change_minutes);
        hourMinuteIndicator = (TextView) findViewById(R.id.hour_minute_indicator);
        changeWallMinutes.setMinValue(1);
        // The range runs from 1 to 1440 minutes, which is one minute up to a full day.
        changeWallMinutes.setMaxValue(60*24);

        int hours = changeWallMinutes.getValue() / 60;
        int minutes = changeWallMinutes.getValue() % 60;
        System.out.printf("%d:%02d", hours, minutes);
        hourMinuteIndicator.setText(hours + " hours and " + minutes + " minutes");

        changeWallMinutes.setWrapSelectorWheel(true);
        //Set a value change listener for scrollers
        changeWallMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int hours = newVal / 60;
                int minutes = newVal % 60;
                System.out.printf("%d:%02d", hours, minutes);
                hourMinuteIndicator.setText(hours + " hours and " + minutes + " minutes");
                // The local minutes above shadows the field, so the qualified name is needed to
                // store the choice; for example, 135 shows 2 hours and 15 minutes and sets a
                // 135-minute interval.
                AutoChangeWallpaper.this.minutes = newVal;
            }
        });
    }
}
