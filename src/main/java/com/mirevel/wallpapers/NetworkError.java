/*
 * Error screen reached when no network is found or the config fetch fails: it shakes the error
 * view, and RetryApp, a click handler taking a View, restarts at Splash and finishes this screen
 * so back does not return here.
 */
package com.mirevel.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class NetworkError extends AppCompatActivity {

    public void RetryApp(View view) {
        Intent splashIntent = new Intent(NetworkError.this, Splash.class);
        startActivity(splashIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_error);

        Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        View errorShake = findViewById(R.id.error_shake);

        errorShake.startAnimation(shakeAnim);
    }
}
