/*
 * Starts the app's Cordova-based activity, choosing a splash image for the orientation at creation
 * and then loading the configured start page.
 */
package com.brimeria.android;

import android.content.res.Configuration;
import android.os.Bundle;

import com.meldelio.model.cordova.EDroidGap;

import org.apache.cordova.Config;

public class hbc extends EDroidGap {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientations other than portrait and landscape set no splash image.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setIntegerProperty("splashscreen", R.drawable.splash);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setIntegerProperty("splashscreen", R.drawable.splash_landscape);
        }

        // Runs after the splash property is set, so the chosen image is in place before the page
        // loads.
        super.loadUrl(Config.getStartUrl(), 5000);

    }
}
