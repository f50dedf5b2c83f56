/*
 * Shows a dialog that cannot be dismissed after a scan has timed out, offering to retry the card
 * scan or give up. The dialog texts come from the JSON string in the MSG_OBJ extra, with a
 * built-in default for each missing key. Retrying passes the same string on to CardIOScanActivity,
 * so a later timeout can show the same texts again.
 */
package com.brimeria.android.cardio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.meldelio.model.activity.MeldelioActivity;
import com.brimeria.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CardIOAutoCancelActivity extends MeldelioActivity{
	
	private String dialogTitle;
	private String dialogMessage;
	private String positiveBtnText; 
	private String negativeBtnText;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardio_cancel);
		if(getIntent().hasExtra("MSG_OBJ")){
			String msgObjString = getIntent().getStringExtra("MSG_OBJ");
			JSONObject msgObj;
			try {
				msgObj = new JSONObject(msgObjString);
				// optString uses the default only when a key is absent, so a JSON object with none
				// of these four keys gives all four English defaults.
				dialogTitle = msgObj.optString("title-idle", "Unable to scan credit card.");
				dialogMessage = msgObj.optString("message-idle", "Please position the credit card within the focus area and try again.");
				positiveBtnText = msgObj.optString("left-butt", "Try Again");
				negativeBtnText = msgObj.optString("right-butt", "Cancel");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// With cancelable set to false, the back key or a touch outside cannot close the dialog;
		// the user has to pick one of the two buttons.
		alert.setCancelable(false);
		// Title and message are joined with one space into a single message, and no separate
		// dialog title is set.
		alert.setMessage(dialogTitle+" "+dialogMessage);
		alert.setPositiveButton(positiveBtnText,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Intent intent = new Intent(CardIOAutoCancelActivity.this, CardIOScanActivity.class);
				// Keep the dialog texts for the next scan attempt
				intent.putExtra("MSG_OBJ", getIntent().getStringExtra("MSG_OBJ"));
			    startActivity(intent);
			    // Finishing here removes this dialog activity, so the new scan screen takes its
			    // place instead of stacking on top of it.
			    finish();
			}
		});//end of alert.setPositiveButton
		
		alert.setNegativeButton(negativeBtnText,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				finish();
			}
		});//end of alert.setNegativeButton
		
		alert.create();
		alert.show();

	}//end of onCreate
}
