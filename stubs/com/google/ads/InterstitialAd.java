/*
 * Stand-in for the old AdMob SDK's InterstitialAd (an ad service, not rebuilt here). Its listener
 * sits where Meldelio looks for it, InterstitialAd.b.k.a; with no ad service here, every load ends in
 * onFailedToReceiveAd(NO_FILL).
 */
package com.google.ads;

public class InterstitialAd implements Ad {

    private final AdController b = new AdController();

    public void setAdListener(AdListener listener) {
        b.k.a = listener;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored; no ad is fetched.
        b.load(this);
    }
}
