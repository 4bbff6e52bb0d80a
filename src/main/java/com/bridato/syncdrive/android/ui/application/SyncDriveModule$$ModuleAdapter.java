package com.bridato.syncdrive.android.ui.application;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * Dagger 1 adapter of SyncDriveModule. INJECTS names every class that injects itself through
 * SyncDriveApplication.inject, and the types the application takes from the graph with get();
 * ObjectGraph refuses any class missing here.
 */
public final class SyncDriveModule$$ModuleAdapter extends ModuleAdapter<SyncDriveModule> {
  private static final String[] INJECTS = {
    "members/com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper",
    "members/com.bridato.syncdrive.android.model.configuration.ApiConfigManager",
    "members/com.minonia.android.instrumentation.InstrumentationManager",
    "com.minonia.util.Log",
    "com.minonia.dc.DataCollectionWrapper",
    "members/com.minonia.storage.DataStorage",
    "members/com.bridato.syncdrive.android.model.permission.PermissionNotificationCancelledReceiver",
    "members/com.bridato.syncdrive.android.model.util.SdCardMountedReadOnlyReceiver",
    "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreActivity",
    "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreEndActivity",
    "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadActivity",
    "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadEndSummaryActivity",
    "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadInProgressActivity",
    "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadStoppedSummaryActivity",
    "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreCompletedActivity",
    "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreInProgressActivity",
    "members/com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreStoppedSummaryActivity",
    "members/com.bridato.syncdrive.android.ui.feedback.InAppFeedbackActivity",
    "members/com.bridato.syncdrive.android.ui.feedback.InAppFeedbackCommentsFragment",
    "members/com.bridato.syncdrive.android.ui.feedback.InAppFeedbackQuestionFragment",
    "members/com.bridato.syncdrive.android.ui.gui.activities.ApplicationUpgradeActivity",
    "members/com.bridato.syncdrive.android.ui.gui.activities.DashBoardNewActivity",
    "members/com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity",
    "members/com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog",
    "members/com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity",
    "members/com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ATTOTGDeviceStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ATTOverviewTransferActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ATTRealSplashStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ATTSplashStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.CancelRestoreActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientAppShortcutActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientContentTransferIntro",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientDynamicInventorySelectionActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientInProgressActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientRealSplashStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientSplashStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferStoppedSummaryActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferSummaryActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ContentOTGTransferServerTransferActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerEnd",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerPinActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerTransferActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MCTFileSharingActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MCTGenericSplashStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MCTOTGDeviceStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanningWifiDirect",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MCTRealGenericSplashStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MCTUserConsentActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MctAboutActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MctMdnEntryActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MctPoliciesWebViewActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MctSplashStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MctStartupActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.MctWiFiOptionsActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGenerator",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGeneratorWifiDirect",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ResumeRestoreActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ServerIpAndPortDisplayActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.ServerTransferStoppedActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.activities.StartOTGTransferActivity",
    "members/com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherActivityEnd",
    "members/com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherActivityHelp",
    "members/com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity",
    "members/com.bridato.syncdrive.android.ui.permission.PermissionActivity"
  };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public SyncDriveModule$$ModuleAdapter() {
    super(SyncDriveModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Qualified keys are written as "@javax.inject.Named(value=x)/type"; a Java 9+ runtime prints
   * the annotation as "@javax.inject.Named(\"x\")", so such bindings are also filed under that key.
   */
  private static void add(BindingsGroup bindings, dagger.internal.ProvidesBinding<?> binding) {
    bindings.contributeProvidesBinding(binding.provideKey, binding);
    java.util.regex.Matcher named = java.util.regex.Pattern.compile("^@javax\\.inject\\.Named\\(value=(.*)\\)/(.*)$").matcher(binding.provideKey);
    if (named.matches()) {
      bindings.contributeProvidesBinding("@javax.inject.Named(\"" + named.group(1) + "\")/" + named.group(2), binding);
    }
  }

  @Override
  public void getBindings(BindingsGroup bindings, SyncDriveModule module) {
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideApplicationLabelProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideAssetManagerProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideAuthenticationHelperProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideAuthenticationStorageProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideAutoConnectionHandlerProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideClientConfigurationProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideConfigProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideConfigurationProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideConnectionClientFactoryProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideConnectivityManagerProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideContentResolverProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideContextProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideCustomFileInputStreamFactoryProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideDataCollectionWrapperProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideDataStorageProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideDefaultMessagingAppUtilsProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvidePackageManagerProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvidePermissionsDenyDialogProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvidePreferencesEndPointProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideRefreshAuthEnabledProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideResourcesProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideRoutersListProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideStatFsFactoryProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideStorageProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideStreamInputCollectionProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideStreamOutputCollectionProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideSyncDriveProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideTelephonyManagerProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideTextUtilsProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideToastFactoryProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideWifiManagerProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvidesActivityCompatProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvidesContextCompatProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvidesPermissionManagerProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvidesPermissionRequestFactoryProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvidesTargetSdkVersionProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$ProvideHttpRequestProvidesAdapter(module));
    add(bindings, new SyncDriveModule$$ModuleAdapter$InstanceProvidesAdapter(module, "com.minonia.util.Log", "provideLog"));
    add(bindings, new SyncDriveModule$$ModuleAdapter$InstanceProvidesAdapter(module, "android.app.NotificationManager", "provideNotificationManager"));
    add(bindings, new SyncDriveModule$$ModuleAdapter$InstanceProvidesAdapter(module, "com.minonia.mct.sdk.interfaces.MobileContentTransfer", "provideMobileContentTransfer"));
    add(bindings, new SyncDriveModule$$ModuleAdapter$InstanceProvidesAdapter(module, "com.bridato.syncdrive.android.model.application.ErrorListener", "provideErrorListener"));
    add(bindings, new SyncDriveModule$$ModuleAdapter$InstanceProvidesAdapter(module, "@javax.inject.Named(value=applicationDebugFile)/java.lang.String", "provideApplicationDebugFile"));
  }
}
