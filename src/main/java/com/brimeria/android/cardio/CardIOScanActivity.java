/*
 * Runs a card.io scan and reports its outcome to CardIOPlugin, with a three-minute idle limit. A
 * normal launch posts a timeout on a Handler and starts the scanner for a result. If no result has
 * arrived when the timeout fires, the activity relaunches itself with Flag set to "True". That new
 * instance reports "Error" and opens CardIOAutoCancelActivity. When a result arrives instead,
 * isCompleted is set and pending callbacks are cleared, so the timeout has no effect afterward.
 */
package com.brimeria.android.cardio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.meldelio.model.activity.MeldelioActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;

public class CardIOScanActivity extends MeldelioActivity {
	final String TAG = this.getClass().getName();
	private static final String MY_CARDIO_APP_TOKEN = "YOUR_CARDIO_APP_TOKEN";
	
	private int MY_SCAN_REQUEST_CODE = 100;
	private JSONObject obj = new JSONObject();
	private Handler handler = new Handler();
	private String msgObjString;
	/**
	 * Set once the scanner returns; the timeout runnable checks it before relaunching.
	 */
	private boolean isCompleted = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	if(getIntent().hasExtra("Flag")){//To launch CardIOAutoCancelActivity only if the activity reaches to 180secs.
    		// Timeout path: report "Error" to the plugin first, then forward MSG_OBJ so the dialog
    		// can show its texts and hand them on again on retry.
    		if(getIntent().getStringExtra("Flag").equals("True")){
				CardIOPlugin.callBack("Error");
				
				msgObjString = getIntent().getStringExtra("MSG_OBJ");
				Intent autoCancelIntent = new Intent(CardIOScanActivity.this, CardIOAutoCancelActivity.class);
				autoCancelIntent.putExtra("MSG_OBJ", msgObjString);
				startActivity(autoCancelIntent);
				finish();
			}
    	} else {
			if(getIntent().hasExtra("MSG_OBJ")){
				msgObjString = getIntent().getStringExtra("MSG_OBJ");
			}
			
			/**
			 * 3minutes idle time scheduler. If the activity reaches 3minutes the control goes to CardIOAutoCancelActivity.
			 */
			handler.postDelayed(new Runnable() {	       
				@Override
				public void run() {
					if(!isCompleted) {
						Intent autoCancelIntent = new Intent(getApplicationContext(), CardIOScanActivity.class);
						// CLEAR_TOP removes activities above an existing scan instance, such as
						// the open scanner, and the Flag extra makes onCreate take the timeout
						// branch.
						autoCancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						autoCancelIntent.putExtra("Flag", "True");
						autoCancelIntent.putExtra("MSG_OBJ", msgObjString);
						startActivity(autoCancelIntent);
					}
					
				}
			}, 180000L);
    	
    		onScanPress();
    	}
    }//end of onCreate

    @Override
    protected void onResume() {
    	super.onResume();
    }//end of onResume
    

    public void onScanPress() {
        Intent intent = new Intent(this, CardIOActivity.class);

        intent.putExtra("io.card.payment.appToken", MY_CARDIO_APP_TOKEN); 
        // Expiry is required, CVV and zip are not, and manual entry is not suppressed.
        intent.putExtra("io.card.payment.requireExpiry", true); 
        intent.putExtra("io.card.payment.useCardIOLogo", true); 
        intent.putExtra("io.card.payment.requireCVV", false);
        intent.putExtra("io.card.payment.requireZip",false);
        intent.putExtra("io.card.payment.suppressManual", false);
        startActivityForResult(intent, MY_SCAN_REQUEST_CODE);
    }//end of onScanPress method

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before parsing, so the timeout check sees the scan as finished even if reading the
        // result fails.
        isCompleted = true;
		try {
			// When data is null or has no scan result, obj stays empty and the plugin receives
			// "{}".
			if (data != null) {
				if (data.hasExtra("io.card.payment.scanResult")) {
					CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
					// FormattedNumber holds the redacted number, while ActualCardNumber holds the
					// full formatted number.
					obj.put("FormattedNumber", scanResult.getRedactedCardNumber()); 
					obj.put("ActualCardNumber", scanResult.getFormattedCardNumber());
					obj.put("CardType", scanResult.getCardType());
						// Expiry month and year are added only when the scanned expiry is valid.
						if( scanResult.isExpiryValid()) {
							obj.put("ExpirationMonth", scanResult.expiryMonth);
							obj.put("ExpirationYear", scanResult.expiryYear);
					}
					if (scanResult.cvv != null) {
						obj.put("CVV", scanResult.cvv);
					 }
					
					if (scanResult.zip != null) {
						obj.put("Zip", scanResult.zip);
					 }
				}
			}
		} catch (Exception e) {}

		// removeCallbacks for Handler
		handler.removeCallbacksAndMessages(null);
		// The JSON string, possibly empty, goes to the stored plugin callback before this activity
		// closes.
		CardIOPlugin.callBack(obj.toString());
        finish();
	}//end of onActivityResult
}//end of class
