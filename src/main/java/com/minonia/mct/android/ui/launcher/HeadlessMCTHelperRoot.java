package com.minonia.mct.android.ui.launcher;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.os.RemoteException;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.ServiceConnectionListener;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.pairing.qr.QRCode;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.mct.sdk.transfer.dv.AuthenticationCallback;
import com.minonia.mct.sdk.transfer.dv.AuthenticationInfo;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.mct.sdk.transfer.dv.DvRemoteStorageManager;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the launcher's headless sessions (p2p pairing, cloud, file share). Creating one sets up
 * the SDK for the session: Mct is configured with the "p2p" and "cloud" remote storage managers,
 * TransferService is bound, and LauncherIntentService's static getters are set so the screens reach
 * the same MobileContentTransfer and TransferServiceRemoteInterface. busy stays true until the
 * service is bound.
 */
public abstract class HeadlessMCTHelperRoot {
    private static final String TAG = "HeadlessMCTHelperRoot";

    /** The categories a launcher session scans and sends. */
    static final String ALL_CATEGORIES = "contacts.sync,photos.sync,videos.sync,music.sync,document.sync,"
            + "messages.sync,calllogs.sync,settings.sync,wallpapers,wifi";

    /** How long a session waits for the TransferService binding. */
    static final long BIND_TIMEOUT_MS = 30000;

    private static volatile boolean running = false;
    private static volatile boolean abandoned = false;

    protected final LauncherIntentService service;
    protected final Context appContext;
    protected final Application application;
    protected final String accessToken;
    protected final String lcid;
    protected final String transferType;
    protected final String mode;
    protected final Log logger;
    protected final MobileContentTransfer mobileContentTransfer;

    /** True while the transfer service is not bound yet. */
    protected volatile boolean busy = true;
    /** True while a pairing runs. */
    protected volatile boolean pairing = false;
    protected boolean targetMode = false;
    protected boolean resuming = false;
    /** The thread of a pairing in progress, if any. */
    protected Thread workerThread = null;
    /** The bound transfer service (also the restore service). */
    protected volatile TransferServiceRemoteInterface restoreService;
    protected final RemotePairer mRemotePairer = new RemotePairer();

    private ServiceConnection serviceConnection;
    private String extra = "";
    private String name = "";
    private String downloadDir;

    /** Pairs this phone with the one a QR code or pairing string names. */
    protected class RemotePairer {
        /**
         * A code with no port is this phone's own: it becomes the source, starts the transfer
         * server and reports its port (status 26). A code with an address and port is the source's:
         * this phone connects to it.
         */
        public final void pairWithQR(QRCode qr) {
            pairing = true;
            try {
                if (qr.getPort() <= 0) {
                    startServer();
                } else {
                    targetMode = true;
                    startTransfer("p2p", qr.getName(), qr.getPort(), qr.getSsid(), null);
                }
            } finally {
                pairing = false;
            }
        }
    }

    protected HeadlessMCTHelperRoot(LauncherIntentService service, Context context, Application application,
                                    String accessToken, String lcid, String transferType, String mode) {
        this.service = service;
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.application = application;
        this.accessToken = accessToken;
        this.lcid = lcid;
        this.transferType = transferType;
        this.mode = mode == null ? "" : mode;
        this.logger = new LogImpl();
        running = true;
        abandoned = false;
        this.mobileContentTransfer = Mct.getInstance();
        configureSdk();
        MCTBroadcastManager.getInstance(appContext).registerReceiver(commandReceiver,
                new IntentFilter("com.minonia.mct.transferCommand"));
    }

    /**
     * The launcher's transfer commands (COMMAND_ID): 1 sets the category selection, 2 starts the
     * transfer, 10 starts a partial transfer of PARTIAL_TRANSFER_EXTRA, 8 stops and 11 cancels the
     * session.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final int command = intent.getIntExtra("COMMAND_ID", 0);
            if (command == 9) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onCommand(command, intent);
                }
            }, "mct-command").start();
        }
    };

    final void onCommand(int command, Intent intent) {
        logger.d(TAG, "transfer command %d", command);
        TransferServiceRemoteInterface s = restoreService;
        try {
            switch (command) {
                case 1:
                    startCategories(intent.getStringExtra("CATEGORY_SELECTION"), null);
                    break;
                case 2:
                    beginTransfer(targetMode);
                    break;
                case 10:
                    startCategories(intent.getStringExtra("PARTIAL_TRANSFER_EXTRA"), null);
                    beginTransfer(targetMode);
                    break;
                case 8:
                    if (s != null) {
                        s.stopTransfer();
                    }
                    sendBartDoneBroadcast();
                    break;
                case 11:
                    if (s != null) {
                        s.cancelRemote();
                        s.stopServer();
                    }
                    sendBartDoneBroadcast();
                    break;
                default:
                    break;
            }
        } catch (RemoteException | RuntimeException e) {
            logger.e(TAG, "transfer command %d failed: %s", command, e.toString());
        }
    }

    /**
     * Configures the SDK (Mct) for this app: the "p2p" and the "cloud" remote storage managers
     * (cloud server from cloudConfiguration, token = accessToken), all content categories, the
     * app's own switches: cable transfers (bool ax), app shortcuts (app_shortcuts_enabled, the
     * SDK's useNfcP2P; a cloud session has no peer, and its upload and restore screens have no
     * shortcuts step), and the nearby messaging its screens use. The app has no setting for
     * useIncremental or backupNine: they stay off.
     */
    static MobileContentTransfer configureSdk(Context context, Log log, final String accessToken, boolean peerToPeer) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_P2P, new PeerToPeerRemoteStorageManager(log));
        managers.put(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_CLOUD, new DvRemoteStorageManager(log,
                cloudConfiguration(appContext), new AuthenticationCallback() {
                    @Override
                    public AuthenticationInfo getToken(boolean renew) {
                        return accessToken == null || accessToken.length() == 0 ? null : new AuthenticationInfo(accessToken);
                    }
                }));
        MobileContentTransfer mct = Mct.getInstance();
        try {
            mct.configure(appContext, log, managers,
                    new FileOutputStreamFactory(new StreamOutputCollection()), ALL_CATEGORIES, null,
                    false, false, peerToPeer && appContext.getResources().getBoolean(com.bridato.syncdrive.android.launcher.R.bool.app_shortcuts_enabled),
                    appContext.getResources().getBoolean(com.bridato.syncdrive.android.launcher.R.bool.ax), true, null);
        } catch (IllegalArgumentException e) {
            log.e(TAG, "configure failed: %s", e.getMessage());
        }
        return mct;
    }

    private void configureSdk() {
        configureSdk(appContext, logger, accessToken, !MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_CLOUD.equals(transferType));
        LauncherIntentService.setMobileContentTransfer(mobileContentTransfer);
        serviceConnection = mobileContentTransfer.bindTransferService(appContext, new ServiceConnectionListener() {
            @Override
            public void onServiceConnected(TransferServiceRemoteInterface transferService) {
                restoreService = transferService;
                LauncherIntentService.setTransferServiceRemote(transferService);
                busy = false;
            }

            @Override
            public void onServiceDisconnected() {
                restoreService = null;
                LauncherIntentService.setTransferServiceRemote(null);
            }
        });
        LauncherIntentService.setServiceConnection(serviceConnection);
    }

    /**
     * The cloud store settings: TMODvConfiguration, with the server URL taken from the "mctsdk"
     * preference "dv_server_url" when the app sets one.
     */
    static DvConfiguration cloudConfiguration(Context context) {
        final TMODvConfiguration tmo = new TMODvConfiguration(context);
        final String server = context.getSharedPreferences("mctsdk", Context.MODE_PRIVATE).getString("dv_server_url", null);
        if (server == null || server.length() == 0) {
            return tmo;
        }
        return new DvConfiguration() {
            @Override
            public String getRepositoryName() {
                return tmo.getRepositoryName();
            }

            @Override
            public String getSortOrder() {
                return tmo.getSortOrder();
            }

            @Override
            public File getCacheDirectory() {
                return tmo.getCacheDirectory();
            }

            @Override
            public String getAuthorizationHeader(String token) {
                return tmo.getAuthorizationHeader(token);
            }

            @Override
            public String getServerUrl() {
                return server;
            }

            @Override
            public Map<String, String> getHeaders() {
                return tmo.getHeaders();
            }
        };
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setAbandoned(boolean value) {
        abandoned = value;
    }

    public static boolean isAbandoned() {
        return abandoned;
    }

    protected final void setExtra(String extra) {
        this.extra = extra;
    }

    protected final void setName(String name) {
        this.name = name;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getName() {
        return name;
    }

    /** Waits until the transfer service is bound; false when it is not bound in time. */
    protected final boolean awaitService() {
        long end = System.currentTimeMillis() + BIND_TIMEOUT_MS;
        try {
            while (restoreService == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return restoreService != null;
    }

    /** Readies the session: waits for the service; downloadDir is where received content goes. */
    protected final void initSession(String downloadDir) {
        this.downloadDir = downloadDir;
        if (!awaitService()) {
            logger.e(TAG, "initSession: transfer service not bound");
            busy = false;
        }
    }

    /** The source side: starts the transfer server and reports the port it listens on (status 26). */
    protected final boolean startServer() {
        if (!awaitService()) {
            MctUpdateBroadcast.sendEventWithMessage(appContext, 18, "transfer service not bound");
            return false;
        }
        try {
            restoreService.startServer(0, false);
            int port = restoreService.getServerPort();
            logger.d(TAG, "transfer server listening on port %d", port);
            MctUpdateBroadcast.sendEventWithMessage(appContext, 26, String.valueOf(port));
            mobileContentTransfer.setNearbyPort(port);
            return true;
        } catch (RemoteException | RuntimeException e) {
            logger.e(TAG, "startServer failed: %s", e.toString());
            MctUpdateBroadcast.sendEventWithMessage(appContext, 8, null);
            return false;
        }
    }

    /**
     * Connects the session's transfer: "p2p" reaches the source at ip:port and reads its info
     * (status 7 when it answers, 9 when not); "cloud" points the service at the cloud store.
     */
    protected final SourceInfo startTransfer(String type, String ip, int port, String featureCode, String clientAgent) {
        if (!awaitService()) {
            MctUpdateBroadcast.sendEventWithMessage(appContext, 8, null);
            return null;
        }
        try {
            if (clientAgent != null && clientAgent.length() > 0) {
                restoreService.setClientInfo(clientAgent, name);
            }
            restoreService.connect(type, ip, port, false);
            if (!MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_P2P.equals(type)) {
                MctUpdateBroadcast.sendEvent(appContext, 29);
                return null;
            }
            if (featureCode != null && featureCode.length() > 0) {
                restoreService.setFeatureCode(featureCode);
            }
            MctUpdateBroadcast.sendEvent(appContext, 28);
            SourceInfo sourceInfo = restoreService.getSourceInfo();
            MctUpdateBroadcast.sendEvent(appContext, sourceInfo != null ? 7 : 9);
            return sourceInfo;
        } catch (RemoteException | RuntimeException e) {
            logger.e(TAG, "startTransfer(%s) failed: %s", type, e.toString());
            MctUpdateBroadcast.sendEventWithMessage(appContext, 8, null);
            return null;
        }
    }

    /** Pairs by a pairing string (the QR code's text). */
    protected final void pairWithCode(String transferMode, String code, String dataCategories, String customDir) {
        QRCode qr = new QRCode(code);
        setExtra(qr.getExtra());
        setName(qr.getName());
        mRemotePairer.pairWithQR(qr);
        if (targetMode) {
            startCategories(dataCategories, customDir);
            finishPairing(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_P2P);
        }
    }

    /** A USB cable session: the OTG side of the SDK finds the other phone; this phone is the source. */
    protected final void pairWithDevice(String transferMode, UsbDevice device, String dataCategories, String customDir) {
        logger.d(TAG, "pairWithDevice(%s, %s)", transferMode, device.getDeviceName());
        mobileContentTransfer.setOtgServer("source".equals(transferMode));
        startCategories(dataCategories, customDir);
        finishPairing("otg");
    }

    /**
     * Selects the categories to transfer: "all" or a comma list of categories (a category may
     * carry ":all" or another selection after a colon).
     */
    protected final void startCategories(String dataCategories, String customDir) {
        if (dataCategories == null || dataCategories.length() == 0 || dataCategories.startsWith("all")) {
            return;
        }
        for (String category : ALL_CATEGORIES.split(",")) {
            mobileContentTransfer.setCategorySelected(category, false, 0);
        }
        for (String entry : dataCategories.split(",")) {
            String category = entry.split(":")[0].trim();
            if (category.length() > 0) {
                mobileContentTransfer.setCategorySelected(category, true, 0);
            }
        }
    }

    /** Ends the pairing: the target starts receiving into the download folder. */
    protected final void finishPairing(String type) {
        logger.d(TAG, "finishPairing(%s), target=%b", type, targetMode);
        if (targetMode) {
            beginTransfer(true);
        }
    }

    /** Starts the transfer service's transfer: restore on the receiving side, upload otherwise. */
    protected final void beginTransfer(boolean restore) {
        if (restoreService == null) {
            return;
        }
        String dir = downloadDir != null && downloadDir.length() > 0 ? downloadDir
                : appContext.getExternalFilesDir(null) != null ? appContext.getExternalFilesDir(null).getAbsolutePath()
                : appContext.getFilesDir().getAbsolutePath();
        try {
            restoreService.startTransfer(dir, dir, "", 0, false, restore);
            MctUpdateBroadcast.sendEvent(appContext, 33);
        } catch (RemoteException | RuntimeException e) {
            logger.e(TAG, "the transfer did not start: %s", e.toString());
            MctUpdateBroadcast.sendEventWithMessage(appContext, 14, e.toString());
        }
    }

    /** Tells the launcher that the session's work is done. */
    protected final void sendBartDoneBroadcast() {
        MCTBroadcastManager.getInstance(appContext);
        MCTBroadcastManager.sendLocalBroadcast(new Intent("com.minonia.mct.android.ui.transfer_complete"));
    }

    /** Ends the session: unbinds the service. */
    public void release() {
        running = false;
        try {
            MCTBroadcastManager.getInstance(appContext).unregisterReceiver(commandReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        if (serviceConnection != null) {
            try {
                appContext.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // not bound
            }
            serviceConnection = null;
        }
    }

    /** Abandons the session: stops the transfer and the server, then releases it. */
    public void reset() {
        TransferServiceRemoteInterface s = restoreService;
        if (s != null) {
            try {
                s.stopTransfer();
                s.stopServer();
            } catch (RemoteException | RuntimeException e) {
                logger.e(TAG, "reset: %s", e.toString());
            }
        }
        release();
    }
}
