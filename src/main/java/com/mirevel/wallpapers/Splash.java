/*
 * Start-up screen that checks for an active network, downloads the remote JSON config, and stores
 * its URLs and ad switches in the "favs" preferences that MainActivity and Interior read later. On
 * success it moves to MainActivity; a missing network, failed request or malformed response leads
 * to NetworkError instead, and it finishes itself either way so back does not return to it. A
 * non-cancelable loading dialog covers the wait.
 */
package com.mirevel.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leo.simplearcloader.SimpleArcLoader;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {

    SharedPreferences prefs;
    SimpleArcDialog loadingDialog;
    /**
     * Address of the config request; being public and static, other classes can read or replace
     * it.
     */
    public static String configUrl = "https://config.example/fourk/AppConfig.json";
    private FirebaseAnalytics analytics;


    /**
     * Any non-null active network info counts as available; its connection state is not checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    public void fetchConfig() {

        // method 0 = GET
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, configUrl,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // Every key is required: a missing one throws JSONException before the editor
                    // is created, so a bad response stores nothing and earlier saved values stay.
                    String config_url = response.getString("config_url"),
                            category_url = response.getString("category_url"),
                            recent_url = response.getString("recent_url"),
                            popular_url = response.getString("popular_url"),
                            app_url = response.getString("app_url");

                    Boolean show_banner = response.getBoolean("show_banner"),
                            show_advanced_native = response.getBoolean("show_advanced_native"),
                            show_inner_inter = response.getBoolean("show_inner_inter"),
                            show_back_inter = response.getBoolean("show_back_inter");

                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putString("config_url", config_url);
                    editor.putString("category_url", category_url);
                    editor.putString("recent_url", recent_url);
                    editor.putString("popular_url", popular_url);
                    editor.putBoolean("show_banner", show_banner);
                    editor.putBoolean("show_advanced_native", show_advanced_native);
                    editor.putBoolean("show_inner_inter", show_inner_inter);
                    editor.putBoolean("show_back_inter", show_back_inter);
                    editor.putString("app_url", app_url);

                    // commit() writes synchronously, so the values are stored before MainActivity
                    // starts and reads them.
                    editor.commit();


                    // The dialog is closed before finish() so its window is not left attached to a
                    // finished activity.
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    Intent mainActivity = new Intent(getApplicationContext(),
                            MainActivity.class);

                    startActivity(mainActivity);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Server Down! Too much traffic. Try after some time.",
                            Toast.LENGTH_SHORT).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    startActivity(new Intent(Splash.this, NetworkError.class));
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            // A failed request gets the same toast and error screen as a malformed response.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Server Down! Too much traffic. Try after some time.",
                        Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                startActivity(new Intent(Splash.this, NetworkError.class));
                finish();

            }
        });

        // 5000 ms timeout per attempt with Volley's default retry count and backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(jsonRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        analytics = FirebaseAnalytics.getInstance(this);

        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("favs", MODE_PRIVATE);

        loadingDialog = new SimpleArcDialog(Splash.this);
        ArcConfiguration loaderBuilder = new ArcConfiguration(Splash.this);
        loaderBuilder.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        loaderBuilder.setText("4K Wallpapers...");
        loadingDialog.setConfiguration(loaderBuilder);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Without a network the request is never made; the dialog is cancelled and NetworkError
        // opens straight away.
        if (!isNetworkAvailable()) {
            if (loadingDialog.isShowing())  {
                loadingDialog.cancel();
            }

            Intent errorIntent = new Intent(Splash.this, NetworkError.class);
            startActivity(errorIntent);
            finish();
        } else
            fetchConfig();
    }
}
