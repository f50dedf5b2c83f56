package com.meldelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.meldelio.ads.MeldelioAdListener;
import com.meldelio.controller.JavascriptProcessorUsingWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.meldelio.model.AdNotification;
import com.meldelio.model.ApplicationVersion;
import com.meldelio.model.MeldelioChromeClient;
import com.meldelio.model.MeldelioWebViewClient;
import com.meldelio.model.InstructionProcessor;
import com.meldelio.model.JavascriptProcessor;
import com.meldelio.model.JavascriptResultCallback;
import com.meldelio.model.MoviePlaybackNotification;
import com.meldelio.model.Notification;
import com.meldelio.model.QueueItem;
import com.meldelio.socket.WebSocketFactory;
import com.meldelio.utils.BatteryInfoManager;
import com.meldelio.video.Keyframe;
import com.meldelio.video.Tracker;
import com.google.ads.AdListener;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import dalvik.system.DexClassLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class serves as the gateway to the Meldelio library.
 * All configuration and settings for the library are housed here.
 * Primarily statics, backed by a single instance.
 */
public class Meldelio implements View.OnClickListener {

    /* BEGIN INSTANCE DATA */

    // is the library initialized yet
    private boolean wasStarted = false;
    // what is the current status of our connection (connected or not)
    private boolean connectionStatus = false;
    // have we loaded the initial webview
    private boolean webviewLoaded = false;
    // are we waiting for the webview to be loaded
    private boolean waitingForWebview = false;
    // are we waiting for the configuration file to load
    private boolean waitingForConfig = false;
    // how often to refresh the remote configuration file in minutes
    // initially set to default of 30
    private int configRefreshInterval = 30;
    // have the modules been loaded
    private boolean modulesLoaded = false;
    // the md5 of the configuration file
    private String configHash = "unknown";
    // the version field in the configuration file
    private String configVersion = "unknown";
    private JSONArray initRules = null;
    // are we running in admin mode
    private boolean isAdminMode = false;
    // are we running in privacy mode
    private boolean isPrivacyMode = false;
    // is the privacy mode set
    private boolean isPrivacyModeVerified = false;
    // do we show the privacy statement
    private boolean showPrivacyStatement = false;
    // the privacy statement message shown in the privacy dialog
    private String privacyStatement = "This application tracks data to improve your experience, you can choose to disable tracking below. Disable tracking?";
    // the privacy version which is just the md5 of privacyStatement
    private String privacyVersion = Utils.md5(privacyStatement);
    // the dialog object to display the privacy statement
    private Dialog privacyDialog;
    // is this enabled to run in test mode
    private boolean isTestMode = false;
    // should the remote configuration be downloaded again even if one is already loaded
    private boolean refreshConfigs = false;
    // when the configuration file was last refreshed
    private Date lastConfigRefresh;
    // how many items are allowed to be in the client side cache before processing
    private int queueDepth;
    // the queues, keyed by formatted date
    private Map<String, ArrayList<Serializable>> queues;
    // what is in todays session queue
    private ArrayList<Serializable> todaysQueue;
    // is todays queue dirty
    private boolean isTodaysQueueDirty = false;
    private int maxQueueSize = Constants.MAX_QUEUE_SIZE;
    // hash of the wifi mac address
    private String macHash;
    // do we stop processing rules when the battery is low
    private boolean batteryWatchEnabled = false;
    // default battery level threshold
    private int batteryWatchLevelDefault = 20;
    // battery level threshold preferred by the client configuration
    private int batteryWatchLevelClient = batteryWatchLevelDefault;
    // is rule processing shut off because the battery is below the threshold
    private boolean batteryKillEnabled = false;
    // maps the class name (which may be a regex) to its compiled pattern
    private Map<String, Pattern> classKeys;
    // maps the method name (which may be a regex) to its compiled pattern
    private Map<String, Pattern> classMethodKeys;
    // maps the notification name to the compiled patterns of its types
    private Map<String, Map<String, Pattern>> notificationKeys;
    // this is CPU for the processing of instructions
    private InstructionProcessor cpu;
    // this is current rule identifier
    private String curRuleId;

    /* END INSTANCE DATA */

    /* BEGIN PRIVATE SUPPORT DATA */

    // where to send the request for the configuration settings for the container
    private String configURL;
    // the full URL to actually evaluate as an HTML page content
    private String tagContainerUrl;
    // the application context
    private Context context;
    // this is used by the js processor
    private WebView webview;
    // this is used by the js processor
    private MeldelioWebViewClient webviewClient;
    // processes javascript in the webview
    private JavascriptProcessor jsProcessor;
    // this is used by the js processor
    private WebChromeClient webChromeClient;
    // this is used to asynchronously get all of our external pieces
    private AsyncHttpClient client;
    // this is the current json object that hold all the details on how the app should work
    private JSONObject config;
    // maps the response handler of a module request to the module definition
    private Map<AsyncHttpResponseHandler, JSONObject> moduleMap;
    // holds the http clients used for module requests
    private ArrayList<AsyncHttpClient> reqHolder;
    // the application version and launch type information
    private ApplicationVersion versionInfo;
    // save the activities current activity
    private Activity currentActivity;
    // save the current activity name
    private String currentActivityName;
    // the activity that was used to start the library
    private Activity mainActivity;
    // the client id
    private String clientId;
    // likewise, the application id
    private String appId;
    // the android id of the particular handset
    private String udid;
    // the version name of the application
    private String version;
    // referrer info set via setReferrerInfo
    private static JSONObject referrerInfo;
    // handle to the application part of the activity, used for loading modules for example
    private Application application;
    // this class is used to get the battery information and provide that into JSON for delivery from the client
    private BatteryInfoManager batteryInfo;
    // a cached version of the current date object
    private Date today;
    // the same date object in a formatted version
    private String now;
    // gathers the build and version information of the device
    private DeviceInfoGatherer deviceInfoGatherer;
    // the cache of parsed rules
    private Map<String, JSONArray> ruleCache;
    // this is returned by android itself and indicates what carrier the phone is using
    private String carrierName;
    // is the persistent store enabled on the android devices
    private boolean persistentStoreEnabled = false;
    // save a pointer to the queue thread
    private Thread queueSaverThread;
    // does this pick up on video events
    private boolean videoTrackingEnabled = false;
    // the video tracker
    private Tracker videoTracker = null;
    // does this pick up on Ad events
    private boolean adTrackingEnabled = false;
    // holds the keyframe config for later parsing
    private Map<String, JSONArray> videoKeyframes;
    /* END PRIVATE SUPPORT DATA */

    /* START static context */

    private static final class SingletonHolder {
        public final static Meldelio instance = new Meldelio();
    }

    public static Meldelio getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Sets the referrer info included in the context params.
     *
     * @param refInfo
     */
    public static void setReferrerInfo(JSONObject refInfo) {
        referrerInfo = refInfo;
    }

    /* END static context */

    /**
     * This is the single default constructor. It is private beacause we need to ensure that only
     * 1 instance of this class is instantiated.
     */
    @SuppressWarnings("deprecation")
    private Meldelio() {
    }

    /**
     * Starts the library with the given activity.
     *
     * @param a the Activity to use for bootstrapping the library
     */
    public static void bootstrap(Activity a, String clientId, String appId) {
        Meldelio.getInstance().start(a, clientId, appId);
    }

    /**
     * This method initializes the library, only the first call has any effect
     *
     * @param a the Activity to use for bootstrapping the library
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void start(Activity a, String clientId, String appId) {
        try {
            if (true != wasStarted) {
                Log.println(Log.INFO, "Meldelio", "Starting Meldelio Mobile Version: " + Version.getLabel());
                this.mainActivity = a;
                currentActivity = mainActivity;
                currentActivityName = currentActivity.getClass().getName();
                this.clientId = clientId;
                this.appId = appId;
                lastConfigRefresh = null;
                today = new Date();
                now = Constants.QUEUE_FORMAT.format(today);
                moduleMap = new HashMap<AsyncHttpResponseHandler, JSONObject>();
                reqHolder = new ArrayList<AsyncHttpClient>();
                ruleCache = new HashMap<String, JSONArray>();
                classKeys = new HashMap<String, Pattern>();
                classMethodKeys = new HashMap<String, Pattern>();
                notificationKeys = new HashMap<String, Map<String, Pattern>>();
                videoKeyframes = new HashMap<String, JSONArray>();
                cpu = InstructionProcessorManager.getProcessor();
                context = a.getApplicationContext();
                application = a.getApplication();
                try {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    carrierName = manager.getNetworkOperatorName();
                } catch (Exception e) {
                    carrierName = "na";
                }
                CookieSyncManager.createInstance(context);
                udid = Settings.System.getString(a.getContentResolver(), "android_id");
                udid = (udid == null ? "undefined" : udid);
                try {
                    WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInf = wifiMan.getConnectionInfo();
                    macHash = Utils.md5(wifiInf.getMacAddress());
                } catch (Exception e) {
                    macHash = "";
                }
                try {
                    PackageInfo packageInfo = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
                    version = String.valueOf(packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    version = "0.0";
                }
                batteryInfo = new BatteryInfoManager();
                deviceInfoGatherer = new DeviceInfoGatherer(udid, macHash);
                versionInfo = new ApplicationVersion(version);
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                context.registerReceiver(batteryInfo, batteryFilter);
                parseIntentData();
                setupListeners();
                initQueues();
                client = new AsyncHttpClient();
                configURL = Utils.buildConfigURL(clientId, appId, versionInfo.getCurrentVersion(), udid, configHash,
                        carrierName, macHash, Version.getLabel(), String.valueOf(isAdminMode), String.valueOf(isTestMode));
                webChromeClient = new MeldelioChromeClient(cpu);
                webview = new WebView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                webview.setLayoutParams(lp);
                webview.getSettings().setJavaScriptEnabled(true);
                jsProcessor = new JavascriptProcessorUsingWebView(webview);
                webviewClient = new MeldelioWebViewClient(jsProcessor);
                webview.setWebViewClient(webviewClient);
                webview.setWebChromeClient(webChromeClient);
                webview.addJavascriptInterface(new WebSocketFactory(webview), "WebSocketFactory");
                jsProcessor.addCallbackForIdWithoutProcessingJS("javascriptInit", new JavascriptResultCallback() {
                    @Override
                    public final void process(String result) {
                        callJSAppLifeCycleEventHandler();
                        callJSErrorEventHandler();
                        evaluateRules(initRules, null, null, null);
                    }
                });
                tagContainerUrl = Utils.buildTagContainerURL(clientId, appId, configVersion, udid, carrierName,
                        macHash, Version.getLabel(), String.valueOf(isAdminMode), String.valueOf(isTestMode));
                try {
                    InputStream embeddedConfigStream = a.getAssets().open("meldelio.json");
                    StringWriter writer = new StringWriter();
                    Utils.copy(new InputStreamReader(embeddedConfigStream), writer);
                    embeddedConfigStream.close();
                    JSONObject configObj = new JSONObject(writer.toString());
                    parseConfig(configObj);
                    refreshConfigs = true;
                } catch (FileNotFoundException fe) {
                    // ignore file not found exceptions
                } catch (Throwable t) {
                    Log.e("MeldelioError", Log.getStackTraceString(t));
                }
                wasStarted = true;
            }
        } catch (Exception e) {
            Log.e("MeldelioError", Log.getStackTraceString(e));
        }
    }

    /**
     * This method downloads the remote configuration. There is a check to indicate that we are
     * currently doing that so as to prevent duplicate requests.
     */
    @SuppressWarnings("unused")
    public static void loadNetworkResources() {
        Meldelio.getInstance().loadNetworkResourcesInternal();
    }

    private void loadNetworkResourcesInternal() {
        if ((null == config || true == refreshConfigs) && !waitingForConfig) {
            configURL = Utils.buildConfigURL(clientId, appId, versionInfo.getCurrentVersion(),
                    udid, configHash, carrierName, macHash, Version.getLabel(),
                    String.valueOf(isAdminMode), String.valueOf(isTestMode));
            client.get(configURL, new JsonHttpResponseHandler() {
                @Override
                public final void onSuccess(JSONObject response) {
                    parseConfig(response);
                    saveConfig();
                    waitingForConfig = false;
                    if ((false == webviewLoaded || true == refreshConfigs)
                            && !waitingForWebview) {
                        tagContainerUrl = Utils.buildTagContainerURL(clientId, appId, configVersion, udid, carrierName,
                                macHash, Version.getLabel(), String.valueOf(isAdminMode), String.valueOf(isTestMode));
                        webview.loadUrl(tagContainerUrl);
                        waitingForWebview = true;
                    }
                }

                @Override
                public final void onFailure(Throwable e) {
                    waitingForConfig = false;
                    loadSavedConfig();
                }
            });
            waitingForConfig = true;
        }
    }

    /**
     * Marks the webview as loaded, processes the stored data the first time and evaluates the
     * init rules once the modules are loaded.
     */
    @SuppressWarnings("unused")
    public static void webviewLoaded() {
        Meldelio.getInstance().webviewLoadedInternal();
    }

    private void webviewLoadedInternal() {
        if (false == webviewLoaded) {
            webviewLoaded = true;
            processOldData();
        }
        if (true == modulesLoaded) {
            evaluateRules(initRules, null, null, null);
            initRules = null;
        }
    }

    /**
     * This is an internal method that responsible for parsing the current configuration json object.
     * Responses that are empty, flagged as current or identical to the loaded configuration are ignored.
     *
     * @param response JSON object to be parsed as the current configuration state of the application
     */
    private void parseConfig(JSONObject response) {
        try {
            // only parse a non empty response that differs from the current configuration
            if (response.length() != 0
                    && (true != response.has("isCurrent") || true != response.getBoolean("isCurrent"))
                    && true != configHash.equals(Utils.md5(response.toString()))) {
                // set the refresh time
                lastConfigRefresh = new Date();
                // empty the rulecache
                ruleCache.clear();
                classKeys.clear();
                classMethodKeys.clear();
                notificationKeys.clear();
                videoKeyframes.clear();
                // set the current config off of the respons
                config = response;
                configVersion = (config.has("version") ? config.getString("version") : version);
                // set the queue depth from the response received
                queueDepth = config.getInt("queueDepth");
                configRefreshInterval = (config.has("refreshInterval") ? config.getInt("refreshInterval") : configRefreshInterval);
                configHash = Utils.md5(config.toString());
                maxQueueSize = (config.has("maxQueue") ? config.getInt("maxQueue") : maxQueueSize);
                initRules = (config.has("init") ? config.getJSONArray("init") : null);
                Utils.setUploadURL((config.has("uploadUrl") ? config.getString("uploadUrl") : Constants.UPLOAD_HOST));
                boolean prevPersistentStore = persistentStoreEnabled;
                persistentStoreEnabled = (config.has("persistentStoreEnabled") ? config.getBoolean("persistentStoreEnabled") : persistentStoreEnabled);
                if (!persistentStoreEnabled && prevPersistentStore != persistentStoreEnabled) {
                    clearPersistentStore();
                }
                showPrivacyStatement = (config.has("privacyEnabled") ? config.getBoolean("privacyEnabled") : showPrivacyStatement);
                privacyStatement = (config.has("privacyStatement") ? config.getString("privacyStatement") : privacyStatement);
                String newPrivacyVersion = Utils.md5(privacyStatement);
                if (!privacyVersion.equals(newPrivacyVersion)) {
                    isPrivacyModeVerified = false;
                    privacyVersion = newPrivacyVersion;
                }
                if (showPrivacyStatement && !isPrivacyModeVerified) {
                    Utils.showPrivacyDialog(currentActivity);
                }
                videoTrackingEnabled = (config.has("videoTracking") ? config.getBoolean("videoTracking") : videoTrackingEnabled);
                adTrackingEnabled = (config.has("adTracking") ? config.getBoolean("adTracking") : adTrackingEnabled);
                batteryWatchEnabled = (config.has("batteryWatchEnabled") ? config.getBoolean("batteryWatchEnabled") : batteryWatchEnabled);
                batteryWatchLevelDefault = (config.has("batteryWatchLevelDefault") ? config.getInt("batteryWatchLevelDefault") : batteryWatchLevelDefault);
                batteryWatchLevelClient = (config.has("batteryWatchLevelClientPreferred") ? config.getInt("batteryWatchLevelClientPreferred") : batteryWatchLevelClient);
                processBatteryLevel();
                JSONObject classes = (null != config && config.has("classes") ? config.getJSONObject("classes") : null);
                if (null != classes) {
                    Iterator<String> keys = classes.keys();
                    while (keys.hasNext()) {
                        String className = keys.next();
                        classKeys.put(className, Pattern.compile(className));
                        JSONObject methods = classes.getJSONObject(className);
                        Iterator<String> methodKeys = methods.keys();
                        while (methodKeys.hasNext()) {
                            String methodName = methodKeys.next();
                            classMethodKeys.put(methodName, Pattern.compile(methodName));
                        }
                    }
                }
                JSONObject notifications = (null != config && config.has("notifications") ? config.getJSONObject("notifications") : null);
                if (null != notifications) {
                    Iterator<String> keys = notifications.keys();
                    while (keys.hasNext()) {
                        String notificationClass = keys.next();
                        Map<String, Pattern> notificationTypeMap = new HashMap<String, Pattern>();
                        JSONObject notificationObj = notifications.getJSONObject(notificationClass);
                        Iterator<String> typeKeys = notificationObj.keys();
                        while (typeKeys.hasNext()) {
                            String type = typeKeys.next();
                            notificationTypeMap.put(type, Pattern.compile(type));
                            if ("MoviePlayback".equals(notificationClass)) {
                                JSONObject movieConfig = notificationObj.getJSONObject(type);
                                if (movieConfig.has("keyframe") && movieConfig.getJSONObject("keyframe").has("keyframes")) {
                                    JSONArray keyframes = movieConfig.getJSONObject("keyframe").getJSONArray("keyframes");
                                    videoKeyframes.put(type, keyframes);
                                }
                            }
                        }
                        notificationKeys.put(notificationClass, notificationTypeMap);
                    }
                }
                JSONArray modules = (config.has("modules") ? config.getJSONArray("modules") : null);
                int numModules = (null == modules ? 0 : modules.length());
                modulesLoaded = (numModules == 0);
                for (int x = 0; x < numModules; x++) {
                    JSONObject module = (JSONObject) modules.get(x);
                    String url = Utils.buildModuleURL(clientId, appId, versionInfo.getCurrentVersion(), (String) module.get("name"),
                            Version.getLabel(), String.valueOf(isAdminMode), String.valueOf(isTestMode));
                    AsyncHttpClient client = new AsyncHttpClient();
                    BinaryHttpResponseHandler rh = new BinaryHttpResponseHandler(new String[]{".*"}) {
                        @Override
                        public final void onSuccess(byte[] fileData) {
                            loadModule(this, fileData);
                        }

                        @Override
                        public final void onFailure(Throwable e) {
                            Log.e("Meldelio", "Error load modules: " + e.getMessage());
                            moduleMap.remove(this);
                            if (0 == moduleMap.size()) {
                                modulesLoaded = true;
                            }
                        }
                    };
                    moduleMap.put(rh, module);
                    reqHolder.add(client);
                    client.get(url, rh);
                }
            }
        } catch (JSONException e) {
            Log.e("MeldelioError", Log.getStackTraceString(e));
        }
    }

    private void clearPersistentStore() {
        getContext().deleteFile("meldelio");
        getContext().deleteFile("meldelioQ");
    }

    /**
     * This method configures any of the listeners, either programmatical or broadcast receiver, for
     * what this module needs to operate properly.
     */
    private void setupListeners() {

        // add a broadcast receiver for network connectivity changes
        IntentFilter connectionStatusChangeFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                try {
                    ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifi = (connec == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
                    NetworkInfo mobile = (connec == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
                    boolean startingStatus = isConnectionStatus();
                    if (wifi != null && wifi.isConnected()) {
                        setConnectionStatus(true);
                    } else if (mobile != null && mobile.isConnected()) {
                        setConnectionStatus(true);
                    } else {
                        setConnectionStatus(false);
                    }
                    if (true == isConnectionStatus() && false == startingStatus) {
                        loadNetworkResources();
                        processOldData();
                    } else if (!isConnectionStatus() && null == config) {
                        loadSavedConfig();
                    }
                } catch (Exception e) {
                    Log.e("MeldelioError", Log.getStackTraceString(e));
                }
            }
        }, connectionStatusChangeFilter);

    }

    /**
     * This will attempt to load the saved queues, if any, and sets up todays queue.
     */
    @SuppressWarnings("unchecked")
    private void initQueues() {
        // first things first, make sure to initialize the queues
        try {
            FileInputStream in = getContext().openFileInput("meldelioQ");
            ObjectInputStream ois = new ObjectInputStream(in);
            queues = (Map<String, ArrayList<Serializable>>) ois.readObject();
            ois.close();
        } catch (Exception e) {
            queues = new HashMap<String, ArrayList<Serializable>>();
        }
        todaysQueue = (null == queues.get(now) ? new ArrayList<Serializable>() : queues.get(now));
        queues.put(now, todaysQueue);
    }

    /**
     * Shows the admin notification on the current activity.
     */
    protected void enableAdminMode() {
        Utils.showAdminNotification(getCurrentActivity());
    }

    /**
     * This method is responsible for parsing the intent for the data being supplied. This will allow
     * for setting of application wide run level settings such as test mode behavior.
     */
    protected void parseIntentData() {
        // collect the posted data
        Intent intent = getCurrentActivity().getIntent();
        if (intent != null) {
            if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
                Uri data = intent.getData();
                if (null != data && "meldelio".equalsIgnoreCase(data.getScheme())) {
                    try {
                        isAdminMode = Boolean.parseBoolean(data.getQueryParameter("adminMode"));
                        isTestMode = Boolean.parseBoolean(data.getQueryParameter("testMode"));
                    } catch (Throwable t) {
                        // may not have been set, just fall back to defaults
                    }
                    if (isAdminMode) {
                        enableAdminMode();
                    }
                }
            }
        }
    }

    /**
     * A callback interface to capture and toggle the privacy statement selection
     *
     * @param v the view in use
     */
    @Override
    public void onClick(View v) {
        Object viewTag = v.getTag();
        if (null != viewTag && viewTag instanceof String) {
            String tag = (String) viewTag;
            if (tag.indexOf("com.meldelio.privacy") == 0) {
                isPrivacyModeVerified = true;
                isPrivacyMode = tag.equals("com.meldelio.privacy.dialog.btn.yes");
                Utils.hidePrivacyDialog();
            }
        }
    }

    /**
     * Allows clients to explicitly evaluate an event that might not be automatically picked up by the tag.
     * Example:
     * <p/>
     * public synchronized void myCustomMethod() {
     * Meldelio.evaluateEvent(this, "myCustomMethod", null);
     * }
     *
     * @param source the source of the call
     * @param method String the name of the calling method
     * @param args   Object[] of the calling method
     */
    public static void evaluateEvent(Object source, String method, Object[] args) {
        Meldelio.getInstance().evaluateEventInternal(source, method, args);
    }

    /**
     * Evaluates an event for cases where the object itself is not passed in and only the type is available.
     *
     * @param clazz  Class to act on when the target is null
     * @param method String representing name of any method which is invoked with this operation
     * @param args   Object[] representing fixed set of arguments provided to the method or null values if the method does not support input parms
     */
    public static void evaluateEvent(Object target, Class<?> clazz, String method, Object[] args) {
        if (null == target && null != clazz)
            Meldelio.getInstance().evaluateEventInternal(clazz, method, args);
        else
            Meldelio.getInstance().evaluateEventInternal(target, method, args);

    }

    /**
     * @param js          String representing the valid JavaScript to evaluate.  Note: The String is not validated and invalid JavaScript may result in unknown behavior.
     * @param isCacheable Boolean indicating that this state change should be cached or resolved immediately.
     */
    public static void evaluateJS(String js, boolean isCacheable) {
        Meldelio.getInstance().evaluateJSInternal(js, isCacheable);
    }

    private void evaluateEventInternal(Class<?> clazz, String method, Object[] args) {
        if (null != config && true == modulesLoaded) {
            try {
                String sourceClassName = clazz.getName();
                JSONArray rules = parseRules(null, method, args, sourceClassName);
                // if privacy mode then we do not evaluate the rules for this event, return immediately
                if (false == isPrivacyMode) {
                    // if there are rules for the current state then lets process them
                    if (null != rules) {
                        evaluateRules(rules, clazz, method, args);
                    } else {
                        ruleCache.put(sourceClassName + "|" + method, Constants.EMPTY_RULE_SET);
                    }
                }
            }
            // exceptions are logged and swallowed so that they only affect the current
            // operation and never disrupt the normal lifecycle of the application
            catch (Exception e) {
                Log.e("MeldelioError", Log.getStackTraceString(e));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void evaluateEventInternal(Object target, String method, Object[] args) {
        if (null != target) {
            try {
                if (videoTrackingEnabled && target instanceof VideoView && "start".equals(method) && null == videoTracker) {
                    videoTracker = new Tracker((VideoView) target);
                }
                try {
                    if ("loadAd".equals(method) && (target instanceof AdView || target instanceof InterstitialAd)) {
                        try {
                            if (target instanceof AdView) {
                                Object adRequest = Utils.getFieldValue(target, "a");
                                Object adManager = Utils.getFieldValue(adRequest, "k");
                                Field curListenerField = Utils.getField(adManager.getClass(), "a");
                                if (curListenerField.getType().isAssignableFrom(AdListener.class)) {
                                    AdListener curListener = (AdListener) Utils.getFieldValue(adManager, "a");
                                    if (null == curListener || !(curListener instanceof MeldelioAdListener))
                                        ((AdView) target).setAdListener((new MeldelioAdListener(curListener)));
                                } else {
                                    Log.e("MeldelioError", "Unable to find the AdListener member field on com.google.ads.AdView, can not set AdListener without potentially overwriting client code, no ad tracking available");
                                }
                            } else if (target instanceof InterstitialAd) {
                                Object interstitalAd = Utils.getFieldValue(target, "b");
                                Object adManager = Utils.getFieldValue(interstitalAd, "k");
                                if (Utils.getField(adManager.getClass(), "a").getType().isAssignableFrom(AdListener.class)) {
                                    AdListener curListener = (AdListener) Utils.getFieldValue(adManager, "a");
                                    if (null == curListener || !(curListener instanceof MeldelioAdListener))
                                        ((InterstitialAd) target).setAdListener((new MeldelioAdListener(curListener)));
                                } else {
                                    Log.e("MeldelioError", "Unable to find the AdListener member field on com.google.ads.InterstitialAd, can not set AdListener without potentially overwriting client code, no ad tracking available");
                                }
                            }
                        } catch (Throwable t) {
                            Log.e("MeldelioError", "Unable to find and/or set ad listener, no ad tracking is available", t);
                        }
                    }
                } catch (Throwable t) {
                    Log.e("MeldelioError", "Unable to find Google AdMob library, no ad tracking is available");
                }

                boolean isResumeEvent = false;
                boolean isPauseEvent = false;
                if ("onResume".equalsIgnoreCase(method) && target instanceof Activity) {
                    isResumeEvent = true;
                    currentActivity = (Activity) target;
                    currentActivityName = currentActivity.getClass().getName();
                    //check for privacy statement
                    if (showPrivacyStatement && !isPrivacyModeVerified) {
                        Utils.showPrivacyDialog(currentActivity);
                    }
                }
                if ("onPause".equalsIgnoreCase(method)) {
                    if (true == isTodaysQueueDirty) {
                        saveQueues();
                    }
                    isPauseEvent = true;
                    if (persistentStoreEnabled) {
                        CookieSyncManager.getInstance().sync();
                    }
                    Utils.hidePrivacyDialog();
                    if (null != videoTracker) {
                        videoTracker.shutdown();
                        videoTracker = null;
                    }
                }
                if (isResumeEvent) {
                    parseIntentData();
                }
                String sourceClassName = (null != target ? target.getClass().getName() : "");
                JSONArray rules = null;
                if (null != config && true == modulesLoaded) {
                    boolean isDebugMode = (config.has("debugMode") ? config.getBoolean("debugMode") : false);
                    if (true == isDebugMode) {
                        evaluateJSInternal(String.format("%s('%s','%s','%s');", "meldelioDebug", target, method, args), false);
                    } else if (true == isAdminMode && true == isPauseEvent) {
                        if (target instanceof Activity) {
                            Activity a = (Activity) target;
                            Utils.takeScreenShot(a.getWindow().getDecorView().findViewById(android.R.id.content));
                        }
                    } else if (!isAdminMode && !isPrivacyMode) {
                        rules = parseRules(target, method, args, sourceClassName);
                    }
                    // if privacy mode then we do not evaluate the rules for this event, return immediately
                    if (false == isPrivacyMode) {
                        if (null != rules) {
                            evaluateRules(rules, target, method, args);
                        } else {
                            ruleCache.put(sourceClassName + "|" + method, Constants.EMPTY_RULE_SET);
                        }
                    }
                    if (true == isResumeEvent && null != lastConfigRefresh) {
                        Date newDate = new Date();
                        long newDateAsLong = newDate.getTime();
                        long lastRefreshLong = lastConfigRefresh.getTime();
                        int diff = (int) ((newDateAsLong - lastRefreshLong) / 60000);
                        if (diff >= configRefreshInterval) {
                            lastConfigRefresh = new Date();
                            if (true == connectionStatus) {
                                refreshConfigs = true;
                                loadNetworkResourcesInternal();
                            }
                        }
                    }
                }
            }
            // exceptions are logged and swallowed so that they only affect the current
            // operation and never disrupt the normal lifecycle of the application
            catch (Exception e) {
                Log.e("MeldelioError", Log.getStackTraceString(e));
            }
        }
    }

    private JSONArray parseRules(Object target, String method, Object[] args, String sourceClassName) throws JSONException {
        View view = null;
        if (target instanceof View)
            view = (View) target;
        else if (args != null && args.length > 0 && args[0] instanceof View)
            view = (View) args[0];
        int viewId = (null != view ? view.getId() : Integer.MIN_VALUE);
        JSONArray rules = null;
        // a view's event looks only at its own cache entry, so an entry of its class cannot hide the view's object rules
        rules = (null == view ? ruleCache.get(sourceClassName + "|" + method) : null);
        if (null == rules && null != view) {
            rules = ruleCache.get(sourceClassName + "|" + method + "|" + viewId);
        }
        if (null == rules) {
            // check the object config
            if (null != view && Integer.MIN_VALUE != viewId) {
                JSONObject objects = (null != config && config.has("objects") ? config.getJSONObject("objects") : null);
                if (null != objects) {
                    String objectid = String.valueOf(viewId);
                    if (true == objects.has(objectid)) {
                        rules = objects.getJSONObject(String.valueOf(viewId)).getJSONArray("rules");
                        ruleCache.put(sourceClassName + "|" + method + "|" + viewId, rules);
                    }
                }
            }
            // if we have not found the rules with the identified id then proceed to the class items
            if (null == rules) {
                JSONObject classes = (null != config && config.has("classes") ? config.getJSONObject("classes") : null);
                if (null != classes) {
                    JSONObject methods = (null != sourceClassName && classes.has(sourceClassName) ? classes.getJSONObject(sourceClassName) : null);
                    if (null == methods) {
                        Iterator<String> keys = classKeys.keySet().iterator();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Pattern p = classKeys.get(key);
                            if (true == p.matcher(sourceClassName).matches()) {
                                methods = classes.getJSONObject(key);
                                break;
                            }
                        }
                    }
                    if (null != methods) {
                        if (true != methods.has(method)) {
                            Iterator<String> keys = classMethodKeys.keySet().iterator();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Pattern p = classMethodKeys.get(key);
                                if (true == p.matcher(method).matches()) {
                                    if (true == methods.has(key)) {
                                        rules = methods.getJSONObject(key).getJSONArray("rules");
                                        break;
                                    }
                                }
                            }
                        } else {
                            rules = methods.getJSONObject(method).getJSONArray("rules");
                        }
                        if (null != rules) {
                            ruleCache.put(sourceClassName + "|" + method, rules);
                        }
                    }
                }
            }
        }
        return rules;
    }

    private void processMovieNotification(Notification notification) {
        try {
            MoviePlaybackNotification mN = (MoviePlaybackNotification) notification;
            String notificationName = notification.getName();
            String movieName = mN.getVideoName();
            String eventName = mN.getEventName();
            if (-1 != eventName.indexOf(":")) {
                String[] parts = eventName.split(":");
                eventName = parts[0];
            }
            String key = notificationName + "|" + movieName + "|" + eventName;
            JSONArray rules = ruleCache.get(key);
            Map<String, Pattern> notificationMap = notificationKeys.get(notificationName);
            JSONObject notificationMapping = (config.has("notifications") ? config.getJSONObject("notifications") : null);
            JSONObject moviePlaybackMapping = (notificationMapping.has("MoviePlayback") ? notificationMapping.getJSONObject("MoviePlayback") : null);
            if (null == rules && null != notificationMap && null != moviePlaybackMapping) {
                JSONObject notificationObj = (moviePlaybackMapping.has(movieName) ? moviePlaybackMapping.getJSONObject(movieName) : null);
                JSONObject notificationEventCfg = (null != notificationObj && notificationObj.has(eventName) ? notificationObj.getJSONObject(eventName) : null);
                if (null == notificationEventCfg) {
                    Iterator<String> keys = notificationMap.keySet().iterator();
                    while (keys.hasNext()) {
                        String notificationKey = keys.next();
                        Pattern p = notificationMap.get(notificationKey);
                        Matcher m = p.matcher(movieName);
                        if (m.matches()) {
                            notificationObj = (moviePlaybackMapping.has(notificationKey) ? moviePlaybackMapping.getJSONObject(notificationKey) : null);
                            notificationEventCfg = (null != notificationObj && notificationObj.has(eventName) ? notificationObj.getJSONObject(eventName) : null);
                            if (null != notificationEventCfg)
                                break;
                        }
                    }

                }
                if (null != notificationEventCfg && notificationEventCfg.has("rules")) {
                    rules = notificationEventCfg.getJSONArray("rules");
                    ruleCache.put(key, rules);
                }
            }
            if (null != rules) {
                String name = mN.getVideoName();
                String event = mN.getEventName();
                int position = mN.getPosition();
                int duration = mN.getDuration();
                Object[] args = new Object[]{name, event, position, duration};
                Object target = new Object();
                String method = "undefined";
                evaluateRules(rules, target, method, args);
            } else {
                ruleCache.put(key, Constants.EMPTY_RULE_SET);
            }
        } catch (Throwable t) {
            Log.e("MeldelioError", Log.getStackTraceString(t));
        }
    }

    private void processAdNotification(Notification notification) {
        try {
            AdNotification aN = (AdNotification) notification;
            String notificationName = notification.getName();
            String eventName = aN.getEventName();
            String key = notification.getName() + "|" + eventName;
            JSONArray rules = ruleCache.get(key);
            Map<String, Pattern> notificationMap = notificationKeys.get(notificationName);
            JSONObject notificationMapping = (config.has("notifications") ? config.getJSONObject("notifications") : null);
            JSONObject adMapping = (notificationMapping.has("Ad") ? notificationMapping.getJSONObject("Ad") : null);
            if (null == rules && null != adMapping) {
                JSONObject notificationEventCfg = (adMapping.has(eventName) ? adMapping.getJSONObject(eventName) : null);
                if (null == notificationEventCfg) {
                    Iterator<String> keys = notificationMap.keySet().iterator();
                    while (keys.hasNext()) {
                        String notificationKey = keys.next();
                        Pattern p = notificationMap.get(notificationKey);
                        Matcher m = p.matcher(eventName);
                        if (m.matches()) {
                            notificationEventCfg = (adMapping.has(notificationKey) ? adMapping.getJSONObject(notificationKey) : null);
                            if (null != notificationEventCfg)
                                break;
                        }
                    }

                }
                if (null != notificationEventCfg && notificationEventCfg.has("rules")) {
                    rules = notificationEventCfg.getJSONArray("rules");
                    ruleCache.put(key, rules);
                }
            }
            if (null != rules) {
                String event = aN.getEventName();
                Object[] args = new Object[]{event};
                Object target = new Object();
                String method = "undefined";
                evaluateRules(rules, target, method, args);
            } else {
                ruleCache.put(key, Constants.EMPTY_RULE_SET);
            }
        } catch (Throwable t) {
            Log.e("MeldelioError", Log.getStackTraceString(t));
        }
    }

    public static void evaluateNotification(Notification notification) {
        try {
            Meldelio meldelio = Meldelio.getInstance();
            if (null != meldelio.config && true == meldelio.modulesLoaded && false == meldelio.isPrivacyMode) {
                if (notification instanceof MoviePlaybackNotification) {
                    meldelio.processMovieNotification(notification);
                } else if (meldelio.adTrackingEnabled && notification instanceof AdNotification) {
                    meldelio.processAdNotification(notification);
                }
            }
        } catch (Throwable t) {
            Log.e("MeldelioError", Log.getStackTraceString(t));
        }
    }

    public static void evaluateVideoEvent(String videoName, String event, int position, int duration) {
        if (null != videoName && null != event) {
            try {
                Meldelio meldelio = getInstance();
                JSONObject contextParams = meldelio._getContextParams();
                JSONObject videoEventData = new JSONObject();
                videoEventData.put("videoName", videoName);
                videoEventData.put("event", event);
                videoEventData.put("position", position);
                videoEventData.put("duration", duration);
                contextParams.put("videoEvent", videoEventData);
                QueueItem item = new QueueItem("placeholder", "videoEvent", new Date(), contextParams.toString());
            } catch (JSONException e) {
                Log.e("MeldelioError", "Unable to create video event json", e);
            }
        }
    }

    /**
     * This is an internal method that should be used when evaluating event rules. This MUST be
     * called prior to queue processing.
     *
     * @param rules     JSONArray representing the rules to be evaluated against the data provided
     * @param target    Object representing the object which is the scope of this operation
     * @param method    String name of the calling method
     * @param arguments Object[] arguments of the calling method
     */
    private void evaluateRules(JSONArray rules, Object target, String method, Object[] arguments) {
        if (false == isPrivacyMode && false == batteryKillEnabled) {
            if (null != rules) {
                try {
                    JSONArray conditionArray = null;
                    int length = rules.length();
                    for (int n = 0; n < length; n++) {
                        JSONObject rule = rules.getJSONObject(n);
                        if (true == rule.getBoolean("enabled")) {
                            curRuleId = rule.getString("id");
                            conditionArray = (rule.has("criteria") ? rule.getJSONArray("criteria") : null);
                            JSONArray instructions = rule.getJSONArray("data");
                            String conditionReturn = null;
                            if (null != conditionArray && conditionArray.length() > 0) {
                                cpu.setArgs(arguments);
                                cpu.setTargetObj(target);
                                cpu.setCallingMethod(method);
                                conditionReturn = cpu.executeInstructions(Utils.jsonRulesToArrayList(conditionArray));
                            }
                            if ((null == conditionArray || conditionArray.length() == 0 || conditionReturn.equals("true")) && null != instructions && instructions.length() > 0) {
                                cpu.setArgs(arguments);
                                cpu.setTargetObj(target);
                                cpu.setCallingMethod(method);
                                cpu.executeInstructions(Utils.jsonRulesToArrayList(instructions));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("MeldelioError", Log.getStackTraceString(e));
                }
            }
        }
    }

    private void evaluateJSInternal(String js, boolean isCacheable) {
        QueueItem item = new QueueItem(js, curRuleId, new Date(), getContextParams());
        // process immediately when connected with a loaded webview and the item is not cacheable or the queue depth is -1
        int numItems = todaysQueue.size();
        if ((true == connectionStatus && ((false == isCacheable || -1 == queueDepth) && true == webviewLoaded))) {
            String jsToExecute = String.format("%s(\"%s\", '%s');", "gatewayEval", item.getJs(), item.getJSParams());
            jsProcessor.process(jsToExecute);
            if (persistentStoreEnabled) {
                CookieSyncManager.getInstance().sync();
            }
        }
        // when connected with a loaded webview, queue the item until the queue depth is reached
        else if (null != webview && true == webviewLoaded && true == connectionStatus) {
            if (numItems < queueDepth) {
                if (numItems <= maxQueueSize) {
                    addRuleToQueue(item);
                }
                // if not then we process the queue manually up to queueDepth
            } else {
                if (null != webview && true == webviewLoaded) {
                    for (int i = 0; i < queueDepth; i++) {
                        QueueItem it = (QueueItem) todaysQueue.remove(todaysQueue.size() - 1);
                        if (null != it) {
                            jsProcessor.process(String.format("%s(\"%s\", '%s');", "gatewayEval", it.getJs(), it.getJSParams()));
                            if (persistentStoreEnabled) {
                                CookieSyncManager.getInstance().sync();
                            }
                        } else {
                            break;
                        }
                    }
                    // finally add the new item
                    if (numItems <= maxQueueSize) {
                        addRuleToQueue(item);
                    }
                }
            }
        } else {
            if (numItems <= maxQueueSize) {
                addRuleToQueue(item);
            }
        }
    }

    private void addRuleToQueue(QueueItem item) {
        todaysQueue.add(item);
        isTodaysQueueDirty = true;
    }

    /**
     * This method will process any and all stored data up to the freshness number of days, then
     * clears the queues. It only runs once the web view has loaded.
     */
    private void processOldData() {
        if (true == webviewLoaded) {
            try {
                int freshness = (null != config && config.has("freshness") ? config.getInt("freshness") : 0);
                Iterator<String> keys = queues.keySet().iterator();
                // iterate over queues
                while (keys.hasNext()) {
                    String key = keys.next();
                    Date someDate = Constants.QUEUE_FORMAT.parse(key);
                    long diff = (long) Math.floor((today.getTime() - someDate.getTime()) / 86400000L);
                    if (diff <= freshness || -1 == freshness) {
                        ArrayList<Serializable> items = queues.get(key);
                        Iterator<Serializable> qItems = items.iterator();
                        // itertate over contents of a queue
                        while (qItems.hasNext()) {
                            QueueItem item = (QueueItem) qItems.next();
                            String gatewayWrapper = String.format("%s(\"%s\", '%s');", "gatewayEval", item.getJs(), item.getJSParams());
                            jsProcessor.process(gatewayWrapper);
                            if (persistentStoreEnabled) {
                                CookieSyncManager.getInstance().sync();
                            }
                        }
                    }
                }
                todaysQueue.clear();
                isTodaysQueueDirty = false;
                queues.clear();
                queues.put(now, todaysQueue);
                // save the now empty queues
                saveQueues();
            } catch (Exception e) {
                Log.e("MeldelioError", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * This returns the context params in json format string
     */
    private String getContextParams() {
        return _getContextParams().toString();
    }

    /**
     * This returns the context params in json format object
     */
    private JSONObject _getContextParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("date", new Date());
            object.put("carrierName", carrierName);
            object.put("prevappversions", versionInfo.getPrevStartupVersions());
            object.put("appversion", versionInfo.getCurrentVersion());
            object.put("configHash", configHash);
            object.put("configVersion", configVersion);
            object.put("eVersion", Version.getLabel());
            object.put("referrerInfo", referrerInfo);
            object.put("buildInfo", deviceInfoGatherer.getBuildInfo());
            object.put("versionInfo", deviceInfoGatherer.getVersionInfo());
            object.put("activityInfo", getActivityInfo(currentActivity));
            object.put("batteryInfo", batteryInfo.toJSON());
            return object;
        } catch (Exception e) {
            Log.e("MeldelioError", Log.getStackTraceString(e));
            return new JSONObject();
        }
    }

    /**
     * This returns information on the current application activity
     *
     * @param currentActivity
     */
    private JSONObject getActivityInfo(Activity currentActivity) {
        JSONObject info = new JSONObject();
        if (null != currentActivity) {
            try {
                info.put("name", currentActivity.getClass().getName());
                String title = "none";
                try {
                    title = currentActivity.getTitle().toString();
                } catch (Exception e) {
                    //ignore
                }
                info.put("title", title);
            } catch (Exception e) {
                Log.e("MeldelioError", Log.getStackTraceString(e));
            }
        }
        return info;
    }

    /**
     * This method is used to save all of the current queued data to disk.
     */
    private void saveQueues() {
        if (persistentStoreEnabled && (null == queueSaverThread || !queueSaverThread.isAlive())) {
            // the saver writes a copy, as items go on being queued while it writes
            final Map<String, ArrayList<Serializable>> copy = new HashMap<String, ArrayList<Serializable>>();
            for (Map.Entry<String, ArrayList<Serializable>> entry : queues.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<Serializable>(entry.getValue()));
            }
            isTodaysQueueDirty = false;
            queueSaverThread = new Thread() {
                @Override
                public final void run() {
                    try {
                        FileOutputStream fos = getContext().openFileOutput("meldelioQ", Context.MODE_PRIVATE);
                        ObjectOutputStream oos = new ObjectOutputStream(fos);
                        oos.writeObject(copy);
                        oos.close();
                    } catch (Exception e) {
                        isTodaysQueueDirty = true;
                        Log.e("MeldelioError", Log.getStackTraceString(e));
                    }
                }
            };
            queueSaverThread.start();
        }
    }

    private void saveConfig() {
        try {
            if (persistentStoreEnabled) {
                // setup a save task
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected final Object doInBackground(Object... params) {
                        try {
                            FileOutputStream fos = getContext().openFileOutput("meldelio", Context.MODE_PRIVATE);
                            ObjectOutputStream oos = new ObjectOutputStream(fos);
                            oos.writeObject(config.toString());
                            oos.close();
                        } catch (Throwable t) {
                            Log.e("MeldelioError", Log.getStackTraceString(t));
                        }
                        return null;
                    }

                }.execute((Object) null);
            }
        } catch (Exception e) {
            Log.e("MeldelioError", Log.getStackTraceString(e));
        }
    }

    /**
     * Loads and parses and saved configuration file
     */
    private void loadSavedConfig() {
        try {
            FileInputStream in = getContext().openFileInput("meldelio");
            ObjectInputStream ois = new ObjectInputStream(in);
            config = new JSONObject((String) ois.readObject());
            ois.close();
            if (null != config) {
                parseConfig(config);
            }
        } catch (Exception e) {
            Log.e("MeldelioError", Log.getStackTraceString(e));
        }
    }

    /**
     * This will simply store the file locally and process it as a module
     *
     * @param rh       AsyncHttpResponseHandler the module was requested with
     * @param fileData byte[] contents of the downloaded module
     */
    private void loadModule(AsyncHttpResponseHandler rh, byte[] fileData) {
        try {
            JSONObject module = moduleMap.remove(rh);
            String name = module.getString("name");
            File fileDir = application.getDir("dex", Context.MODE_PRIVATE);
            File dexInternalStoragePath = new File(fileDir, name);
            String dirPath = fileDir.getCanonicalPath();
            if (!dexInternalStoragePath.getCanonicalPath().startsWith(dirPath + File.separator)) {
                throw new IOException("Invalid module name: " + name);
            }
            OutputStream dexWriter = new BufferedOutputStream(new FileOutputStream(dexInternalStoragePath));
            dexWriter.write(fileData);
            dexWriter.close();
            DexClassLoader loader = new DexClassLoader(dexInternalStoragePath.getAbsolutePath(), application.getCacheDir().getAbsolutePath(), null, application.getClassLoader());
            Class<?> clazz = loader.loadClass(module.getString("fullName"));
            if (InstructionProcessor.class.isAssignableFrom(clazz)) {
                InstructionProcessorManager.setClassToInstantiate((Class<InstructionProcessor>) clazz);
                cpu = InstructionProcessorManager.getProcessor();
            } else if (com.meldelio.model.Module.class.isAssignableFrom(clazz)) {
                ((com.meldelio.model.Module) clazz.newInstance()).start();
            }
            evaluateRules(initRules, null, null, null);
            initRules = null;
        } catch (Exception e) {
            Log.e("MeldelioError", Log.getStackTraceString(e));
        } finally {
            if (0 == moduleMap.size()) {
                modulesLoaded = true;
            }
        }
    }

    /**
     * Fires at the beginning of JavaScript processing to call the custom client JS handlers
     */
    private void callJSAppLifeCycleEventHandler() {
        String bootstrapperMethodName = "Bootstrapper.onMobileLaunch";
        String jsonArg = this.getContextParams().toString();
        String launchType = "launch";
        switch (versionInfo.getLaunchType()) {
            case UPGRADE:
                launchType = "upgrade";
                break;
            case INSTALL:
                launchType = "install";
                break;
        }
        // now finish off the method name
        bootstrapperMethodName += String.format("('%s', params);", launchType);
        String gatewayEvalString = String.format("%s(\"%s\", '%s');", "gatewayEval", bootstrapperMethodName, jsonArg);
        jsProcessor.process(gatewayEvalString);
        if (persistentStoreEnabled) {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Fires at the beginning of JavaScript processing to call the custom client JS handlers for error handling
     */
    private void callJSErrorEventHandler() {
        try {
            // get the error stored from previous errors
            String errorInfo = getStringFromSharedPrefsForKeyInternal("meldelioError");
            if (null != errorInfo && !"".equals(errorInfo)) {
                // if we had an error then pass the info
                // convert to JSONObject so the Bootstrapper can read it
                JSONObject errorAsJson = new JSONObject(errorInfo);
                callJSErrorHandler(errorAsJson);
                // clear the error so we don't send it again
                saveStringToSharedPrefsInternal("meldelioError", "");
            }
        } catch (Exception e) {
            Log.e("MeldelioError", Log.getStackTraceString(e));
        }
    }

    public static void callJSErrorHandler(JSONObject errorInfo) {
        String javascript = String.format("%s(\"%s\", '%s');",
                "gatewayEval",
                "Bootstrapper.onMobileError(params);",
                errorInfo.toString());
        getInstance().jsProcessor.process(javascript);
        if (getPersistentStoreEnabled()) {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * These should be internal only.
     *
     * @param key   String value to use for the element persistence key
     * @param value String value to use for the element persistence value
     */
    public static void saveStringToSharedPrefs(String key, String value) {
        getInstance().saveStringToSharedPrefsInternal(key, value);
    }

    public static String getStringFromSharedPrefsForKey(String key) {
        return getInstance().getStringFromSharedPrefsForKeyInternal(key);
    }

    private void saveStringToSharedPrefsInternal(String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("MeldelioPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, value).commit();
    }

    private String getStringFromSharedPrefsForKeyInternal(String key) {
        return context.getSharedPreferences("MeldelioPrefs", Context.MODE_PRIVATE).getString(key, "");
    }

    public static Activity getCurrentActivity() {
        return getInstance().currentActivity;
    }

    public static String getCurrentActivityName() {
        return getInstance().currentActivityName;
    }

    public static boolean getWaitingForWebview() {
        return getInstance().waitingForWebview;
    }

    public static void setWaitingForWebview(boolean value) {
        getInstance().waitingForWebview = value;
    }

    public static String getTagContainerUrl() {
        return getInstance().tagContainerUrl;
    }

    public static boolean isConnectionStatus() {
        return getInstance().connectionStatus;
    }

    public static void setConnectionStatus(boolean connectionStatus) {
        getInstance().connectionStatus = connectionStatus;
    }

    public static String getAppId() {
        return getInstance().appId;
    }

    public static String getClientId() {
        return getInstance().clientId;
    }

    public static String getVersion() {
        return getInstance().version;
    }

    public static String getConfigVersion() {
        return getInstance().configVersion;
    }

    public static String getUdid() {
        return getInstance().udid;
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static void setPrivacyDialog(Dialog privacyDialog) {
        getInstance().privacyDialog = privacyDialog;
    }

    public static Dialog getPrivacyDialog() {
        return getInstance().privacyDialog;
    }

    public static String getPrivacyStatement() {
        return getInstance().privacyStatement;
    }

    public static boolean isAdminMode() {
        return getInstance().isAdminMode;
    }

    public static String getMacHash() {
        return getInstance().macHash;
    }

    public static boolean getPersistentStoreEnabled() {
        return getInstance().persistentStoreEnabled;
    }

    public static boolean isPrivacyMode() {
        return getInstance().isPrivacyMode;
    }

    public static boolean isTestMode() {
        return getInstance().isTestMode;
    }

    public static List<Keyframe> getVideoKeyframes(String videoName) {
        List<Keyframe> keyframes = new ArrayList<Keyframe>();
        try {
            Meldelio meldelio = getInstance();
            Map<String, Pattern> map = meldelio.notificationKeys.get("MoviePlayback");
            if (null != map && !map.isEmpty()) {
                Iterator<Map.Entry<String, Pattern>> it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Pattern> pair = it.next();
                    Pattern pattern = pair.getValue();
                    Matcher m = pattern.matcher(videoName);
                    if (m.matches()) {
                        JSONArray keyframeConfig = meldelio.videoKeyframes.get(pair.getKey());
                        if (null != keyframeConfig) {
                            for (int x = 0; x < keyframeConfig.length(); x++) {
                                keyframes.add(new Keyframe(keyframeConfig.getInt(x)));
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MeldelioError", "Invalid json in keyframes config: " + Log.getStackTraceString(e));
        }
        return keyframes;
    }

    public static void setBatteryKillEnabled(boolean batteryKillEnabled) {
        getInstance().batteryKillEnabled = batteryKillEnabled;
    }

    public static boolean isBatteryWatchEnabled() {
        return getInstance().batteryWatchEnabled;
    }

    public static int getBatteryWatchThreshold() {
        return (getInstance().batteryWatchLevelDefault > getInstance().batteryWatchLevelClient ? getInstance().batteryWatchLevelDefault : getInstance().batteryWatchLevelClient);
    }

    public static void processBatteryLevel() {
        if (isBatteryWatchEnabled() && null != getInstance().batteryInfo) {
            if (getInstance().batteryInfo.getLevel() < getBatteryWatchThreshold()) {
                getInstance().batteryKillEnabled = true;
            } else {
                getInstance().batteryKillEnabled = false;
            }
        }
    }

}
