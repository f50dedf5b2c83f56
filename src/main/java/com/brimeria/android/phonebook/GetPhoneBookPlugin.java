/*
 * Cordova plugin whose "PickAddress" action starts GetPhoneBookActivity, passing args[0] through
 * as the "MSG_OBJ" extra. The callback context is kept in a static field so the activity can later
 * deliver the contact JSON through callBack. callBack therefore depends on execute having run
 * first in the same process.
 */
package com.brimeria.android.phonebook;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneBookPlugin extends CordovaPlugin {
	/**
	 * Static so the activity can reach it without a plugin instance. Each execute call replaces
	 * it.
	 */
	private static CallbackContext callbackContext;
	private JSONObject msgObj;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		GetPhoneBookPlugin.callbackContext = callbackContext;

		try {
			// If args has no JSON object at index 0, msgObj keeps its previous value.
			msgObj = args.getJSONObject(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (action.equals("PickAddress")) {
			this.pickAddress(callbackContext);
			return true;
		} else {
			// Returning false tells Cordova the action is not handled.
			return false;
		}

	}

	private void pickAddress(CallbackContext callbackContext) {
		Context context = cordova.getActivity().getApplicationContext();
		Intent in = new Intent(context, GetPhoneBookActivity.class);

		in.putExtra("MSG_OBJ", msgObj.toString());
		cordova.getActivity().startActivity(in);
	}

	public static void callBack(String contact) {

		// Sends the contact JSON string as the success result of the most recent execute call.
		callbackContext.success(contact);
	}

}
