/*
 * Checks Splash's handling of its config. A good config is stored in the "favs" preferences and
 * MainActivity starts. A failed request or a config missing a key toasts "Server Down" and opens
 * NetworkError. In every case Splash finishes itself.
 */
package com.mirevel.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.StaticServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesTheConfigAndStartsMainActivity() throws Exception {
        Splash.configUrl = StaticServer.startBackend();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        Intent next = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = splash.getSharedPreferences("favs", 0);
        // The config's URLs are stored as given; popular_url keeps its trailing slash so page
        // numbers can be appended.
        assertEquals("http://127.0.0.1:8765/categories.json", prefs.getString("config_url", null));
        assertEquals("http://127.0.0.1:8765/popular/", prefs.getString("popular_url", null));
        assertEquals("http://127.0.0.1:8765/apps.html", prefs.getString("app_url", null));
        assertTrue(prefs.getBoolean("show_inner_inter", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverErrorOrConfigWithoutAKeyShowsServerDownAndTheRetryScreen() throws Exception {
        File config = new File(folder.getRoot(), "AppConfig.json");
        Files.writeString(config.toPath(), "{\"config_url\": \"x\", \"category_url\": \"x\"}");
        String ownServer = StaticServer.serve(folder.getRoot(), 0);
        // The first URL names a file the backend does not have, so the request fails. The second
        // serves a config with only config_url and category_url, so later keys are missing.
        String[] urls = {StaticServer.startBackend().replace("AppConfig", "Missing"),
                ownServer + "AppConfig.json"};
        for (String url : urls) {
            // Cleared per case so the wait below sees only this run's toast.
            ShadowToast.reset();
            Splash.configUrl = url;
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            // The URL is the failure message, telling which of the two cases broke.
            assertTrue(url, Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals("Server Down! Too much traffic. Try after some time.",
                    ShadowToast.getTextOfLatestToast());
            Intent next = Host.nextStarted();
            assertEquals(NetworkError.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }
}
