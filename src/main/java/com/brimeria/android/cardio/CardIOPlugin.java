/*
 * Cordova entry point that opens the card scan screen from JavaScript and later returns its
 * result. The callback context is kept in a static field so CardIOScanActivity can report back
 * through callBack when the scan ends or times out.
 */
package com.brimeria.android.cardio;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardIOPlugin extends CordovaPlugin{

	private JSONObject msgObj;
	private static CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean bReturn = false;
		CardIOPlugin.callbackContext = callbackContext;
		// The first argument must be a JSON object, which is forwarded as the MSG_OBJ string. A
		// missing or non-object argument throws JSONException before the action name is checked.
		msgObj = args.getJSONObject(0);
		if (action.equals("OpenCardIO")) {
			launch(callbackContext);
			bReturn = true;
		}
		return bReturn;
	}

	private void launch(CallbackContext callbackContext) {

			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Context context = cordova.getActivity().getApplicationContext();
					Intent intent = new Intent(context, CardIOScanActivity.class);
					intent.putExtra("MSG_OBJ", msgObj.toString());
					cordova.getActivity().startActivity(intent);
				}
			});
		}

	/**
	 * Sends the result back to the plugin caller.
	 */
	public static void callBack(String contact){
		callbackContext.success(contact);
	}
	

}//end of class
