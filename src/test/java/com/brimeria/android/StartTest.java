package com.brimeria.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.meldelio.Meldelio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * ACRA keeps its static application across tests, so it is cleared after each one.
     */
    @After
    public void resetAcra() {
        Hosts.resetAcra();
    }

    /**
     * Builds a new launcher activity and checks its start page and splash image against the given
     * drawable id. The splash must close within 5 seconds of main-looper time.
     */
    private static void assertStarted(int splash) {
        hbc activity = Robolectric.buildActivity(hbc.class).setup().get();
        assertEquals(splash, activity.getIntent().getIntExtra("splashscreen", 0));
        WebView appView = Hosts.appView(activity);
        assertEquals("file:///android_asset/www/index.html", shadowOf(appView).getLastLoadedUrl());
        Dialog splashDialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) ((ViewGroup) splashDialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Idling moves the looper's clock forward, so the delayed dismissal runs without real
        // waiting.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(splashDialog.isShowing());
    }

    @Test
    public void launcherLoadsStartPageUnderSplashOfOrientationAndStartsLibrary() {
        assertStarted(R.drawable.splash);
        assertEquals("brimeria", Meldelio.getClientId());
        assertEquals("hbc", Meldelio.getAppId());
        // The qualifier applies to activities built after this line, so the second start must show
        // the landscape splash.
        RuntimeEnvironment.setQualifiers("+land");
        assertStarted(R.drawable.splash_landscape);
    }
}
