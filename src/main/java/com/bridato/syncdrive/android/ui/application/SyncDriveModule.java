package com.bridato.syncdrive.android.ui.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.android.os.TextUtils;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.permission.ActivityCompat;
import com.bridato.syncdrive.android.model.permission.ContextCompat;
import com.bridato.syncdrive.android.model.permission.HandlerFactory;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.permission.PermissionRequestFactory;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.ToastFactoryImpl;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.permission.PermissionsDenyDialog;
import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.android.transport.http.ClientConfiguration;
import com.minonia.android.transport.http.ConnectionClientFactory;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestHelper;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.configs.Config;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.dc.DataCollectionWrapperImpl;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

/**
 * The app's Dagger 1 module. Its adapter (SyncDriveModule$$ModuleAdapter) lists every class that
 * injects itself and binds each provider below.
 */
public class SyncDriveModule {

    private final Application application;

    public SyncDriveModule(Application application) {
        this.application = application;
    }

    String provideApplicationLabel() {
        return "syncdrive";
    }

    AssetManager provideAssetManager() {
        return application.getAssets();
    }

    AuthenticationHelper provideAuthenticationHelper(AuthenticationStorage authenticationStorage) {
        return new AuthenticationHelper(authenticationStorage);
    }

    AuthenticationStorage provideAuthenticationStorage(Context context, Log log, boolean refreshAuthEnabled) {
        return new AuthenticationStorage(context, log, refreshAuthEnabled);
    }

    AutoConnectionHandler provideAutoConnectionHandler(Context context, Log log, RoutersList routersList, WifiManager wifiManager, ConnectivityManager connectivityManager) {
        return new AutoConnectionHandler(context, log, routersList, wifiManager, connectivityManager);
    }

    ClientConfiguration provideClientConfiguration(Log log, Client client) {
        return new ClientConfiguration(log, client.getUserAgent());
    }

    Config provideConfig(Log log, DebugProperties debugProperties) {
        return new Config(log, "Cache", 20480L, 168L);
    }

    Configuration provideConfiguration(Resources resources) {
        return resources.getConfiguration();
    }

    ConnectionClientFactory provideConnectionClientFactory(Log log, NetworkStatusProvider networkStatusProvider, HttpRequestHelper httpRequestHelper, DebugProperties debugProperties) {
        return new ConnectionClientFactory(log, networkStatusProvider, httpRequestHelper);
    }

    ConnectivityManager provideConnectivityManager() {
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    ContentResolver provideContentResolver() {
        return application.getContentResolver();
    }

    Context provideContext() {
        return application;
    }

    CustomFileInputStreamFactory provideCustomFileInputStreamFactory(StreamInputCollection streamInputCollection) {
        return new CustomFileInputStreamFactory(streamInputCollection);
    }

    DataCollectionWrapper provideDataCollectionWrapper(DataCollectionWrapperImpl impl) {
        return impl;
    }

    DataStorage provideDataStorage(Log log, Storage storage, StatFsFactory statFsFactory, FileFactory fileFactory, FileOutputStreamFactory fileOutputStreamFactory, CustomFileInputStreamFactory customFileInputStreamFactory, Context context) {
        return new DataStorage(log, context, storage, statFsFactory, fileFactory, fileOutputStreamFactory, customFileInputStreamFactory,
                "clientconfig", "carrierconfig", "sncconfig");
    }

    DefaultMessagingAppUtils provideDefaultMessagingAppUtils(Context context, Log log, PackageManager packageManager) {
        return new DefaultMessagingAppUtils(context, log, packageManager);
    }

    PackageManager providePackageManager() {
        return application.getPackageManager();
    }

    PermissionsDenyDialog providePermissionsDenyDialog() {
        return new PermissionsDenyDialog();
    }

    PreferencesEndPoint providePreferencesEndPoint(Context context, String applicationLabel) {
        return new PreferencesEndPoint(context, applicationLabel);
    }

    Boolean provideRefreshAuthEnabled(Resources resources) {
        return Boolean.valueOf(resources.getBoolean(R.bool.refresh_auth_enabled));
    }

    Resources provideResources() {
        return application.getResources();
    }

    RoutersList provideRoutersList(Resources resources) {
        return new RoutersList(resources.getTextArray(R.array.routers_blacklist), resources.getTextArray(R.array.routers_whitelist_ssids),
                resources.getTextArray(R.array.routers_whitelist_passwords));
    }

    StatFsFactory provideStatFsFactory() {
        return new StatFsFactory();
    }

    Storage provideStorage(Log log, HandsetStorageHandler handsetStorageHandler) {
        return new Storage(log, handsetStorageHandler);
    }

    StreamInputCollection provideStreamInputCollection() {
        return new StreamInputCollection();
    }

    StreamOutputCollection provideStreamOutputCollection() {
        return new StreamOutputCollection();
    }

    SyncDrive provideSyncDrive() {
        return new SyncDrive(application);
    }

    TelephonyManager provideTelephonyManager() {
        return (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
    }

    TextUtils provideTextUtils() {
        return new TextUtils();
    }

    ToastFactory provideToastFactory(ToastFactoryImpl toastFactory) {
        return toastFactory;
    }

    WifiManager provideWifiManager() {
        return (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    ActivityCompat providesActivityCompat(int targetSdkVersion) {
        return new ActivityCompat(targetSdkVersion >= 23);
    }

    ContextCompat providesContextCompat() {
        return new ContextCompat();
    }

    PermissionManager providesPermissionManager(PermissionRequestFactory requestFactory, ContextCompat contextCompat, ActivityCompat activityCompat,
            HandlerFactory handlerFactory, Log log, Context context, NotificationManager notificationManager) {
        return new PermissionManager(requestFactory, contextCompat, activityCompat, handlerFactory, log, context, notificationManager);
    }

    PermissionRequestFactory providesPermissionRequestFactory(Resources resources) {
        return new PermissionRequestFactory(resources);
    }

    Integer providesTargetSdkVersion(Context context) {
        return Integer.valueOf(context.getApplicationInfo().targetSdkVersion);
    }

    // Providers for the keys that the injection points ask for and that no class builds itself.

    Log provideLog() {
        return new LogImpl();
    }

    NotificationManager provideNotificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    MobileContentTransfer provideMobileContentTransfer() {
        return Mct.getInstance();
    }

    ErrorListener provideErrorListener() {
        return new ErrorListener() {
        };
    }

    HttpRequest provideHttpRequest(Log log, ConnectionClientFactory connectionClientFactory, NetworkStatusProvider networkStatusProvider,
            ClientConfiguration clientConfiguration, AuthenticationHelper authenticationHelper, Client client) {
        return new HttpRequest(log, connectionClientFactory.create(), networkStatusProvider, clientConfiguration, authenticationHelper,
                false, false, 443, 30000, 1000, 3, client.getUserAgent());
    }

    String provideApplicationDebugFile() {
        return "syncdrive_debug.properties";
    }
}
