/*
 * Home screen that hosts the bottom-navigation fragments, starting with categories, and an options
 * menu for the wallpaper folder, other apps and the auto changer. onCreate reads the "favs"
 * preferences that Splash fills to decide on a banner and a back-button interstitial, shows a
 * notice until its button stores "diagShown", and hands off to NetworkError when no active network
 * exists. When the interstitial is shown on back, the music stream is muted first and unmuted by
 * the ad's close listener.
 */
package com.mirevel.wallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.mirevel.wallpapers.Services.AutoChangeWallpaper;
import com.mirevel.wallpapers.fragments.CategoriesFragment;
import com.mirevel.wallpapers.fragments.PopularFragment;
import com.mirevel.wallpapers.fragments.PopularFragment2;
import com.mirevel.wallpapers.fragments.RecentFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    SharedPreferences prefs;
    InterstitialAd interstitialAd;


    boolean bannerEnabled = false;
    boolean backInterstitialEnabled = true;

    /**
     * Any non-null active network info counts as available; its connection state is not checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Each tab replaces the content of frame_layout with a new fragment instance, so tab state is
     * not kept between switches; returning true marks the tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    Fragment selectedFragment = null;

                    switch (item.getItemId()) {
                        case R.id.navigation_popular:
                            selectedFragment = PopularFragment2.newInstance();
                            break;

                        case R.id.navigation_fav:
                            selectedFragment = PopularFragment.newInstance();
                            break;

                        case R.id.navigation_categories:
                            selectedFragment = CategoriesFragment.newInstance();
                            break;


                        case R.id.navigation_recent:
                            selectedFragment = RecentFragment.newInstance();
                            break;
                    }
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_layout, selectedFragment); // give your fragment container id in first parameter
                    transaction.commit();
                    return true;
                }
            };

    /**
     * Undoes the mute applied in onBackPressed; the interstitial's close listener calls it.
     */
    private void unmuteAudio() {
        AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        aManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    private void muteAudio() {
        AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        aManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    /**
     * Below Android M the permission is granted at install, so this returns true; on M and above
     * without it, it asks with request code 1 and returns false at once because the answer comes
     * later, so the caller skips its action for this call.
     */
    public boolean checkStoragePermission() {
        boolean permitted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Asking for storage permission
                ActivityCompat.requestPermissions(this, new
                        String[]{WRITE_EXTERNAL_STORAGE}, 1);


                permitted = false;
            }
        }

        return permitted;
    }

    @Override
    public void onBackPressed() {

        // With the interstitial enabled and loaded, the back press only shows the ad and the
        // activity stays open; if the ad is not ready yet, back behaves normally.
        if (backInterstitialEnabled) {
            if (interstitialAd.isLoaded()) {
                muteAudio();
                interstitialAd.show();
            } else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("favs", MODE_PRIVATE);

        // Writes 0 only when the key is absent, so an existing value is never reset on later
        // launches.
        if (!prefs.contains("wallToShow")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wallToShow", 0);
            editor.commit();
        }

        // Only the button click stores diagShown, so closing the notice any other way brings it
        // back on the next launch.
        if (!prefs.contains("diagShown")) {

            AlertDialog diag = new AlertDialog.Builder(this).create();
            diag.setTitle("Attention Please");
            diag.setMessage("✴️ Some of the images have too big size. It may take some time when " +
                    "you load image in full screen. Enjoy best 4K & Full HD wallpapers! \uD83C\uDF7B \n\n" +
                    " ✅✅ For \uD83D\uDC4C\uD83C\uDFFB best performance your phone need more than 1GB RAM " +
                    "and high speed internet connection.\n\n ✅✅ If not then application may seem" +
                    " little slow. \uD83D\uDC19 \uD83D\uDC19\n\n " +
                    "\uD83C\uDF15\uD83C\uDF15 NEW WALLPAPERS WILL BE ADDED EVERY WEEKEND. STAY TUNED.🌕🌕");
            diag.setIcon(R.drawable.icon);

            diag.setButton(DialogInterface.BUTTON_POSITIVE, "I Understand",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("diagShown", true);
                            editor.commit();

                            dialog.dismiss();
                        }
                    });

            diag.show();
        }

        // Both flags default to false when Splash has never stored them.
        bannerEnabled = prefs.getBoolean("show_banner", false);
        backInterstitialEnabled = prefs.getBoolean("show_back_inter", false);


        if (bannerEnabled) {
            AdView mAdView = (AdView) findViewById(R.id.adView);

            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        }

        // The interstitial object is always created, but it gets an ad unit and a load only when
        // the flag is on; onBackPressed checks isLoaded only in that case too.
        interstitialAd = new InterstitialAd(this);
        if (backInterstitialEnabled) {
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // sound was muted before the interstitial was shown
                    unmuteAudio();
                }
            });
        }

        // finish() does not return from onCreate, so the navigation setup below still runs before
        // this activity closes.
        if (!isNetworkAvailable()) {
            Intent errorIntent = new Intent(MainActivity.this, NetworkError.class);
            startActivity(errorIntent);
            finish();
        }

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navListener);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout,
                CategoriesFragment.newInstance()); // give your fragment container id in first parameter
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.open_folder:
                if (checkStoragePermission()) {
                    // Targets a "4K Wallpapers" folder under the public Pictures directory.
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES) + "/4K Wallpapers";

                    Uri selectedUri = Uri.parse(path);
                    Intent openFolderIntent = new Intent(Intent.ACTION_VIEW);
                    openFolderIntent.setDataAndType(selectedUri, "resource/folder");

                    // resolveActivityInfo checks that some installed app accepts this data and
                    // "resource/folder" type before starting it; otherwise a toast is shown.
                    if (openFolderIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
                        startActivity(openFolderIntent);
                    } else {
                        Toast.makeText(this, "No file manager installed!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;


            case R.id.more_apps:
                // The app_url stored from the config wins; the built-in value is used only when
                // none was saved.
                String appsUrl = prefs.getString("app_url",
                        "https://play.google.com/store/apps/developer?id=Sample+Developer");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appsUrl)));
                break;


            case R.id.auto_changer:

                startActivity(new Intent(this, AutoChangeWallpaper.class));

                break;

            default:
                // Unhandled items go to the superclass; every handled case, including a refused
                // permission, returns true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
