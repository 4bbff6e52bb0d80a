/*
 * Base activity that writes a debug line for each lifecycle callback it overrides, always after
 * the superclass call. On state save it also records which activity was saved last, in a static
 * application field. mLog is set only from outside by injection, so every log call checks it for
 * null first, and the class runs silently without one.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.util.Log;

import javax.inject.Inject;

public class ActivityTracer extends AppCompatActivity {

    @Inject
	public Log mLog;

	/**
	 * While false, every onSaveInstanceState records this activity's local class name in
	 * SyncDriveApplication.lastActivityClassName; setting it true skips that.
	 */
	public boolean mSavingState = false;

	public ActivityTracer() {
		super();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		logLifecycle("onNewIntent");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logLifecycle("onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		logLifecycle("onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		logLifecycle("onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		logLifecycle("onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		logLifecycle("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logLifecycle("onDestroy");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		logLifecycle("onRestoreInstanceState");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Logging happens even when mSavingState is true; only the name recording below is
		// skipped.
		logLifecycle("onSaveInstanceState");
		if (!mSavingState) {
			SyncDriveApplication.lastActivityClassName = getLocalClassName();
			if (null != mLog) {
				mLog.d("ActivityTracer", "onSaveInstanceState: CURRENT Saved Activity: %s", getLocalClassName());
			}
		}
	}

	/**
	 * Log an activity lifecycle event
	 * 
	 * @param event the lifecycle callback name
	 */
	private void logLifecycle(String event) {
		if (null != mLog) {
			// toString() is not overridden here, so it gives the concrete class name plus an
			// identity hash, which lets lines from two instances of the same screen be told apart.
			mLog.d("ActivityTracer", "%s: %s", toString(), event);
		}
	}
	
}
