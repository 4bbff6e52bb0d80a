package com.vallevel.service.sync;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.SyncCoreDatabaseProvider;
import com.vallevel.service.impl.BAbstractDatabaseComponent;
import com.vallevel.sync.client.engine.engineclient.TDataBaseParameters;
import com.vallevel.sync.client.provider.SyncProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Contacts are deleted after export only when the last contacts sync of the history went through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeleteOnExportTest {

    @Test
    public void staysOnAfterAPartialContactsSync() {
        Application app = RuntimeEnvironment.getApplication();
        BAbstractDatabaseComponent.initProviderAuthorities(app);
        Robolectric.setupContentProvider(SyncCoreDatabaseProvider.class, app.getPackageName() + ".sync.core.provider");
        TDataBaseParameters contacts = new TDataBaseParameters();
        contacts.databaseId = 2;
        ArrayList<TDataBaseParameters> databases = new ArrayList<TDataBaseParameters>();
        databases.add(contacts);
        // a two-way sync (type 2) that ended as a partial sync (8225)
        SyncProvider.saveHistory(app, 0, System.currentTimeMillis(), 1000, 2, false, 8225, 0, databases, true, -1, null, 10);

        TSyncServiceParam param = new TSyncServiceParam(app, new SyncSharedPreferencesController(app, "syncmanagerprefsfile"));
        TServiceParameters parameters = new TServiceParameters();
        parameters._parameters.put("DeleteOnExport", "true");
        param.loadParameters(parameters);
        assertTrue(param.deleteOnExport);
    }
}
