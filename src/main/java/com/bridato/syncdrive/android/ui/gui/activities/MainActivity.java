/*
 * Base for the app's main activities. It ties the activity lifecycle to the shared application
 * state kept by the config manager. A back press, an exit request, or a resume while the state is
 * EXITING or the user is logged out all go through finishAllActivities. That method marks the
 * activity as exiting, sets the shared state to EXITING and finishes the activity. Because every
 * MainActivity checks that state in onResume, an exit started in one activity closes each of the
 * others as it returns to the foreground.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.activities.ExitableActivity;
import com.minonia.storage.DataStorage;

import javax.inject.Inject;

public abstract class MainActivity extends AbstractLauncherActivity implements ExitableActivity {
    /**
     * When true, finishAllActivities calls getPreviewFile on the data storage before finishing;
     * onCreate resets it to false.
     */
    protected boolean flushOnExit;
    /**
     * Set true in onPause and cleared only in onRestart, which Android calls after the activity
     * was stopped.
     */
    protected boolean inBackground = false;
    @Inject
    protected DataStorage mDataStorage;

    /**
     * Marks this activity as exiting before publishing EXITING, so other activities that resume
     * will also shut down.
     */
    public final void finishAllActivities() {
        this.mLog.d("gui.activities.MainActivity", "%s.finishAllActivities: state=%s", getClass().getName(), this.mApiConfigManager.getApplicationState());
        this.mLog.d("gui.activities.MainActivity", "stacktrace(for debug): %s", Log.getStackTraceString(new Exception()));
        markExiting(true);
        this.mApiConfigManager.updateApplicationState(ApplicationState.EXITING);
        // Skips the storage call and finish() when the activity is already finishing, so repeated
        // exit paths do not finish twice.
        if (!isFinishing()) {
            if (this.flushOnExit) {
                this.mDataStorage.getPreviewFile("gui.activities.MainActivity", true, this.mApiConfigManager.getDownloadFolderPath());
            }
            finish();
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        this.mLog.d("gui.activities.MainActivity", "%s.onKeyDown", getClass().getName());
        // Key code 4 is the Back key: pressing it shuts the app down instead of only leaving this
        // screen.
        if (keyCode == 4) {
            finishAllActivities();
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public void onResume() {
        this.mLog.d("gui.activities.MainActivity", "%s.onResume", getClass().getName());
        super.onResume();
        // Catches an exit or logout that happened while this activity was in the background; any
        // other case marks the app RUNNING again.
        if (this.mApiConfigManager.getApplicationState() == ApplicationState.EXITING || this.mApiConfigManager.isLoggedOut()) {
            finishAllActivities();
        } else {
            this.mApiConfigManager.updateApplicationState(ApplicationState.RUNNING);
        }
    }

    @Override
    protected void onPause() {
        this.mLog.d("gui.activities.MainActivity", "%s.onPause", getClass().getName());
        super.onPause();
        this.inBackground = true;
    }

    @Override
    protected void onRestart() {
        this.mLog.d("gui.activities.MainActivity", "%s.onRestart", getClass().getName());
        super.onRestart();
        this.inBackground = false;
    }

    @Override
    protected final void exitApplication() {
        super.exitApplication();
        // Runs the inherited exit steps first, then the shared shutdown in finishAllActivities.
        finishAllActivities();
    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mLog.d("gui.activities.MainActivity", "%s.onCreate(...,first=%b)", getClass().getName(), Boolean.valueOf(false));
        this.flushOnExit = false;
        // An activity that is already exiting must not flip the shared state back to RUNNING.
        if (!isExiting()) {
            this.mApiConfigManager.updateApplicationState(ApplicationState.RUNNING);
        }
    }
}
