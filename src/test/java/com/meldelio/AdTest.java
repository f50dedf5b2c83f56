package com.meldelio;

import static com.meldelio.LibraryHost.gatewayScripts;
import static org.junit.Assert.*;

import com.brimeria.android.hbc;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.meldelio.ads.MeldelioAdListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class AdTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    /**
     * The app's own listener.
     */
    private final List<String> appHeard = new ArrayList<String>();
    private final AdListener appListener = new AdListener() {
        public void onReceiveAd(Ad ad) {
            appHeard.add("onReceiveAd");
        }

        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
            appHeard.add("onFailedToReceiveAd " + error);
        }

        public void onPresentScreen(Ad ad) {
            appHeard.add("onPresentScreen");
        }

        public void onDismissScreen(Ad ad) {
            appHeard.add("onDismissScreen");
        }

        public void onLeaveApplication(Ad ad) {
            appHeard.add("onLeaveApplication");
        }
    };

    /**
     * Builds a config whose rules turn onFailedToReceiveAd into adFailed() and either screen
     * callback into adScreen(name). The second key is a pattern that covers both screen callbacks.
     */
    private static String config(String version, boolean tracking) {
        return "{'version':'" + version + "','queueDepth':-1,'refreshInterval':0,'adTracking':" + tracking
                + ",'notifications':{'Ad':{'onFailedToReceiveAd':{'rules':[{'id':'failed','enabled':true,"
                + "'data':[{'opcode':'callJSFunction','value':'adFailed'}]}]},"
                + "'on(Present|Dismiss)Screen':{'rules':[{'id':'screen','enabled':true,"
                + "'data':[{'opcode':'callJSFunction','value':'adScreen','arg1':'arg:0'}]}]}}}}";
    }

    /**
     * The woven AdView.loadAd / InterstitialAd.loadAd call.
     */
    private static void loadAd(Object ad) {
        // The call is reported to the library before the real loadAd, as the woven code does, so
        // the listener can be wrapped first.
        AdRequest request = new AdRequest();
        Meldelio.evaluateEvent(ad, "loadAd", new Object[]{request});
        if (ad instanceof AdView) {
            ((AdView) ad).loadAd(request);
        } else {
            ((InterstitialAd) ad).loadAd(request);
        }
    }

    private static AdListener listenerOf(Object ad, String field) {
        // Reads the listener through the ad SDK's private fields. The outer field name differs
        // between AdView ("a") and InterstitialAd ("b").
        return (AdListener) Utils.getFieldValue(Utils.getFieldValue(Utils.getFieldValue(ad, field), "k"), "a");
    }

    @Test
    public void adCallbacksReachTheAdRulesAndTheAppsListener() throws Exception {
        ActivityController<hbc> app = host.start(config("1", false));

        // with adTracking off the app's listener still hears, and no rule runs
        AdView adView = new AdView(app.get());
        adView.setAdListener(appListener);
        loadAd(adView);
        // Every load fails here with NO_FILL. With tracking off, no rule script is sent.
        assertTrue(gatewayScripts().isEmpty());
        assertEquals(Arrays.asList("onFailedToReceiveAd NO_FILL"), appHeard);

        host.serveConfig(config("2", true));
        // Pausing and resuming makes the library fetch the newly served config.
        app.pause().resume();
        LibraryHost.awaitVersion("2");
        // Drains the scripts recorded so far, so the next assertion sees only this step's scripts.
        gatewayScripts();

        loadAd(adView);
        AdListener wrapped = listenerOf(adView, "a");
        wrapped.onPresentScreen(adView);
        wrapped.onDismissScreen(adView);
        // onReceiveAd has no rule, so only the app's listener hears it.
        wrapped.onReceiveAd(adView);
        assertEquals(Arrays.asList("adFailed();", "adScreen(\"onPresentScreen\");", "adScreen(\"onDismissScreen\");"), gatewayScripts());
        assertEquals(Arrays.asList("onFailedToReceiveAd NO_FILL", "onFailedToReceiveAd NO_FILL", "onPresentScreen", "onDismissScreen",
                "onReceiveAd"), appHeard);

        // a Meldelio listener is not wrapped again
        loadAd(adView);
        assertSame(wrapped, listenerOf(adView, "a"));
        // The load still fails, and its rule runs exactly once.
        assertEquals(Arrays.asList("adFailed();"), gatewayScripts());

        InterstitialAd interstitial = new InterstitialAd();
        loadAd(interstitial);
        // Interstitials are wrapped as well, even though no app listener was set.
        assertTrue(listenerOf(interstitial, "b") instanceof MeldelioAdListener);
        assertEquals(Arrays.asList("adFailed();"), gatewayScripts());
    }
}
