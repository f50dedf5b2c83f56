package com.meldelio;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimeria.android.Hosts;
import com.brimeria.android.hbc;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.*;
import java.util.function.BooleanSupplier;

import tagservice.TagService;

/**
 * The host of a library test: the tag-service stand-in with Constants pointed at it, the app
 * started as its launcher would start it, and the hidden tag page as the page would act.
 * Test classes using it run with @Config(shadows = LibraryHost.RecordingWebView.class).
 */
public class LibraryHost extends ExternalResource {

    public static final String CONFIG_PATH = "/mobile/android/cg.php";

    /**
     * Keeps every URL a WebView loads, JavaScript included.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> loaded = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    public TagService service;

    @Override
    protected void before() throws Throwable {
        service = new TagService();
        service.pointConstantsAtIt();
    }

    @Override
    protected void after() {
        service.stop();
        Hosts.resetAcra();
    }

    public void serveConfig(String json) {
        service.serve(CONFIG_PATH, "application/json", json);
    }

    /**
     * Starts the app's launcher activity, which starts the library.
     */
    public ActivityController<hbc> launch(Intent intent) {
        return Robolectric.buildActivity(hbc.class, intent).setup();
    }

    /**
     * Serves the config, launches the app, brings the network up and waits for the config; then
     * the tag page finishes loading.
     */
    public ActivityController<hbc> start(String config) throws JSONException {
        serveConfig(config);
        ActivityController<hbc> app = launch(null);
        connect();
        awaitVersion(new JSONObject(config).getString("version"));
        pageFinished();
        return app;
    }

    public static void awaitVersion(String version) {
        waitFor(() -> version.equals(Meldelio.getConfigVersion()));
    }

    /**
     * @return the rules of a config key: one rule that calls the function with the arguments given
     *         as JSON members, e.g. ",'arg1':'arg:0'"
     */
    public static String callRule(String function, String args) {
        return "{'rules':[{'id':'" + function + "','enabled':true,'data':[{'opcode':'callJSFunction','value':'" + function + "'"
                + args + "}]}]}";
    }

    /**
     * An event of a method of java.lang.String, as the app would report one.
     */
    public static void event(String method, Object... args) {
        Meldelio.evaluateEvent(null, String.class, method, args);
    }

    /**
     * The network comes up: the library downloads its config.
     */
    public void connect() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Waits until the config download in flight, if any, has been handled.
     */
    public static void awaitConfig() {
        waitFor(() -> Boolean.FALSE.equals(Utils.getFieldValue(Meldelio.getInstance(), "waitingForConfig")));
    }

    public int configRequests() {
        int count = 0;
        for (TagService.Request request : service.requests()) {
            count += (CONFIG_PATH.equals(request.path) ? 1 : 0);
        }
        return count;
    }

    public static WebView tagPage() {
        return (WebView) Utils.getFieldValue(Meldelio.getInstance(), "webview");
    }

    public static WebViewClient tagPageClient() {
        return ((ShadowWebView) Shadow.extract(tagPage())).getWebViewClient();
    }

    /**
     * The tag page finished loading.
     */
    public static void pageFinished() {
        tagPageClient().onPageFinished(tagPage(), Meldelio.getTagContainerUrl());
        ShadowLooper.idleMainLooper();
    }

    /**
     * The tag page calls back with a result for the callback id.
     */
    public static boolean pageCallsBack(String id, String result) {
        boolean handled = tagPageClient().shouldOverrideUrlLoading(tagPage(), "meldelio://" + id + "/" + Uri.encode(result));
        ShadowLooper.idleMainLooper();
        return handled;
    }

    /**
     * @return the JavaScript sent to the tag page since the last call, oldest first
     */
    public static List<String> sentJs() {
        ShadowLooper.idleMainLooper();
        List<String> sent = new ArrayList<String>();
        RecordingWebView page = Shadow.extract(tagPage());
        for (Iterator<String> urls = page.loaded.iterator(); urls.hasNext(); ) {
            String url = urls.next();
            if (url.startsWith("javascript:")) {
                sent.add(url.substring("javascript:".length()));
                urls.remove();
            }
        }
        return sent;
    }

    /**
     * @return the script of each gatewayEval(script, params) sent to the tag page since the last call
     */
    public static List<String> gatewayScripts() {
        List<String> scripts = new ArrayList<String>();
        for (String js : sentJs()) {
            if (js.startsWith("gatewayEval(\"")) {
                String script = js.substring("gatewayEval(\"".length(), js.indexOf("\", '"));
                scripts.add(script.replace("\\\\", "\u0000").replace("\\\"", "\"").replace("\u0000", "\\"));
            }
        }
        return scripts;
    }

    /**
     * @return the pages loaded into the tag page's WebView, oldest first
     */
    public static List<String> pagesLoaded() {
        sentJs();
        return ((RecordingWebView) Shadow.extract(tagPage())).loaded;
    }

    /**
     * @return the params object of a gatewayEval call: the JSON inside its '...' argument
     */
    public static JSONObject gatewayParams(String js) throws JSONException {
        String quoted = js.substring(js.indexOf("\", '") + 4, js.length() - "');".length());
        return new JSONObject(quoted.replace("\\\\", "\u0000").replace("\\'", "'").replace("\u0000", "\\"));
    }
}
