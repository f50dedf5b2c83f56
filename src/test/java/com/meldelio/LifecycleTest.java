package com.meldelio;

import static com.meldelio.LibraryHost.gatewayScripts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brimeria.android.Hosts;
import com.brimeria.android.cardio.CardIOScanActivity;
import com.brimeria.android.hbc;
import com.meldelio.model.fragment.ESherlockDialogFragment;
import com.meldelio.model.fragment.ESherlockFragment;
import com.meldelio.model.fragment.ESherlockListFragment;
import com.meldelio.model.fragment.MeldelioDialogFragment;
import com.meldelio.model.fragment.MeldelioFragment;
import com.meldelio.model.fragment.MeldelioListFragment;

import org.apache.cordova.DroidGap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class LifecycleTest {

    public static class Plain extends MeldelioFragment { }

    public static class Listing extends MeldelioListFragment { }

    public static class Popup extends MeldelioDialogFragment { }

    public static class Sherlock extends ESherlockFragment { }

    public static class SherlockListing extends ESherlockListFragment { }

    public static class SherlockPopup extends ESherlockDialogFragment { }

    @Rule
    public LibraryHost host = new LibraryHost();

    /**
     * The rule stores the target's simple class name in register c and then reads the calling
     * method name. It sends life("Class","method").
     */
    private static final String LIFE = "{'rules':[{'id':'life','enabled':true,'data':[{'opcode':'getInvTarget'},"
            + "{'opcode':'callMethod','value':'getClass'},{'opcode':'callMethod','value':'getSimpleName'},"
            + "{'opcode':'setRegisterCV','value':'c'},{'opcode':'getCallingMethodName'},"
            + "{'opcode':'callJSFunction','value':'life','arg1':'r:c','arg2':'cv'}]}]}";

    private static List<String> events(List<String> scripts, String className) {
        List<String> events = new ArrayList<String>();
        for (String script : scripts) {
            // The prefix includes the closing quote and comma, so "Sherlock" does not also collect
            // "SherlockListing".
            if (script.startsWith("life(\"" + className + "\",")) {
                events.add(script.substring(("life(\"" + className + "\",\"").length(), script.length() - "\");".length()));
            }
        }
        return events;
    }

    /**
     * Hosts one fragment of each kind of a base family and clicks the list's first item.
     */
    private static ActivityController<? extends FragmentActivity> host(Class<? extends FragmentActivity> type, Fragment plain,
            ListFragment list, DialogFragment dialog) {
        ActivityController<? extends FragmentActivity> activity = Robolectric.buildActivity(type).setup();
        FragmentManager fragments = activity.get().getSupportFragmentManager();
        // Adding plain and list fragments and then showing the dialog gives one fragment of each
        // kind.
        fragments.beginTransaction().add(android.R.id.content, plain).add(android.R.id.content, list).commit();
        // Pending transactions run now, so each fragment is attached and has its view before the
        // next step.
        fragments.executePendingTransactions();
        dialog.show(fragments, "dialog");
        fragments.executePendingTransactions();
        // The adapter is set only after the list fragment's view exists, because getListView needs
        // it.
        list.setListAdapter(new ArrayAdapter<String>(activity.get(), android.R.layout.simple_list_item_1, new String[]{"one"}));
        // The click comes while the fragments are resumed, which places onListItemClickFragment
        // before the pause callbacks.
        list.getListView().performItemClick(list.getListView(), 0, 0);
        return activity;
    }

    @Test
    public void lifecycleCallbacksOfTheBaseClassesReachTheirRules() throws Exception {
        // The escaped pattern matches the nested test fragments. For CardIOScanActivity the method
        // pattern lists only the asserted callbacks. hbc reports only onResult.
        ActivityController<hbc> app = host.start("{'version':'1','queueDepth':-1,'classes':{'com\\\\.meldelio\\\\.LifecycleTest\\\\$.*':{'on.*':" + LIFE + "},"
                + "'com.brimeria.android.cardio.CardIOScanActivity':{'on(Create|Start|Restart|Resume|Result|Pause|Stop|Destroy)':" + LIFE + "},"
                + "'com.brimeria.android.hbc':{'onResult':" + LIFE + "},"
                + "'com.meldelio.model.MeldelioApplication':{'onLowMemory':" + LIFE + "}}}");

        // the app's own activities: the card scan activity and hbc
        DroidGap.ExposedJsApi page = (DroidGap.ExposedJsApi) shadowOf(Hosts.appView(app.get())).getJavascriptInterface("_cordovaNative");
        page.exec("CardIOPlugin", "OpenCardIO", "scan", "[{}]");
        ShadowLooper.idleMainLooper();
        ActivityController<CardIOScanActivity> scan = Robolectric.buildActivity(CardIOScanActivity.class,
                shadowOf(app.get()).getNextStartedActivity()).setup();
        // A cancelled result with null data still reports onResult. It arrives after setup, so it
        // follows onResume.
        shadowOf(scan.get()).receiveResult(shadowOf(scan.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        scan.pause().stop().restart().resume().pause().stop().destroy();
        // The result is delivered for the intent started here with request code 7.
        app.get().startActivityForResult(new Intent("pick"), 7);
        shadowOf(app.get()).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        // onLowMemory is reported under the class name MeldelioApplication.
        RuntimeEnvironment.getApplication().onLowMemory();
        List<String> scripts = gatewayScripts();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onResult", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onPause", "onStop", "onDestroy"), events(scripts, "CardIOScanActivity"));
        assertEquals(Arrays.asList("onResult"), events(scripts, "hbc"));
        assertEquals(Arrays.asList("onLowMemory"), events(scripts, "MeldelioApplication"));

        // support-v4 fragments in a FragmentActivity, Sherlock ones in a SherlockFragmentActivity
        Plain plain = new Plain();
        ActivityController<? extends FragmentActivity> supportHost = host(FragmentActivity.class, plain, new Listing(), new Popup());
        ActivityController<? extends FragmentActivity> sherlockHost = host(SherlockFragmentActivity.class, new Sherlock(),
                new SherlockListing(), new SherlockPopup());
        // The fragment's result goes through its host activity and then back to the fragment as
        // onResultFragment.
        plain.startActivityForResult(new Intent("photo"), 3);
        shadowOf(supportHost.get()).receiveResult(new Intent("photo"), Activity.RESULT_OK, null);
        supportHost.pause().stop().destroy();
        sherlockHost.pause().stop().destroy();
        scripts = gatewayScripts();
        // Most fragment callbacks carry a "Fragment" suffix. onAttach and onDestroyView do not.
        List<String> fragment = Arrays.asList("onAttach", "onCreateFragment", "onCreateViewFragment", "onActivityCreatedFragment",
                "onResumeFragment", "onPauseFragment", "onDestroyView", "onDestroyFragment", "onDetachFragment");
        List<String> listFragment = new ArrayList<String>(fragment);
        // Index 5 is right after onResumeFragment, before onPauseFragment.
        listFragment.add(5, "onListItemClickFragment");
        List<String> resultFragment = new ArrayList<String>(fragment);
        resultFragment.add(5, "onResultFragment");
        assertEquals(resultFragment, events(scripts, "Plain"));
        assertEquals(listFragment, events(scripts, "Listing"));
        // Dialog fragments report the same sequence as plain ones.
        assertEquals(fragment, events(scripts, "Popup"));
        assertEquals(fragment, events(scripts, "Sherlock"));
        assertEquals(listFragment, events(scripts, "SherlockListing"));
        assertEquals(fragment, events(scripts, "SherlockPopup"));
    }
}
