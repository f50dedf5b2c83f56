/*
 * Stand-in for Apache Cordova 2.x's DroidGap (not served in the 2.x API this app calls): an
 * activity that shows the start page in a WebView with the splash screen over it, and runs the
 * plugins of res/xml/config.xml when the page's JavaScript calls _cordovaNative.exec.
 */
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class DroidGap extends Activity implements CordovaInterface {

    protected WebView appView;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Config.init(this);
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml can not be read", e);
        }
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
        setContentView(appView);
    }

    /**
     * Keeps the value in the intent's extras, where loadUrl reads "splashscreen".
     */
    public void setIntegerProperty(String name, int value) {
        getIntent().putExtra(name, value);
    }

    /**
     * Loads the url, with the splashscreen drawable, if one is set, shown for time ms.
     */
    public void loadUrl(String url, int time) {
        appView.loadUrl(url);
        int splash = getIntent().getIntExtra("splashscreen", 0);
        if (0 != splash) {
            final Dialog splashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            ImageView image = new ImageView(this);
            image.setImageResource(splash);
            splashDialog.setContentView(image);
            splashDialog.setCancelable(false);
            splashDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashDialog.dismiss();
                }
            }, time);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The page's way into the plugins: _cordovaNative.exec(service, action, callbackId, argumentsJson).
     */
    public class ExposedJsApi {

        @JavascriptInterface
        public boolean exec(String service, String action, String callbackId, String arguments) throws Exception {
            CordovaPlugin plugin = plugins.get(service);
            if (null == plugin) {
                // A service missing from config.xml throws here, where Cordova answers the
                // callback with a class-not-found error.
                plugin = (CordovaPlugin) Class.forName(Config.getPluginClass(service)).newInstance();
                plugin.cordova = DroidGap.this;
                plugins.put(service, plugin);
            }
            return plugin.execute(action, new JSONArray(arguments), new CallbackContext(callbackId, appView));
        }
    }
}
