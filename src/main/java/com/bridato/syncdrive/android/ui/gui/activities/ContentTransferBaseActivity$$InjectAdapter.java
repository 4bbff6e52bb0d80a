/*
 * Injects dependencies into the fields of a ContentTransferBaseActivity instance for the Dagger
 * runtime. The linker first calls attach, which asks for one binding per injected field plus a
 * members binding for RootActivity. getDependencies then reports all of them as member-injection
 * dependencies so the linker resolves them. Only after that may injectMembers run: it copies each
 * binding's value into the matching activity field and then delegates to RootActivity's adapter
 * for the inherited fields. The binding fields stay null until attach has run.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidator;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.storage.preferences.PreferencesEndPoint;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ContentTransferBaseActivity$$InjectAdapter extends Binding<ContentTransferBaseActivity> {
    /**
     * Binding field names do not always match the activity fields they fill, so check
     * injectMembers before renaming. For example, mNabDc fills mDataCollectionWrapper, utils fills
     * mMobileContentTransferUtils and wifiFileTransferRouteList fills mRoutersList.
     */
    private Binding<AutoConnectionHandler> autoConnectionHandlerBinding;
    private Binding<ConnectivityManager> connectivityManagerBinding;
    private Binding<DefaultMessagingAppUtils> defaultMessagingAppUtilsBinding;
    private Binding<DialogFactory> dialogFactoryBinding;
    private Binding<AuthenticationStorage> mAuthenticationStorage;
    private Binding<MobileContentTransfer> mMobileContentTransfer;
    private Binding<DataCollectionWrapper> mNabDc;
    private Binding<NetworkValidator> mNetworkValidator;
    private Binding<PreferencesEndPoint> mPrefs;
    /**
     * Members binding for the superclass RootActivity. It is used only to inject the inherited
     * fields after this class's own fields, and it provides no value of its own.
     */
    private Binding<RootActivity> supertype;
    private Binding<SyncDrive> syncDriveBinding;
    private Binding<TelephonyManager> telephonyManagerBinding;
    private Binding<TelephonyState> telephonyState;
    private Binding<UncaughtExceptionHelper> uncaughtExceptionHelperBinding;
    private Binding<MobileContentTransferUtils> utils;
    private Binding<RoutersList> wifiFileTransferRouteList;
    private Binding<WifiManager> wifiManagerBinding;
    private Binding<WifiStatusProvider> wifiStatusProviderBinding;

    /**
     * Passes a null provide key, so this binding can only inject members into an existing activity
     * and never constructs one. The "members/" key, the non-singleton flag and
     * ContentTransferBaseActivity as the requiring class identify it to the linker.
     */
    public ContentTransferBaseActivity$$InjectAdapter() {
        super(null, "members/com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity", false, ContentTransferBaseActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each request uses the type's fully qualified name as its key and this adapter's class
        // loader to load it. The returned binding is cast to the expected type and is usable only
        // after the linker has finished linking.
        this.autoConnectionHandlerBinding = (Binding<AutoConnectionHandler>) linker.requestBinding("com.minonia.mct.sdk.net.wifi.AutoConnectionHandler", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.utils = (Binding<MobileContentTransferUtils>) linker.requestBinding("com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.mNabDc = (Binding<DataCollectionWrapper>) linker.requestBinding("com.minonia.dc.DataCollectionWrapper", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.wifiManagerBinding = (Binding<WifiManager>) linker.requestBinding("android.net.wifi.WifiManager", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.telephonyManagerBinding = (Binding<TelephonyManager>) linker.requestBinding("android.telephony.TelephonyManager", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.telephonyState = (Binding<TelephonyState>) linker.requestBinding("com.bridato.syncdrive.android.model.util.listeners.TelephonyState", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.mPrefs = (Binding<PreferencesEndPoint>) linker.requestBinding("com.minonia.storage.preferences.PreferencesEndPoint", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.mNetworkValidator = (Binding<NetworkValidator>) linker.requestBinding("com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidator", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.connectivityManagerBinding = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.mAuthenticationStorage = (Binding<AuthenticationStorage>) linker.requestBinding("com.minonia.auth.AuthenticationStorage", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.uncaughtExceptionHelperBinding = (Binding<UncaughtExceptionHelper>) linker.requestBinding("com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.mMobileContentTransfer = (Binding<MobileContentTransfer>) linker.requestBinding("com.minonia.mct.sdk.interfaces.MobileContentTransfer", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.syncDriveBinding = (Binding<SyncDrive>) linker.requestBinding("com.bridato.syncdrive.android.ui.application.SyncDrive", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.wifiStatusProviderBinding = (Binding<WifiStatusProvider>) linker.requestBinding("com.bridato.syncdrive.android.model.util.WifiStatusProvider", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.wifiFileTransferRouteList = (Binding<RoutersList>) linker.requestBinding("com.minonia.mct.sdk.net.wifi.RoutersList", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.dialogFactoryBinding = (Binding<DialogFactory>) linker.requestBinding("com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory", ContentTransferBaseActivity.class, getClass().getClassLoader());
        this.defaultMessagingAppUtilsBinding = (Binding<DefaultMessagingAppUtils>) linker.requestBinding("com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils", ContentTransferBaseActivity.class, getClass().getClassLoader());
        // Unlike the other requests, this one asks for a "members/" key and passes the two extra
        // flags false and true. It therefore looks up RootActivity's injector rather than a
        // provider of a RootActivity value.
        this.supertype = (Binding<RootActivity>) linker.requestBinding("members/com.bridato.syncdrive.android.ui.gui.activities.RootActivity", ContentTransferBaseActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set2) {
        // Every binding goes into the second set, which holds member-injection dependencies, and
        // none goes into the first set. This adapter has no provide key, so nothing it holds is
        // needed to produce a value.
        set2.add(this.autoConnectionHandlerBinding);
        set2.add(this.utils);
        set2.add(this.mNabDc);
        set2.add(this.wifiManagerBinding);
        set2.add(this.telephonyManagerBinding);
        set2.add(this.telephonyState);
        set2.add(this.mPrefs);
        set2.add(this.mNetworkValidator);
        set2.add(this.connectivityManagerBinding);
        set2.add(this.mAuthenticationStorage);
        set2.add(this.uncaughtExceptionHelperBinding);
        set2.add(this.mMobileContentTransfer);
        set2.add(this.syncDriveBinding);
        set2.add(this.wifiStatusProviderBinding);
        set2.add(this.wifiFileTransferRouteList);
        set2.add(this.dialogFactoryBinding);
        set2.add(this.defaultMessagingAppUtilsBinding);
        set2.add(this.supertype);
    }

    @Override
    public void injectMembers(ContentTransferBaseActivity member) {
        // Every call to get() here relies on attach having stored the binding and on the linker
        // having linked it. Before that, the fields are null.
        member.mAutoConnectionHandler = this.autoConnectionHandlerBinding.get();
        member.mMobileContentTransferUtils = this.utils.get();
        member.mDataCollectionWrapper = this.mNabDc.get();
        member.mWifiManager = this.wifiManagerBinding.get();
        member.mTelephonyManager = this.telephonyManagerBinding.get();
        member.mTelephonyState = this.telephonyState.get();
        member.mPreferencesEndPoint = this.mPrefs.get();
        member.mNetworkValidator = this.mNetworkValidator.get();
        member.mConnectivityManager = this.connectivityManagerBinding.get();
        member.mAuthenticationStorage = this.mAuthenticationStorage.get();
        member.mUncaughtExceptionHelper = this.uncaughtExceptionHelperBinding.get();
        member.mMobileContentTransfer = this.mMobileContentTransfer.get();
        member.mSyncDrive = this.syncDriveBinding.get();
        member.mWifiStatusProvider = this.wifiStatusProviderBinding.get();
        member.mRoutersList = this.wifiFileTransferRouteList.get();
        member.mDialogFactory = this.dialogFactoryBinding.get();
        member.mDefaultMessagingAppUtils = this.defaultMessagingAppUtilsBinding.get();
        // Runs after this class's own fields are set, so that RootActivity's injected fields are
        // filled on the same instance.
        this.supertype.injectMembers(member);
    }
}
