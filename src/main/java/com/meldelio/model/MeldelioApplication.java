/*
 * Application subclass that sets up silent ACRA crash reporting with its own report sender, then
 * forwards each overridden lifecycle callback, by name and arguments, to MeldelioActivityHandler
 * before the framework's default runs.
 */
package com.meldelio.model;

import android.app.Application;
import android.content.res.Configuration;

import com.meldelio.exception.MeldelioReportSender;
import com.meldelio.model.activity.MeldelioActivityHandler;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey="", mode = ReportingInteractionMode.SILENT)
public class MeldelioApplication extends Application {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Callback arguments travel as an Object array; callbacks without parameters pass null
		// instead.
		MeldelioActivityHandler.onLifecycleMethod(this, "onConfigurationChanged", new Object[]{newConfig});
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
        // ACRA is initialised and given its sender before the handler call, so failures there can
        // already be reported.
        ACRA.init(this);
        MeldelioReportSender reportSender = new MeldelioReportSender();
        ACRA.getErrorReporter().setReportSender(reportSender);
		MeldelioActivityHandler.onLifecycleMethod(this, "onCreate", null);
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		MeldelioActivityHandler.onLifecycleMethod(this, "onLowMemory", null);
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		MeldelioActivityHandler.onLifecycleMethod(this, "onTerminate", null);
		super.onTerminate();
	}

}
