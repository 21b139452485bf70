/*
 * Keeps the user's favorite wallpaper URLs as one string set under the key "favs" in a private
 * preferences file also named "favs". Callers fetch the preferences once with getFavsPreferences
 * and pass them to the static read, add, remove and check helpers.
 */
package com.mirevel.wallpapers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class FavoritePrefs {
    public static SharedPreferences getFavsPreferences(Context context) {
        return context.getSharedPreferences(
                "favs", Context.MODE_PRIVATE);
    }

    /**
     * A missing key yields a new empty set, so callers never get null back.
     */
    public static Set<String> getFavs(SharedPreferences prefs ){
        Set<String> favs = prefs.getStringSet("favs", null);
        return favs==null? new HashSet<String>():favs;
    }

    /**
     * Always returns true; adding a URL that is already present leaves the set unchanged.
     */
    public static boolean addFav(SharedPreferences prefs, String url){
        Set<String> favs = getFavs(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("favs");
        editor.apply();
        favs.add(url);
        editor.putStringSet("favs", favs);
        editor.apply();
        return true;
    }

    public static boolean removeFav(SharedPreferences prefs, String url){
        Set<String> favs = getFavs(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        if(favs!=null){
            favs.remove(url);
            editor.remove("favs");
            editor.apply();
            editor.putStringSet("favs",favs);
            editor.apply();
        }
        return true;
    }

    public static boolean isFav(SharedPreferences prefs, String url){
        Set<String> favSet = getFavs(prefs);
        if(favSet.size() > 0 && favSet.contains(url))
            return true;
        return false;
    }
}
