/*
 * Shows one category's wallpapers in a two-column staggered grid and loads more pages of JSON as
 * the user scrolls near the end. loadPage fetches a page with Volley, appends Wallpaper objects to
 * the shared wallpapers list and records an ad slot every 30 items in adPositions. When native ads
 * are enabled, startAdLoading runs the loadAdsFrom chain, which gathers ads into pendingAds one
 * request at a time and then calls insertAdsIntoList to splice them into the list.
 * loadingInProgress keeps the scroll listener from sending a second request while one is out, and
 * the base URL and ad switches come from the "favs" preferences that Splash fills.
 */
package com.mirevel.wallpapers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirevel.wallpapers.adapters.WallpaperAdapter;
import com.mirevel.wallpapers.models.Wallpaper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.leo.simplearcloader.SimpleArcLoader;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interior extends AppCompatActivity {

    RecyclerView wallpaperList;
    WallpaperAdapter adapter;
    SharedPreferences prefs;

    SimpleArcDialog loadingDialog;
    /**
     * Holds both Wallpaper items and NativeAd objects, hence the Object type; the adapter is given
     * this same list, so changes appear after a notify call.
     */
    ArrayList<Object> wallpapers;
    boolean pageLoadFlag = true;

    int currentPage = 1;
    int totalPages = 1;
    String categoryName = "";

    /**
     * Set when a request is queued and cleared in the success, parse-failure and error paths; the
     * scroll listener starts no load while it is true.
     */
    boolean loadingInProgress = false;
    boolean started = true;
    boolean adsInserted = false;
    ArrayList<Integer> adPositions = new ArrayList<>();
    AdLoader.Builder adLoaderBuilder;
    boolean advancedNativeAds = true;
    boolean bannerEnabled = true;

    private List<NativeAd> pendingAds = new ArrayList<>();

    /**
     * Walks pendingAds in order and inserts each one at the matching recorded index, stopping when
     * the positions run out, so extra ads are dropped. adsInserted makes a repeat call for the
     * same page do nothing until loadPage resets it.
     */
    private void insertAdsIntoList() {

        if (pendingAds.size() > 0 && !adsInserted) {
            int count = 0;
            for (NativeAd nnAd : pendingAds) {
                if (count < adPositions.size())
                    wallpapers.add(adPositions.get(count), nnAd);
                else
                    break;
                count++;
            }
            adapter.notifyDataSetChanged();
            adsInserted = true;

        }
    }

    void loadPage(final int pageNumber) {

        // Base URL from the stored config plus category and page, e.g. page 3 of "nature" becomes
        // base + "nature/3.json".
        String url = prefs.getString("category_url", null) + categoryName + "/" + pageNumber
                + ".json";

        // Ad bookkeeping covers one page at a time, so the slots and pending ads gathered below
        // belong only to the page being requested.
        adPositions.clear();
        pendingAds.clear();
        adsInserted = false;

        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("user_id", "");
            requestParams.put("page_number", pageNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        loadingInProgress = true;
        final String requestBody = requestParams.toString();

        // method 0 = GET
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray wallpaperArray = response.getJSONArray("wallpapers");

                    for (int i = 0; i < wallpaperArray.length(); i++) {

                        JSONObject wallpaperObject = wallpaperArray.getJSONObject(i);

                        // A missing key makes getString throw JSONException, which jumps to the
                        // catch below and skips the rest of the page while keeping the items
                        // already added.
                        String title_s = wallpaperObject.getString("url_s"),
                                urlf = wallpaperObject.getString("url_f"),
                                name = wallpaperObject.getString("package_name");

                        Wallpaper newWall = new Wallpaper(title_s, urlf);
                            // A slot is recorded whenever the list already holds a non-zero
                            // multiple of 30 items, just before the next wallpaper goes in;
                            // growing from 0 to 65 items records slots 30 and 60, and the empty
                            // list never gets one.
                            if (wallpapers.size() != 0 &&
                                    (wallpapers.size()) % 30 == 0) {
                                adPositions.add(wallpapers.size());
                            }

                        wallpapers.add(newWall);

                    }

                    // Only the first page creates the adapter and the two-span grid; later pages
                    // reuse the adapter and just notify it of the appended items.
                    if (pageNumber != 1) {

                        if (advancedNativeAds) {
                            startAdLoading();
                        }
                        adapter.notifyDataSetChanged();
                    } else {

                        if (advancedNativeAds) {
                            startAdLoading();
                        }

                        adapter = new WallpaperAdapter(getApplicationContext(), wallpapers);
                        wallpaperList.setAdapter(adapter);

                        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager
                                (2, StaggeredGridLayoutManager.VERTICAL);
                        wallpaperList.setLayoutManager(layoutManager);
                    }

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    loadingInProgress = false;
                } catch (JSONException e) {
                    // The toast appears only if the dialog was still showing, so a malformed later
                    // page fails with just the log output.
                    e.printStackTrace();
                    loadingInProgress = false;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                "Heavy traffic on server! Try after some time...",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Clearing the flag lets a later scroll retry; the dialog is closed without any
            // message.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loadingInProgress = false;
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingInProgress = false;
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
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(jsonRequest);
    }

    /**
     * Loads native ads one request at a time: a loaded or failed ad starts the next step with
     * index + 1, until index reaches (adPositions.size() + 1) / 2, and then gathered ads are
     * inserted. Each loaded ad is added to pendingAds twice, so one request covers two slots; with
     * 3 slots the chain makes 2 requests and yields up to 4 pending ads, of which 3 are used. With
     * no slots the limit is 0, so it goes straight to insertion, which then does nothing.
     */
    public void loadAdsFrom(final int index) {

        if (index >= (adPositions.size() + 1)/2) {// for pending ad showing
            insertAdsIntoList();
        } else {
            // The shared builder gets fresh listeners on each step so they capture the current
            // index; either ad type moves the chain on.
            adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                    pendingAds.add(ad);
                    pendingAds.add(ad);


                    loadAdsFrom(index + 1);
                }
            })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {

                            pendingAds.add(ad);
                            pendingAds.add(ad);


                            loadAdsFrom(index + 1);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            loadAdsFrom(index + 1);
                        }
                    })
                    .build().loadAd(new AdRequest.Builder().build());
        }

    }


    public void loadBannerAd() {
        // BANNER AD
        AdView mAdView = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    public void startAdLoading() {
        loadAdsFrom(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_interior);

        prefs = getSharedPreferences("favs", MODE_PRIVATE);

        started = true;
        adsInserted = false;

        adLoaderBuilder = new AdLoader.Builder(this, getString(R.string.ad_unit_id));
        bannerEnabled = prefs.getBoolean("show_banner", false);
        advancedNativeAds = prefs.getBoolean("show_advanced_native", false);

        if (bannerEnabled)
            loadBannerAd();

        Bundle params = getIntent().getExtras();

        if (params != null) {
            // parseInt throws NumberFormatException when "totalFiles" is missing or not a number.
            totalPages = Integer.parseInt(params.getString("totalFiles"));
            categoryName = params.getString("catName");
        }

        wallpaperList = (RecyclerView) findViewById(R.id.interior_list);

        ArcConfiguration loaderBuilder = new ArcConfiguration(Interior.this);
        loaderBuilder.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        loaderBuilder.setText("Loading...");

        loadingDialog = new SimpleArcDialog(Interior.this);
        loadingDialog.setConfiguration(loaderBuilder);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        wallpaperList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                StaggeredGridLayoutManager layoutManager = StaggeredGridLayoutManager.class
                        .cast(recyclerView.getLayoutManager());

                int pastVisibleItems = layoutManager.getItemCount();

                int[] biggestIndex = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);


                // pastVisibleItems is the total item count and biggestIndex holds the last visible
                // position of each of the two columns; taking the further one plus 4 starts a load
                // once the end is within 4 items, e.g. 60 items with last positions 55 and 56
                // gives 60, and 60 <= 60 triggers the next page.
                int visibleItemCount = Math.max(biggestIndex[0], biggestIndex[1]) + 4;

                // load the next page once the end of the list comes near
                if (!loadingInProgress && pastVisibleItems >= 0 && (pastVisibleItems <= visibleItemCount)) {

                    // currentPage rises on every qualifying scroll even past the last page, but
                    // the check below sends no request once it exceeds totalPages.
                    currentPage++;
                    if (totalPages >= currentPage)
                        loadPage(currentPage);

                }

            }
        });

        wallpapers = new ArrayList<>();
        loadPage(currentPage);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
