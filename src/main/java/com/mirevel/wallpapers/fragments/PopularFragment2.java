/*
 * Shows a paged, two-column grid of wallpapers fetched as JSON and, when the show_advanced_native
 * preference is on, splices native ads into it. onCreateView starts page 1, and the scroll
 * listener asks loadPage for later pages as the end of the list nears. Each response appends
 * Wallpaper items to the shared items list and records ad slot indices. loadAdsAt then requests
 * ads one after another and ends in insertAds, which places them at those indices. The loading
 * flag keeps page requests from overlapping, and resumed, set by onResume and cleared by onPause,
 * lets the ad chain stop while the fragment is paused.
 */
package com.mirevel.wallpapers.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mirevel.wallpapers.R;
import com.mirevel.wallpapers.adapters.WallpaperAdapter;
import com.mirevel.wallpapers.models.Wallpaper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularFragment2 extends Fragment {

    public static int PAGE_SIZE = 10;
    /**
     * Wallpaper and NativeAd objects mixed in display order; the adapter is given this same list,
     * so changes here appear after a notify call.
     */
    ArrayList<Object> items;
    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    SharedPreferences prefs;
    SimpleArcDialog loader;
    AdLoader.Builder adLoaderBuilder;
    /**
     * Each loaded ad is stored twice in a row, so one ad fills two consecutive slots.
     */
    private List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * True from the start of loadPage until its response or error arrives; the scroll listener and
     * onResume skip their work while it is set.
     */
    boolean loading = false;
    /**
     * Last page number requested; the scroll listener raises it before each request.
     */
    int page = 1;
    /**
     * Upper bound on page; once page passes it, scrolling requests nothing more.
     */
    int maxPage = 1000;
    /**
     * Cleared by onPause so that a pending ad callback ends the chain instead of requesting the
     * next ad.
     */
    boolean resumed = true;
    /**
     * Set by insertAds and reset by each loadPage, so each page gets at most one insertion pass.
     */
    boolean adsInserted = false;
    /**
     * Indices in items where ads go, recorded by the latest page only.
     */
    ArrayList<Integer> adPositions = new ArrayList<>();

    public static PopularFragment2 newInstance() {
        PopularFragment2 popularFragment2 = new PopularFragment2();
        return popularFragment2;
    }

    /**
     * Pairs the p-th ad with the p-th slot and stops when slots run out, so surplus ads are
     * dropped. Indices are used as stored: with slots 30 and 60, the first insertion shifts the
     * wallpapers behind it, and the second ad lands after 59 wallpapers. Does nothing when no ad
     * arrived or ads are already placed.
     */
    private void insertAds() {
        if (nativeAds.size() <= 0 || adsInserted) {
            return;
        }
        int p = 0;
        for (NativeAd ad : nativeAds) {
            if (p >= adPositions.size()) {
                break;
            }
            items.add(adPositions.get(p), ad);
            p++;
        }
        // A full refresh, since the inserts can be spread across the list.
        adapter.notifyDataSetChanged();
        adsInserted = true;
    }

    public void loadAds() {
        loadAdsAt(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here because the view can be built again for the same fragment instance, while
        // page and these flags would otherwise keep their values.
        resumed = true;
        adsInserted = false;
        page = 1;
        View rootView = inflater.inflate(R.layout.fragment_popular, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.popular_list);
        loader = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        configuration.setText("4K Popular...");
        loader.setConfiguration(configuration);
        loader.setCancelable(false);
        loader.show();
        // Runs on every scroll event, so the loading check is what keeps one page from being
        // requested many times.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) StaggeredGridLayoutManager.class.cast(recyclerView.getLayoutManager());
                // Holds the total item count, wallpapers and ads together.
                int firstVisibleItemPosition = staggeredGridLayoutManager.getItemCount();
                int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
                // Reads only two spans, matching the two-column grid set up for page 1. With 40
                // items, last visible index 36 gives 40 and triggers a load (40 is not above 40),
                // while index 35 gives 39 and does not.
                int lastVisibleItemPosition = Math.max(lastPositions[0], lastPositions[1]) + 4;
                // request the next page once the end of the list comes near
                if (loading || firstVisibleItemPosition < 0 || firstVisibleItemPosition > lastVisibleItemPosition) return;
                // Raised before the bound check, so page keeps climbing past maxPage although
                // nothing more is requested.
                ++page;
                if (maxPage < page) return;
                loadPage(page);
            }
        });
        // Replaced before the first request; every response of this view appends to this list.
        items = new ArrayList<>();
        loadPage(page);
        return rootView;
    }

    void loadPage(final int pageNumber) {
        // Base stored under popular_url; the page number and .json are appended, so page 3 ends in
        // 3.json.
        String apiURL = prefs.getString("popular_url", null);
        apiURL = apiURL + pageNumber + ".json";
        // The previous page's slots and ads are discarded; ads already inserted stay in items.
        adPositions.clear();
        nativeAds.clear();
        adsInserted = false;
        // Body with empty user_id and page_number, handed to Volley through getBody.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", "");
            jsonBody.put("page_number", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read once per request, so the response acts on the value at request time.
        final boolean showAdvanced = prefs.getBoolean("show_advanced_native", false);
        loading = true;
        final String requestBody = jsonBody.toString();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, apiURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing wallpapers array or entry field throws JSONException,
                            // handled below; entries parsed before the failing one stay in items.
                            JSONArray feedArray = response.getJSONArray("wallpapers");
                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject feedObj = feedArray.getJSONObject(i);
                                String urlS = feedObj.getString("url_s");
                                String urlF = feedObj.getString("url_f");
                                // fails the page when an entry lacks a package name
                                feedObj.getString("package_name");
                                Wallpaper item = new Wallpaper(urlS, urlF);
                                // reserve an ad slot after every 30 wallpapers
                                if (items.size() != 0 && items.size() % 30 == 0) {
                                    // The index is the size before the add and counts ads already
                                    // inserted. With 30 entries per page and no ads, page 1
                                    // records nothing (sizes 0 to 29), and page 2 records 30 at
                                    // its first entry.
                                    adPositions.add(items.size());
                                }
                                items.add(item);
                            }
                            // Later pages reuse the adapter over the same list, so a notify shows
                            // the appended entries.
                            if (pageNumber != 1) {
                                // Ad callbacks arrive later and insertAds does its own refresh, so
                                // asking before the notify is harmless.
                                if (showAdvanced) loadAds();
                                adapter.notifyDataSetChanged();
                            } else {
                                if (showAdvanced) {
                                    loadAds();
                                }
                                // The adapter and grid are created once page 1 data exists;
                                // StaggeredGridLayoutManager(2, 1) gives two vertical columns.
                                adapter = new WallpaperAdapter(getActivity(), items);
                                recyclerView.setAdapter(adapter);
                                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, 1);
                                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                            }
                            // The dialog is shown only in onCreateView, so only the first page
                            // dismisses it.
                            if (loader.isShowing()) {
                                loader.dismiss();
                            }
                            // Cleared so the next scroll can request the following page.
                            loading = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading = false;
                            // The toast appears only while the dialog is still up, that is, when
                            // page 1 fails; later failures only clear loading.
                            if (loader.isShowing()) {
                                loader.dismiss();
                                Toast.makeText(getActivity(), "Heavy traffic on server! Try after some time...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The scroll listener has already advanced page, so the next scroll asks for the
                // number after the failed one.
                loading = false;
                if (loader.isShowing()) {
                    loader.dismiss();
                    loading = false;
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // UTF-8 bytes of the body; on encoding failure it returns null and the request
                    // goes without a body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        // 5000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is made for each page request.
        Volley.newRequestQueue(getActivity()).add(jsonRequest);
    }

    /**
     * Requests ads one at a time. Each success or failure moves on to position + 1, so the chain
     * ends in insertAds unless resumed is cleared first. 3 or 4 slots give 2 requests, up
     * to 4 ads.
     */
    public void loadAdsAt(final int position) {
        // Leaves the chain where it stopped; onResume() restarts it from position 0 while ads are not yet
        // inserted.
        if (!resumed) return;
        // each loaded ad fills two slots, so half as many ads as slots are requested
        if (position >= ((adPositions.size() + 1) / 2)) {
            // Also reached at once with position 0 when the page recorded no slots; insertAds then
            // has no slot to fill.
            insertAds();
            return;
        }
        // Listeners are attached to the shared builder on every call; both ad formats get the same
        // handling.
        AdLoader adLoader = adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                nativeAds.add(appInstallAd);
                nativeAds.add(appInstallAd);
                // The next request starts only after this one returns, so ad requests never
                // overlap.
                loadAdsAt(position + 1);
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd appInstallAd) {
                nativeAds.add(appInstallAd);
                nativeAds.add(appInstallAd);
                loadAdsAt(position + 1);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed request still advances the chain, so the remaining slots can still be
                // filled.
                loadAdsAt(position + 1);
            }
        }).build();
        // A default AdRequest for each step.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns off Volley debug logging before any request is made.
        VolleyLog.DEBUG=false;
        super.onCreate(savedInstanceState);
        // The favs preferences hold the feed URL and the ad switch read by loadPage and onResume.
        prefs = getActivity().getSharedPreferences("favs", Context.MODE_PRIVATE);
        // Built once and reused by every loadAdsAt call.
        adLoaderBuilder = new AdLoader.Builder(getActivity(), getString(R.string.ad_unit_id));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        boolean showAdvanced = prefs.getBoolean("show_advanced_native", false);
        // Restarts the ad chain only when no page request is pending, since a response starts its
        // own chain, and no ads are placed yet.
        if (!adsInserted && showAdvanced && !loading) {
            loadAds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending ad callbacks now stop the chain at their next step.
        resumed = false;
    }
}
