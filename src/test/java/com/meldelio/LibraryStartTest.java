package com.meldelio;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Build;

import com.meldelio.model.ApplicationVersion;
import com.meldelio.model.ApplicationVersion.LaunchType;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class LibraryStartTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    @Test
    public void firstStartSendsTheInstallLaunchWithDeviceVersionBatteryAndReferrer() throws Exception {
        // The referrer is set before launch so that the install launch carries it.
        Meldelio.setReferrerInfo(new JSONObject("{'campaign':'spring'}"));
        host.serveConfig("{'version':'1','queueDepth':0}");
        host.launch(null);
        // The battery state is set before the network comes up. The asserted level is the raw 30,
        // not 30 of scale 50 turned into 60 percent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 30).putExtra("scale", 50).putExtra("technology", "Li-ion"));
        host.connect();
        LibraryHost.awaitVersion("1");

        // The launch goes out only when the page calls back "javascriptInit", and it is the first
        // script sent.
        assertTrue(LibraryHost.pageCallsBack("javascriptInit", "ok"));
        List<String> js = LibraryHost.sentJs();
        assertTrue(js.get(0), js.get(0).startsWith("gatewayEval(\"Bootstrapper.onMobileLaunch('install', params);\", '"));
        JSONObject params = LibraryHost.gatewayParams(js.get(0));
        assertEquals("spring", params.getJSONObject("referrerInfo").getString("campaign"));
        assertEquals(Build.MODEL, params.getJSONObject("buildInfo").getString("model"));
        assertEquals(Build.VERSION.SDK_INT, params.getJSONObject("versionInfo").getInt("sdkInt"));
        assertEquals("Li-ion", params.getJSONObject("batteryInfo").getString("technology"));
        assertEquals(30, params.getJSONObject("batteryInfo").getInt("level"));
        assertEquals("1.0", params.getString("appversion"));
        assertEquals("1", params.getString("configVersion"));
        assertEquals(Version.getLabel(), params.getString("eVersion"));
        assertEquals("com.brimeria.android.hbc", params.getJSONObject("activityInfo").getString("name"));

        // a later start of the same version is a launch, of a new version an upgrade
        assertEquals(LaunchType.REGULAR, new ApplicationVersion("1.0").getLaunchType());
        assertEquals(LaunchType.UPGRADE, new ApplicationVersion("1.1").getLaunchType());
        // Constructing 1.1 records the previous and current versions, separated by "|".
        assertEquals("1.0|1.1", Meldelio.getStringFromSharedPrefsForKey("meldelioPrevVersion"));
    }
}
