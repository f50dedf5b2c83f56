package com.meldelio;

import static com.meldelio.LibraryHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brimeria.android.hbc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import tagservice.TagService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class AdminModeTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    /**
     * Returns the first POST the tag service saw, or null if there is none yet.
     */
    private TagService.Request upload() {
        for (TagService.Request request : host.service.requests()) {
            if ("POST".equals(request.method)) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void anAdminLaunchNotifiesTagsItsRequestsAndUploadsScreenshots() throws Exception {
        host.serveConfig("{'version':'1','queueDepth':-1,'refreshInterval':0,'uploadUrl':'" + host.service.host() + "'}");
        // The launch URI's query turns on admin and test mode.
        ActivityController<hbc> app = host.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("meldelio://launch?adminMode=true&testMode=true")));
        assertTrue(Meldelio.isAdminMode());
        assertTrue(Meldelio.isTestMode());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(Constants.ID_MELDELIO_ADMIN_NOTIFICATION);
        assertEquals("Client: brimeria, app: hbc", shadowOf(notification).getContentText().toString());
        assertNotNull(notification.getLargeIcon());

        host.connect();
        LibraryHost.awaitVersion("1");
        // Both flags are appended to the config request and to the tag page URL.
        assertTrue(host.service.requests().get(0).query.endsWith("&admin=true&testing=true"));
        assertTrue(Meldelio.getTagContainerUrl().endsWith("&admin=true&testing=true"));

        // each pause uploads a screenshot of the activity's content
        app.pause();
        // The upload happens off the test thread, so the test polls for it.
        waitFor(() -> null != upload());
        TagService.Request upload = upload();
        assertEquals("/mobile/android/image.php", upload.path);
        assertTrue(upload.query, upload.query.startsWith("clientid=brimeria&app=hbc&version=1.0&nstnid="));
        assertTrue(upload.query, upload.query.endsWith("&admin=true&testing=true"));
        String body = new String(upload.body, "ISO-8859-1");
        assertTrue(body.contains("filename=\"screenshot.png\"") && body.contains("\u0089PNG"));

        // in debug mode events go to meldelioDebug instead of the rules
        host.serveConfig("{'version':'2','queueDepth':-1,'debugMode':true}");
        app.resume();
        LibraryHost.awaitVersion("2");
        // Marks the tag page as loaded, then drains older scripts, so only the debug call is left
        // to check.
        LibraryHost.pageFinished();
        LibraryHost.gatewayScripts();
        Meldelio.evaluateEvent("target", "tapped", null);
        List<String> scripts = LibraryHost.gatewayScripts();
        // A null argument list reaches meldelioDebug as the string 'null'.
        assertEquals(Arrays.asList("meldelioDebug('target','tapped','null');"), scripts);
    }
}
