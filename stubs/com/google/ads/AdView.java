/*
 * Stand-in for the old AdMob SDK's AdView (an ad service, not rebuilt here). Its listener sits where
 * Meldelio looks for it, AdView.a.k.a; with no ad service here, every load ends in
 * onFailedToReceiveAd(NO_FILL).
 */
package com.google.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final AdController a = new AdController();

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        a.k.a = listener;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored; no ad is fetched.
        a.load(this);
    }
}

/**
 * The ad state of an AdView or InterstitialAd.
 */
class AdController {

    final AdManager k = new AdManager();

    void load(Ad ad) {
        if (null != k.a) {
            k.a.onFailedToReceiveAd(ad, AdRequest.ErrorCode.NO_FILL);
        }
    }
}

/**
 * Holds the listener of an ad.
 */
class AdManager {

    AdListener a;
}
