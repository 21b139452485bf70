/*
 * Shows the recent wallpapers as a paged, two-column grid built from JSON feed pages, with native
 * ads mixed in when the show_advanced_native preference is set. onCreateView requests page 1, and
 * the scroll listener calls loadPage again as the list end approaches. Each response appends
 * wallpapers to items and notes ad slot indices, after which loadAdsAt fetches ads one by one and
 * hands them to insertAds. The loading flag blocks overlapping page requests, and resumed, toggled
 * by onResume and onPause, lets the ad chain halt while paused.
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

public class RecentFragment extends Fragment {

    public static int PAGE_SIZE = 10;
    /**
     * Shared by the adapter and every response; holds Wallpaper and NativeAd objects in display
     * order.
     */
    ArrayList<Object> items;
    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    SharedPreferences prefs;
    SimpleArcDialog loader;
    AdLoader.Builder adLoaderBuilder;
    /**
     * Every loaded ad goes in twice, giving it two adjacent slots.
     */
    private List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Set while a page request is in flight; scroll loads and onResume ad restarts wait until it
     * clears.
     */
    boolean loading = false;
    /**
     * Number of the last requested page, raised by the scroll listener before each request.
     */
    int page = 1;
    /**
     * Pages above this number are never requested.
     */
    int maxPage = 1000;
    /**
     * False between onPause and onResume; a pending ad callback then stops the chain.
     */
    boolean resumed = true;
    /**
     * True once insertAds has run for the current page; each loadPage clears it.
     */
    boolean adsInserted = false;
    /**
     * Ad indices noted by the latest page only; each loadPage empties it first.
     */
    ArrayList<Integer> adPositions = new ArrayList<>();

    public static RecentFragment newInstance() {
        RecentFragment recentFragment = new RecentFragment();
        return recentFragment;
    }

    /**
     * Matches ads to slots in order and quits when slots are used up, dropping extra ads. Each
     * insertion moves the entries behind it, so with slots 30 and 60 the second ad ends up after
     * 59 wallpapers. Does nothing when nativeAds is empty or ads were already placed.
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
        // One refresh for all insertions at once.
        adapter.notifyDataSetChanged();
        adsInserted = true;
    }

    public void loadAds() {
        loadAdsAt(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the fragment_popular layout and its popular_list view.
        View rootView = inflater.inflate(R.layout.fragment_popular, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.popular_list);
        loader = new SimpleArcDialog(getActivity());
        // Reset on each view build, since the same instance can build its view again while page
        // and these flags would otherwise keep their values.
        resumed = true;
        adsInserted = false;
        page = 1;
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        configuration.setText("4K Popular...");
        loader.setConfiguration(configuration);
        loader.setCancelable(false);
        loader.show();
        // Called on every scroll step; loading keeps a page from being requested repeatedly.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) StaggeredGridLayoutManager.class.cast(recyclerView.getLayoutManager());
                // Total adapter item count, ads included.
                int firstVisibleItemPosition = staggeredGridLayoutManager.getItemCount();
                int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
                // Takes two spans, matching the two-column grid. With 50 items, last visible index
                // 46 gives 50 and loads the next page, while 45 gives 49 and returns.
                int lastVisibleItemPosition = Math.max(lastPositions[0], lastPositions[1]) + 4;
                // request the next page once the end of the list comes near
                if (loading || firstVisibleItemPosition < 0 || firstVisibleItemPosition > lastVisibleItemPosition) return;
                // Raised even when the bound check then returns, so page keeps growing past
                // maxPage.
                ++page;
                if (maxPage < page) return;
                loadPage(page);
            }
        });
        // A fresh list per view build; responses append to it.
        items = new ArrayList<>();
        loadPage(page);
        return rootView;
    }

    void loadPage(final int pageNumber) {
        // Base stored under recent_url; page 5, for example, gets 5.json appended.
        String apiURL = prefs.getString("recent_url", null);
        apiURL = apiURL + pageNumber + ".json";
        // Only the new page's slots and ads are kept; ads inserted earlier stay in items.
        adPositions.clear();
        nativeAds.clear();
        adsInserted = false;
        // JSON body with empty user_id and page_number, returned by getBody.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", "");
            jsonBody.put("page_number", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured at request time so the response uses the same setting.
        final boolean showAdvanced = prefs.getBoolean("show_advanced_native", false);
        loading = true;
        final String requestBody = jsonBody.toString();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, apiURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing array or field throws JSONException, caught below; entries
                            // parsed before it remain in items.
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
                                    // Uses the size before the add, ads included. With 30 entries
                                    // per page and no ads yet, page 1 notes nothing and page 2
                                    // notes 30 at its first entry.
                                    adPositions.add(items.size());
                                }
                                items.add(item);
                            }
                            // After page 1 the adapter exists and sees the same list, so notifying
                            // is enough.
                            if (pageNumber != 1) {
                                // Ad callbacks come later and refresh the view themselves through
                                // insertAds.
                                if (showAdvanced) loadAds();
                                adapter.notifyDataSetChanged();
                            } else {
                                if (showAdvanced) {
                                    loadAds();
                                }
                                // Adapter and two-column vertical grid (2 spans, orientation 1)
                                // are set up once page 1 arrives.
                                adapter = new WallpaperAdapter(getActivity(), items);
                                recyclerView.setAdapter(adapter);
                                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, 1);
                                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                            }
                            // Only onCreateView shows the dialog, so this matters only for page 1.
                            if (loader.isShowing()) {
                                loader.dismiss();
                            }
                            // Lets the next scroll trigger another page.
                            loading = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading = false;
                            // Only a page 1 failure still has the dialog up, so only it shows the
                            // toast.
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
                // page was already raised by the scroll listener, so the next scroll asks for the
                // following number.
                loading = false;
                if (loader.isShowing()) {
                    loader.dismiss();
                    loading = false;
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Content type for the body given by getBody.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // UTF-8 bytes of the body, or null if the encoding is unavailable.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        // First timeout of 5000 ms; retry count and backoff use Volley defaults.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each page request gets its own new queue.
        Volley.newRequestQueue(getActivity()).add(jsonRequest);
    }

    /**
     * Fetches one ad per call and, whatever the outcome, calls itself with position + 1; the chain
     * ends in insertAds once half the slots, rounded up, have been requested, unless resumed is
     * false. With 5 slots that is (5 + 1) / 2 = 3 requests and up to 6 stored ads, one of them
     * unused.
     */
    public void loadAdsAt(final int position) {
        // Stops without inserting; onResume() restarts from position 0 if ads were not inserted.
        if (!resumed) return;
        // each loaded ad fills two slots, so half as many ads as slots are requested
        if (position >= ((adPositions.size() + 1) / 2)) {
            // With no slots, position 0 already ends here and insertAds finds nothing to fill.
            insertAds();
            return;
        }
        // Same handling for both ad formats; listeners are attached to the shared builder on every
        // call.
        AdLoader adLoader = adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                nativeAds.add(appInstallAd);
                nativeAds.add(appInstallAd);
                // The next ad is requested only after this one returns, so requests run one at a
                // time.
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
                // A failure still moves on, so later slots can still get ads.
                loadAdsAt(position + 1);
            }
        }).build();
        // Starts this step with a default AdRequest.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Volley debug logging is turned off before any request.
        VolleyLog.DEBUG=false;
        super.onCreate(savedInstanceState);
        // Source of recent_url and show_advanced_native.
        prefs = getActivity().getSharedPreferences("favs", Context.MODE_PRIVATE);
        // One builder, reused by every loadAdsAt call.
        adLoaderBuilder = new AdLoader.Builder(getActivity(), getString(R.string.ad_unit_id));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        boolean showAdvanced = prefs.getBoolean("show_advanced_native", false);
        // A pending page request will start its own chain, so the restart waits for it and runs
        // only if ads are not placed yet.
        if (!adsInserted && showAdvanced && !loading) {
            loadAds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ad chain at its next step.
        resumed = false;
    }
}
