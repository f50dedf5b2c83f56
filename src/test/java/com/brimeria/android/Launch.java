package com.brimeria.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.meldelio.Meldelio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host: starts the app's launcher activity under Robolectric and prints what it loaded.
 * Run with: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, so the start page and
        // splash are in place before anything is printed.
        hbc activity = Robolectric.buildActivity(hbc.class, launcher).setup().get();
        WebView appView = Hosts.appView(activity);
        System.out.println("Launched " + launcher.getComponent().getClassName());
        System.out.println("Start URL: " + shadowOf(appView).getLastLoadedUrl());
        // The launch intent carries the splash drawable id under "splashscreen". If that extra is
        // missing, 0 is passed and getResourceName throws.
        System.out.println("Splash: " + activity.getResources().getResourceName(activity.getIntent().getIntExtra("splashscreen", 0)));
        System.out.println("Library started for client " + Meldelio.getClientId() + ", app " + Meldelio.getAppId());
    }
}
