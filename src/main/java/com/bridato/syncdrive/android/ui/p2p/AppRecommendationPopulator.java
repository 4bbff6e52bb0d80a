package com.bridato.syncdrive.android.ui.p2p;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser;
import com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser$AppModel;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

/**
 * Run when the new phone's user leaves the final screen: records which of the recommended apps
 * (R.xml.app_recommendations) are not installed yet, in the data collection and the preferences,
 * and tags the event.
 */
public class AppRecommendationPopulator {

    private static final String TAG = "AppRecommendationPopulator";
    private final Context context;
    private final PreferencesEndPoint preferences;
    private final Log log;
    private final DataCollectionWrapper dataCollectionWrapper;
    private final InstrumentationManager instrumentationManager;
    private final UncaughtExceptionHelper uncaughtExceptionHelper;

    public AppRecommendationPopulator(Context context, PreferencesEndPoint preferences, Log log,
            DataCollectionWrapper dataCollectionWrapper, InstrumentationManager instrumentationManager,
            UncaughtExceptionHelper uncaughtExceptionHelper) {
        this.context = context;
        this.preferences = preferences;
        this.log = log;
        this.dataCollectionWrapper = dataCollectionWrapper;
        this.instrumentationManager = instrumentationManager;
        this.uncaughtExceptionHelper = uncaughtExceptionHelper;
    }

    public final void populate() {
        XmlApprecomendationParser parser = new XmlApprecomendationParser();
        parser.parseXml(context.getResources(), R.xml.app_recommendations);
        StringBuilder recommended = new StringBuilder();
        for (XmlApprecomendationParser$AppModel app : parser.getApps()) {
            if (app.packageName == null || isInstalled(app.packageName)) {
                continue;
            }
            if (recommended.length() > 0) {
                recommended.append(',');
            }
            recommended.append(app.packageName);
        }
        String apps = recommended.toString();
        log.d(TAG, "recommended apps not installed: %s", apps);
        if (preferences != null) {
            preferences.putString("recommended_apps", apps);
        }
        if (dataCollectionWrapper != null && dataCollectionWrapper.getCollection() != null) {
            dataCollectionWrapper.getCollection().getAdditional().putValue("recommended_apps", apps);
        }
        if (instrumentationManager != null) {
            instrumentationManager.tagEvent("MCT_AppRecommendation");
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
