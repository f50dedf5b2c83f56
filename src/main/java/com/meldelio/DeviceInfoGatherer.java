package com.meldelio;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the handset's build and OS version information for the context params.
 */
public class DeviceInfoGatherer {

    private String udid;
    private String macHash;

    public DeviceInfoGatherer(String udid, String macHash) {
        this.udid = udid;
        this.macHash = macHash;
    }

    /**
     * udid and macHash go in as given. JSONObject.put with a null value removes the key, so a null
     * id leaves its key out.
     */
    public JSONObject getBuildInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("udid", udid);
        info.put("macHash", macHash);
        info.put("board", Build.BOARD);
        info.put("brand", Build.BRAND);
        info.put("device", Build.DEVICE);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("product", Build.PRODUCT);
        return info;
    }

    public JSONObject getVersionInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("release", Build.VERSION.RELEASE);
        // sdkInt goes in as a number; the other version fields go in as text.
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("incremental", Build.VERSION.INCREMENTAL);
        info.put("codename", Build.VERSION.CODENAME);
        return info;
    }
}
