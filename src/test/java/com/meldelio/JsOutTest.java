package com.meldelio;

import static com.meldelio.LibraryHost.event;
import static com.meldelio.LibraryHost.gatewayScripts;
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class JsOutTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    @Test
    public void scriptsGoOutAtOnceOrThroughTheQueue() throws Exception {
        // Only "later" carries 'arg':'true', which makes its script cacheable. queueDepth 2 holds
        // two cacheable scripts, and maxQueue 3 caps the offline queue.
        host.serveConfig("{'version':'1','queueDepth':2,'maxQueue':3,'classes':{'java.lang.String':{"
                + "'now':" + LibraryHost.callRule("now", ",'arg1':'arg:0'") + ","
                + "'later':" + LibraryHost.callRule("later", ",'arg1':'arg:0','arg':'true'") + "}}}");
        host.launch(null);
        host.connect();
        LibraryHost.awaitVersion("1");

        // queued until the tag page has loaded
        event("now", "1");
        assertTrue(gatewayScripts().isEmpty());
        LibraryHost.pageFinished();
        assertEquals(Arrays.asList("now(\"1\");"), gatewayScripts());
        event("now", "2");
        assertEquals(Arrays.asList("now(\"2\");"), gatewayScripts());

        // cacheable scripts wait for queueDepth items, which then go out as a batch
        event("later", "a");
        event("later", "b");
        assertTrue(gatewayScripts().isEmpty());
        event("later", "c");
        // The third cacheable script releases the two before it, newest first. "c" itself stays
        // queued.
        assertEquals(Arrays.asList("later(\"b\");", "later(\"a\");"), gatewayScripts());

        // offline everything is queued, up to maxQueue, and goes out when the network comes back
        Meldelio.setConnectionStatus(false);
        for (String value : new String[]{"3", "4", "5", "6", "7"}) {
            event("now", value);
        }
        assertTrue(gatewayScripts().isEmpty());
        host.connect();
        // maxQueue 3 keeps "c" plus the first two offline scripts, "3" and "4" ... and "5". With
        // "c" that is four, so the cap counts only the offline additions after "c"; "6" and "7"
        // are dropped.
        assertEquals(Arrays.asList("later(\"c\");", "now(\"3\");", "now(\"4\");", "now(\"5\");"), gatewayScripts());
    }
}
