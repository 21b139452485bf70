/*
 * Shows the categories listed in a remote JSON config. onCreate opens the "favs"
 * SharedPreferences. onCreateView then shows a non-cancelable loader and calls loadCategories,
 * which sends a Volley GET to the URL stored under "config_url". The response handler keeps only
 * categories whose category_show is true, then installs the adapter and layout manager. Success, a
 * JSON error and a network error each dismiss the loader. prefs must be set before onCreateView,
 * and categoryList must exist before the response arrives.
 */
package com.mirevel.wallpapers.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mirevel.wallpapers.R;
import com.mirevel.wallpapers.adapters.CategoryAdapter;
import com.mirevel.wallpapers.models.CategoryNames;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    /**
     * Created in onCreateView just before loadCategories; the response handler appends to it.
     */
    ArrayList<com.mirevel.wallpapers.models.Category> categoryList;
    CategoryAdapter adapter;
    RecyclerView recyclerView;
    HashMap<Integer,String> categoryNames = new HashMap<Integer,String>();
    SimpleArcDialog loader;
    SharedPreferences prefs;

    public CategoriesFragment() {
        // Required empty public constructor
    }

    /**
     * prefs must already be assigned; that happens in onCreate(Bundle). A missing "config_url" passes
     * null as the URL.
     */
    void loadCategories(){

        String url = prefs.getString("config_url",null);
                JSONObject json = new JSONObject();
                try{
                    json.put("user_id", "");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Final so that the anonymous request subclass's getBody can capture it.
                final String requestBody = json.toString();

                // The jsonRequest argument is null, so the constructor supplies no body; the
                // getBody override below supplies one instead.
                JsonObjectRequest categoriesRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    // The get* calls throw JSONException when a key is missing or
                                    // has the wrong type. One bad element aborts the whole loop,
                                    // so no adapter is installed and only the loader is dismissed.
                                    JSONArray category_array = response.getJSONArray("categories");
                                  for(int i=0; i<category_array.length(); i++){
                                      JSONObject currentCategory = category_array.getJSONObject(i);
                                      String catName = currentCategory.getString("category");
                                      String firstFile = currentCategory.getString("cat_name");
                                      String catId = currentCategory.getString("category_id");
                                      String coverUrl = currentCategory.getString("cover_url");
                                        int totalFiles = currentCategory.getInt("total_files");
                                        Boolean showCategory = currentCategory.getBoolean("category_show");

                                      com.mirevel.wallpapers.models.Category category = new com.mirevel.wallpapers.models.Category(catName,catId,coverUrl,firstFile,totalFiles);
                                        // getBoolean returns a primitive, so the auto-unboxing
                                        // here cannot meet null; hidden categories are parsed and
                                        // checked but not added.
                                        if(showCategory) categoryList.add(category);
                                  }
                                 // The adapter is built only after the list is complete, so no
                                 // change notifications are needed.
                                 CategoriesFragment.this.adapter = new CategoryAdapter (CategoriesFragment.this.getActivity(),CategoriesFragment.this.categoryList);
                                 CategoriesFragment.this.recyclerView.setAdapter(CategoriesFragment.this.adapter);
                              CategoriesFragment.this.recyclerView.setLayoutManager(new LinearLayoutManager(CategoriesFragment.this.getActivity()));
                                 // The isShowing guard makes dismissal harmless when the dialog is
                                 // already gone.
                                 if(CategoriesFragment.this.loader.isShowing()) CategoriesFragment.this.loader.dismiss();

                                }catch(JSONException e){
                                    e.printStackTrace();
                                     if(CategoriesFragment.this.loader.isShowing()) CategoriesFragment.this.loader.dismiss();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                         if(CategoriesFragment.this.loader.isShowing())CategoriesFragment.this.loader.dismiss();
                    }
                }) {

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody() {
                        try {
                            // Encodes the body as UTF-8; if that encoding is unsupported, it logs
                            // and sends no body.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };
                 // Each call creates a fresh request queue rather than sharing one.
                 Volley.newRequestQueue(CategoriesFragment.this.getActivity()).add(categoriesRequest);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.category_list);
         categoryNames = CategoryNames.getMap();
        loader = new SimpleArcDialog(getActivity());
               ArcConfiguration config = new ArcConfiguration(getActivity());
        config.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        config.setText("4K Categories...");
        loader.setConfiguration(config);
        // Because the loader is non-cancelable, only the three dismiss calls in the request
        // callbacks can close it.
        loader.setCancelable(false);
        loader.show();
         recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
             @Override
             public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                 LinearLayoutManager manager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                 int totalItemCount = manager.getItemCount();
                  boolean loadMore = manager.findLastVisibleItemPosition()+1 >= totalItemCount;
             }
         });
        categoryList = new ArrayList<com.mirevel.wallpapers.models.Category>();
        loadCategories();
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Turns off Volley's debug logging before the fragment starts any requests.
        VolleyLog.DEBUG = false;
        super.onCreate(savedInstanceState);
// loadCategories reads "config_url" from this file, so it has to run after this assignment.
prefs = getActivity().getSharedPreferences("favs",Context.MODE_PRIVATE);
    }

}
