package com.meldelio;

import static com.meldelio.LibraryHost.waitFor;
import static org.junit.Assert.*;

import android.content.Context;

import com.brimeria.android.hbc;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import tagservice.TagService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class ConfigTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    /**
     * Returns the version of the config saved in the private "meldelio" file, or null when that
     * file is missing or unreadable.
     */
    private static String savedVersion() {
        try {
            // The file holds one serialized String of JSON.
            ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput("meldelio"));
            String saved = (String) in.readObject();
            in.close();
            return new JSONObject(saved).optString("version");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serves the config, forces a fetch, and waits until the service has seen the given total of
     * config requests.
     */
    private void refresh(String config, int requests) {
        host.serveConfig(config);
        Meldelio.loadNetworkResources();
        waitFor(() -> host.configRequests() == requests);
        LibraryHost.awaitConfig();
    }

    @Test
    public void configIsDownloadedSavedRefreshedAndFallsBackToTheSavedOne() throws Exception {
        // the previous run saved its config, and the tag service fails this time
        ObjectOutputStream previous = new ObjectOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("meldelio", Context.MODE_PRIVATE));
        previous.writeObject("{\"version\":\"0\",\"queueDepth\":0,\"refreshInterval\":0}");
        previous.close();
        // Launched before connect, the first fetch fails, so the saved version 0 applies.
        ActivityController<hbc> app = host.launch(null);
        host.connect();
        LibraryHost.awaitVersion("0");
        TagService.Request request = host.service.requests().get(0);
        assertEquals(LibraryHost.CONFIG_PATH, request.path);
        assertTrue(request.query, request.query.startsWith("clientid=brimeria&name=hbc&version=1.0&nstnid="));
        assertTrue(request.query, request.query.endsWith("&admin=false&testing=false"));

        // on resume, refreshInterval (0) minutes later: a config that is saved, and the tag page
        host.serveConfig("{'version':'1','queueDepth':0,'refreshInterval':0,'persistentStoreEnabled':true}");
        app.pause().resume();
        LibraryHost.awaitVersion("1");
        waitFor(() -> "1".equals(savedVersion()));
        List<String> pages = LibraryHost.pagesLoaded();
        assertEquals(1, pages.size());
        assertEquals(Meldelio.getTagContainerUrl(), pages.get(0));
        assertTrue(pages.get(0), pages.get(0).startsWith("http://" + host.service.host()
                + "/mobile/android/html/brimeria/hbc/1/tag_container.html?nstnid="));

        // another config, whose refreshInterval of 60 minutes holds off the next resume
        host.serveConfig("{'version':'2','queueDepth':0,'refreshInterval':60}");
        app.pause().resume();
        LibraryHost.awaitVersion("2");
        waitFor(() -> "2".equals(savedVersion()));
        int requests = host.configRequests();
        app.pause().resume();
        // Gives a refresh time to happen. None should, because 60 minutes have not passed.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(requests, host.configRequests());

        // a response flagged current, an empty one and the same one change nothing
        refresh("{'isCurrent':true,'version':'3','queueDepth':0}", requests + 1);
        refresh("{}", requests + 2);
        refresh("{'version':'2','queueDepth':0,'refreshInterval':60}", requests + 3);
        assertEquals("2", Meldelio.getConfigVersion());

        // turning the persistent store off deletes the saved config
        refresh("{'version':'4','queueDepth':0,'persistentStoreEnabled':false}", requests + 4);
        LibraryHost.awaitVersion("4");
        // Once version 4 is active, the saved file is gone.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "meldelio").exists());
    }
}
