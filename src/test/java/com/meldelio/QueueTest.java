package com.meldelio;

import static com.meldelio.LibraryHost.gatewayScripts;
import static com.meldelio.LibraryHost.waitFor;
import static org.junit.Assert.*;

import android.content.Context;

import com.brimeria.android.hbc;
import com.meldelio.model.QueueItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class QueueTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    private static ArrayList<Serializable> queue(String js) {
        return new ArrayList<Serializable>(Arrays.asList(new QueueItem(js, "rule", new Date(), "{}")));
    }

    private static String day(int daysAgo) {
        // The L suffix keeps the product long; from 25 days an int product would pass 2^31 and
        // wrap.
        return Constants.QUEUE_FORMAT.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ArrayList<Serializable>> savedQueues() {
        try {
            ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput("meldelioQ"));
            Map<String, ArrayList<Serializable>> queues = (Map<String, ArrayList<Serializable>>) in.readObject();
            in.close();
            return queues;
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void savedQueuesAreReadAtStartSentWhenFreshAndTodaysQueueIsSavedOnPause() throws Exception {
        // the previous run saved its queues
        Map<String, ArrayList<Serializable>> previous = new HashMap<String, ArrayList<Serializable>>();
        previous.put(day(0), queue("today()"));
        previous.put(day(2), queue("twoDaysAgo()"));
        previous.put(day(10), queue("tenDaysAgo()"));
        ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("meldelioQ", Context.MODE_PRIVATE));
        out.writeObject(previous);
        out.close();

        // With freshness 3 the day-0 and day-2 queues go out and the day-10 one is dropped, as the
        // next assertion checks.
        ActivityController<hbc> app = host.start("{'version':'1','queueDepth':5,'freshness':3,'persistentStoreEnabled':true,"
                + "'classes':{'java.lang.String':{'later':" + LibraryHost.callRule("later", ",'arg1':'arg:0','arg':'true'") + "}}}");
        assertEquals(new HashSet<String>(Arrays.asList("today()", "twoDaysAgo()")), new HashSet<String>(gatewayScripts()));
        // Once sent, the queues are saved again as today's key alone, holding an empty list.
        waitFor(() -> Collections.singletonMap(day(0), new ArrayList<Serializable>()).equals(savedQueues()));

        // The event runs the "later" rule, queuing JS that only the pause will save.
        LibraryHost.event("later", "x");
        app.pause();
        waitFor(() -> {
            Map<String, ArrayList<Serializable>> saved = savedQueues(); // null while the saver writes
            return null != saved && 1 == saved.get(day(0)).size();
        });
        List<Serializable> today = savedQueues().get(day(0));
        // The argument is saved quoted and escaped, so x reads back as later(\"x\");.
        assertEquals("later(\\\"x\\\");", ((QueueItem) today.get(0)).getJs());
    }
}
