package com.meldelio;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldelio.model.Instruction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers of the library: hashing, the tag-service URLs, reflection, and the privacy,
 * admin and screenshot user interface.
 */
public class Utils {

    // the host that fills the first slot of Constants.IMAGE_URL
    private static String uploadHost = Constants.UPLOAD_HOST;

    /**
     * @return the lower-case hex MD5 of the text, "" when it can not be computed
     */
    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes. Null text throws here and is caught, so the result is "".
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the hash unsigned, and %032x pads with zeros to 32 digits. A hash
            // starting with byte 0x0f gives "0f…", not "f…".
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            Log.e(Constants.ERROR_TAG, Log.getStackTraceString(e));
            return "";
        }
    }

    /**
     * Every format slot is URL-encoded, and a null value becomes an empty slot rather than "null".
     */
    private static Object[] encode(String... values) {
        Object[] encoded = new Object[values.length];
        for (int x = 0; x < values.length; x++) {
            encoded[x] = Uri.encode(null == values[x] ? "" : values[x]);
        }
        return encoded;
    }

    public static String buildConfigURL(String clientId, String appId, String version, String udid, String configHash,
            String carrier, String macHash, String eVersion, String admin, String testing) {
        // The arguments fill CONFIG_URL's slots in this order, so the order must match the format.
        return String.format(Constants.CONFIG_URL,
                encode(clientId, appId, version, udid, configHash, carrier, macHash, eVersion, admin, testing));
    }

    /**
     * The s= slot gets the current time, so every load asks for a fresh page.
     */
    public static String buildTagContainerURL(String clientId, String appId, String configVersion, String udid,
            String carrier, String macHash, String eVersion, String admin, String testing) {
        // The time fills the fifth slot, between udid and carrier.
        return String.format(Constants.TAG_URL, encode(clientId, appId, configVersion, udid,
                String.valueOf(System.currentTimeMillis()), carrier, macHash, eVersion, admin, testing));
    }

    public static String buildModuleURL(String clientId, String appId, String version, String moduleName,
            String eVersion, String admin, String testing) {
        return String.format(Constants.MODULE_URL, encode(clientId, appId, version, moduleName, eVersion, admin, testing));
    }

    /**
     * Only screenshot uploads read this host.
     */
    public static void setUploadURL(String host) {
        uploadHost = host;
    }

    public static void copy(Reader in, Writer out) throws IOException {
        // Copies until end of stream. Neither stream is flushed or closed here.
        char[] buffer = new char[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Keeps the order of the rules. A non-object element throws JSONException.
     */
    public static ArrayList<Instruction> jsonRulesToArrayList(JSONArray rules) throws JSONException {
        ArrayList<Instruction> instructions = new ArrayList<Instruction>();
        for (int x = 0; x < rules.length(); x++) {
            instructions.add(new Instruction(rules.getJSONObject(x)));
        }
        return instructions;
    }

    /**
     * @return the field of that name declared on the class or one of its superclasses, or null
     */
    public static Field getField(Class<?> clazz, String name) {
        // Walks up to Object, and the nearest declaration wins. A subclass field hides a
        // superclass field of the same name.
        for (Class<?> c = clazz; null != c; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * @return the value of the object's field of that name, or null when there is none
     */
    public static Object getFieldValue(Object object, String name) {
        // A null object gives null, as a missing field does.
        Field field = (null == object ? null : getField(object.getClass(), name));
        if (null == field) {
            return null;
        }
        try {
            // setAccessible lets private fields be read. A failure is logged and gives null, the
            // same as a missing field.
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            Log.e(Constants.ERROR_TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Shows the privacy statement with a yes and a no button; Meldelio's onClick takes the answer.
     */
    public static void showPrivacyDialog(Activity activity) {
        if (null != activity) {
            // Only one privacy dialog exists at a time; any earlier one is dismissed first.
            hidePrivacyDialog();
            Dialog dialog = new Dialog(activity);
            dialog.setTitle(Constants.TAG_CONTAINER_TITLE);
            // It cannot be cancelled, so it closes only through the yes or no button.
            dialog.setCancelable(false);
            LinearLayout root = new LinearLayout(activity);
            root.setId(Constants.ID_MELDELIO_DIALOG);
            root.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(activity);
            text.setId(Constants.ID_MELDELIO_TXT_KEY);
            text.setText(Meldelio.getPrivacyStatement());
            root.addView(text);
            root.addView(privacyButton(activity, "Yes", Constants.TAG_PRIVACY_BTN_YES));
            root.addView(privacyButton(activity, "No", Constants.TAG_PRIVACY_BTN_NO));
            dialog.setContentView(root);
            dialog.show();
            Meldelio.setPrivacyDialog(dialog);
        }
    }

    private static Button privacyButton(Activity activity, String label, String tag) {
        Button button = new Button(activity);
        button.setText(label);
        // The tag tells the shared listener which of the two buttons was pressed.
        button.setTag(tag);
        button.setOnClickListener(Meldelio.getInstance());
        return button;
    }

    public static void hidePrivacyDialog() {
        Dialog dialog = Meldelio.getPrivacyDialog();
        if (null != dialog) {
            dialog.dismiss();
            Meldelio.setPrivacyDialog(null);
        }
    }

    @SuppressWarnings("deprecation")
    public static void showAdminNotification(Activity activity) {
        // The logo is decoded from base64 again on every call.
        byte[] logo = Base64.decode(Constants.MELDELIO_LOGO_PNG_32x32, Base64.DEFAULT);
        Notification notification = new Notification.Builder(activity)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setLargeIcon(BitmapFactory.decodeByteArray(logo, 0, logo.length))
                .setContentTitle("Meldelio admin mode is on")
                .setContentText("Client: " + Meldelio.getClientId() + ", app: " + Meldelio.getAppId())
                .build();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.ID_MELDELIO_ADMIN_NOTIFICATION, notification);
    }

    /**
     * Draws the view and uploads it as a PNG to the image URL of the upload host.
     */
    public static void takeScreenShot(View view) {
        // Uses the view's current size, so it must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        RequestParams params = new RequestParams();
        params.put("image", new ByteArrayInputStream(png.toByteArray()), "screenshot.png", "image/png");
        // Slot 0 is overwritten below with the host as it is, so the host itself is never
        // URL-encoded.
        Object[] values = encode(null, Meldelio.getClientId(), Meldelio.getAppId(), Meldelio.getVersion(),
                Meldelio.getUdid(), Meldelio.getMacHash(), String.valueOf(Meldelio.isAdminMode()),
                String.valueOf(Meldelio.isTestMode()));
        values[0] = uploadHost;
        String url = String.format(Constants.IMAGE_URL, values);
        // The upload runs in the background. Only a failure is logged.
        new AsyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e) {
                Log.e(Constants.ERROR_TAG, "Screenshot upload failed: " + e);
            }
        });
    }
}
