/*
 * Intercepts each overridden dialog-fragment callback, from attach through result delivery, so
 * that MeldelioActivityHandler receives the fragment, an event name and the arguments before
 * SherlockDialogFragment acts. Every method calls the handler first and super second, so the
 * handler sees the fragment as it was before the base class ran. If the handler throws, the super
 * call is skipped and the exception leaves the callback. Callbacks without parameters pass null
 * instead of an empty array.
 */
package com.meldelio.model.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.meldelio.model.activity.MeldelioActivityHandler;

/**
 * Dialog fragment that reports lifecycle callbacks to MeldelioActivityHandler and then runs the
 * SherlockDialogFragment behaviour unchanged.
 */
public class ESherlockDialogFragment extends SherlockDialogFragment {
	@Override
	  public void onAttach(Activity activity) {
	    // The event name here is "onAttach" with no Fragment suffix, while most other names in
	    // this class carry one.
	    MeldelioActivityHandler.onLifecycleMethod(this, "onAttach", new Object [] {activity});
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
		
	    // The handler runs before super builds the dialog's view, and the value returned is always
	    // super's view.
	    MeldelioActivityHandler.onLifecycleMethod(this, "onCreateViewFragment", new Object [] {inflater, container, savedInstanceState});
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
	    super.onDestroy();
	  }
	@Override
	  public void onDestroyView() {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
	    // Android calls this before onDestroy, so the handler sees "onDestroyView" ahead of
	    // "onDestroyFragment".
	    super.onDestroyView();
	  }
	  public void onDetach() {
		    MeldelioActivityHandler.onLifecycleMethod(this, "onDetachFragment", null);
		    super.onDetach();
	  }
	  @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// requestCode and resultCode are boxed to Integer at indexes 0 and 1, and the Intent
	    	// sits at index 2.
	    	MeldelioActivityHandler.onLifecycleMethod(this, "onResultFragment", new Object [] {requestCode, resultCode, data});
	    	super.onActivityResult(requestCode, resultCode, data);
	}
}
