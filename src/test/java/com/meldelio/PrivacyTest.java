package com.meldelio;

import static com.meldelio.LibraryHost.gatewayScripts;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.brimeria.android.hbc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class PrivacyTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    private static String config(String version, String statement) {
        // refreshInterval 0 lets a resume download the config again, and the version-2 step relies
        // on that.
        return "{'version':'" + version + "','queueDepth':-1,'refreshInterval':0,'privacyEnabled':true,'privacyStatement':'" + statement
                + "','classes':{'java.lang.String':{'ping':{'rules':[{'id':'ping','enabled':true,"
                + "'data':[{'opcode':'callJSFunction','value':'ping'}]}]}}}}";
    }

    private static Dialog assertAsked(String statement) {
        Dialog dialog = Meldelio.getPrivacyDialog();
        assertTrue(dialog.isShowing());
        assertEquals(statement, ((TextView) dialog.findViewById(Constants.ID_MELDELIO_TXT_KEY)).getText().toString());
        return dialog;
    }

    private static void answer(String buttonTag) {
        // Buttons are found by tag inside the dialog's root view.
        Meldelio.getPrivacyDialog().findViewById(Constants.ID_MELDELIO_DIALOG).findViewWithTag(buttonTag).performClick();
    }

    private static void ping() {
        Meldelio.evaluateEvent(null, String.class, "ping", null);
    }

    @Test
    public void theStatementIsAskedUntilAnsweredAndYesTurnsTrackingOff() throws Exception {
        ActivityController<hbc> app = host.start(config("1", "Track A?"));
        Dialog first = assertAsked("Track A?");

        // hidden on pause, asked again on resume
        app.pause();
        assertFalse(first.isShowing());
        // Pausing dismisses the dialog and also drops the reference to it.
        assertNull(Meldelio.getPrivacyDialog());
        app.resume();
        // The dialog returns only after the config download started by the resume is handled.
        LibraryHost.awaitConfig();
        assertAsked("Track A?");

        // yes: privacy mode, no rules and no JavaScript
        answer(Constants.TAG_PRIVACY_BTN_YES);
        assertNull(Meldelio.getPrivacyDialog());
        assertTrue(Meldelio.isPrivacyMode());
        ping();
        // In privacy mode direct JavaScript is dropped too, not only rule output.
        Meldelio.evaluateJS("direct()", false);
        assertTrue(gatewayScripts().isEmpty());

        // a changed statement asks again; no leaves tracking on
        host.serveConfig(config("2", "Track B?"));
        app.pause().resume();
        // Nothing is asked before the new version arrives.
        assertNull(Meldelio.getPrivacyDialog());
        LibraryHost.awaitVersion("2");
        // A different statement asks again even though the user answered yes before.
        assertAsked("Track B?");
        answer(Constants.TAG_PRIVACY_BTN_NO);
        // Answering no keeps tracking on, so the ping's script is sent.
        assertFalse(Meldelio.isPrivacyMode());
        assertNull(Meldelio.getPrivacyDialog());
        ping();
        assertEquals(Arrays.asList("ping();"), gatewayScripts());
    }
}
