package com.meldelio;

import static com.meldelio.LibraryHost.pageCallsBack;
import static com.meldelio.LibraryHost.sentJs;
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class TagPageTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    @Test
    public void pageInitSendsLaunchAndInitRulesAndTheFinishedPageGetsTheQueue() throws Exception {
        host.serveConfig("{'version':'1','queueDepth':5,'init':[{'id':'init','enabled':true,"
                + "'data':[{'opcode':'callJSFunction','value':'tag.init','arg1':'hello'}]}]}");
        host.launch(null);
        host.connect();
        LibraryHost.awaitVersion("1");
        // The page has not finished loading, so this JS waits in the queue.
        Meldelio.evaluateJS("queued()", false);

        // the page calls back while loading; its own scheme is never loaded
        assertTrue(pageCallsBack("javascriptInit", "ok"));
        List<String> js = sentJs();
        assertEquals(1, js.size());
        // Only the launch rule goes out at init; the queued JS waits for the page to finish.
        assertTrue(js.get(0), js.get(0).startsWith("gatewayEval(\"Bootstrapper.onMobileLaunch('install', params);\", '"));
        // A second init callback sends nothing more.
        assertTrue(pageCallsBack("javascriptInit", "again"));
        assertTrue(sentJs().isEmpty());

        // another page finishing, or another URL, is not the tag page
        LibraryHost.tagPageClient().onPageFinished(LibraryHost.tagPage(), "http://elsewhere.example/");
        assertFalse(LibraryHost.tagPageClient().shouldOverrideUrlLoading(LibraryHost.tagPage(), "http://elsewhere.example/"));
        assertTrue(sentJs().isEmpty());

        // the tag page finishes: the queue goes out, the init rule's JS with it
        LibraryHost.pageFinished();
        assertFalse(Meldelio.getWaitingForWebview());
        js = sentJs();
        assertTrue(js.get(0), js.get(0).startsWith("gatewayEval(\"queued()\", '"));
        assertTrue(js.get(1), js.get(1).startsWith("gatewayEval(\"tag.init(\\\"hello\\\");\", '"));
    }
}
