package com.meldelio;

import static com.meldelio.LibraryHost.gatewayScripts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.brimeria.android.Hosts;
import com.brimeria.android.cardio.CardIOAutoCancelActivity;
import com.brimeria.android.cardio.CardIOScanActivity;
import com.brimeria.android.hbc;

import io.card.payment.CreditCard;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibraryHost.RecordingWebView.class)
public class EventRulesTest {

    @Rule
    public LibraryHost host = new LibraryHost();

    /**
     * A null criteria leaves the key out, so the rule always applies. Every rule is built enabled.
     */
    private static String rule(String id, String criteria, String data) {
        return "{'id':'" + id + "','enabled':true," + (null == criteria ? "" : "'criteria':" + criteria + ",") + "'data':" + data + "}";
    }

    @Test
    public void appEventsRunTheirClassAndObjectRules() throws Exception {
        // Class and method keys may be regular expressions. The doubled backslashes survive Java
        // and then JSON as "\.", "\$" and "\d+", so the second key matches numbered inner classes
        // of CardIOAutoCancelActivity. For a Visa card the asserted output has nothing from
        // "notVisa". The "never" rule gives no output either.
        ActivityController<hbc> app = host.start("{'version':'1','queueDepth':-1,'classes':{"
                + "'com.brimeria.android.cardio.CardIOPlugin':{'callBack':{'rules':["
                + rule("scan", null, "[{'opcode':'getInvArg','value':'0'},{'opcode':'callJSFunction','value':'scanned','arg1':'cv'}]") + ","
                + rule("notVisa", "[{'opcode':'getInvArg','value':'0'},{'opcode':'search','value':'Visa'},{'opcode':'compare','value':'-1'}]",
                        "[{'opcode':'callJSFunction','value':'notVisa'}]") + "]}},"
                + "'com\\\\.brimeria\\\\.android\\\\.cardio\\\\.CardIOAutoCancelActivity\\\\$\\\\d+':{'on[A-Z].*':{'rules':["
                + rule("button", null, "[{'opcode':'callJSFunction','value':'dialogButton','arg1':'arg[1]'}]") + ","
                + rule("never", "[{'opcode':'setCurrentValue','value':'no'}]", "[{'opcode':'callJSFunction','value':'never'}]") + "]}},"
                + "'com.brimeria.android.hbc':{'onPause':{'rules':["
                + rule("pause", null, "[{'opcode':'callJSFunction','value':'paused','arg1':'target'}]") + "]}},"
                + "'java.lang.String':{'custom':{'rules':["
                + rule("custom", null, "[{'opcode':'callJSFunction','value':'custom','arg1':'arg:0','arg2':'arg:1'}]") + "]}}},"
                + "'objects':{'4242':{'rules':["
                + rule("view", null, "[{'opcode':'getInvTarget'},{'opcode':'callMethod','value':'getId'},"
                        + "{'opcode':'callJSFunction','value':'viewEvent','arg1':'cv'}]") + "]}}}");

        // a woven static method of the app: the card scan's result handed to the plugin
        DroidGap.ExposedJsApi page = (DroidGap.ExposedJsApi) shadowOf(Hosts.appView(app.get())).getJavascriptInterface("_cordovaNative");
        page.exec("CardIOPlugin", "OpenCardIO", "scan", "[{}]");
        ShadowLooper.idleMainLooper();
        CardIOScanActivity scan = Robolectric.buildActivity(CardIOScanActivity.class, shadowOf(app.get()).getNextStartedActivity()).setup().get();
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("io.card.payment.scanResult", new CreditCard("4111111111111111", 1, 2099, null, null)));
        // The expected payload masks all but the last four digits in FormattedNumber. It groups
        // the full number by four in ActualCardNumber.
        String card = "{\"FormattedNumber\":\"**** **** **** 1111\",\"ActualCardNumber\":\"4111 1111 1111 1111\",\"CardType\":\"Visa\","
                + "\"ExpirationMonth\":1,\"ExpirationYear\":2099}";
        assertEquals(Arrays.asList("scanned(" + JSONObject.quote(card) + ");"), gatewayScripts());

        // a woven dialog button of the app, matched by regular expressions
        Robolectric.buildActivity(CardIOAutoCancelActivity.class, new Intent().putExtra("MSG_OBJ", "{}")).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The rule's arg[1] is the clicked button, DialogInterface.BUTTON_NEGATIVE, which is -2.
        // It arrives stringified.
        assertEquals(Arrays.asList("dialogButton(\"-2\");"), gatewayScripts());

        // a lifecycle call of a Meldelio base class, and direct calls of both evaluateEvent overloads
        app.pause();
        View view = new View(RuntimeEnvironment.getApplication());
        Meldelio.evaluateEvent(view, "onClick", null); // a view with no rules hides no other view's
        // The object rule is keyed by view id 4242, so only this second call matches it.
        view.setId(4242);
        Meldelio.evaluateEvent(view, "onClick", null);
        // Arguments reach the page as strings, so 7 becomes "7".
        Meldelio.evaluateEvent(null, String.class, "custom", new Object[]{"a", 7});
        assertEquals(Arrays.asList("paused(" + JSONObject.quote(app.get().toString()) + ");", "viewEvent(\"4242\");",
                "custom(\"a\",\"7\");"), gatewayScripts());

        // a miss caches the empty rule set
        Meldelio.evaluateEvent(new Object(), "unknown", null);
        // ruleCache is private and is read by reflection. Its key is "className|method".
        Map<?, ?> cache = (Map<?, ?>) Utils.getFieldValue(Meldelio.getInstance(), "ruleCache");
        // Every miss shares the one EMPTY_RULE_SET instance, so assertSame holds.
        assertSame(Constants.EMPTY_RULE_SET, cache.get("java.lang.Object|unknown"));
    }
}
