/*
 * Drives the browsing screens end to end through the main looper. Category rows open Interior.
 * Interior and the Popular and Recent fragments load numbered JSON pages, skip missing or
 * malformed ones on the next scroll, and start again from page 1 when their view is rebuilt.
 * Favorites come from FavoritePrefs. Pages are written into a TemporaryFolder and served by
 * StaticServer. The "favs" preferences are pointed at that server, so each test controls what
 * every page holds.
 */
package com.mirevel.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import backend.StaticServer;

/** The category list, a category's pages, and the Popular, Recent and Favorites tabs. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private static final String IMAGES = "http://127.0.0.1:8765/images/";
    /**
     * One wallpaper entry: url_s and url_f are its small and full URLs.
     */
    private static final String WALLPAPER = "{\"url_s\": \"s\", \"url_f\": \"f\", \"package_name\": \"p\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int itemCount(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Builds a page body with count identical entries; for example, wallpapers(2) holds a
     * "wallpapers" array of two objects.
     */
    private static String wallpapers(int count) {
        return "{\"wallpapers\": [" + String.join(", ", Collections.nCopies(count, WALLPAPER)) + "]}";
    }

    /** Tells the grid's scroll listeners that the user scrolled it. */
    private static void scroll(RecyclerView grid) {
        // Calls RecyclerView's internal dispatch with dy = 1, so onScrolled listeners run as if
        // the user scrolled down a pixel.
        ReflectionHelpers.callInstanceMethod(grid, "dispatchOnScrolled",
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1));
    }

    /** An ad builder that counts the native ads asked for; as with the stand-in, none fills. */
    private static AdLoader.Builder countingAds(final int[] requests) {
        // The int array is shared with the caller, so the test reads how often build ran. The ad
        // unit id is empty.
        return new AdLoader.Builder(RuntimeEnvironment.getApplication(), "") {
            @Override
            public AdLoader build() {
                requests[0]++;
                return super.build();
            }
        };
    }

    /**
     * Creates the parent folders first, so paths like "c/1.json" can be written under the served
     * root.
     */
    private void page(String path, String json) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), json);
    }

    @Test
    public void visibleCategoriesAreListedAndATapOpensInterior() throws Exception {
        MainActivity main = Host.launch();
        RecyclerView list = main.findViewById(R.id.category_list);
        assertTrue(Host.runUntil(() -> list.getChildCount() > 0));

        // Two categories come from the backend; each row shows the name and then the file total.
        assertEquals(2, itemCount(list));
        View nature = list.findViewHolderForAdapterPosition(0).itemView;
        View city = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Nature 2", text(nature, R.id.row_name) + " " + text(nature, R.id.total_files));
        assertEquals("City 1", text(city, R.id.row_name) + " " + text(city, R.id.total_files));

        nature.performClick();
        Intent interior = Host.nextStarted();
        assertEquals(Interior.class.getName(), interior.getComponent().getClassName());
        // catName is put in as a CharSequence and totalFiles as a String, so each is read back
        // with the matching getter.
        assertEquals("nature", interior.getCharSequenceExtra("catName").toString());
        assertEquals("2", interior.getStringExtra("totalFiles"));
    }

    @Test
    public void interiorLoadsPagesUpToTotalFilesPastAFailedOneAndTellsOfABadPage() throws Exception {
        // Folder "c" has three pages but totalFiles 2, so only pages 1 and 2 load: 2 + 1 = 3
        // tiles. "gap" has no page 2. "bad" has a page without the "wallpapers" key.
        page("c/1.json", wallpapers(2));
        page("c/2.json", wallpapers(1));
        page("c/3.json", wallpapers(1));
        page("gap/1.json", wallpapers(2));
        page("gap/3.json", wallpapers(1));
        page("bad/1.json", "{\"pictures\": []}");
        // Interior reads this base URL from the "favs" preferences and fetches
        // <base><catName>/<page>.json.
        RuntimeEnvironment.getApplication().getSharedPreferences("favs", 0).edit()
                .putString("category_url", StaticServer.serve(folder.getRoot(), 0)).commit();

        Interior interior = Robolectric.buildActivity(Interior.class, new Intent()
                .putExtra("catName", "c").putExtra("totalFiles", "2")).setup().get();
        RecyclerView grid = interior.findViewById(R.id.interior_list);
        assertTrue(Host.runUntil(() -> itemCount(grid) == 3));
        // Page 3 exists but lies past totalFiles. Two more seconds with no growth show it is never
        // asked for.
        assertFalse(Host.runUntil(() -> itemCount(grid) > 3, 2));

        // Page 2 is missing; the next scroll goes on to page 3.
        Interior gap = Robolectric.buildActivity(Interior.class, new Intent()
                .putExtra("catName", "gap").putExtra("totalFiles", "3")).setup().get();
        // currentPage reaches 2 once the failed request for page 2 has ended; only then can a
        // scroll move on to page 3.
        assertTrue(Host.runUntil(() -> gap.currentPage == 2 && !gap.loadingInProgress));
        scroll(gap.wallpaperList);
        assertTrue(Host.runUntil(() -> itemCount(gap.wallpaperList) == 3));

        // A page without the "wallpapers" key makes Interior toast.
        Robolectric.buildActivity(Interior.class, new Intent()
                .putExtra("catName", "bad").putExtra("totalFiles", "1")).setup();
        assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Heavy traffic on server! Try after some time...",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popularAndRecentFillTheirGridsAndATileOpensTheWallpaper() throws Exception {
        MainActivity main = Host.launch();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        int[] tabs = {R.id.navigation_popular, R.id.navigation_recent};
        // Expected full URL of the first tile for Popular and then for Recent; a tap passes it as
        // the "url" extra.
        String[] firstTiles = {IMAGES + "forest_f.png", IMAGES + "street_f.png"};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            // One looper pass lets the tab's fragment transaction commit before the grid is looked
            // up.
            Host.runUntil(() -> true);
            // Both tabs use the same popular_list grid id.
            RecyclerView grid = main.findViewById(R.id.popular_list);
            assertTrue(Host.runUntil(() -> grid.getChildCount() > 0));
            assertEquals(3, itemCount(grid));

            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent view = Host.nextStarted();
            assertEquals(ViewWallpaper.class.getName(), view.getComponent().getClassName());
            assertEquals(firstTiles[i], view.getStringExtra("url"));
        }
    }

    @Test
    public void favoritesTabShowsTheSavedOnesOrAsksForSome() throws Exception {
        MainActivity main = Host.launch();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_fav);
        Host.runUntil(() -> true);
        // With no favorites saved, the tab toasts instead of showing a grid.
        assertEquals("Add some favorites!", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = FavoritePrefs.getFavsPreferences(main);
        FavoritePrefs.addFav(prefs, IMAGES + "lake_f.png");
        FavoritePrefs.addFav(prefs, IMAGES + "dune_f.png");
        // Moving away and back builds the fragment again, so it reads the two favorites just
        // saved.
        navigation.setSelectedItemId(R.id.navigation_categories);
        navigation.setSelectedItemId(R.id.navigation_fav);
        Host.runUntil(() -> true);
        RecyclerView grid = main.findViewById(R.id.popular_list);
        assertEquals(2, itemCount(grid));
    }

    @Test
    public void popularAndRecentPagePastFailedPagesAndStartOverOnANewView() throws Exception {
        // Pages 1 and 4 hold 2 and 1 wallpapers; page 2 is missing and page 3 has no "wallpapers"
        // key. Skipping both leaves 2 + 1 = 3 tiles.
        page("1.json", wallpapers(2));
        page("3.json", "{\"pictures\": []}");
        page("4.json", wallpapers(1));
        String server = StaticServer.serve(folder.getRoot(), 0);
        MainActivity main = Host.launch();
        // Set after launch but before either tab is chosen, so each fragment reads the test server
        // when it is created.
        main.getSharedPreferences("favs", 0).edit().putString("popular_url", server)
                .putString("recent_url", server).commit();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        FragmentManager fragments = main.getSupportFragmentManager();
        for (int tab : new int[] {R.id.navigation_popular, R.id.navigation_recent}) {
            navigation.setSelectedItemId(tab);
            // Runs the tab's transaction now, so the fragment and grid found next are the new
            // tab's.
            fragments.executePendingTransactions();
            Fragment fragment = fragments.findFragmentById(R.id.frame_layout);
            RecyclerView grid = main.findViewById(R.id.popular_list);
            // Page 2 is missing and page 3 malformed; each time the next scroll goes on.
            for (int failed = 2; failed <= 3; failed++) {
                int page = failed;
                // The fragment's private page and loading fields are read by reflection. Page n
                // with loading false means the attempt at page n has ended, so a scroll now goes
                // on to page n + 1.
                assertTrue(Host.runUntil(() -> page == ReflectionHelpers.<Integer>getField(fragment, "page")
                        && !ReflectionHelpers.<Boolean>getField(fragment, "loading")));
                scroll(grid);
            }
            assertTrue(Host.runUntil(() -> itemCount(grid) == 3));

            // Detaching and reattaching destroys and rebuilds the fragment's view; the new grid
            // starts over from page 1 and holds only its 2 wallpapers.
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
            RecyclerView rebuilt = main.findViewById(R.id.popular_list);
            assertTrue(Host.runUntil(() -> itemCount(rebuilt) == 2));
        }
    }

    @Test
    public void aPageWithOneAdSlotAsksForAnAd() throws Exception {
        // The 31st wallpaper records the one slot, at 30.
        page("c/1.json", wallpapers(31));
        String server = StaticServer.serve(folder.getRoot(), 0);
        MainActivity main = Host.launch();
        // Popular and Recent point at the "c" folder, so their page 1 is the same 31-item page
        // that Interior loads.
        main.getSharedPreferences("favs", 0).edit().putString("category_url", server)
                .putString("popular_url", server + "c/").putString("recent_url", server + "c/")
                .commit();

        int[] adRequests = {0};
        // Only create runs, and the looper has not run yet, so the counting builder replaces
        // adLoaderBuilder before the page is handled.
        ActivityController<Interior> interior = Robolectric.buildActivity(Interior.class,
                new Intent().putExtra("catName", "c").putExtra("totalFiles", "1")).create();
        interior.get().adLoaderBuilder = countingAds(adRequests);
        assertTrue(Host.runUntil(() -> itemCount(interior.get().wallpaperList) == 31));
        assertEquals(1, adRequests[0]);

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        FragmentManager fragments = main.getSupportFragmentManager();
        for (int tab : new int[] {R.id.navigation_popular, R.id.navigation_recent}) {
            // The count is reset per tab, so each tab must ask for exactly one ad by itself.
            adRequests[0] = 0;
            navigation.setSelectedItemId(tab);
            fragments.executePendingTransactions();
            // The fragment's adLoaderBuilder field is replaced by reflection before the looper
            // delivers its first page.
            ReflectionHelpers.setField(fragments.findFragmentById(R.id.frame_layout),
                    "adLoaderBuilder", countingAds(adRequests));
            RecyclerView grid = main.findViewById(R.id.popular_list);
            assertTrue(Host.runUntil(() -> itemCount(grid) == 31));
            assertEquals(1, adRequests[0]);
        }
    }
}
