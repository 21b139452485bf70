/*
 * Runs the whole app in Robolectric against the StaticServer backend and prints the screens it
 * reaches. It follows each activity the app starts until none is started. If it ends on
 * MainActivity, it prints the fragment in frame_layout and each category row's name and file
 * count.
 */
package com.mirevel.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StaticServer;

/**
 * The app's start: Robolectric hosts it against stubs/backend, from Splash on, and it prints
 * what the user sees. Run by name (see README); not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Splash.configUrl = StaticServer.startBackend();
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        // Host.nextStarted gives null once ten seconds pass with no new start, which ends the
        // chain; screen is then the last activity reached.
        for (Intent next; (next = Host.nextStarted()) != null; ) {
            screen = Host.start(next);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        if (!(screen instanceof MainActivity)) return;
        Fragment tab = ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout);
        System.out.println("Tab: " + tab.getClass().getSimpleName());
        RecyclerView list = screen.findViewById(R.id.category_list);
        // If the shown tab has no category_list, list is null and this just waits out the ten
        // seconds.
        Host.runUntil(() -> list != null && list.getChildCount() > 0);
        // Rows are read from the list's laid-out children, so only rows that were bound to views
        // get printed.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Category: " + ((TextView) row.findViewById(R.id.row_name)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.total_files)).getText() + ")");
        }
    }
}
