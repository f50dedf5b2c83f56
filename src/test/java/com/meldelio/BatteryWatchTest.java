package com.meldelio;

import static com.meldelio.LibraryHost.gatewayScripts;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class BatteryWatchTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    private static void battery(int level) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 200));
        ShadowLooper.idleMainLooper();
        // A ping after each change shows through its rule's script whether rules are running.
        LibraryHost.event("ping");
    }

    @Test
    public void aLowBatteryStopsTheRulesUntilItIsAboveTheLargerThreshold() throws Exception {
        host.start("{'version':'1','queueDepth':-1,'batteryWatchEnabled':true,'batteryWatchLevelDefault':20,"
                + "'batteryWatchLevelClientPreferred':30,'classes':{'java.lang.String':{'ping':" + LibraryHost.callRule("ping", "") + "}}}");
        battery(100);
        assertEquals(Arrays.asList("ping();"), gatewayScripts());
        // 25 % is above the default threshold, below the client's
        battery(50);
        assertTrue(gatewayScripts().isEmpty());
        // 35 % clears the client's 30, so the rules run again.
        battery(70);
        assertEquals(Arrays.asList("ping();"), gatewayScripts());
    }
}
