/*
 * Mirrors the support-library DialogFragment lifecycle into MeldelioActivityHandler by calling it
 * at the top of each override, then handing control to DialogFragment. The handler receives the
 * fragment, an event name and the callback arguments, or null for callbacks that have none. Super
 * always runs after the handler returns, so anything the handler reads reflects the state before
 * the base class acts.
 */
package com.meldelio.model.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelio.model.activity.MeldelioActivityHandler;

public class MeldelioDialogFragment extends DialogFragment {
	@Override
	  public void onAttach(Activity activity) {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onAttach", new Object [] {activity});
	    // Called before super, so the fragment is not yet attached while the handler runs.
	    super.onAttach(activity);
	  }
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onCreateFragment", new Object [] {savedInstanceState});
	    super.onCreate(savedInstanceState);
	  }
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		
	    MeldelioActivityHandler.onLifecycleMethod(this, "onCreateViewFragment", new Object [] {inflater, container, savedInstanceState});
	    // The handler cannot supply the dialog's view; the result is always super's view.
	    return super.onCreateView(inflater, container, savedInstanceState);
	  }
	@Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onActivityCreatedFragment", new Object [] {savedInstanceState});
	    super.onActivityCreated(savedInstanceState);
	  }
	@Override
	  public void onResume() {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onResumeFragment", null);
	    super.onResume();
	  }
	@Override
	  public void onPause() {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onPauseFragment", null);
	    super.onPause();
	  }
	@Override
	  public void onDestroy() {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onDestroyFragment", null);
	    // "onDestroyFragment" follows the "onDestroyView" event from the method below, because
	    // Android tears down the view first.
	    super.onDestroy();
	  }
	@Override
	  public void onDestroyView() {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
	    super.onDestroyView();
	  }
	  public void onDetach() {
		    MeldelioActivityHandler.onLifecycleMethod(this, "onDetachFragment", null);
		    super.onDetach();
	  }
	  @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Boxing places requestCode and resultCode as Integer at indexes 0 and 1; the Intent
	    	// is at index 2.
	    	MeldelioActivityHandler.onLifecycleMethod(this, "onResultFragment", new Object [] {requestCode, resultCode, data});
	    	super.onActivityResult(requestCode, resultCode, data);
	}
}
