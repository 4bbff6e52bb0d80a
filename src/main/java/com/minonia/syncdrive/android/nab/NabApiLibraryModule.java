package com.minonia.syncdrive.android.nab;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.minonia.auth.AuthenticationManager;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;
import com.minonia.util.Log;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the NabManager, with the NAB request headers (INabParameter) and the battery state
 * (NabExternalBattery) it needs. Context, Log, NabServiceFactory and AuthenticationManager come
 * from the including graph.
 */
@Module(injects = NabManager.class, library = true, complete = false)
public class NabApiLibraryModule {

    @Provides
    @Singleton
    NabManager provideNabManager(Context context, Log log, NabServiceFactory nabServiceFactory,
            AuthenticationManager authenticationManager, NabExternalBattery nabExternalBattery,
            INabParameter nabParameter) {
        return new NabManager(context, log, nabServiceFactory, authenticationManager, nabExternalBattery, nabParameter);
    }

    @Provides
    INabParameter provideNabParameter(final Context context) {
        return new INabParameter() {
            @Override
            public String getPrimaryHeaderName() {
                return "x-client-application";
            }

            @Override
            public String getPrimaryHeaderValue() {
                return context.getPackageName();
            }

            @Override
            public String getSecondaryHeaderName() {
                return "x-client-version";
            }

            @Override
            public String getSecondaryHeaderValue() {
                try {
                    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    return "";
                }
            }
        };
    }

    @Provides
    NabExternalBattery provideNabExternalBattery(final Context context) {
        return new NabExternalBattery() {
            private Intent state() {
                return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }

            @Override
            public int getBatteryLevel() {
                Intent intent = state();
                if (intent == null) {
                    return 100;
                }
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                return level < 0 || scale <= 0 ? 100 : level * 100 / scale;
            }

            @Override
            public boolean isCharging() {
                Intent intent = state();
                return intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            }
        };
    }
}
