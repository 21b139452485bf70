/*
 * Checks FavoritePrefs against a real SharedPreferences file. The set starts empty. addFav and
 * removeFav change what isFav reports. The stored result lands in the "favs" file under the "favs"
 * key as a string set.
 */
package com.mirevel.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavoritePrefsTest {

    @Test
    public void addsChecksAndRemovesFavoritesInThePreferencesFile() {
        SharedPreferences prefs = FavoritePrefs.getFavsPreferences(RuntimeEnvironment.getApplication());
        assertTrue(FavoritePrefs.getFavs(prefs).isEmpty());
        assertFalse(FavoritePrefs.isFav(prefs, "a"));

        FavoritePrefs.addFav(prefs, "a");
        FavoritePrefs.addFav(prefs, "b");
        assertTrue(FavoritePrefs.isFav(prefs, "a"));
        FavoritePrefs.removeFav(prefs, "a");
        assertFalse(FavoritePrefs.isFav(prefs, "a"));
        // Read straight from the preferences file, so the check does not depend on FavoritePrefs'
        // own getters.
        assertEquals(Collections.singleton("b"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("favs", 0).getStringSet("favs", null));
    }
}
