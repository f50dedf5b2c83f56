/*
 * Turns an ACRA crash report into a JSON object of URL-encoded field values, passes it to the
 * JavaScript error handler and stores its text in shared preferences under "meldelioError".
 * Exceptions are logged and never propagated to ACRA.
 */
package com.meldelio.exception;

import android.util.Log;

import com.meldelio.Meldelio;

import java.net.URLEncoder;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.json.JSONObject;

public class MeldelioReportSender implements ReportSender {

	@Override
	public void send(CrashReportData crashReportData) throws ReportSenderException {
		try {
			JSONObject reportDataAsJSON = buildBody(crashReportData);

			// Notify the JS that there was an application error
			Meldelio.callJSErrorHandler(reportDataAsJSON);

			// Store the reported error for later use
			Meldelio.saveStringToSharedPrefs("meldelioError", reportDataAsJSON.toString());
		} catch (Exception e) {
			Log.e("Meldelio", Log.getStackTraceString(e));
		}
	}

	private JSONObject buildBody(CrashReportData errorContent) {
		// Uses the configured custom report fields, or ACRA's default mail report fields when none
		// are configured.
		ReportField[] fields = ACRA.getConfig().customReportContent();
		if (fields.length == 0) {
			fields = ACRA.DEFAULT_MAIL_REPORT_FIELDS;
		}

		final JSONObject jsonObj = new JSONObject();
		for (ReportField field : fields) {
			try{
				final Object fieldValue = errorContent.get(field);

				final String value;
				if (fieldValue != null) {
					// Null values become "". A value that is not a String throws
					// ClassCastException, which is caught below, so only that field is skipped.
					// For example, "a b" is stored as "a+b".
					value = URLEncoder.encode((String) fieldValue);
				} else {
					value = "";
				}

				jsonObj.put(field.toString(), value);
			}catch(Exception e){
				Log.e("Meldelio", Log.getStackTraceString(e));
			}
		}

		return jsonObj;
	}
}
