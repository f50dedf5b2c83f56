package com.meldelio;

import static com.meldelio.LibraryHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.VideoView;

import com.brimeria.android.hbc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class VideoTest {

    private static final String VIDEO = "http://videos.example/intro.mp4";

    @Rule
    public LibraryHost host = new LibraryHost();

    private final List<String> events = new ArrayList<String>();

    private static String config(String version, boolean tracking) {
        String rules = "{'rules':[{'id':'video','enabled':true,'data':[{'opcode':'callJSFunction','value':'video','arg1':'arg:1'}]}]}";
        return "{'version':'" + version + "','queueDepth':-1,'refreshInterval':0,'videoTracking':" + tracking
                + ",'notifications':{'MoviePlayback':{'" + VIDEO + "':{'start':" + rules + ",'pause':" + rules + ",'resume':" + rules
                + ",'complete':" + rules + ",'closed':" + rules + "},"
                + "'.*intro.*':{'keyframe':{'keyframes':[25,50],'rules':[{'id':'keyframe','enabled':true,"
                + "'data':[{'opcode':'callJSFunction','value':'keyframe','arg1':'arg:1','arg2':'arg:2'}]}]}}}}}";
    }

    /**
     * Waits until the page has had the script, keeping what it has had.
     */
    private void awaitScript(String script) {
        waitFor(() -> {
            // Each poll adds what the page has had since the last one, so scripts from earlier
            // polls stay checkable.
            events.addAll(LibraryHost.gatewayScripts());
            return events.contains(script);
        });
    }

    /**
     * A VideoView as the app would set it up, and the woven VideoView.start call.
     */
    private static VideoView play(hbc activity) {
        VideoView video = new VideoView(activity);
        // The rules are keyed by this URI: the exact one for playback events, the ".*intro.*"
        // pattern for keyframes.
        ReflectionHelpers.setField(video, "mUri", Uri.parse(VIDEO));
        // With 60000 ms the keyframes 25 and 50 fall at 15000 and 30000 ms.
        shadowOf(video).setDuration(60000);
        Meldelio.evaluateEvent(video, "start", null);
        return video;
    }

    @Test
    public void playbackReachesTheMoviePlaybackRules() throws Exception {
        ActivityController<hbc> app = host.start(config("1", false));

        // with videoTracking off nothing is tracked
        play(app.get()).start();
        // Long enough for any script to arrive before asserting that none did.
        Thread.sleep(1500);
        assertTrue(LibraryHost.gatewayScripts().isEmpty());

        host.serveConfig(config("2", true));
        // Pausing and resuming lets the served version 2 config, with videoTracking on, be picked
        // up.
        app.pause().resume();
        LibraryHost.awaitVersion("2");

        // a pause is only reported after play
        VideoView video = play(app.get());
        awaitScript("video(\"start\");");
        // The wait shows that no pause or other event follows the start.
        Thread.sleep(1500);
        events.addAll(LibraryHost.gatewayScripts());
        assertEquals(Arrays.asList("video(\"start\");"), events);

        // keyframes fire inside their window only, at most once a second
        video.start();
        // 14000 lies outside the 25% window, so this seek fires nothing.
        video.seekTo(14000);
        // Waiting past the once-a-second limit keeps the next seek from being held back.
        Thread.sleep(1500);
        video.seekTo(15400);
        awaitScript("keyframe(\"keyframe:25\",\"15400\");");
        Thread.sleep(500);
        video.seekTo(29700);
        awaitScript("keyframe(\"keyframe:50\",\"29700\");");
        // Index 0 is the start event; the rest are keyframes.
        List<String> keyframes = new ArrayList<String>(events.subList(1, events.size()));
        assertEquals("keyframe(\"keyframe:25\",\"15400\");", keyframes.get(0));
        assertEquals(keyframes.toString(), "keyframe(\"keyframe:50\",\"29700\");", keyframes.get(keyframes.size() - 1));
        // A keyframe may fire again while the position stays in its window, so up to three are
        // allowed.
        assertTrue(keyframes.toString(), keyframes.size() <= 3);

        video.pause();
        awaitScript("video(\"pause\");");
        video.start();
        awaitScript("video(\"resume\");");
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        awaitScript("video(\"complete\");");
        app.pause();
        awaitScript("video(\"closed\");");
    }
}
