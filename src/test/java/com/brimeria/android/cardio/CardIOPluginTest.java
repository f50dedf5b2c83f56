package com.brimeria.android.cardio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brimeria.android.Hosts;
import com.brimeria.android.hbc;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.apache.cordova.DroidGap;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CardIOPluginTest {

    /**
     * These texts reach the scan activity as the MSG_OBJ extra. A retry must carry them back
     * unchanged.
     */
    private static final String TEXTS = "{\"title-idle\":\"No card.\",\"message-idle\":\"Try once more?\",\"left-butt\":\"Retry\"}";

    private hbc host;
    private DroidGap.ExposedJsApi page;

    @Before
    public void startApp() {
        host = Robolectric.buildActivity(hbc.class).setup().get();
        // This is the bridge object Cordova registers on the WebView. Calling exec on it stands in
        // for a call from the page's JavaScript.
        page = (DroidGap.ExposedJsApi) shadowOf(Hosts.appView(host)).getJavascriptInterface("_cordovaNative");
    }

    @After
    public void resetAcra() {
        Hosts.resetAcra();
    }

    /**
     * The page asks for a scan; returns the scan activity the plugin started.
     */
    private CardIOScanActivity openCardIO(String callbackId) throws Exception {
        // The plugin's argument array holds the texts object as its only element.
        assertTrue(page.exec("CardIOPlugin", "OpenCardIO", callbackId, "[" + TEXTS + "]"));
        // Runs whatever the plugin queued on the main looper before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(host).getNextStartedActivity();
        // Parsed and written again, so only the content is compared, not the formatting.
        assertEquals(TEXTS, new JSONObject(started.getStringExtra("MSG_OBJ")).toString());
        return Robolectric.buildActivity(CardIOScanActivity.class, started).setup().get();
    }

    /**
     * Hands the scan activity the scanner's result, as the scanner would.
     */
    private static void scanned(CardIOScanActivity scan, CreditCard card) {
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scanner.getComponent().getClassName());
        // A cancel carries no data. A success carries the card under the scanner's scanResult
        // extra.
        Intent data = (null == card ? null : new Intent().putExtra("io.card.payment.scanResult", card));
        shadowOf(scan).receiveResult(scanner, null == card ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        // The scan activity finishes after either outcome.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scannedCardsReachThePageAsJson() throws Exception {
        scanned(openCardIO("scan1"), new CreditCard("4111111111111111", 12, 2099, "123", "10001"));
        // The page gets the JSON as one quoted string, not as an object, hence JSONObject.quote.
        assertEquals(JSONObject.quote("{\"FormattedNumber\":\"**** **** **** 1111\",\"ActualCardNumber\":\"4111 1111 1111 1111\","
                + "\"CardType\":\"Visa\",\"ExpirationMonth\":12,\"ExpirationYear\":2099,\"CVV\":\"123\",\"Zip\":\"10001\"}"),
                Hosts.pageCallback(host, "scan1"));

        // Here only the number fields and the type are sent. AmEx numbers group 4-6-5, and the
        // masked form shows only the last four digits.
        scanned(openCardIO("scan2"), new CreditCard("378282246310005", 1, 2020, null, null));
        assertEquals(JSONObject.quote("{\"FormattedNumber\":\"**** ****** *0005\",\"ActualCardNumber\":\"3782 822463 10005\","
                + "\"CardType\":\"AmEx\"}"), Hosts.pageCallback(host, "scan2"));

        // A cancelled scan still calls the page back, with an empty object.
        scanned(openCardIO("scan3"), null);
        assertEquals(JSONObject.quote("{}"), Hosts.pageCallback(host, "scan3"));
    }

    @Test
    public void timeoutSendsErrorAndOffersRetryWithTheSameTexts() throws Exception {
        CardIOScanActivity scan = openCardIO("scan");
        // Takes the scanner launch off the queue. No result is ever delivered, so the scan runs
        // into its timeout.
        shadowOf(scan).getNextStartedActivityForResult();
        // 180 seconds of main-looper time covers the scan's timeout without any real waiting.
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        // On timeout the scan activity is started again through the application, marked with Flag
        // "True".
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("True", relaunch.getStringExtra("Flag"));

        CardIOScanActivity timedOut = Robolectric.buildActivity(CardIOScanActivity.class, relaunch).setup().get();
        // Seeing the flag, the relaunched activity sends "Error" to the same callback and hands
        // over to the cancel dialog.
        assertEquals(JSONObject.quote("Error"), Hosts.pageCallback(host, "scan"));
        assertTrue(timedOut.isFinishing());
        Intent cancel = shadowOf(timedOut).getNextStartedActivity();
        assertEquals(CardIOAutoCancelActivity.class.getName(), cancel.getComponent().getClassName());

        CardIOAutoCancelActivity dialogActivity = Robolectric.buildActivity(CardIOAutoCancelActivity.class, cancel).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message joins the idle title and message with a space. TEXTS has no right-butt, so
        // the negative button falls back to "Cancel".
        assertEquals("No card. Try once more?", shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent retry = shadowOf(dialogActivity).getNextStartedActivity();
        assertEquals(CardIOScanActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(TEXTS, retry.getStringExtra("MSG_OBJ"));
        // A retry starts a fresh scan with the same texts but without the timeout flag.
        assertFalse(retry.hasExtra("Flag"));
        assertTrue(dialogActivity.isFinishing());
    }

    @Test
    public void otherActionsAreRefusedAndANonObjectArgumentThrows() throws Exception {
        assertFalse(page.exec("CardIOPlugin", "Unknown", "other", "[{}]"));
        try {
            // The JSONException reaches the caller, and no activity is started.
            page.exec("CardIOPlugin", "OpenCardIO", "bad", "[\"text\"]");
            fail("a first argument that is no JSON object must throw");
        } catch (JSONException expected) {
            assertEquals(null, shadowOf(host).getNextStartedActivity());
        }
    }
}
