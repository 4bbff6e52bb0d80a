package com.minonia.mct.android.ui.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import com.minonia.mct.sdk.transfer.dv.DvRemoteStorageManager;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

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
                    startTransfer("p2p", qr.getName(), qr.getPort(), qr.getToken(), null);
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
    }

    private void configureSdk() {
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_P2P, new PeerToPeerRemoteStorageManager(logger));
        managers.put(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_CLOUD, new DvRemoteStorageManager(logger,
                new TMODvConfiguration(appContext), new AuthenticationCallback() {
                    @Override
                    public AuthenticationInfo getToken(boolean renew) {
                        return accessToken == null || accessToken.length() == 0 ? null : new AuthenticationInfo(accessToken);
                    }
                }));
        try {
            mobileContentTransfer.configure(appContext, logger, managers,
                    new FileOutputStreamFactory(new StreamOutputCollection()), ALL_CATEGORIES, null,
                    false, false, false, false, false, null);
        } catch (IllegalArgumentException e) {
            logger.e(TAG, "configure failed: %s", e.getMessage());
        }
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
     * (status 7 when it answers, 8 when not); "cloud" points the service at the cloud store.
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
