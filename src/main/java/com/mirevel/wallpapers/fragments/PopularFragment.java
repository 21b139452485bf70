/*
 * Shows the user's saved favorite wallpapers in a two-column staggered grid. Each time the view is
 * created, it reads the favorite URL set through FavoritePrefs, wraps each URL in an ImageFile and
 * hands the list to WallpaperAdapter. With no favorites it shows a toast and leaves the
 * RecyclerView without an adapter.
 */
package com.mirevel.wallpapers.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mirevel.wallpapers.FavoritePrefs;
import com.mirevel.wallpapers.R;
import com.mirevel.wallpapers.adapters.WallpaperAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class PopularFragment extends Fragment {
    WallpaperAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<Object> items;
    /**
     * This reverse-ordered TreeSet is replaced in onCreateView by whatever getFavs returns, so the
     * display order comes from that set.
     */
    Set<String> favorites = new TreeSet<String>(Collections.reverseOrder());
    SharedPreferences prefs;
    public PopularFragment() {
        // Required empty public constructor
    }
    public static PopularFragment newInstance() {
        return new PopularFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_popular, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.popular_list);
        items = new ArrayList<Object>();


        prefs = FavoritePrefs.getFavsPreferences(getActivity());
        favorites= FavoritePrefs.getFavs(prefs);
        // The list is built only here, so favorites added while this view exists show up only
        // after the view is recreated.
        if(favorites.size()>0) {
            com.mirevel.wallpapers.models.ImageFile imageFile;
            for(String favorite: favorites){
            Log.d("FavFrag","Url in fav: " + favorite);
                // The same URL is passed as both arguments, so the small and full URLs given to
                // ViewWallpaper are identical.
                imageFile = new com.mirevel.wallpapers.models.ImageFile(favorite,favorite);
                items.add(imageFile);
            }
           adapter = new WallpaperAdapter(getActivity(),items);
            recyclerView.setAdapter(adapter);
            // Two columns fit the varied row heights that WallpaperAdapter assigns to each
            // wallpaper tile.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);

        }

            else{

            Toast.makeText(getActivity(), "Add some favorites!", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
