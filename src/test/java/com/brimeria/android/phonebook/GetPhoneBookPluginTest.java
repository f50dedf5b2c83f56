package com.brimeria.android.phonebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

import com.brimeria.android.Hosts;
import com.brimeria.android.hbc;

import contacts.ContactsProvider;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GetPhoneBookPluginTest {

    /**
     * The idle texts are for the first question and the ca texts for the Canadian follow-up.
     * left-butt and right-butt label the positive and negative buttons.
     */
    private static final String TEXTS = "{\"title-idle\":\"Import?\",\"message-idle\":\"Import this contact?\","
            + "\"title-ca\":\"Canada\",\"message-ca\":\"Import a Canadian address?\",\"left-butt\":\"Sure\",\"right-butt\":\"Nope\"}";

    private hbc host;
    private DroidGap.ExposedJsApi page;
    private Uri jane;
    private Uri bob;

    /**
     * Arguments come in column, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
     * the last column.
     */
    private static Uri insert(ContentResolver resolver, Uri table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int x = 0; x < columnsAndValues.length; x += 2) {
            values.put(columnsAndValues[x], columnsAndValues[x + 1]);
        }
        return resolver.insert(table, values);
    }

    @Before
    public void startAppWithContacts() {
        // Robolectric has no contacts provider of its own, so a test one is registered under the
        // real authority before any insert.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        jane = insert(resolver, Contacts.CONTENT_URI, Contacts._ID, "1", Contacts.DISPLAY_NAME, "Jane Doe", Contacts.HAS_PHONE_NUMBER, "1");
        insert(resolver, Phone.CONTENT_URI, Phone.CONTACT_ID, "1", Phone.NUMBER, "555-0100");
        insert(resolver, Email.CONTENT_URI, Email.CONTACT_ID, "1", Email.DATA, "jane@example.com");
        // Jane has two US addresses. The page receives the later one, which has a region and a
        // postcode.
        insert(resolver, StructuredPostal.CONTENT_URI, StructuredPostal.CONTACT_ID, "1", StructuredPostal.STREET, "9 Old Rd",
                StructuredPostal.CITY, "Dayton", StructuredPostal.COUNTRY, "USA");
        insert(resolver, StructuredPostal.CONTENT_URI, StructuredPostal.CONTACT_ID, "1", StructuredPostal.STREET, "1 Main St",
                StructuredPostal.CITY, "Springfield", StructuredPostal.REGION, "NORTH CAROLINA", StructuredPostal.POSTCODE, "27501",
                StructuredPostal.COUNTRY, "USA");
        // Bob has no phone (HAS_PHONE_NUMBER "0") and a Canadian address, which brings up the
        // second dialog.
        bob = insert(resolver, Contacts.CONTENT_URI, Contacts._ID, "2", Contacts.DISPLAY_NAME, "Bob 2nd", Contacts.HAS_PHONE_NUMBER, "0");
        insert(resolver, StructuredPostal.CONTENT_URI, StructuredPostal.CONTACT_ID, "2", StructuredPostal.STREET, "1 Bay St",
                StructuredPostal.CITY, "Toronto", StructuredPostal.REGION, "ON", StructuredPostal.COUNTRY, "Canada");
        // The host starts only after the contacts exist.
        host = Robolectric.buildActivity(hbc.class).setup().get();
        page = (DroidGap.ExposedJsApi) shadowOf(Hosts.appView(host)).getJavascriptInterface("_cordovaNative");
    }

    @After
    public void resetAcra() {
        Hosts.resetAcra();
    }

    /**
     * The page asks for an address; returns the phone-book activity with its picker open.
     */
    private GetPhoneBookActivity pickAddress(String callbackId, String texts) throws Exception {
        assertTrue(page.exec("GetPhoneBookPlugin", "PickAddress", callbackId, "[" + texts + "]"));
        GetPhoneBookActivity activity = Robolectric.buildActivity(GetPhoneBookActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertPickerOpen(activity);
        return activity;
    }

    /**
     * Checks that the pending pick request targets all contacts. Then it takes that request off
     * the queue, so a later check sees only a newly opened picker.
     */
    private static ShadowActivity.IntentForResult assertPickerOpen(Activity activity) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(Contacts.CONTENT_URI, picker.intent.getData());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void picked(Activity activity, Uri contact) {
        // A cancel carries no data; a pick carries the contact URI.
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI),
                null == contact ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null == contact ? null : new Intent().setData(contact));
    }

    private static AlertDialog answer(String title, String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void chosenContactsReachThePage() throws Exception {
        GetPhoneBookActivity activity = pickAddress("us", TEXTS);
        picked(activity, jane);
        AlertDialog dialog = answer("Import?", "Import this contact?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Nope", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Address parts are joined with commas and end in a trailing comma.
        assertEquals(JSONObject.quote("{\"id\":\"1\",\"name\":\"Jane Doe\",\"phoneNumber\":\"555-0100\","
                + "\"emailAddress\":\"jane@example.com\",\"address\":\"1 Main St,Springfield,NORTH CAROLINA,27501,USA,\"}"),
                Hosts.pageCallback(host, "us"));
        assertTrue(activity.isFinishing());

        activity = pickAddress("ca", TEXTS);
        picked(activity, bob);
        answer("Import?", "Import this contact?", DialogInterface.BUTTON_POSITIVE);
        // A Canadian address asks a second question before anything is sent, and the activity
        // stays open.
        assertNull(Hosts.pageCallback(host, "ca"));
        assertFalse(activity.isFinishing());
        answer("Canada", "Import a Canadian address?", DialogInterface.BUTTON_POSITIVE);
        // Phone and email keys are left out for Bob. His missing postcode leaves no empty slot
        // between the commas.
        assertEquals(JSONObject.quote("{\"id\":\"2\",\"name\":\"\",\"address\":\"1 Bay St,Toronto,ON,Canada,\"}"),
                Hosts.pageCallback(host, "ca"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noReopensThePickerAndACancelledPickerSendsNothing() throws Exception {
        // With an empty texts object the dialogs use the built-in English title and message.
        GetPhoneBookActivity activity = pickAddress("pick", "{}");
        picked(activity, jane);
        // Answering no opens the picker again instead of finishing.
        answer("Warning.", "Do you want to import the address details of the selected contact?", DialogInterface.BUTTON_NEGATIVE);
        assertPickerOpen(activity);
        assertFalse(activity.isFinishing());
        // A cancelled picker finishes the activity without ever calling the page.
        picked(activity, null);
        assertTrue(activity.isFinishing());
        assertNull(Hosts.pageCallback(host, "pick"));
        // Unknown actions are refused with false.
        assertFalse(page.exec("GetPhoneBookPlugin", "Other", "other", "[{}]"));
    }
}
