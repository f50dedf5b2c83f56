/*
 * Gathers the string keys, numeric limits, identifiers and URL templates that the rest of the
 * library reads by name, so each value is defined once. Most members are constant variables, which
 * Java copies into the classes that read them. PROTOCOL, HOST, UPLOAD_HOST and the four URL
 * templates are not final. The templates are built from PROTOCOL and HOST once, when this class is
 * initialized. QUEUE_FORMAT, EMPTY_RULE_SET and EMPTY_CLASS_ARRAY are single objects created at
 * that point and shared by every reader, and the nested Android class copies a few platform
 * values.
 */
package com.meldelio;

import java.text.SimpleDateFormat;

import org.json.JSONArray;

public class Constants {
    /**
     * Because these are constant variables, their values are copied into each class that reads
     * them, so a changed value takes effect only after those classes are rebuilt too.
     * JSON_EXT_PLUS_DOT already holds the leading dot, so QUEUE_FILE plus JSON_EXT_PLUS_DOT gives
     * meldelioQ.json with no extra separator.
     */
    public static final String CONFIG_FILE = "meldelio";
    public static final String QUEUE_FILE = "meldelioQ";
    public static final String JSON_EXT_PLUS_DOT = ".json";
    /**
     * A plain count of 200; nothing in this class ties it to the maxQueue key that
     * KEY_MAX_QUEUE_SIZE names.
     */
    public static final int MAX_QUEUE_SIZE = 200;

    /**
     * The pattern yyyyMMdd gives eight zero-padded digits with the year first, so formatted days
     * sort correctly as plain strings; this one instance is shared by every caller.
     */
    public static final SimpleDateFormat QUEUE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    /**
     * JS_COMM_PROTOCOL is built from this value, so changing it changes that prefix as well.
     */
    public static final String SCHEME_MELDELIO = "meldelio";
    public static final String CLIENT_ID = "meldelioClientId";
    public static final String APP_ID = "meldelioAppId";
    public static final String TEST_MODE = "meldelioTestMode";
    public static final String PREFS_KEY = "MeldelioPrefs";
    public static final String PREFS_ERROR = "meldelioError";
    public static final String PREFS_PREV_VERSION = "meldelioPrevVersion";

    /**
     * JSON Keys/Commands
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_MODULES = "modules";
    public static final String KEY_MODULE_NAME = "name";
    public static final String KEY_MODULE_FULL_NAME = "fullName";
    public static final String KEY_VERSION = "version";
    public static final String KEY_RULES = "rules";

    /**
     * Each value is the literal key text inside a configuration JSON object, so renaming a value
     * changes the key that is looked up, not just a label.
     */
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_TEST_MODE = "testMode";
    public static final String KEY_PERSISTENT_STORE_ENABLED = "persistentStoreEnabled";
    public static final String KEY_PRIVACY_ENABLED = "privacyEnabled";
    public static final String KEY_DEBUG_MODE = "debugMode";
    public static final String KEY_QUEUE_DEPTH = "queueDepth";
    public static final String KEY_PRIVACY_STATEMENT = "privacyStatement";
    /**
     * The constant's name and its text differ: the key is maxQueue, and KEY_AFTER below is
     * likewise doAfter.
     */
    public static final String KEY_MAX_QUEUE_SIZE = "maxQueue";
    public static final String KEY_UPLOAD_URL = "uploadUrl";
    public static final String KEY_AD_TRACKING = "adTracking";
    public static final String KEY_REFRESH_INTERVAL = "refreshInterval";
    
    public static final String KEY_INIT = "init";
    public static final String KEY_ID = "id";

    public static final String KEY_AFTER = "doAfter";
    public static final String KEY_CRITERIA = "criteria";
    public static final String KEY_FRESHNESS = "freshness";
    public static final String KEY_METHODS = "methods";
    public static final String KEY_OBJECTS = "objects";
    public static final String KEY_TYPES = "types";
    public static final String KEY_CLASSES = "classes";
    public static final String KEY_CLASS_DUMP = "classDump";
    public static final String KEY_IS_CURRENT = "isCurrent";

    /**
     * These are log tags; InstructionProcessorManager logs its reflection failures under
     * ERROR_TAG.
     */
    public static final String DEBUG_TAG = "Meldelio";
    public static final String ERROR_TAG = "MeldelioError";

    /**
     * Activity Lifecycle Methods
     */
    public static final String ACTIVITY_CREATE = "onCreate";
    public static final String ACTIVITY_DESTROY = "onDestroy";
    public static final String ACTIVITY_START = "onStart";
    public static final String ACTIVITY_STOP = "onStop";
    public static final String ACTIVITY_PAUSE = "onPause";
    public static final String ACTIVITY_RESUME = "onResume";
    public static final String ACTIVITY_RESTART = "onRestart";
    public static final String ACTIVITY_RESULT = "onResult";

    /**
     * Most fragment names add a Fragment suffix so they stay distinct from the activity names
     * above. FRAGMENT_DESTROY_VIEW and FRAGMENT_ATTACH do not: their values are the bare names
     * onDestroyView and onAttach.
     */
    public static final String FRAGMENT_CREATE = "onCreateFragment";
    public static final String FRAGMENT_DESTROY = "onDestroyFragment";
    public static final String FRAGMENT_START = "onStartFragment";
    public static final String FRAGMENT_STOP = "onStopFragment";
    public static final String FRAGMENT_PAUSE = "onPauseFragment";
    public static final String FRAGMENT_RESUME = "onResumeFragment";
    public static final String FRAGMENT_RESTART = "onRestartFragment";
    public static final String FRAGMENT_RESULT = "onResultFragment";
    public static final String FRAGMENT_CREATE_VIEW = "onCreateViewFragment";
    public static final String FRAGMENT_DESTROY_VIEW = "onDestroyView";
    public static final String FRAGMENT_CREATE_ACTIVITY = "onActivityCreatedFragment";
    public static final String FRAGMENT_ATTACH = "onAttach";
    public static final String FRAGMENT_DETACH = "onDetachFragment";
    public static final String FRAGMENT_LIST_ITEM_CLICK = "onListItemClickFragment";
    

    /**
     * This has the same text as ACTIVITY_CREATE, so comparing against the string alone cannot tell
     * an application create from an activity create.
     */
    public static final String APPLICATION_CREATE = "onCreate";
    public static final String APPLICATION_TERMINATE = "onTerminate";
    public static final String APPLICATION_LOW_MEMORY = "onLowMemory";
    public static final String APPLICATION_CONFIG_CHANGE = "onConfigurationChanged";
    
    public static final String CRASH_METHOD = "onCrash";

    /**
     * Video events
     */
    public static final String VIDEO_EVENT_START = "start";
    public static final String VIDEO_EVENT_COMPLETE = "complete";
    public static final String VIDEO_EVENT_KEYFRAME = "keyframe";
    public static final String VIDEO_EVENT_PAUSE = "pause";
    public static final String VIDEO_EVENT_SEEK = "seek";
    public static final String VIDEO_EVENT_RESUME = "resume";
    public static final String VIDEO_EVENT_CLOSED = "closed";


    /**
     * These two are JSON key names, unlike the bare event words start, pause, seek and so on just
     * above.
     */
    public static final String KEY_VIDEO_KEYFRAMES = "videoKeyframes";
    public static final String KEY_VIDEO_TRACKING = "videoTracking";

    public static final String NOTIFICATION_MOVIE_PLAYBACK = "MoviePlayback";
    public static final String NOTIFICATION_AD = "Ad";


    /**
     * Modes
     */
    public static final String KEY_ADMIN_MODE = "adminMode";
    public static final String KEY_ADMIN_KEY = "adminKey";


    /**
     * Key/values for sendMessage method
     */
    public static final String MESSAGE_KEY_DURATION = "duration";
    public static final String MESSAGE_KEY_EVENT = "event";
    public static final String MESSAGE_KEY_POSITION = "position";
    public static final String MESSAGE_KEY_VIDEO_NAME = "videoName";

    /**
     * Misc
     */
    public static final int ID_MELDELIO_DIALOG = 2011;
    public static final int ID_MELDELIO_ADMIN_NOTIFICATION = 31337;
    public static final int ID_MELDELIO_TXT_KEY = 201101;

    /**
     * One JSONArray is created at class initialization and returned to every reader, so all uses
     * see the same object.
     */
    public static final JSONArray EMPTY_RULE_SET = new JSONArray();
    /**
     * Zero-length, so the one shared instance has no elements for any reader to change.
     */
    public static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

    public static final String DEBUG_METHOD = "meldelioDebug";
    public static final String GATEWAY_METHOD = "gatewayEval";
    public static final String TARGET_TOKEN = "target";
    public static final String CURRENT_VALUE_TOKEN = "cv";
    /**
     * Holds only the opening bracket; the index and closing bracket that would follow are not part
     * of the token.
     */
    public static final String METHOD_ARG_TOKEN = "arg[";
    public static final String JS_COMM_PROTOCOL = SCHEME_MELDELIO + "://";
    public static final String JS_INIT = "javascriptInit";


    public static final String MELDELIO_LOGO_PNG_32x32 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAADoUlEQVRYhe2XX2hbdRTHP9tKb6y26yRdaK7mNmNmATUdhVxxsCibUpTNZQ+bmwR9UfYiyIYP4pODMdAHHwqiL3uQXVCCSthaRWGlZL4sfRDuupLMNlvibhybps2Nk2aw6UOSJmnu/eXG9tEv/F5+5/zO+dz7+8M5m+hScT39BDAEDKwx3QaKR0PBu93E2+TYMxo7DIwTDIVEAKT1y8A3JDR9/QBen0QwdAQ1chIYcwxb1RSp5ATTkz+JnLYIkvcRjb3Pjl1nAH+XyQECyMpLuD1/YC7PUS794xzA6+vjzXfjSK4TgOs/JK+rH7fnZUbVHrKZn60g2gG8vi1EY6eQXO8Am9eRvK5eIIzkmietpzsDhPdG2bHrY+DRDoFLgAncq8XpEUK4PWF6pSvcuG40G9oXqZETwOOCYEVAI6FNAZUa9HZk5S1gXAAygho5xvTklebJ1lsQjb1AMDQjSL7ApYuHmL0832apbt1xBga/wP7vrZDWnyKh3apPrN3jI4Lkd0glP7RMDlDIPyChfQWcE8RwUf1Lq2oABEN+gqHnbJeay9+T1i8IgtchPgeu2vr0b30t/sOPUjsADNeGXfAZCvmKEADAyC1i5BZt7bIyjKys5mkcGK/PB8i2C/u3LhIMDXUEqOpXgW2oNm62AqiRJ4UhZeVTZOWeQ4ARga2vNmgFaJq0Udhh8q60ES/d/wDrUvMZEF8xc/kUhfwtoY8zVTAjq49Z4ynedyCGGjlvuyytj5HQftkAgBY1tqCQ/w24I/B9caOTtwLA3dqwltc3jtfn9CFyrEY90CuZ+APPI7metfSUXCOMqg/JZmbsyqsW7Tuwh9ff1vAHlrhxPcv9ykMxQLn0AFl5DLcnahNyMzCGP1DByM1RLlkfWq9PYv/Bw4yqE8BuBgb3ICuL6LMZK/fWeiC8V2L/wTlgZ4fvWwC+JJW8RiFfrCUeRo3sBI4BT6/xX8HIvUdC0yiX/rYHAPjgk5PAWZwVoytUyzKA7R18ixi505z/bKJ5sr0mzGbm8Qe8SC4nfUAP1eqnU/0I8AgDgxHcnm9J63/WJ9tfwkLeJKF9BFxzELQbFYEzpJILzZPWfUG5ZJLNfIc/0I/kegZxxdtJ94GrXLr4BvFzX6+9QfadUbn0F0YuSWXlNrIyQuc9tlIJI3eW6cnT6LOWvWI3zemrVJvT3cA2wGPhZQJLGLmblEtTpJIXKOSXRGGdA9QU19MeBwC/H31lvHP9CPwLGWUSV9LpaVoAAAAASUVORK5CYII=";

    /**
     * These three can be reassigned at run time. The URL templates below copied PROTOCOL and HOST
     * when the class initialized, so a later assignment reaches only code that reads these fields
     * directly, and the templates keep the old text unless they are reassigned too. UPLOAD_HOST
     * appears in no template here.
     */
    public static String PROTOCOL = "https";
    public static String HOST = "config.tagservice.example";
    public static String UPLOAD_HOST = "upload.tagservice.example";



    /**
     * Ten %s slots, filled in order: clientid, name, version, nstnid, ch, carrier, mh, eVersion,
     * admin, testing. String.format with fewer than ten arguments throws
     * MissingFormatArgumentException, and any extra arguments are ignored.
     */
    public static String CONFIG_URL = PROTOCOL + "://" + HOST + "/mobile/android/cg.php?clientid=%s&name=%s&version=%s&nstnid=%s&ch=%s&carrier=%s&mh=%s&eVersion=%s&admin=%s&testing=%s";
    /**
     * Also ten slots: the first three fill the path segments before tag_container.html, and the
     * last seven fill the query from nstnid through testing.
     */
    public static String TAG_URL = PROTOCOL + "://" + HOST + "/mobile/android/html/%s/%s/%s/tag_container.html?nstnid=%s&s=%s&carrier=%s&mh=%s&eVersion=%s&admin=%s&testing=%s";
    /**
     * Eight slots. Unlike the other templates, the host is the first slot rather than HOST, so the
     * caller supplies it. clientid, app, version, nstnid, mh, admin and testing follow.
     */
    public static String IMAGE_URL = PROTOCOL + "://%s/mobile/android/image.php?clientid=%s&app=%s&version=%s&nstnid=%s&mh=%s&admin=%s&testing=%s";
    /**
     * Seven slots: five path segments after modules, then admin and testing.
     */
    public static String MODULE_URL = PROTOCOL + "://" + HOST + "/mobile/android/modules/%s/%s/%s/%s/%s?admin=%s&testing=%s";



    /**
     * Opcodes
     */
    public static final String OPCODES_END = "end";

    /**
     * Many OPCODES_ values equal constants in the Opcodes class; for example, OPCODES_CUT and
     * Opcodes.CUT are both cut. If one side changes alone, the two stop matching.
     */
    public static final String OPCODES_SEARCH = "search";

    public static final String OPCODES_REPLACE = "replace";
    public static final String OPCODES_STRINGIFY = "stringify";
    public static final String OPCODES_CUT = "cut";
    public static final String OPCODES_APPEND = "append";
    public static final String OPCODES_PREPEND = "prepend";
    public static final String OPCODES_COMPARE = "compare";
    public static final String OPCODES_LENGTH = "length";
    public static final String OPCODES_COUNT = "count";

    /**
     * callMethod, callStaticMethod, getPropVal, getStaticPropVal, getCallingMethodName, value and
     * opcode are defined only here and have no counterpart in the Opcodes class.
     */
    public static final String OPCODES_CALL_METHOD = "callMethod";
    public static final String OPCODES_CALL_STATIC_METHOD = "callStaticMethod";
    public static final String OPCODES_SET_CURRENT_VALUE = "setCurrentValue";
    public static final String OPCODES_GET_CLASS = "getClass";
    public static final String OPCODES_GET_PROPERTY_VALUE = "getPropVal";
    public static final String OPCODES_GET_STATIC_PROPERTY_VALUE = "getStaticPropVal";
    public static final String OPCODES_GET_INV_ARG = "getInvArg";
    public static final String OPCODES_GET_INV_TARGET = "getInvTarget";
    public static final String OPCODES_GET_CELL = "getCell";
    /**
     * Name and text differ here and on OPCODES_EVAL_JS, OPCODES_RESPONDS_TO_SELECTOR and
     * OPCODES_GET_PROPERTY_VALUE: the values are loadDLObject, callJSFunction, respondsToSel and
     * getPropVal.
     */
    public static final String OPCODES_GET_DL_OBJECT = "loadDLObject";
    public static final String OPCODES_SET_REGISTER = "setRegister";
    public static final String OPCODES_SET_REGISTER_CV = "setRegisterCV";
    public static final String OPCODES_ASSERT_CURRENT_VC = "assertCurentVC";
    public static final String OPCODES_EVAL_JS = "callJSFunction";

    public static final String OPCODES_RESPONDS_TO_SELECTOR = "respondsToSel";
    public static final String OPCODES_GET_CALLING_METHOD_NAME = "getCallingMethodName";

    public static final String OPCODES_JUMP_IF_Z = "jumpIfZ";
    public static final String OPCODES_JUMP_IF_NZ = "jumpIfNZ";
    public static final String OPCODES_SPLIT = "split";

    public static final String OPCODES_VALUE = "value";
    public static final String OPCODES_OPCODE = "opcode";

    // for manual method invocations
    public static final String ARG = "arg";
    /**
     * ARG itself carries no digit, and the numbered names stop at arg9; there is no constant for a
     * tenth argument.
     */
    public static final String ARG1 = "arg1";
    public static final String ARG2 = "arg2";
    public static final String ARG3 = "arg3";
    public static final String ARG4 = "arg4";
    public static final String ARG5 = "arg5";
    public static final String ARG6 = "arg6";
    public static final String ARG7 = "arg7";
    public static final String ARG8 = "arg8";
    public static final String ARG9 = "arg9";
    /**
     * ARG, ARGS_PREFIX and METHOD_ARG_TOKEN all begin with arg, so a startsWith test on ARG alone
     * also accepts arg: and arg[ strings. Where these must be told apart, test the longer tokens
     * first.
     */
    public static final String ARGS_PREFIX = "arg:";
    public static final String ARG_REG_PREFIX = "r:";

    /**
     * These copy Android platform values under the same names, mirroring android.os.BatteryManager
     * and android.os.Build.VERSION_CODES. Code using these copies never reads the platform fields,
     * so the values here must keep matching the platform's.
     */
    public static final class Android {
        public static final class BatteryManager {
            /**
             * These are the extra names carried by the battery-changed broadcast Intent. level
             * divided by scale gives the charge fraction; for example, level 45 with scale 100 is
             * 45 percent.
             */
            public static final String EXTRA_HEALTH = "health";
            public static final String EXTRA_LEVEL = "level";
            public static final String EXTRA_PLUGGED = "plugged";
            public static final String EXTRA_PRESENT = "present";
            public static final String EXTRA_SCALE = "scale";
            public static final String EXTRA_STATUS = "status";
            public static final String EXTRA_TECHNOLOGY = "technology";
            public static final String EXTRA_TEMPERATURE = "temperature";
            public static final String EXTRA_VOLTAGE = "voltage";
        }

        public static final class Build {
            public static final class VERSION_CODES {
                /**
                 * This equals the platform API level for that release, so comparing
                 * Build.VERSION.SDK_INT against it gives the same result as comparing against the
                 * platform constant.
                 */
                public static final int ICE_CREAM_SANDWICH_MR1 = 15;
            }
        }
    }

    /*
     * Monitor keys
     */
    public static final String KEY_BATTERY_WATCH_ENABLED = "batteryWatchEnabled";
    /**
     * These are two separate key names; the client one's text ends in ClientPreferred, longer than
     * its constant name suggests.
     */
    public static final String KEY_BATTERY_LEVEL_DEFAULT = "batteryWatchLevelDefault";
    public static final String KEY_BATTERY_LEVEL_CLIENT = "batteryWatchLevelClientPreferred";

    /**
     * Tags
     */
    public static final String TAG_CONTAINER_TITLE = "meldelio";
    /**
     * TAG_CONTAINER_TITLE has the same text as CONFIG_FILE and SCHEME_MELDELIO but is a separate
     * constant, so changing one leaves the others as they are.
     */
    public static final String TAG_BTN_OK = "meldelio_btn_ok";
    public static final String TAG_BTN_CANCEL = "meldelio_btn_cancel";
    /**
     * TAG_PRIVACY is the leading part of both dialog button tags below, so a prefix test for it
     * also matches them.
     */
    public static final String TAG_PRIVACY = "com.meldelio.privacy";
    public static final String TAG_PRIVACY_BTN_YES = "com.meldelio.privacy.dialog.btn.yes";
    public static final String TAG_PRIVACY_BTN_NO = "com.meldelio.privacy.dialog.btn.no";

    public static final String JS_KEY_WEB_SOCKET_FACTORY = "WebSocketFactory";

    /**
     * FRAGMENT_LIST_ITEM_CLICK is this text plus Fragment, so an exact comparison keeps the two
     * apart, while a startsWith test on this value matches both.
     */
    public static final String VIEW_LIST_ITEM_CLICK = "onListItemClick";
}
