/*
 * Shared parent for the app's screens that adds exit handling, action-mode menu-key handling and a
 * post-save fragment-state reset on top of RootActivity. On create it reads the launch extras. It
 * finishes at once when the app is exiting and this is not the entry activity; otherwise it
 * registers the exit receiver and sets up the action bar for up navigation. onResume repeats the
 * exiting check and may show a one-time warning screen, and onDestroy undoes the receiver
 * registration and drops the mode listeners.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.OnAppModeChangedListener;
import com.bridato.syncdrive.android.ui.util.ActivityStateHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public abstract class BaseActivity extends RootActivity implements ErrorListener {
	protected boolean mFlag = false;
	/**
	 * Cleared in onDestroy so registered listeners are not held past the activity's life.
	 */
	protected List<OnAppModeChangedListener> appModeListeners = new ArrayList<>();

	protected ActivityStateHandler mStateHandler;
	@Inject
	protected javax.inject.Provider<ActivityStateHandler> mActivityStateHandlerProvider;
	@Inject
	protected WarningFactory mWarningFactory;

	/**
	 * Set and cleared only by the action-mode start and finish callbacks, and read by the three
	 * menu-key handlers.
	 */
	private boolean mActionModeActive = false;
	/**
	 * Set to true by a long-press ACTION_DOWN of the menu key while an action mode shows; the
	 * matching ACTION_UP resets it.
	 */
	private boolean mMenuLongPressed = false;
	protected boolean _isStandAloneVersion = false;

	/**
	 * A one-shot request that onResume reads and clears, so each time it is set the warning screen
	 * is offered at most once.
	 */
	protected boolean mNeedsWarning = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mLog.d("gui.activities.BaseActivity", "onCreate(), class name: %s", getClass().getName());
        // An activity already marked exiting stops here, before it reads extras or fetches a state
        // handler.
        if (isExiting()) {
            return;
        }
		_isStandAloneVersion = getIntent().getBooleanExtra("is_stand_alone_version", false);
        boolean isAppEntryActivity = getIntent().getBooleanExtra("is_app_entry_activity", false);

        // The entry activity is let through even while the app is exiting; any other screen closes
        // itself.
        if(!isAppEntryActivity && mApiConfigManager.isApplicationExiting()) {
            finish();
        } else {
            registerExitReceiver();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(0);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        // This runs for every create that gets past the exiting check, including the path that has
        // just called finish().
        mStateHandler = mActivityStateHandlerProvider.get();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing the menu key-down while an action mode shows keeps the default handling from
		// running; onKeyUp opens the options menu instead.
		if (keyCode == KeyEvent.KEYCODE_MENU && mActionModeActive) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && mActionModeActive) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress()) {
				mMenuLongPressed = true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				if (mMenuLongPressed == false && mActionModeActive) {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					}
				}
				mMenuLongPressed = false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && mActionModeActive) {
			openOptionsMenu();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
		mActionModeActive = false;
		super.onSupportActionModeFinished(mode);
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
		mActionModeActive = true;
		super.onSupportActionModeStarted(mode);
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar home/up button, enabled in onCreate, just finishes this activity
                // rather than navigating to a parent.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mLog.d("gui.activities.BaseActivity", "onSaveInstanceState.called");
		super.onSaveInstanceState(outState);
		mLog.d("gui.activities.BaseActivity", "invokeFragmentManagerNoteStateNotSaved.called");
		// This runs only on API level 11 and up, after super has saved state. It reads the private
		// mFragments field of the first superclass named Activity and calls noteStateNotSaved on
		// it, so that object stops treating state as saved. getDeclaredMethod looks only at the
		// field value's own class; any failure, such as a missing field or method, is caught and
		// just logged.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				// Walk up to android.app.Activity and call noteStateNotSaved() on its fragment manager via reflection
				Class cls = this.getClass();
				do {
					cls = cls.getSuperclass();
				} while (!("Activity".equals(cls.getSimpleName())));

				Field fragmentMgrField = cls.getDeclaredField("mFragments");
				fragmentMgrField.setAccessible(true);

				Object fragmentMgr = fragmentMgrField.get(this);

				Class cls2 = fragmentMgr.getClass();

				Method noteStateNotSavedMethod = cls2.getDeclaredMethod("noteStateNotSaved");
				noteStateNotSavedMethod.invoke(fragmentMgr);
				mLog.d("gui.activities.BaseActivity", "noteStateNotSaved.called");
			} catch (Exception ex) {
				mLog.d("gui.activities.BaseActivity", "Exception of call noteStateNotSaved: %s", ex);
			}
		}
	}

	@Override
	protected void onStart() {
		mLog.d("gui.activities.BaseActivity", "onStart(), class name: %s", getClass().getName());
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		mLog.d("gui.activities.BaseActivity", "onStop(), class name: %s", getClass().getName());
		super.onStop();
	}

	@Override
	protected void onPause() {
		mLog.d("gui.activities.BaseActivity", "onPause(), class name: %s", getClass().getName());
        // The foreground flag is cleared before super.onPause() runs.
        mApiConfigManager.setAppInForeground(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mLog.d("gui.activities.BaseActivity", "onDestroy(), class name: %s", getClass().getName());
		appModeListeners.clear();

		unregisterExitReceiver();
        // Explicit garbage collection is requested only when this activity is not marked exiting.
        if(!isExiting()) {
            System.gc();
        }
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		mLog.d("gui.activities.BaseActivity", "onResume(), class name: %s", getClass().getName());
		super.onResume();
        // Unlike onCreate, this check makes no exception for the entry activity, and it does not
        // return, so the warning logic below can still run after finish().
        if(mApiConfigManager.isApplicationExiting()) {
            finish();
        }
        if (mNeedsWarning) {
            mNeedsWarning = false;
            ActivityManager mngr = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
            // getRunningTasks(1) gives at most the top task, and the warning is skipped if that
            // task belongs to another package. For example, an empty list counts as no other task
            // in front, so the warning shows whenever mActivityRuntimeState reports active.
            boolean otherTaskInForeground = !taskList.isEmpty()
                && !taskList.get(0).topActivity.getPackageName().equals(getPackageName());
            if (!otherTaskInForeground && mActivityRuntimeState.isActive()) {
                Bundle args = new Bundle();
                args.putInt("TITLE", R.string.warning_title);
                args.putInt("HEAD", R.string.warning_head);
                args.putInt("BODY", R.string.warning_body);
                Intent intent = new Intent(this, WarningActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing WarningActivity in the task is
                // brought forward and gets the extras through onNewIntent instead of a second copy
                // being stacked. The string ids travel as ints under TITLE, HEAD and BODY.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(args);
                startActivity(intent);
            }
        }
	}

	@Override
	protected void onRestart() {
		mLog.d("gui.activities.BaseActivity", "onRestart(), class name: %s", getClass().getName());
		super.onRestart();
	}

}
