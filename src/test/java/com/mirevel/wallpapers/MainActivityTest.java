/*
 * Checks MainActivity's start against the StaticServer backend. The "Attention Please" dialog
 * shows once and stays gone after it is acknowledged. Each bottom navigation item shows its own
 * fragment. With no network, the activity closes and opens NetworkError, whose Retry goes back to
 * Splash. The options menu opens a view intent, the auto changer, and the picture folder once
 * storage permission is granted.
 */
package com.mirevel.wallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.mirevel.wallpapers.Services.AutoChangeWallpaper;
import com.mirevel.wallpapers.fragments.CategoriesFragment;
import com.mirevel.wallpapers.fragments.PopularFragment;
import com.mirevel.wallpapers.fragments.PopularFragment2;
import com.mirevel.wallpapers.fragments.RecentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first AlertDialog still showing, or null if none is.
     */
    private static AlertDialog attentionDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void attentionDialogShowsUntilUnderstood() throws Exception {
        Host.launch();
        AlertDialog dialog = attentionDialog();
        assertEquals("Attention Please", ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> !dialog.isShowing()));

        // A fresh MainActivity shows no dialog, so the acknowledgement outlives the activity that
        // showed it.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, attentionDialog());
    }

    @Test
    public void categoriesOpenFirstAndEachTabShowsItsFragment() throws Exception {
        MainActivity main = Host.launch();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout)
                instanceof CategoriesFragment);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_categories, navigation.getSelectedItemId());
        int[] tabs = {R.id.navigation_popular, R.id.navigation_fav, R.id.navigation_recent,
                R.id.navigation_categories};
        // The items map to fragments by position: Popular shows PopularFragment2 and Favorites
        // shows PopularFragment.
        Class<?>[] fragments = {PopularFragment2.class, PopularFragment.class,
                RecentFragment.class, CategoriesFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            // One looper pass commits the transaction that the selection queued.
            Host.runUntil(() -> true);
            assertEquals(fragments[i], main.getSupportFragmentManager()
                    .findFragmentById(R.id.frame_layout).getClass());
        }
    }

    @Test
    public void withoutNetworkShowsNetworkErrorWhoseRetryStartsSplash() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the activity takes its offline path during setup.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The activity has already finished itself during setup, before NetworkError is started
        // from the queued intent.
        assertTrue(main.isFinishing());
        Activity error = Host.start(Host.nextStarted());
        assertEquals(NetworkError.class, error.getClass());
        Host.click(error, "Retry");
        assertEquals(Splash.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void optionsMenuOpensMoreAppsAutoChangerAndFolder() throws Exception {
        MainActivity main = Host.launch();

        shadowOf(main).clickMenuItem(R.id.more_apps);
        Intent moreApps = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        // The URL comes from the app_url that Splash stored from the backend's config.
        assertEquals("http://127.0.0.1:8765/apps.html", moreApps.getDataString());

        shadowOf(main).clickMenuItem(R.id.auto_changer);
        assertEquals(AutoChangeWallpaper.class.getName(),
                Host.nextStarted().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.open_folder);
        // Without the permission the first click only asks for it.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.open_folder);
        // With the permission granted, nothing in the test environment handles the folder intent,
        // so the activity toasts instead.
        assertEquals("No file manager installed!", ShadowToast.getTextOfLatestToast());
    }
}
