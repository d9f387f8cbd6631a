package com.telronor.framework.activities;

import android.app.Activity;
import android.os.Bundle;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataSatellite;

/**
 * Base activity that registers itself in the application's activity list for its whole lifetime
 * and marks itself as the top activity on every resume, until it is destroyed.
 */
public abstract class MMAFBaseActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMMAFApplication().addActivityToStack(this);
	}
	
	@Override
	protected void onDestroy() {
		getMMAFApplication().removeActivityFromStack(this);
		if (getMMAFApplication().getActivityOnTop() == this) {
			getMMAFApplication().setActivityOnTop(null);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getMMAFApplication().setActivityOnTop(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public MMAFApplication getMMAFApplication() {
		// The manifest's application class must extend MMAFApplication, or this cast throws
		// ClassCastException.
		return (MMAFApplication)getApplication();
	}
	
	public DataSatellite getDataSatellite() {
		return getMMAFApplication().getDataSatellite();
	}

}
