/*
 * Reports the support-library ListFragment lifecycle, plus list row clicks, to
 * MeldelioActivityHandler, always before the matching super call. Each method sends the fragment,
 * an event name and an Object array of its parameters, or null when the callback has none. Running
 * the handler first means it sees the fragment before ListFragment updates it, and an exception
 * from the handler leaves super uncalled.
 */
package com.meldelio.model.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldelio.model.activity.MeldelioActivityHandler;

public class MeldelioListFragment extends ListFragment {
	@Override
	  public void onAttach(Activity activity) {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onAttach", new Object [] {activity});
	    super.onAttach(activity);
	  }
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    MeldelioActivityHandler.onLifecycleMethod(this, "onCreateFragment", new Object [] {savedInstanceState});
	    // A first creation passes {null}, an array of length 1, because savedInstanceState is null
	    // then.
	    super.onCreate(savedInstanceState);
	  }
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		
	    MeldelioActivityHandler.onLifecycleMethod(this, "onCreateViewFragment", new Object [] {inflater, container, savedInstanceState});
	    // The handler runs before super builds the default list layout, and that layout is what
	    // this method returns.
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
	    // Android calls this before onDestroy, so the handler receives "onDestroyView" ahead of
	    // "onDestroyFragment".
	    super.onDestroyView();
	  }
	  @Override
	  public void onListItemClick(ListView l, View v, int position, long id) {
	    // position becomes an Integer and id a Long, so a click on row 0 with id 42 sends {l, v,
	    // 0, 42L}, and casting index 3 to Integer would throw ClassCastException.
	    MeldelioActivityHandler.onLifecycleMethod(this, "onListItemClickFragment", new Object [] {l, v, position, id});
	    super.onListItemClick(l, v, position, id);
	  }
	  public void onDetach() {
		    MeldelioActivityHandler.onLifecycleMethod(this, "onDetachFragment", null);
		    super.onDetach();
	  }
	  @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// requestCode and resultCode arrive as Integer at indexes 0 and 1, with the Intent at
	    	// index 2.
	    	MeldelioActivityHandler.onLifecycleMethod(this, "onResultFragment", new Object [] {requestCode, resultCode, data});
	    	super.onActivityResult(requestCode, resultCode, data);
	}
}
