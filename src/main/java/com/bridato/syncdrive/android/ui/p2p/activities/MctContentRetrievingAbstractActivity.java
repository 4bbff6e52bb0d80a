/*
 * Base screen for the receiving side: it watches Wi-Fi, fetches content from the source over the
 * network or a USB cable, and then opens the inventory selection screen. onCreate builds a
 * receiver that is registered with MCTBroadcastManager only between onResume and onPause. Each
 * broadcast goes to handleWifiEvent, which moves connectionState and either shows error dialogs or
 * calls the subclass's connectToSource. downloadServerContent records serverIp, configures
 * transferService and posts the UI hand-off. isContentRetrieved then takes either the OTG path or
 * the blocking network retry loop. serverIp and sourceInfo together decide isSourceConnected,
 * which gates startup, reconnects and the lost-connection exit of the loop.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.pairing.qr.QRCode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public abstract class MctContentRetrievingAbstractActivity extends MctAbstractStartupActivity implements ConnectivityState.Listener
{
    private static final String LOG_TAG = "MCT-UI-ContentRetrievingAbstract";

    /**
     * Static, so it outlives this activity and is shared by every subclass instance: while it is
     * non-null, no new no-Wi-Fi dialog is built. It is set when that dialog is shown, and reset to
     * null once a network-state broadcast finds Wi-Fi connected or enabled.
     */
    private static DialogDetails dialogDetails;

    /**
     * Only read here: when non-null, its OS value is put on the intent that opens the inventory
     * screen.
     */
    protected static QRCode qrCode;

    @Inject
    protected ConnectivityState mConnectivityState;
    /**
     * True from onStart to onStop; isListening reports it to ConnectivityState.
     */
    private boolean started;
    private IntentFilter wifiIntentFilter;
    private BroadcastReceiver wifiReceiver;

    /**
     * Recomputed on every network-state broadcast as Wi-Fi connected or OTG mode active. While it
     * is true, supplicant broadcasts are ignored.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Starts as IDLE. Subclasses move it out of IDLE through setConnectionState. handleWifiEvent
     * advances CONNECTING to AUTHENTICATING to CONNECTED, and turns a failed authentication back
     * into IDLE.
     */
    private ConnectionState connectionState = ConnectionState.IDLE;
    /**
     * Address of the source, set by downloadServerContent and null on the OTG path. A non-null
     * value counts as a connected source and enables reconnects and the host ping.
     */
    protected String serverIp = null;
    /**
     * Holds the last Wi-Fi failure dialog shown.
     */
    protected android.app.Dialog currentDialog;

    /**
     * Without a cable and with no known source, a disabled Wi-Fi sends the user straight to system
     * settings. The receiver only forwards to handleWifiEvent, and it is registered later in
     * onResume, so nothing is handled before then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!isOtgModeActive() && !isSourceConnected())
        {
            if (!mWifiStatusProvider.isWifiEnabled())
            {
                openWifiSettings();
            }
        }

        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        wifiReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                handleWifiEvent(context, intent);
            }
        };
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
   
    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered here and removed in onPause, so Wi-Fi events are only handled while this
        // screen is in the foreground.
        MCTBroadcastManager.getInstance(this).registerReceiver(wifiReceiver, wifiIntentFilter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        MCTBroadcastManager.getInstance(this).unregisterReceiver(wifiReceiver);        
    }

    /**
     * Subscribes to connectivity changes. When a cable device is present and Wi-Fi is on but not
     * connected, it starts the OTG transfer on a new thread. Each onStart that meets these
     * conditions starts another such thread.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        mConnectivityState.addListener(this);
        started = true;
        
        if(!mWifiStatusProvider.isWifiConnected() && OTGManager.getInstance().hasDevice() &&
           mWifiStatusProvider.isWifiEnabled())
        {
            startOtgTransfer();
        }
    }

    @Override
    protected void onStop()
    {
        started = false;
        mConnectivityState.removeListener(this);
        super.onStop();
    }

    @Override
    public final boolean isListening()
    {
        return this.started;
    }

    /**
     * Lets a subclass mark the start of a connection attempt. Supplicant broadcasts change the
     * state further only from CONNECTING or AUTHENTICATING.
     */
    protected final void setConnectionState(final ConnectionState state)
    {
        this.connectionState = state;
        mLog.debug(LOG_TAG, "CONN STATE SET TO %s",
                                                                this.connectionState.toString());
    }

    /**
     * 
     * Shows an error dialog when wifi is lost and resumes retrieving once the connection is back.
     * 
     * */
    protected final void handleWifiEvent(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        mLog.debug(LOG_TAG, "handleEvent(%s, %s), action: %s", context, intent, action);

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
        {
            // OTG mode counts as connected even with Wi-Fi down, so a cable transfer never reaches
            // the no-Wi-Fi dialog.
            connected.set(mWifiStatusProvider.isWifiConnected() || isOtgModeActive());
            mLog.debug(LOG_TAG,
                                                                    "handleEvent(), mConnected.get()=%b, state=%s",
                                                                    connected.get(),
                                                                    this.connectionState.toString());
            // Only Wi-Fi that is both disconnected and switched off is an error; Wi-Fi that is
            // enabled but not yet connected goes to the else branch. Outside IDLE this case does
            // nothing and falls through.
            if (!connected.get() && !mWifiStatusProvider.isWifiEnabled())
            {
                if (this.connectionState == ConnectionState.IDLE)
                {
                	hideProgress();
                    mLog.debug(LOG_TAG,
                                                                            "NO WIFI - TARGET");

                    // The static guard shows the dialog once per outage. For example, three
                    // network broadcasts while Wi-Fi is off produce one dialog and one saved SSID.
                    if(dialogDetails == null) {
                    	String title = getString(R.string.no_wifi_title);
                    	String msg = getString(R.string.no_wifi_message);
                    	String positiveButtonText = getResources().getString(R.string.ok);
                    	dialogDetails = new DialogDetails(this, MessageType.ERROR, title, msg, positiveButtonText, null);
                    	dialogDetails.setPositiveListener(
                    		new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.cancel();
                                        // Reconnecting needs a known address, so without serverIp
                                        // the OK button only closes the dialog.
                                        if (serverIp != null)
                                        {
                                            connectToSource();
                                        }
                                    }
                                });

                    	DialogFactory.createSimpleDialog(dialogDetails).show();

                        // Saves the SSID from getConnectedSsid, but only when it is non-empty.
                        saveWifiConnectionError();
                    }
                    return;
                }
            }
            else 
            {
                // clean error
                dialogDetails = null;
                // A non-IDLE state means a connection attempt was under way when the network came
                // back. For example, CONNECTING becomes IDLE and connectToSource starts again. In
                // IDLE nothing more happens here.
                if (this.connectionState != ConnectionState.IDLE)
                {
                    mLog.debug(LOG_TAG,
                                                                            "connection state is NOT IDLE, set to IDLE and continue retrieving...");
                    this.connectionState = ConnectionState.IDLE;
                    hideProgress();
                    // connected
                    connectToSource();
                    return;
                }
            }          
        }
        else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
        {
            // Supplicant states are followed only while not connected, to track an attempt the
            // subclass started.
            if (!connected.get())
            {
                // get the detailed state
                SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicantState);

                // Only these three transitions exist. Any other pair of current state and detailed
                // state leaves connectionState unchanged; for example, CONNECTING with
                // DISCONNECTED stays CONNECTING.
                if ((this.connectionState == ConnectionState.CONNECTING)
                        && (detailedState == DetailedState.AUTHENTICATING))
                {
                    this.connectionState = ConnectionState.AUTHENTICATING;
                }
                else if ((this.connectionState == ConnectionState.AUTHENTICATING)
                        && (detailedState == DetailedState.CONNECTED))
                {
                    this.connectionState = ConnectionState.CONNECTED;
                }
                else if ((this.connectionState == ConnectionState.AUTHENTICATING)
                        && (detailedState == DetailedState.DISCONNECTED
                            || detailedState == DetailedState.DISCONNECTING
                            || detailedState == DetailedState.FAILED || detailedState == DetailedState.SUSPENDED))
                {
                    this.connectionState = ConnectionState.DISCONNECTED;
                }

                mLog.debug(LOG_TAG,
                                                                        "handleEvent(), detailedState: %s, mConnectionState: %s",
                                                                        detailedState.toString(), this.connectionState.toString());
                // DISCONNECTED is never kept. It drops straight back to IDLE, and the failure
                // dialog names the SSID returned by getSourceSsid().
                if (this.connectionState == ConnectionState.DISCONNECTED)
                {
                    this.connectionState = ConnectionState.IDLE;
                    hideProgress();

                    showWifiConnectionFailedDialog(getSourceSsid());
                }
            }
        }
    }

    /**
     * Cancel closes the dialog and finishes the activity; the second button opens Wi-Fi settings
     * so the user can pick the source network. The dialog is kept in currentDialog, with this
     * activity as its owner.
     */
    protected final void showWifiConnectionFailedDialog(String sourceSSID)
    {
    	String title = getString(R.string.wifi_connection_failed_title);
        String msg =   getString(R.string.wifi_connection_failed_message, sourceSSID);
        String cancelBtnText = getString(R.string.cancel);
        String selectWifiBtnText = getString(R.string.select_wifi);
        
        DialogDetails dialogDetails = new DialogDetails(this, MessageType.WARNING, title, msg, cancelBtnText, new DialogInterface.OnClickListener()
		{ 
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		        dialog.cancel();
		        finish();
		    }
		}, selectWifiBtnText, new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		        dialog.cancel();
		        openWifiSettings();
		    }
		});

        currentDialog = DialogFactory.createDialog(dialogDetails);
        currentDialog.setOwnerActivity(this);
        currentDialog.show();
    }
    
    /**
     * Order matters here. The passcode is handed over before downloadSourceInfo, and source info
     * is fetched only when it is missing or has no connection list. The service gets its retry
     * settings and the source's compatibility version before connect, which is skipped for an
     * empty or null ip, as on the OTG path. The two runnables run on the UI thread in order, so
     * the progress message is shown and then hidden as the inventory screen starts. An exception
     * is recorded and logged, and it skips any runnable not yet posted.
     */
    protected final void downloadServerContent(final String ip, final int port, final String passcode,
                                               final String senderName)
    {   
        
        /*
         * Notify user
         */
        MctUpdateBroadcast.broadcastStatus(getApplicationContext(),
                                                                  7, null, null,
                                                                  null);
        
        try
        {
            // Set before any step that can fail, so even a failed download leaves
            // isSourceConnected true for a non-null ip.
            this.serverIp = ip;
            mLog.debug(LOG_TAG,
                                                                    "downloadServerContent: ip=%s, port=%d, srcOS=%s",
                                                                    ip, port, senderName);
            writeSpecialLog("downloadServerContent: ip="
                                                                    + ip + " port=" + port
                                                                    + " source OS=" + senderName);            
            // The passcode is passed on only when it is non-empty, before the first
            // encrypted request (the source info), so both phones use its key.
            // It goes to the service, if present, and always as a nearby message.
            if (passcode != null && passcode.length() > 0)
            {
                if (transferService != null)
                {
                    transferService.setPasscode(passcode);
                }
                Mct.getInstance().sendNearbyMessage(passcode);
                
            }
            
            if(sourceInfo == null || sourceInfo.getConnectionList() == null)
            {
                downloadSourceInfo(ip, port, passcode, getCompatibilityVersion(), senderName);
            }

            if (transferService != null)
            {
                // Retry count and wait come from resources only when this flag is on; otherwise
                // they are not set here.
                if (getResources().getBoolean(R.bool.content_pairing_retry_enabled))
                {
                    final int retryCount = getResources().getInteger(R.integer.content_pairing_retry_count);
                    final int retryWait = getResources().getInteger(R.integer.content_pairing_retry_wait_seconds);
                    transferService.setPairingRetryCount(retryCount);
                    transferService.setPairingRetryWait(retryWait);
                    mLog.debug(LOG_TAG, "Content pairing before scanning retry count " + retryCount
                                                                            + ", wait (seconds) :" + retryWait);
                }
                
                if (sourceInfo != null && !TextUtils.isEmpty(sourceInfo.getCompatibilityVersion()))
                {
                    transferService.setCompatibilityVersion(sourceInfo.getCompatibilityVersion());
                }
                
                if (!TextUtils.isEmpty(ip))
                {
                	transferService.connect("p2p", ip, port, getResources().getBoolean(R.bool.p2p_connect_flag));
                }
            }
            
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()   
                {                    
                    prepareForRetrieval();           
                    
                    showProgressMessageRes(R.string.retrieving_content);
                }
            });

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()   
                {                    
                    hideProgress();
                    Intent i = new Intent(getApplicationContext(), ClientDynamicInventorySelectionActivity.class);
                    // Read when the runnable runs, so it carries whatever serverIp holds at that
                    // moment.
                    if (serverIp != null)
                    {
                        i.putExtra("SOURCE_PARAMETER_QRCODE_IP_OBJ", serverIp);
                    }
                    
                    if (qrCode != null)
                    {
                        i.putExtra("SOURCE_PARAMETER_QRCODE_OS_OBJ", qrCode.getOs());                       
                    }                   
                    
                    startActivity(i);
                }
            });

        }
        catch (Exception e)
        {
            mDataCollectionWrapper.getCollection().getErrors().recordError(202);
            mLog.error(LOG_TAG, "ERROR, continueContentRetrieving()",
                                                                    e);
        }
    }          
 
    
    /**
     * @return the remote collection value for the given key, or an empty string.
     */
    protected final String getRemoteCollectionValue(final String key)
    {
        // Each link from the wrapper down to the additional data is null-checked. A null at any
        // level returns the empty string without a lookup.
        String sRet = "";
        if (mDataCollectionWrapper != null)
        {
            if (mDataCollectionWrapper.getPendingCollection() != null)
            {
                if (mDataCollectionWrapper.getPendingCollection().getAdditional() != null)
                {
                    sRet = mDataCollectionWrapper.getPendingCollection().getAdditional().getValue(key);
                    mLog.debug(getLogTag().toString(), "getRemoteCollection NpValue key:" + key + ", value:" + sRet);
                }
            }
        }
        return sRet;
    }
    
    /**
     * Splits on runs of whitespace after trimming. For example, " ping  -c 1 host " becomes the
     * four arguments ping, -c, 1 and host; no shell parses quotes. as_root is passed on as given.
     */
    private static String runShellCommand(String cmd, boolean as_root)
    {
        return runShellCommand(cmd.trim().split("\\s+"), as_root);
    }

    /**
     * Runs the command directly and reads its standard output to the end, adding a newline after
     * each line, then destroys the process. Any exception is printed and gives the empty string,
     * the same result as a command with no output.
     */
    private static String runShellCommand(String[] cmd, boolean as_root)
    {
        try
        {
            Process process = Runtime.getRuntime().exec(cmd);

            BufferedReader dis = new BufferedReader(new InputStreamReader(
                             process.getInputStream()));
            String ret = "";
            String line;
            while ((line = dis.readLine()) != null) {
                ret += line + "\n";
            }

            process.destroy();
            return ret;
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return ("");
    }
    
    /**
     * OTG mode uses the router path. Every other mode uses the retry loop in isNetworkContentRetrieved().
     */
    protected final boolean isContentRetrieved()
    {
        // Both paths block the calling thread until they have a result.
        if(isOtgModeActive())
        {
            return isOTGContentRetrieved();
        }
        
        return isNetworkContentRetrieved();
    }
	    
    /**
     * Connects the service with no address, starts the cable transfer and then asks the transfer
     * for its result; an exception is logged and leaves the result false. The value returned
     * depends on the OTG role. A non-server returns the transfer's result. A server with OTG mode
     * active returns true whatever happened, and a server without OTG mode returns false. Without
     * mMobileContentTransfer nothing starts, and a non-server returns false.
     */
    private boolean isOTGContentRetrieved()
    {
    	boolean res = false;
        final boolean reportErrors = getResources().getBoolean(R.bool.report_otg_errors);
        final long startTime = System.currentTimeMillis();
        boolean retrieved = false;
        try
        {
            mLog.debug(LOG_TAG, "isOTGContentRetrieved()");
            retrieved = false;
            if (mMobileContentTransfer != null)
            {
                // this will initiate service client pairing and
                // content transfer
                if (transferService != null)
                {
                    // the cable is the link: the p2p side of the service has no address
                    transferService.connect("p2p", "", 0, false);
                }
                mMobileContentTransfer.startContentTransfer(reportErrors);

                // next will get result (FAIL/SUCCESS/ERROR)
                retrieved = mMobileContentTransfer.isContentRetrieved();
            }

            mLog.debug(LOG_TAG, "isOTGContentRetrieved() retrieved=%b, time=%d", retrieved, (System.currentTimeMillis() - startTime));

        }
        catch (Exception e)
        {
            mLog.error(LOG_TAG, "ERROR: isOTGContentRetrieved()", e);
        }
        
        if(!OTGManager.getInstance().isServer())
        {
            res = retrieved;
        }
        else if(isOtgModeActive())
        {
            res = true;
        }
    	return res;
    }

    /**
     * Each attempt pings the Wi-Fi gateway and the source, asks transferService to fetch media and
     * checks whether it arrived. If it did not, the attempt checks progress for the timeout, then
     * waits 10 s while the source is known, or stops when it is not. The pings, getMedia and the
     * sleeps block the calling thread; the only UI change goes through runOnUiThread. Returns
     * false when the loop ends without media.
     */
    private boolean isNetworkContentRetrieved()
    {
    	boolean res = false;
        final long startTime = System.currentTimeMillis();
        boolean retrieved = false;
        long totalTimeout = 0L;
        long lastProgressTime = startTime;
        
        // This stops at the first of: content retrieved, 100 attempts, shouldContinueRetrieval()
        // returning false, or 300000 ms (5 minutes) without progress.
        for (int times = 0; !retrieved &&
                            times < 100 &&
                            shouldContinueRetrieval() &&
                            totalTimeout < 300000;
             times++)
        {
            String sPingGateway = "";
            String sPingHost = "";
            String s = "";
            
            WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(mWifiManager != null)
            {
                DhcpInfo d = mWifiManager.getDhcpInfo();      
                int gateway = d.gateway;
                
                // DhcpInfo holds the IPv4 address with its first octet in the lowest byte, so the
                // bytes are read from low to high; for example, 0x0101A8C0 gives 192.168.1.1. If
                // WifiManager is null, s stays empty and ping gets an empty host.
                s = (gateway & 0xff) + "." + ((gateway >>> 8) & 0xff) + "." +
                        ((gateway >>> 16) & 0xff) + "." +
                        ((gateway >>> 24) & 0xff);
            }
            
            sPingGateway =    runShellCommand(new String[] { "ping", "-c", "1", s }, false);
            sPingGateway = sPingGateway.trim();
            // Line breaks are removed so each ping result logs as one line and the Unreachable
            // check below sees a single string.
            sPingGateway = sPingGateway.replaceAll("[\r\n]", "");
            mLog.info("GATEWAY PING (TARGET)", sPingGateway);
            
            final String host = serverIp;
            // A host starting with "-" is not passed, since ping would read it as an option.
            // sPingHost then stays empty and the Unreachable check is skipped.
            if (host != null && !host.startsWith("-"))
            {
                sPingHost =    runShellCommand(new String[] { "ping", "-c", "1", host }, false);
            }
            sPingHost = sPingHost.trim();
            sPingHost = sPingHost.replaceAll("[\r\n]", "");
            mLog.info("HOST PING (TARGET)", sPingHost);
            
            try
            {
                mLog.debug(LOG_TAG, "transferService.getMedia(), attempt: %d", times);
                if (transferService != null)
                {
                    mLog.debug(LOG_TAG, "have transferService:  localVer=%s", transferService.getLocalVersion());
                    transferService.getMedia(40000, null, 100000,true);
                    // Only this value ends the loop by success, at the next check; a null
                    // transferService leaves it false.
                    retrieved = transferService.isMediaRetrieved();
                }
                mLog.debug(LOG_TAG, "transferService.getMedia(), retrieved: %b, t: %d", retrieved, (System.currentTimeMillis() - startTime) );
            }
            catch (Exception e)
            {
                mLog.error(LOG_TAG, "ERROR: isContentRetrieved()", e);
                // stop retrying
                times = 100;
            }
                      
            // Even after a getMedia exception this block still runs once, so the progress check
            // and possibly a 10 s sleep happen before the loop ends.
            if(!retrieved)
            {
                int progress = 0;
                try
                {
                    // If transferService is null this throws, progress stays 0, and the timeout
                    // keeps counting.
                    progress = transferService.getMediaProgressPercentage();
                }
                catch (Exception e)
                {
                    mLog.error(LOG_TAG, "ERROR: getMediaProgressPercentage()", e);
                }                
                // Any positive percentage, even the same one as the last attempt, resets the
                // timer; only zero or less lets it grow. With 10 s sleeps and no progress, 300000
                // ms is reached after at most about 30 attempts.
                if(progress <= 0)
                {
                    // Elapsed time is measured from the last progress, or from method entry if
                    // there has been none.
                    totalTimeout = (System.currentTimeMillis() - lastProgressTime);
                    
                    mLog.debug(LOG_TAG, "getMediaProgressPercentage returned: %d, timeout remaining:%d", progress, (300000 - totalTimeout));
                }
                else
                {
                    // progress is still being made, restart the timeout
                    totalTimeout = 0L;
                    lastProgressTime = System.currentTimeMillis();
                }
                // Without a known source, the loop ends at once with no sleep.
                if(isSourceConnected())
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()   
                        {                    
                            showTitledMessage(getString(R.string.waiting_for_source));
                        }
                    });
                    try
                    {
                        
                        if(!TextUtils.isEmpty(sPingHost))
                        {
                            
                            // An unreachable source costs 25 attempts on top of the normal
                            // increment. For example, at attempt 10, times becomes 35 and then 36,
                            // leaving 64 of the 100.
                            if(sPingHost.contains("Unreachable"))
                            {
                                int attempts = times + 25;
                                mLog.info("HOST PING (TARGET)", "problem pinging; increasing attempts to %d", attempts);
                                times = attempts;
                            }
                        }
                        
                        mLog.debug(LOG_TAG, "transferService.getMedia(), sleep(): %d", (10 * 1000));
                        // An interrupted sleep is only logged; the loop goes on with the next
                        // attempt.
                        Thread.sleep(10 * 1000); // 10 sec between retries
                    }
                    catch (InterruptedException e)
                    {
                        mLog.error(LOG_TAG,
                                                                                "ERROR: isContentRetrieved() sleep interrupted",
                                                                                e);
                    }
                }
                else
                {
                    times = 100;
                    mLog.warn(LOG_TAG, "looks like 'lost connection', set attempts=", 100);
                }
            }
        }
        
        if (retrieved)
        {
            writeSpecialLog("content retrieved from " + serverIp);
        }
        res = retrieved;
    	return res;
    }

    /**
     * Removes the SSID that saveWifiConnectionError stored under the same key.
     */
    protected final void clearWifiConnectionError()
    {
    	String curKey = "wifi_conn_error_ssid";
        mPreferencesEndPoint.remove(curKey);
    }

    /**
     * An empty or null SSID writes nothing, so any previously saved SSID stays.
     */
    protected final void saveWifiConnectionError()
    {
        final String curKey = "wifi_conn_error_ssid";
        String ssid = getConnectedSsid();
        if (!TextUtils.isEmpty(ssid))
        {
            mPreferencesEndPoint.putString(curKey, ssid);
        }
    }
    
    /**
     * Used by getRemoteCollectionValue; the other logging in this class uses LOG_TAG.
     */
    @Override
	protected Object getLogTag() {
		return "MCT_CONTENT_RETRIEVING";
	}

    protected abstract void showPairingError(String reason);
    
    /**
     * Named in the Wi-Fi failure dialog when authentication fails.
     */
    protected abstract String getSourceSsid();
    
    /**
     * Called when the network comes back during an attempt, and from the no-Wi-Fi dialog's OK
     * button when serverIp is set.
     */
    protected abstract void connectToSource();
    
    /**
     * Run on the UI thread by downloadServerContent just before the progress message.
     */
    protected abstract void prepareForRetrieval();

	
    /**
     * Whether the old phone is known to be connected: its address is set or its info was read.
     */
    protected final boolean isSourceConnected()
    {
        // On the OTG path serverIp is null, so there this depends on sourceInfo alone.
        return serverIp != null || sourceInfo != null;
    }

    /** Whether the old phone can be reached; a scanning screen also checks its code's network. */
    protected boolean isSourceReachable()
    {
        // By default the same as isSourceConnected; subclasses may override it.
        return isSourceConnected();
    }

    /**
     * Used when Wi-Fi is off at creation and from the failure dialog's second button.
     */
    protected final void openWifiSettings()
    {
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * A cable is attached: the content is fetched over it, off the UI thread.
     */
    protected void startOtgTransfer()
    {
        // A null ip makes downloadServerContent reset serverIp to null and skip the network
        // connect; "otg" is logged as the source OS.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                downloadServerContent(null, 0, null, "otg");
            }
        }).start();
    }

	/**
	 * True by default, so only the other limits end the loop. A subclass can return false to stop
	 * it before the next attempt.
	 */
	protected boolean shouldContinueRetrieval()
    {
        return true;
    }
}
