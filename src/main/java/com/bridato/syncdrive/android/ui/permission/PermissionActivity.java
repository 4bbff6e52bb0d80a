package com.bridato.syncdrive.android.ui.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

/**
 * The screen ActivityLauncher.launchPermissionActivity opens: it asks for the permissions the
 * start needs and answers RESULT_OK when all are granted. A denial shows the deny dialog, which
 * leads to the system settings (coming back with them granted answers RESULT_OK); closing it
 * answers RESULT_CANCELED.
 */
public class PermissionActivity extends AppCompatActivity {
    public static final String EXTRA_MODE = "permission_mode";
    public static final String EXTRA_MANDATORY = "permission_mandatory";
    static final int REQUEST_CODE = 77;

    @Inject
    PermissionManager mPermissionManager;
    @Inject
    PermissionsDenyDialog mPermissionsDenyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((InjectedApplication) getApplication()).inject(this);
        super.onCreate(savedInstanceState);
        String[] permissions = PermissionConstant.MCT_STARTUP_PERMISSIONS;
        if (mPermissionManager.checkPermissionsGranted(this, permissions)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    /** Back from the app's settings, where the deny dialog led: what was granted there answers RESULT_OK. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPermissionManager.checkPermissionsGranted(this, PermissionConstant.MCT_STARTUP_PERMISSIONS)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (PermissionManager.allGranted(grantResults) && grantResults.length > 0) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
            mPermissionsDenyDialog.show(this, getString(R.string.permission_settings_storage), getString(R.string.permission_storage_desc),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }
}
