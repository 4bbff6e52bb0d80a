/*
 * Decides, in a background task, whether this device may go on to client pairing. checkDeviceScope
 * starts it with the activity as both host and listener. onPreExecute shows a progress message,
 * doInBackground runs checkDeviceAllowed, and onPostExecute hides the progress and hands the
 * Boolean to onScopeValidationCompleted. Missing configuration, a failed library load, a failed
 * check or any exception yields false.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.res.Resources;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.scope.ResourceManager;
import com.minonia.scope.ScopeHelper;
import com.minonia.scope.ScopeHelper$OnScopeValidationCheckTaskCompleted;
import com.minonia.util.Log;

class MctAbstractStartupActivity$ScopeValidationCheckAsyncTask extends AsyncTask {

    final MctAbstractStartupActivity activity;
    /**
     * Receives the result; in the shown flow this is the activity itself.
     */
    private ScopeHelper$OnScopeValidationCheckTaskCompleted listener;
    
    public MctAbstractStartupActivity$ScopeValidationCheckAsyncTask(final MctAbstractStartupActivity paramActivity,
            ScopeHelper$OnScopeValidationCheckTaskCompleted listener, Log log) {
        super(log);
        this.activity = paramActivity;
        this.listener = listener;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.showOrUpdateProgress(activity.getString(R.string.gF));
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return checkDeviceAllowed();
    }

    @Override
    protected final void onPostExecute(Object result) {
        activity.hideProgress();
        listener.onScopeValidationCompleted((Boolean) result);
    }

    /**
     * Returns false unless every step passes. It first extracts the bundled "Resources" assets
     * under the files directory. It then needs R.bool.az true and both R.string.gr and R.string.gs
     * non-empty before building a ScopeHelper with the www, Resources and data directories and the
     * MDN.
     */
    private Boolean checkDeviceAllowed() {
        boolean deviceAllowed = false;
        Resources resources = activity.getResources();
        try {
            String dataDir = activity.getFilesDir().getPath();
            String resourceDir = dataDir + "/Resources";
            String wwwDir = resourceDir + "/www";
            ResourceManager extractor = new ResourceManager(dataDir,
                    activity.getBaseContext());
            extractor.extractAssets("Resources", 0);
            Boolean scopeCheckEnabled = resources.getBoolean(R.bool.az);
            String soUSPS = resources.getText(R.string.gr).toString();
            String soTR = resources.getText(R.string.gs).toString();
            if (scopeCheckEnabled && soUSPS != null && soTR != null &&
                !soUSPS.isEmpty() && !soTR.isEmpty()) {

                String mdn = activity.manualMdn;
                // With no MDN set by checkDeviceScope, a fixed fallback number is checked instead.
                if(mdn == null || mdn.isEmpty()){
                    mdn = "5555550100";
                }
              
                // Strips a leading '+' or '1' only while the number is longer than ten characters.
                // "+15551234567" becomes "15551234567" and then "5551234567", where the loop
                // stops; a ten-character "1555123456" keeps its leading 1.
                while(mdn.length() > 10 && (mdn.charAt(0)== '+' || mdn.charAt(0)== '1')) {
                	mdn = mdn.substring(1);
                }
                if(mdn.length() > 10) {
                    log.d(MctAbstractStartupActivity.TAG,"MDN length is greater than 10 digits, possible error");
                }

                ScopeHelper scopeHelper = new ScopeHelper(activity.getBaseContext(), wwwDir,
                        resourceDir, dataDir, mdn);
                // checkDeviceValid is read only after loadLibrary succeeded and runScopeCheck ran.
                if (scopeHelper.loadLibrary()) {
                    scopeHelper.runScopeCheck();
                    log.d(MctAbstractStartupActivity.TAG,"MCT-SCOPE: bDoDeviceAllowedCheck mdn:"+mdn);
                    if (ScopeHelper.checkDeviceValid()) {
                    	log.d(MctAbstractStartupActivity.TAG,"MCT-SCOPE: bDoDeviceAllowedCheck PASSED:"+mdn);
                    	deviceAllowed = true;
                    }
                    else {
                    	log.d(MctAbstractStartupActivity.TAG,"MCT-SCOPE: bDoDeviceAllowedCheck NOT ALLOWED:"+mdn);
                    }
                }
                else {
                	log.d(MctAbstractStartupActivity.TAG,"MCT-SCOPE: bDoDeviceAllowedCheck bDoScopeCheck failed for mdn:" + mdn);
                }
            }
            else {
                log.d(MctAbstractStartupActivity.TAG,"MCT-SCOPE: bDoDeviceAllowedCheck loadlibrary failed");
            }
        } catch (Exception ex) {
        	// Any exception, including one from asset extraction, leaves deviceAllowed false.
        	log.logException(MctAbstractStartupActivity.TAG,"MCT-SCOPE: ERROR ScopeValidationCheckAsyncTask()", ex, new Object[0]);

            ex.printStackTrace();
        }
        return deviceAllowed;
    }
}
