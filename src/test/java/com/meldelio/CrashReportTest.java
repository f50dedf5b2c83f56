package com.meldelio;

import static com.meldelio.LibraryHost.gatewayScripts;
import static com.meldelio.LibraryHost.sentJs;
import static com.meldelio.LibraryHost.waitFor;
import static org.junit.Assert.*;

import android.net.Uri;

import org.acra.ACRA;
import org.acra.ReportField;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class CrashReportTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    @Test
    public void aCrashReportReachesThePageAndIsSentOnceMoreAtTheNextInit() throws Exception {
        // The report is sent asynchronously. sentJs drains what it returns, so each poll is added
        // to the list. addAll returns true once new scripts arrive.
        host.start("{'version':'1','queueDepth':-1}");

        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("card reader & scanner broke"));
        List<String> sent = new ArrayList<String>();
        waitFor(() -> sent.addAll(sentJs()) || !sent.isEmpty());
        assertTrue(sent.get(0), sent.get(0).startsWith("gatewayEval(\"Bootstrapper.onMobileError(params);\", '"));
        JSONObject report = LibraryHost.gatewayParams(sent.get(0));
        List<String> fields = new ArrayList<String>();
        for (Iterator<String> keys = report.keys(); keys.hasNext(); ) {
            fields.add(keys.next());
        }
        List<String> mailFields = new ArrayList<String>();
        for (ReportField field : ACRA.DEFAULT_MAIL_REPORT_FIELDS) {
            mailFields.add(field.toString());
        }
        assertEquals(mailFields, fields);
        // The stack trace arrives form-encoded: spaces become "+" and "&" becomes "%26". The
        // message is therefore matched in encoded form, and only the decoded text shows the
        // exception class.
        assertTrue(report.getString("STACK_TRACE"), report.getString("STACK_TRACE").contains("card+reader+%26+scanner+broke"));
        assertTrue(Uri.decode(report.getString("STACK_TRACE")).contains("IllegalStateException"));
        // The same report is kept under "meldelioError" until a later page init sends it.
        assertEquals(report.toString(), Meldelio.getStringFromSharedPrefsForKey("meldelioError"));

        // the next page init sends the stored report, once
        assertTrue(LibraryHost.pageCallsBack("javascriptInit", "ok"));
        List<String> scripts = gatewayScripts();
        // Init sends two gateway scripts, and the stored report is the second.
        assertEquals(2, scripts.size());
        assertEquals("Bootstrapper.onMobileError(params);", scripts.get(1));
        // Sending clears the stored report, so the drain that follows finds nothing more. The
        // report goes out once.
        assertEquals("", Meldelio.getStringFromSharedPrefsForKey("meldelioError"));
        assertEquals(Arrays.asList(), gatewayScripts());
    }
}
