/*
 * Reports the lifecycle of a SherlockFragment to MeldelioActivityHandler, one call per callback,
 * each placed before the matching super call. The handler always gets this fragment, a string
 * naming the event and either an argument array or null. Because super runs last, the handler
 * observes the fragment before the base class changes its state. The names match those used by the
 * other fragment wrappers, so the handler can tell the classes apart only through the fragment
 * object it receives.
 */
package com.meldelio.model.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.meldelio.model.activity.MeldelioActivityHandler;

public class ESherlockFragment extends SherlockFragment {
	@Override
	  public void onAttach(Activity activity) {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onAttach", new Object [] {activity});
	    super.onAttach(activity);
	  }
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    // A fresh fragment has a null savedInstanceState, which gives the array {null} of length
	    // 1. No-argument callbacks pass null itself, so the handler has to cope with both shapes.
	    MeldelioActivityHandler.onLifecycleMethod(this, "onCreateFragment", new Object [] {savedInstanceState});
	    super.onCreate(savedInstanceState);
	  }
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		
	    MeldelioActivityHandler.onLifecycleMethod(this, "onCreateViewFragment", new Object [] {inflater, container, savedInstanceState});
	    // The view comes straight from super; the handler only observes the inflater, the
	    // container and the state.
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
	    // This is reported as plain "onDestroyView", the same string the dialog and list wrappers
	    // send.
	    MeldelioActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
	    super.onDestroyView();
	  }
	  public void onDetach() {
		    MeldelioActivityHandler.onLifecycleMethod(this, "onDetachFragment", null);
		    super.onDetach();
	  }
	  @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// With RESULT_OK (-1), the array is {requestCode, Integer -1, data}, with both ints
	    	// autoboxed.
	    	MeldelioActivityHandler.onLifecycleMethod(this, "onResultFragment", new Object [] {requestCode, resultCode, data});
	    	super.onActivityResult(requestCode, resultCode, data);
	}
}
