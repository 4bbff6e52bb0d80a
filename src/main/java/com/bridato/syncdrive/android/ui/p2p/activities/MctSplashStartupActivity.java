/*
 * Splash screen. It injects its dependencies through the application, shows its layout, then after
 * a fixed one-second delay opens the MobileContentTransferIntro screen and finishes itself.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;

import javax.inject.Inject;

public class MctSplashStartupActivity extends AppCompatActivity {

    /**
     * The splash stays up for this many milliseconds, here 1000, before the intro screen opens.
     */
    private final int delayMillis = 1000;
    private final Handler handler = new Handler();

    @Inject
    protected ActivityLauncher mActivityLauncher;
    @Inject
    ApiConfigManager mApiConfigManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectedApplication)getApplication()).inject(this);
        setContentView(R.layout.S);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MctSplashStartupActivity.this, MobileContentTransferIntro.class));
                finish();
            }
        };
        // The runnable runs later on the handler's thread. Calling finish() after startActivity
        // takes the splash off the back stack, so Back from the intro does not return to it.
        handler.postDelayed(runnable, delayMillis);
    }
}
