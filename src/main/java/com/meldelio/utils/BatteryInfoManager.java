package com.meldelio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldelio.Constants;
import com.meldelio.Meldelio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the battery extras of the last ACTION_BATTERY_CHANGED broadcast and lets the library
 * check its battery threshold against them.
 */
public class BatteryInfoManager extends BroadcastReceiver {

    private static final String[] EXTRAS = {
            Constants.Android.BatteryManager.EXTRA_HEALTH,
            Constants.Android.BatteryManager.EXTRA_LEVEL,
            Constants.Android.BatteryManager.EXTRA_PLUGGED,
            Constants.Android.BatteryManager.EXTRA_PRESENT,
            Constants.Android.BatteryManager.EXTRA_SCALE,
            Constants.Android.BatteryManager.EXTRA_STATUS,
            Constants.Android.BatteryManager.EXTRA_TECHNOLOGY,
            Constants.Android.BatteryManager.EXTRA_TEMPERATURE,
            Constants.Android.BatteryManager.EXTRA_VOLTAGE};

    private JSONObject info = new JSONObject();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject received = new JSONObject();
            // Only the listed extras are copied; absent ones are left out, not stored as null.
            for (String name : EXTRAS) {
                if (intent.hasExtra(name)) {
                    received.put(name, intent.getExtras().get(name));
                }
            }
            // info is swapped in whole only after every put succeeds, so a failed read keeps the
            // previous extras.
            info = received;
        } catch (JSONException e) {
            Log.e(Constants.ERROR_TAG, Log.getStackTraceString(e));
        }
        // The threshold check runs even when reading the extras failed.
        Meldelio.processBatteryLevel();
    }

    /**
     * The charge in percent; 100 until a level is known.
     */
    public int getLevel() {
        // Multiplying before dividing keeps integer precision. For example, level 45 of scale 50
        // gives 4500 / 50 = 90.
        return info.optInt(Constants.Android.BatteryManager.EXTRA_LEVEL, 100) * 100
                / info.optInt(Constants.Android.BatteryManager.EXTRA_SCALE, 100);
    }

    public JSONObject toJSON() {
        return info;
    }
}
