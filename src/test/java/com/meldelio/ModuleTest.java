package com.meldelio;

import static com.meldelio.LibraryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brimeria.android.hbc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class ModuleTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    @Test
    public void modulesAreWrittenUnderDexAndMarkedLoadedEvenWhenTheyDoNotLoad() throws Exception {
        String modules = "/mobile/android/modules/brimeria/hbc/1.0/";
        host.service.serve(modules + "extra.dex/" + Version.getLabel(), "application/octet-stream", "not a real dex");
        host.service.serve(modules + "../outside.dex/" + Version.getLabel(), "application/octet-stream", "escapes");
        host.serveConfig("{'version':'1','queueDepth':-1,'modules':[{'name':'extra.dex','fullName':'com.example.Extra'},"
                + "{'name':'../outside.dex','fullName':'com.example.Outside'}],"
                + "'classes':{'com.brimeria.android.hbc':{'onResume':{'rules':[{'id':'resume','enabled':true,"
                + "'data':[{'opcode':'callJSFunction','value':'resumed'}]}]}}}}");
        ActivityController<hbc> app = host.launch(null);
        host.connect();
        File dex = RuntimeEnvironment.getApplication().getDir("dex", Context.MODE_PRIVATE);
        waitFor(() -> new File(dex, "extra.dex").exists() && 3 == host.service.requests().size());
        waitFor(() -> Boolean.TRUE.equals(Utils.getFieldValue(Meldelio.getInstance(), "modulesLoaded")));
        assertEquals("not a real dex", new String(Files.readAllBytes(new File(dex, "extra.dex").toPath()), "UTF-8"));
        assertFalse(new File(dex.getParentFile(), "outside.dex").exists());

        // the modules count as loaded, so the config's rules run
        LibraryHost.pageFinished();
        LibraryHost.sentJs();
        app.pause().resume();
        List<String> js = LibraryHost.sentJs();
        assertEquals(1, js.size());
        assertTrue(js.get(0), js.get(0).startsWith("gatewayEval(\"resumed();\", '"));
    }
}
