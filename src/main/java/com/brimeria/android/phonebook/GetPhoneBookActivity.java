/*
 * Lets the user pick a device contact and turns it into a JSON string for the phone-book plugin.
 * The activity reads dialog texts from the "MSG_OBJ" extra and opens the system contact picker at
 * once. After a pick, a dialog asks whether to import. Yes parses the contact into the shared obj,
 * then either hands obj to GetPhoneBookPlugin.callBack or, when the address looks Canadian, asks
 * again first. No reopens the picker. Leaving the picker without a result closes the activity with
 * no callback.
 */
package com.brimeria.android.phonebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ViewGroup.LayoutParams;

import com.meldelio.model.activity.MeldelioActivity;
import com.brimeria.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneBookActivity extends MeldelioActivity {

	/**
	 * Filled by parseContact and read by both dialogs. Its string form is what the plugin returns
	 * to JavaScript.
	 */
	private JSONObject obj = new JSONObject();

	/**
	 * These text fields are set only when the "MSG_OBJ" extra is present and parses as JSON.
	 */
	private String dialogTitleIdle;

	private String dialogMessageIdle;

	private String dialogTitleUS;

	private String dialogMessageUS;

	private String dialogTitleCA;

	private String dialogMessageCA;

	private String positiveBtnText;

	private String negativeBtnText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cardio_cancel);

		// The extra holds the plugin's args[0] object. Each missing key falls back to the default
		// given beside it.
		if (getIntent().hasExtra("MSG_OBJ")) {
			String msgObjString = getIntent().getStringExtra("MSG_OBJ");

			try {
				JSONObject msgObj = new JSONObject(msgObjString);
				dialogTitleIdle = msgObj.optString("title-idle", "Warning.");
				dialogMessageIdle = msgObj
						.optString(
								"message-idle",
								"Do you want to import the address details of the selected contact?");
				dialogTitleUS = msgObj.optString("title-us", "Warning.");
				dialogMessageUS = msgObj
						.optString(
								"message-us",
								"Do you want to import the address details of the selected contact?");
				dialogTitleCA = msgObj.optString("title-ca", "Warning.");
				dialogMessageCA = msgObj
						.optString(
								"message-ca",
								"Selected address appears to be located outside Canada. Do you wish to continue?");
				positiveBtnText = msgObj.optString("left-butt", "YES");
				negativeBtnText = msgObj.optString("right-butt", "NO");

			} catch (JSONException e) {
				// On malformed JSON, every dialog text field stays null.
				e.printStackTrace();
			}

		}

		// Stretches the window to full screen behind the picker and dialogs.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// The picker opens straight from onCreate, so the layout only serves as a backdrop.
		doLaunchContactPicker();
	}

	public void doLaunchContactPicker() {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Request code 100 is the one matched in onActivityResult.
		startActivityForResult(contactPickerIntent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Backing out of the picker gives a non-OK result, which closes the activity without
		// calling back the plugin.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(dialogTitleIdle);
				alert.setMessage(dialogMessageIdle);
				// Not cancelable, so the user must press one of the two buttons.
				alert.setCancelable(false);

				alert.setPositiveButton(positiveBtnText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// Writes id, name, phone, email and address into obj before
									// the country check reads "address".
									parseContact(data);

									// Any address holding "Canada", or "CA" as a whole part, takes
									// the confirmation path. Only the last address parsed is checked.
									if (!obj.optString("address").contains(
											"Canada")
											&& !("," + obj.optString("address"))
													.contains(",CA,")) {
										GetPhoneBookPlugin.callBack(obj
												.toString());
									} else {
										showConfirmationDialog();
										// Returning skips finish() so the activity stays up for
										// the second dialog, whose buttons finish it.
										return;
									}

								} catch (Exception e1) {

								}
								// An exception from parsing is swallowed here and the activity
								// still finishes, so the plugin gets no result in that case.
								finish();
							}
						});

				alert.setNegativeButton(negativeBtnText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Reopening the picker brings its result back through
								// onActivityResult with code 100, which shows this dialog again.
								doLaunchContactPicker();

							}
						});

				alert.create();
				alert.show();

				break;

			}

		} else {
			finish();
		}
	}

	/**
	 * Second prompt for addresses that matched the Canada check. Yes sends obj as already parsed.
	 * No closes without any callback.
	 */
	private void showConfirmationDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(dialogTitleCA);
		alert.setMessage(dialogMessageCA);
		alert.setCancelable(false);

		alert.setPositiveButton(positiveBtnText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GetPhoneBookPlugin.callBack(obj.toString());
						finish();
					}
				});

		alert.setNegativeButton(negativeBtnText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				});

		alert.create();
		alert.show();
	}

	/**
	 * Looks up the picked contact by its URI, then queries phone, e-mail and postal rows by its
	 * _ID. Keys are added to obj only when data exists, except name, which is always set.
	 */
	private void parseContact(Intent data) throws Exception
	{
		if (data != null) {

			Uri contactData = data.getData();

			Cursor c = getContentResolver().query(contactData, null, null,
					null, null);

			if (c.moveToFirst()) {

				String contactId = c.getString(c
						.getColumnIndex(ContactsContract.Contacts._ID));
				obj.put("id", contactId);

				String name = c
						.getString(c
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// A display name containing any digit is sent as an empty name; for example "Room
				// 5" gives "".
				if (name.matches(".*\\d.*")) {
					obj.put("name", "");
				} else {
					obj.put("name", name);
				}

				String hasPhone = c
						.getString(c
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER is read as a string. Only "1" leads to the phone query, and any
				// other value skips it.
				if (hasPhone.equalsIgnoreCase("1"))
					hasPhone = "true";
				else
					hasPhone = "false";
				if (Boolean.parseBoolean(hasPhone)) {
					Cursor phones = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { contactId }, null);
					// Only the first phone row of the contact is used.
					phones.moveToFirst();
					String phoneNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					obj.put("phoneNumber", phoneNumber);
					phones.close();
				}

				Cursor emails = getContentResolver()
						.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID
										+ " = ?", new String[] { contactId }, null);
				// a contact may have no e-mail address
				if (emails.moveToFirst()) {
					String emailAddress = emails
							.getString(emails
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					obj.put("emailAddress", emailAddress);
				}
				emails.close();

				Cursor address = getContentResolver()
						.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
										+ " = ?", new String[] { contactId }, null);

				// Each postal row overwrites "address", so the value kept comes from the last row
				// the cursor returns.
				while (address.moveToNext()) {
					// Each non-empty part is appended followed by a comma. For example, street "12
					// Main St", city "Toronto", region "ON", postcode "M1M 1M1" and country "CA"
					// give "12 Main St,Toronto,ON,M1M 1M1,CA,". That trailing comma is what lets
					// the ",CA," test match the last part.
					String addressString = "";
					String poBox = address
							.getString(address
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
					if (poBox != null && !poBox.isEmpty()) {
						addressString += poBox + ",";
					}

					String street = address
							.getString(address
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
					if (street != null && !street.isEmpty()) {
						addressString += street + ",";
					}

					String city = address
							.getString(address
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
					if (city != null && !city.isEmpty()) {
						addressString += city + ",";
					}

					String state = address
							.getString(address
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
					if (state != null && !state.isEmpty()) {
						addressString += state + ",";
					}

					String postalCode = address
							.getString(address
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
					if (postalCode != null && !postalCode.isEmpty()) {
						addressString += postalCode + ",";
					}

					String country = address
							.getString(address
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));

					if (country != null && !country.isEmpty()) {
						addressString += country + ",";
					}

					obj.put("address", addressString);
				}
				address.close();
			}
			// Closed whether or not the cursor had a row.
			c.close();
		}
	}
}
