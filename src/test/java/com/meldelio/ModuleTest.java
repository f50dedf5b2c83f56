package com.meldelio;

import static org.junit.Assert.*;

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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class ModuleTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    @Test
    public void modulesAreWrittenUnderDexAndMarkedLoadedEvenWhenTheyDoNotLoad() throws Exception {
        String modules = "/mobile/android/modules/brimeria/hbc/1.0/";
        // A module is fetched from the modules path plus its name plus the library's version
        // label.
        host.service.serve(modules + "extra.dex/" + Version.getLabel(), "application/octet-stream", "not a real dex");
        host.service.serve(modules + "../outside.dex/" + Version.getLabel(), "application/octet-stream", "escapes");
        // The three modules are one served with bytes that are not dex, one whose name climbs out
        // of its directory, and one never served.
        ActivityController<hbc> app = host.start("{'version':'1','queueDepth':-1,'modules':[{'name':'extra.dex','fullName':'com.example.Extra'},"
                + "{'name':'../outside.dex','fullName':'com.example.Outside'},{'name':'unserved.dex','fullName':'com.example.Unserved'}],"
                + "'classes':{'com.brimeria.android.hbc':{'onResume':" + LibraryHost.callRule("resumed", "") + "}}}");
        // modulesLoaded becomes true even though no module loads.
        LibraryHost.waitFor(() -> Boolean.TRUE.equals(Utils.getFieldValue(Meldelio.getInstance(), "modulesLoaded")));
        File dex = RuntimeEnvironment.getApplication().getDir("dex", Context.MODE_PRIVATE);
        assertEquals("not a real dex", new String(Files.readAllBytes(new File(dex, "extra.dex").toPath()), "UTF-8"));
        // The "../" name must write nothing beside the dex directory.
        assertFalse(new File(dex.getParentFile(), "outside.dex").exists());

        // the modules count as loaded, so the config's rules run
        app.pause().resume();
        // The onResume rule runs only because the modules count as loaded.
        assertEquals(Arrays.asList("resumed();"), LibraryHost.gatewayScripts());
    }
}
