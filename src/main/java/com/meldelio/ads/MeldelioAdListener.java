/*
 * Wraps an existing ad listener so each ad callback is first reported to Meldelio as an
 * AdNotification named after the callback, then passed on to the wrapped listener if there is one.
 */
package com.meldelio.ads;

import com.meldelio.Meldelio;
import com.meldelio.model.AdNotification;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class MeldelioAdListener implements AdListener {
    
    /**
     * Listener that gets each callback after the report; it may be null, and then every callback
     * only reports.
     */
    private AdListener base;
    
    public MeldelioAdListener(AdListener base) {
        this.base = base;
    }
    
    @Override
    public void onDismissScreen(Ad ad) {
        // Reporting comes before delegation, so Meldelio still sees the event if the wrapped
        // listener throws.
        AdNotification notification = new AdNotification("onDismissScreen");
        Meldelio.evaluateNotification(notification);
        if (base != null) {
            base.onDismissScreen(ad);
        }
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode err) {
        // The error code goes only to the wrapped listener; the notification carries just the
        // callback name.
        AdNotification notification = new AdNotification("onFailedToReceiveAd");
        Meldelio.evaluateNotification(notification);
        if (base != null) {
            base.onFailedToReceiveAd(ad, err);
        }
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        AdNotification notification = new AdNotification("onLeaveApplication");
        Meldelio.evaluateNotification(notification);
        if (base != null) {
            base.onLeaveApplication(ad);
        }
    }

    @Override
    public void onPresentScreen(Ad ad) {
        AdNotification notification = new AdNotification("onPresentScreen");
        Meldelio.evaluateNotification(notification);
        if (base != null) {
            base.onPresentScreen(ad);
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        AdNotification notification = new AdNotification("onReceiveAd");
        Meldelio.evaluateNotification(notification);
        if (base != null) {
            base.onReceiveAd(ad);
        }
    }
}
