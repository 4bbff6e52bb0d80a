/*
 * Screen that reads a pairing QR code with the camera, or offers a USB cable tab, and uses the
 * code to reach the source device and start the content download. A scan goes from the scanner
 * callback to processQrCode, which keeps the text in qrText, parses it into qrCode and calls
 * connectToSource. connectToSource stops the preview and asks verifySourceNetwork whether both
 * devices share an SSID; if so it goes on to download. If not, a background findSource ping
 * decides between downloading and the Wi-Fi joining or error paths. countdownTimer bounds the
 * scan: startCountdownTimer arms it on resume, onPause cancels it, and on expiry showPairingError
 * opens a warning screen whose result (202) restarts scanning. qrText, qrCode, reachable and both
 * timers are shared between these paths, and scanner must be set up before prepareForRetrieval or
 * the 202 result path runs.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.mtp.MtpDevice;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.util.AsyncTaskWrapper;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.util.UiUtils;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;
import com.bridato.syncdrive.android.ui.util.MCTCustomTextView;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.pairing.qr.QRCode;

import java.io.EOFException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class MCTQRCodeScanning extends
		MctContentRetrievingAbstractActivity implements View.OnClickListener{

	/**
	 * Found and configured once by setupScanner, and only after camera permission is granted; it
	 * stays null until then.
	 */
	QRSurfaceView scanner;
	/**
	 * Holds the last scanned text. setupScanner replays it after a pause. It is cleared when the
	 * scan times out or the user picks retry.
	 */
	String qrText;

	/**
	 * Request code sent with the camera permission request; onRequestPermissionsResult acts only
	 * on results that carry it.
	 */
	private final int permissionRequestCode = 12;

	@Inject
	protected WifiHotSpotManager mHotSpotManager;

	/**
	 * True while a USB device is known to be attached: set in onCreate, onResume and deviceAdded,
	 * cleared in deviceRemoved, and read by refreshOtgStatus to choose the cable tab's icon, text
	 * and button.
	 */
	private boolean otgConnected = false;
	private boolean connectionInProgress = false;
	/**
	 * Scan timeout from startCountdownTimer; cancelCountdownTimer cancels it but keeps the
	 * reference.
	 */
	private Timer countdownTimer = null;
	/**
	 * Fallback timer started by connectToSource when the Wi-Fi link is slow; it is set to null
	 * when it fires and in onDestroy.
	 */
	protected Timer connectionTimer = null;

	public TabHost tabHost;
	private TextView statusText = null;
	private CharSequence statusTextCache = null;
	/**
	 * Result of the last background findSource call, written by verifySourceNetwork's task;
	 * isSourceReachable counts the source as reachable when this is true, even when the SSIDs
	 * differ.
	 */
	boolean reachable;
	/**
	 * Read from bool t in onCreate. When false, the action bar icon is hidden, an underlined help
	 * link is shown instead, and onActionBarIconClicked does nothing.
	 */
	private boolean tabsEnabled = true;
	/** Set while the activity is paused (a scan result is then kept for onResume). */
	boolean paused;
	/** The selected tab: the camera scan or the OTG cable, and whether the cable tab is forced. */
	String currentTabTag;
	boolean isOtgCableTab;
	boolean forceOtgTab;
	/** Whether the phone may join the old phone's network by itself (mct_autoconnect_enabled). */
	boolean autoConnectEnabled;

	@Override
	protected final Object getLogTag() {
		// Used for the timer thread names and the OTG device logs; other log lines use the LOGTAG
		// constant.
		return "MCT_QRCodeTarget";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// otgConnected is settled before any view exists, so the refreshOtgStatus call in the
		// tabbed branch shows the right cable state from the start.
		paused = false;
		otgConnected = false;
		if (OTGManager.getInstance().hasDevice() || SyncDriveApplication.attachedUsbDevice != null){
			otgConnected = true;
		}
		// Paired with unsubscribeOtg in onDestroy.
		subscribeOtg();

		// Must run before the start tab is chosen below, because that choice reads forceOtgTab.
		initScreen();

		tabsEnabled = getResources().getBoolean(R.bool.t);
		// Either bool ax or bool f selects the tabbed layout. Otherwise tabHost stays null, which
		// refreshViews, deviceAdded and deviceRemoved check before they touch the cable views.
		if (getResources().getBoolean(R.bool.ax) 
				|| getResources().getBoolean(R.bool.f) 
				){
			    setContentView(R.layout.p2putils_qr_scan_tab);
			    
			    // tag0 names the scan tab and tag1 the cable tab; the change listener compares the
			    // selected tag against the same string dp.
			    String tag0 = getResources().getString(R.string.fK);
			    String tag1 = getResources().getString(R.string.dp);
			    
			        tabHost = (TabHost) findViewById(R.id.bD);
			        tabHost.setup();
	
			        TabHost.TabSpec spec1 = tabHost.newTabSpec(tag0);
			        spec1.setContent(R.id.bB);
			        spec1.setIndicator(tag0);
			        tabHost.addTab(spec1);
	
			        TabHost.TabSpec spec2 = tabHost.newTabSpec(tag1);
			        spec2.setContent(R.id.bC);
			        spec2.setIndicator(tag1);
	
			        tabHost.addTab(spec2);
			        
					// Keeps isOtgCableTab in step with the selected tab. While it is true,
					// processQrCode ignores scans.
					tabHost
							.setOnTabChangedListener(new 
									MctTabChangeListener(tabHost) {
										@Override
										public final void onTabSelected(String tab) {
											if (tab
												.equalsIgnoreCase(getResources().getString(R.string.dp))) {
											isOtgCableTab = true;
										} else {
											isOtgCableTab = false;}
										
										currentTabTag = tab;
										mLog.d(LOGTAG, "onTabChanged: getCurrentTab() " + currentTabTag + " isOTGCableTab = "+isOtgCableTab);
									}
								});
					// currentTabTag still holds its default here, because the start tab is chosen
					// further down.
					mLog.d(LOGTAG, "onCreate: getCurrentTab() " + currentTabTag + " isOTGCableTab = "+isOtgCableTab);
					
		        // This link is shown only when tabsEnabled is false. Its click opens the tabs
		        // dialog.
		        TextView tabsEndpoint = (MCTCustomTextView) findViewById(R.id.aT);
		        
				String dialogLink = getResources().getString(R.string.db);
				SpannableString spanString = new SpannableString(dialogLink);
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		        tabsEndpoint.setText(spanString);
		        
		        tabsEndpoint.setVisibility(tabsEnabled ? View.GONE : View.VISIBLE);
		        tabsEndpoint.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View aParamView) {
		    			getString(R.string.cL);
		        		showTabsDialog();
		        	}
		        });				
				// Called only inside this branch because it needs the cable views, which exist
				// only in the tabbed layout.
				refreshOtgStatus();
		        
		        // Start tab: the cable tab when an OTG device is present, or when neither Wi-Fi
		        // nor the hotspot is on, and the scan tab otherwise. For example, with no device,
		        // Wi-Fi off and hotspot off, tag1 is chosen.
		        currentTabTag = tag0;
		        isOtgCableTab = false;
				if (OTGManager.getInstance().hasDevice()) {
					currentTabTag = tag1;
				} else if (!mWifiStatusProvider.isWifiEnabled() && !mHotSpotManager.isWifiApEnabled()) {
					currentTabTag = tag1;
				} else {
					currentTabTag = tag0;
				}
				// force the OTG tab when a USB device is already attached
				if (forceOtgTab && SyncDriveApplication.attachedUsbDevice != null) {
					currentTabTag = tag1;
					isOtgCableTab = true;
				}
				tabHost.setCurrentTabByTag(currentTabTag);
		}else {
			// The single-page layout has no tabs, so tabHost stays null and isOtgCableTab stays
			// false, and processQrCode handles every scan.
			setContentView(R.layout.p2putils_qr_scan);
		}


		final EditText manualAddress = (EditText) findViewById(R.id.aL);
		Button manualSubmit = (Button) findViewById(R.id.aM);

		// Manual entry skips the QR code. The trimmed text goes to downloadSourceInfo as the host,
		// with port 0 and empty strings for the other fields. Blank input is ignored.
		if (isManualEntryEnabled())
		{
		manualAddress.setVisibility(View.VISIBLE);
		manualSubmit.setVisibility(View.VISIBLE);
		manualSubmit.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                String input =  manualAddress.getText().toString();
                String ipAddr = input.trim();
                if (!ipAddr.isEmpty()){
                        downloadSourceInfo(ipAddr, 0, "", "", "");
                }
                }
            }
        );
		} else {
			manualAddress.setVisibility(View.GONE);
			manualSubmit.setVisibility(View.GONE);
		}
		
		setActionBarTitle(R.string.eZ);
		if (tabsEnabled) {
			setActionBarIcon(R.drawable.v, false, true);		
		} else {
			hideActionBarIcon();
	        // The tab-free layout has its own link view, bH. Its click shows the help message
	        // directly instead of the tabs dialog.
	        TextView tabsEndpoint = (MCTCustomTextView) findViewById(R.id.bH);
	        tabsEndpoint.setVisibility(tabsEnabled ? View.GONE : View.VISIBLE);
	        
			String dialogLink = getResources().getString(R.string.db);
			SpannableString spanString = new SpannableString(dialogLink);
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
	        tabsEndpoint.setText(spanString);
	        
	        tabsEndpoint.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View aParamView) {
	    			String str = getString(R.string.cL);
	    			showMessage(
	    					getString(R.string.dB),
	    					getString(R.string.dA, str, str)		);
	        	}
	        });
		}
		
		TextView txt;
		txt = (TextView)findViewById(R.id.bF);
		// The hint is formatted with string e as its argument and is also set as the content
		// description, so screen readers announce the same text.
		String qrhint = getString(R.string.bz, getString(R.string.e));
		txt.setText(qrhint);
		txt.setContentDescription(qrhint);

		
		    // The permission request does not block. Until it is granted, setupScanner returns
		    // false and onCreate carries on without the scanner.
		    // onRequestPermissionsResult finishes the scanner setup later.
		    if (!mPermissionManager.isPermissionGranted(this, Manifest.permission.CAMERA)) {
		    	mPermissionManager.requestPermission(this, new PermissionRequest.Builder(permissionRequestCode).addPermissions(new String[] {Manifest.permission.CAMERA}).build());
		    }
		    if (!setupScanner())
		    {
		    	mLog.v(LOGTAG, "P2P-FLOW-TARGET: scanner setup waits for camera permission");
		    }
		    findViewById(R.id.aK).setOnClickListener(this);
		    findViewById(R.id.cc).setOnClickListener(this);
		    updateStatusText((TextView) findViewById(R.id.bt));

		    // Same bF view as the hint above; its text is cached after the hint is set. This field
		    // is separate from the local of the same name in updateStatusText.
		    statusText = (TextView)findViewById(R.id.bF);
		    statusTextCache = statusText.getText();

		    TextView device_guide = (TextView)findViewById(R.id.bx);
		    if (device_guide != null) {
		    	device_guide.setVisibility(View.INVISIBLE);
		    }

		    // The bu view is set up only when integers o and h are both non-zero. Bool D then
		    // hides it; otherwise it is made visible, with string ax when self-connecting to Wi-Fi
		    // is disabled.
		    if (getResources().getInteger(R.integer.o) != 0
		    		&& getResources().getInteger(R.integer.h) != 0){
				TextView tv = (TextView) findViewById(R.id.bu);
				if (getResources().getBoolean(R.bool.D)) {
					tv.setVisibility(View.GONE);
				}
				else {
					if (isWifiConnectDisabled()){
						tv.setText(getResources().getString(R.string.ax));
					}
				tv.setVisibility(View.VISIBLE);
		    	}
		    }
		    // Records the SSID in use when the screen opens. The unreachable path in
		    // verifySourceNetwork and the cable button record it again later.
		    WifiDirectUtils.setPreviousSsid(getConnectedSsid());
		    // set wifi p2p id to empty string
		    wifiP2pId = "";
		    searchForPeerConnection();
		    // Bool af also starts the scan timeout from onCreate. onResume starts it again
		    // whenever setupScanner succeeds, and startCountdownTimer cancels any earlier timer
		    // first.
		    if (getResources().getBoolean(R.bool.af)){
		    startCountdownTimer();
		    }
	}

    public void searchForPeerConnection() { 
	}
	@Override
	public void sourceModeStarted() {	
	}
	@Override
	public void sourceModeStopped() {
	}

	/**
	 * Null from construction until onCreate reaches the empty-string assignment. onCreate always
	 * reaches it.
	 */
	private String wifiP2pId = null;

	/**
	 * Only connectionTimer is cancelled here; countdownTimer is cancelled by onPause.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connectionTimer != null) {
			connectionTimer.cancel();
			connectionTimer = null;
		}
		unsubscribeOtg();
	}

	public String getWifiP2pId(){
		return wifiP2pId;
	}

	/**
	 * Called by connectToSource with the id from the downloaded source info.
	 */
	public final void setWifiP2pId(String p2pid){
		wifiP2pId = p2pid;
	}


	/**
	 * Both buttons cancel the scan timeout before starting the next screen: aK opens
	 * ClientIpAndPortEntryActivity and cc opens MctWiFiOptionsActivity.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.aK){
			cancelCountdownTimer();
			startActivity(createIntent(ClientIpAndPortEntryActivity.class));
		}else if (id == R.id.cc){
		    cancelCountdownTimer();
		    startActivity(createIntent(MctWiFiOptionsActivity.class));
		}
	}

	/**
	 * Returns false only when camera permission is not granted. The first granted call looks up,
	 * sizes and wires the view. Later calls leave the view alone and replay qrText if a code was
	 * kept.
	 */
	private boolean setupScanner() {
		boolean success = true;
		if (!mPermissionManager
				.isPermissionGranted(this, Manifest.permission.CAMERA)) {
			success = false;
			mLog.v(LOGTAG, "Camera permissions are not granted.");		
		}else{
		if (scanner == null) {
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: setupScanner(): first setup");
			scanner = (QRSurfaceView) findViewById(R.id.bk);
			DisplayMetrics display = getResources().getDisplayMetrics();
			if (!getResources().getBoolean(R.bool.aa)){
			// Unless bool aa is set, the preview is made square, with a side of half the screen
			// height capped at the screen width. For example, 1080x1920 gives 960x960, while
			// 1080x2400 gives 1080x1080 because 1200 exceeds 1080.
			int h = display.heightPixels/2;
			if (h>display.widthPixels ){
				h=display.widthPixels;
				}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(h, h);
			scanner.setLayoutParams(params);
			}
			// Every decoded code goes through processQrCode, so the cable-tab check and the
			// storing of qrText apply to live scans and replays alike.
			scanner.setCallback(new QRSurfaceView.Callback() {

				@Override
					public void onQrCodeResult(final String value) {

						processQrCode(value);
				}
			});
		} else {
			// after pause
			if (qrText != null) {
				mLog.v(LOGTAG, "P2P-FLOW-TARGET: setupScanner(): retry handleQRDataText(%s)",qrText);
				// Runs the whole connect flow again for the kept code on each later successful
				// call. The retry dialog and showPairingError clear qrText first, so their
				// restarts do not replay it.
				processQrCode(qrText);
			}
				}
		}
		return success;
	}

	/**
	 * Scans are ignored on the cable tab. qrText is stored before parsing, so a code that fails to
	 * parse is still replayed on resume. After a parse failure connectToSource still
	 * runs, using whatever qrCode held before.
	 */
	final void processQrCode(String qrString) {
		if (!isOtgCableTab){
		try {
			qrText = qrString;
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: QRCode Text: " + qrText);
			qrCode = new QRCode(qrString);
			refreshViews();
		} catch (Exception e) {
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: ERROR in QRCode recognition: " + e.toString());
		}
		connectToSource();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The link type is recorded as qr and then as otg when a USB device is present or
		// accessible.
		recordLinkType("qr");
		if (OTGManager.getInstance().hasDevice() || 
				OTGManager.getInstance().isDeviceAccessible()) {
				recordLinkType("otg");
				mWifiStatusProvider.isWifiConnected();
				otgConnected = true;
		} 
		// Without camera permission the screen finishes instead of waiting for it.
		if (setupScanner()) {
			startCountdownTimer();
		} else {
			mLog.e(LOGTAG, "Still can't setup QRCode scanner!!. Finish()");
			finish();
		}
		
		// A USB device held by the application is handed to a newly initialized OTGManager. iOS
		// devices are only logged; other devices are also opened. Any exception goes to
		// SyncDrive.handleOtgFailure.
		final UsbDevice d = SyncDriveApplication.attachedUsbDevice;
		if (d != null) {
			try {
				OTGManager otgManager = OTGManager.initialize(getBaseContext(), mLog, null);
				otgManager.onDeviceChanged(d);
				if (OTGManager.isIosDevice(d)) {
					mLog.d(LOGTAG, "Found iOS Device(1): (MCTSDK-OTG-QRCODE)");
				} else {
					mLog.d(LOGTAG, "Found Device(1): (MCTSDK-OTG-QRCODE)");
					otgManager.openDevice(d);
				}
			}
			catch (Exception u) {
				SyncDrive.handleOtgFailure(this.getApplicationContext());
			}
		}
		// Clears paused and refreshes the status and cable views after any OTG change made above.
		refreshOnResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Status 16 is broadcast after the superclass has handled the back press.
		MctUpdateBroadcast.broadcastStatus(getApplicationContext(),
				16, null, null,
				"User clicked back");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the scan timeout from firing while the screen is hidden; onResume arms a new one.
		cancelCountdownTimer();
		paused = true;
	}

	protected final boolean findSource(String sourceIp, int sourcePort) {
		final int CONNECTION_TIMEOUT_MILLIS = 3000;
		boolean bReachable = false;
		HttpURLConnection urlc = null;

		try {
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: findSource(): 'pinging' %s:%d", sourceIp, sourcePort);
			URL url = new URL("http://" + sourceIp + ":" + sourcePort);

			urlc = (HttpURLConnection) url.openConnection();
			urlc.setRequestMethod("GET");
			urlc.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
			urlc.connect();
			bReachable = true;
		}
		catch (Exception c) {
			//so the ping is timeout...
			mLog.d(LOGTAG, "Error, findSource(): probably timeout...", c);
			bReachable = false;
		}

		if (bReachable) {
		try {
			int responseCode = urlc.getResponseCode();
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: findSource(): response=%d", responseCode);
		}
		catch (EOFException e) {
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: findSource(): problem reading response...", e);
			// and then I will ignore it...
		}
		catch (Exception c) {
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: Error, findSource(): ", c);
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: e.getMessage()=%s", c.getMessage());
			bReachable = false;
		}
		}
		// The connection is released whether or not the probe succeeded.
		if (urlc != null) {
			urlc.disconnect();
		}
		return bReachable;
	}

	/**
	 * Returns true only when the code has a non-empty SSID equal, ignoring case, to the connected
	 * one. Otherwise it returns false at once and starts a background probe. When the probe fails,
	 * the follow-up either shows a retry dialog, joins a known or open network, hands over to the
	 * Wi-Fi setup or options screen, or shows an error. serverIp is set first in every case.
	 */
	private boolean verifySourceNetwork(final QRCode inQRCode) {
		boolean result = false;
		//compare SSIDs first; if they differ, ping the source...
		final String inCodeToken = inQRCode.getSsid();
		// The code's name is the host that findSource contacts.
		serverIp = inQRCode.getName();

		final String localSSID = getConnectedSsid();
		String sourceSSID = null;
		boolean tokenIsOK =! TextUtils.isEmpty(inQRCode.getSsid());
		if (tokenIsOK) {
			sourceSSID = inQRCode.getSsid();
			result = sourceSSID.equalsIgnoreCase(localSSID);
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: Compared sourceSSID=%s and localSSID=%s; result=%b",
					sourceSSID, localSSID, result);
		}
		if (!result){
			// The first runnable probes the network and stores reachable; the second runnable
			// reads it and acts on it.
			new AsyncTaskWrapper(mLog, this, 
					new Runnable() {
						@Override
						public void run() {
							reachable = findSource(inQRCode.getName(), inQRCode.getPort());
						}
					}, 
					new Runnable() {
						@Override
						public void run() {
							mLog.v(LOGTAG, "P2P-FLOW-TARGET: findSource() returned bReachable=%b", reachable);
							if (reachable) {
									mLog.i(LOGTAG, "P2P-FLOW-TARGET: NO-WIFIDIRECT: DSC : Other side is already reachable!");
									writeSpecialLog("DSC : Other side is already reachable!");
									// qrCode is the same object as inQRCode, because
									// connectToSource passes the field.
									downloadServerContent(qrCode.getName(),qrCode.getPort(),MobileContentTransferUtils.parseAccessCode(qrCode.getExtra(), false),QRCode.osToCode(qrCode.getOs()));
							}
							else {
								// Records the SSID that was connected when the check began, before
								// any of the paths below may change networks.
								WifiDirectUtils.setPreviousSsid(localSSID);

								mLog.d(LOGTAG, "mct_autoconnect_enabled=%b, mct_enabled_wifi_options_screen=%b", autoConnectEnabled, getResources().getBoolean(R.bool.R));

								// With neither auto-connect nor the Wi-Fi options screen enabled,
								// a retry dialog is the only way on. Retry restarts the preview,
								// clears qrText so setupScanner does not replay the failed code,
								// and re-arms the timeout.
								if (( !autoConnectEnabled && !getResources().getBoolean(R.bool.R) ) 
										) {
									hideProgress();
									showRetryDialog(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (scanner != null) {
												scanner.restartPreview();
											}
											qrText = null;
											recordLinkType("qr");
											if (setupScanner()) {
												startCountdownTimer();
											}
										}
									});
								} else { // automatic setup...
									//first, search in already configured WiFi Networks
									boolean bAutoConnect = false;
									// A configured network with the code's SSID counts as
									// auto-connectable. Otherwise a scanned network with that SSID
									// is used, and it counts as auto-connectable only when its
									// security value is 0.
									AccessPoint ap = findConfiguredAccessPoint(inCodeToken);

									if (ap != null) {
										bAutoConnect = true;
									}
									if (ap == null) {
												ap = getAPfromScanned(inCodeToken);
												if (ap != null) {
													int sec = ap.getSecurity();
													if (sec == 0) {
														bAutoConnect = true;
													}
												}
												mLog.v(LOGTAG, "bAutoConnect=%b sec=%d, secSt=%s",  bAutoConnect, ap != null ? ap.getSecurity() : -1, ap != null ? ap.getSecurityString() : "unknown");
										}

									// A network that is found but is neither auto-connectable nor
									// whitelisted goes to the Wi-Fi setup screen with its SSID,
									// security, network id and signal. Any other found network is
									// joined by the app itself, with mobile data adjusted first
									// for whitelisted ones.
									if (!isWifiConnectDisabled() && ap != null) {
										if (!bAutoConnect && !mRoutersList.isWhitelisted(ap.getSsid())) {
											mLog.v(LOGTAG, "P2P-FLOW-TARGET: Access Point for SSID=%s exist and security=%s",
													ap.getSsid(), ap.getSecurityString());
											hideProgress();
											Context context = getApplicationContext();
											Intent i = new Intent(context, MctWiFiOptionsActivity.class);
											i.putExtra("FRAGMENT_ID", "mct_wifi_setup");
											i.putExtra("AP_SSID", ap.getSsid());
											i.putExtra("AP_SECURITY", ap.getSecurityString());
											i.putExtra("AP_SECURITY_INT", ap.getSecurityCode());
											i.putExtra("AP_NETWORK_ID", ap.getNetworkId());
											i.putExtra("AP_SIGNAL", ap.getLevel());
											startActivity(i);
									} else {
										showProgressMessageRes(R.string.gM);
										setConnectionState(
												ConnectionState.CONNECTING);
										// Cleared again by onDisconnected.
										autoConnecting = true;
										mAutoConnectionHandler.setAutoConnectionConfig(ap);
										if (mRoutersList.isWhitelisted(ap.getSsid())) {
											toggleMobileDataIfNeeded(mAutoConnectionHandler,
													false, true);
										}
										mAutoConnectionHandler.connectToAccessPoint(ap);
									}
									} else {
										// When no network matches: an error dialog if
										// self-connecting is disabled. Otherwise the Wi-Fi options
										// screen if it is enabled or Wi-Fi or AP mode is already
										// on, and failing that a connection-failed dialog.
										mLog.v(LOGTAG, "P2P-FLOW-TARGET: No Access Point for SSID=%s", inCodeToken);
										hideProgress();
										if (isWifiConnectDisabled()) {
											showErrorDialog(R.string.aw,
													R.string.av,
													inCodeToken);
											refreshViews();
										} else {
											if (shouldShowWifiOptions() ||
											     mWifiStatusProvider
													.isWifiConnected() ||
													mWifiStatusProvider
													.isApModeEnabled()) {
												startActivity(createIntent(MctWiFiOptionsActivity.class));
											} else {
												showWifiConnectionFailedDialog(inCodeToken);
												refreshViews();
											}
										}
								}								
							}
						}
					}
					}).execute();
		}
		return result;
	}
	/**
	 * Writes the connection status into the given view. With bool ac set, the first message set is
	 * used, but only when am is also set. With ac clear, am selects the second set, which also
	 * fills the bt view. With both clear the view is left unchanged.
	 */
	private void updateStatusText(TextView btn) {
		       
        if (btn==null)
		    return;
		    
		if (getResources().getBoolean(R.bool.ac)) {
				if (getResources().getBoolean(R.bool.am)) {
			String netIdStr = getConnectedSsid();
			CharSequence text = null;
			if (!mWifiStatusProvider.isWifiConnected()) {
				// The ## tokens in these strings mark the part that gets the bold span.
				text = SpanTokensHelper.applySpanBetweenTokens(getString(R.string.em), "##", new StyleSpan(Typeface.BOLD));
			} else {
				// AP mode, or the literal SSID "Device Hotspot", selects the hotspot message and
				// hides the bt view.
				if (mWifiStatusProvider.isApModeEnabled() || ("Device Hotspot".contentEquals(netIdStr))) {
					String str = String.format(getString(R.string.en), UiUtils.formatSsid(netIdStr));
					text = SpanTokensHelper.applySpanBetweenTokens(str, "##", new StyleSpan(Typeface.BOLD));

					TextView gassistance = (TextView) findViewById(R.id.bt);
					if (gassistance != null) {
						gassistance.setVisibility(View.INVISIBLE);
					}
				} else {
					String str = String.format(getString(R.string.em), UiUtils.formatSsid(netIdStr));
					text = SpanTokensHelper.applySpanBetweenTokens(str, "##", new StyleSpan(Typeface.BOLD));
				}
			}
			btn.setText(text);
		}
		} else if (getResources().getBoolean(R.bool.am)) {
		    TextView hotspotBtn = (TextView) findViewById(R.id.bt);
		    hotspotBtn.setText(R.string.ei);
		    btn.setTextColor(getResources().getColor(R.color.f));
		    hotspotBtn.setTextColor(getResources().getColor(R.color.g));

		    String netIdStr = getConnectedSsid();
		    CharSequence statusText = null;
		    // Without connectivity, the status shows string ao and bt gets a link marked by **
		    // tokens that opens the Wi-Fi options. Setting LinkMovementMethod is what lets the
		    // ClickableSpan receive taps.
		    if (!isConnectivityReady()) {
				statusText = getResources().getString(R.string.ao);
		    	btn.setText(statusText);
		    	btn.setTextColor(getResources().getColor(R.color.i));
				final int color = getResources().getColor(R.color.o);
				hotspotBtn.setText(SpanTokensHelper.applySpanBetweenTokens(getString(R.string.ap), "**", new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						widget.invalidate();
						onConnectivityLinkClicked();
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(true);
						ds.setColor(color);
					}
				}));
				hotspotBtn.setMovementMethod(LinkMovementMethod.getInstance());
			}else {
		        // No Wi-Fi connection, an empty SSID, or the platform's "<unknown ssid>"
		        // placeholder all fall back to the plain string eo.
		        if (!mWifiStatusProvider.isWifiConnected()
		        		|| TextUtils.isEmpty(netIdStr)
		        		|| (netIdStr.equalsIgnoreCase("<unknown ssid>"))
		        		) {
		            statusText =
		            		SpanTokensHelper.applySpanBetweenTokens(getString(R.string.eo),
		        			"##", new StyleSpan(Typeface.BOLD));
		        } else {
		        	if (mWifiStatusProvider.isApModeEnabled() || ("Device Hotspot".contentEquals(netIdStr))) {
		        		String str = String.format(getString(R.string.en), UiUtils.formatSsid(netIdStr));
			            statusText = SpanTokensHelper.applySpanBetweenTokens(str, "##", new StyleSpan(Typeface.BOLD));
			            hotspotBtn.setVisibility(View.INVISIBLE);
		        		}
		        	else {
			            String str = String.format(getString(R.string.el), UiUtils.formatSsid(netIdStr));
			            statusText = SpanTokensHelper.applySpanBetweenTokens(str, "##", new StyleSpan(Typeface.NORMAL));
		        	}
		        }
		    }
		
		    btn.setText(statusText);
		    btn.setFocusableInTouchMode(true);
		}
	}

	/**
	 * The link speed must be strictly above the threshold: s_1 normally, or s_5 when the frequency
	 * is 5000 MHz or more, which is read only on API 21 and later. For example, speed 72 with s_1
	 * 50 passes and speed 50 fails; on a 5 GHz link with s_5 100, speed 72 fails.
	 */
	public final boolean isWifiSpeedOk(WifiInfo wifiinfo, int s_1, int s_5) {
		int speed = wifiinfo.getLinkSpeed();
        mLog.v(LOGTAG, "P2P-FLOW-TARGET: isWIFISpeedOk: link_speed=" + speed);
        mLog.v(LOGTAG, "P2P-FLOW-TARGET: isWIFISpeedOk: speed_threshold_24=" + s_1);
        mLog.v(LOGTAG, "P2P-FLOW-TARGET: isWIFISpeedOk: speed_threshold_50=" + s_5);
        String wifiinfo_ssid = wifiinfo.getSSID();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	        int freq = getWifiFrequency(wifiinfo);
	        mLog.v(LOGTAG, "P2P-FLOW-TARGET: isWIFISpeedOk: frequency=" + freq);
	        // the 5 GHz band uses its own threshold
	        if (freq >= 5000) {
	        	s_1 = s_5;
	        }
			writeSpecialLog("WiFi Info: SSID=" + wifiinfo_ssid + " link speed=" + speed + " frequency=" + freq);
        }
        else {
        	writeSpecialLog("WiFi Info: SSID=" + wifiinfo_ssid + " link speed=" + speed);
        }
        if (speed > s_1) {
        	mLog.v(LOGTAG, "P2P-FLOW-TARGET: isWIFISpeedOk: SPEED IS FAST ENOUGH");
        	return true;
        }
        mLog.v(LOGTAG, "P2P-FLOW-TARGET: isWIFISpeedOk: SPEED IS NOT FAST ENOUGH");
        return false;
    }

    /**
     * Calls getFrequency by reflection and returns -1 if the lookup or the call throws.
     * isWifiSpeedOk then keeps the 2.4 GHz threshold.
     */
    private static int getWifiFrequency(WifiInfo wifiinfo) {
        int freq = -1;
        try {
            Class class1 = wifiinfo.getClass();
            Method method = class1.getMethod("getFrequency", new Class[0]);
            freq = ((Integer) method.invoke(wifiinfo, new Object[0])).intValue();
        } catch (Exception exception) { }
        return freq;
    }

    /**
     * Stamped by connectToSource. Whole seconds from it are stored as device_pairing_time when the
     * download starts; for example, 12500 ms later stores 12.
     */
    long pairingStartTime = 0;
	@Override
	protected final void connectToSource() {
		try {			
			Mct.getInstance().stopInventoryExtraction();
			pairingStartTime = System.currentTimeMillis();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					prepareForRetrieval();
					showProgressMessageRes(R.string.gM);
					mLog.v(LOGTAG,"P2P-FLOW-TARGET: GOT A FRAME FROM QR: kill timer/stop preview; mCode=%s",qrText );
				}});

			if (verifySourceNetwork(qrCode))
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Source info is fetched only when it is absent or has no connection
							// list. The P2P id and compatibility are taken only when a non-empty
							// compatibility version is present.
							if (sourceInfo == null || sourceInfo.getConnectionList() == null) {
								downloadSourceInfo(qrCode.getName(), qrCode.getPort(), qrCode.getExtra(), qrCode.getUnused(), QRCode.osToCode(qrCode.getOs()));
							}
							if (sourceInfo != null && sourceInfo.getCompatibilityVersion().length() > 0) {
								setWifiP2pId(sourceInfo.getConnectionWifiP2PId());
								if (transferService != null) {
									transferService.setCompatibility(sourceInfo.getCompatibilityVersion(), QRCode.osToCode(qrCode.getOs()));
								}
							}
						} catch (Exception e) {
							mLog.d(LOGTAG, "ERROR continueContentRetrieving()", e);
							e.printStackTrace();
						}
						// Bool aE enables the speed check. h24 comes from integer p, or from
						// integer s when the SSID is whitelisted and s is positive; h50 comes from
						// integer q. For example, p 30 and s 10 on a whitelisted network give a
						// 2.4 GHz threshold of 10.
						if (getResources().getBoolean(R.bool.aE)) {
						    WifiManager mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						    WifiInfo wifiinfo = mainWifi.getConnectionInfo();
						    int h24 = getResources().getInteger(R.integer.p);
						    if (isWhitelistedSsid(wifiinfo.getSSID())) {
						    	int w24 = getResources().getInteger(R.integer.s);
						    	if (w24 > 0) {
						    		mLog.d(LOGTAG, "P2P-FLOW-TARGET: WiFi %s is whitelisted and 24_threshold %d is specified.",
						        			wifiinfo.getSSID(), w24);
						    		h24 = w24;
						    	}
						    }
						    int h50 = getResources().getInteger(R.integer.q);
						    // On a slow link, a message is shown and peer search is invoked. If
						    // integer r is positive, connectionTimer is armed for r seconds; when
						    // it fires, the download goes over the original Wi-Fi address anyway.
						    if (!isWifiSpeedOk(wifiinfo, h24, h50)) {
								mLog.i(LOGTAG, "P2P-FLOW-TARGET: WIFIDIRECT: Wifi Speed is slow so look for WiFi Direct peer");
								hideProgress();
								showTitledMessage(getResources().getString(R.string.eF));
								searchForPeerConnection();
								int timeOut = getResources().getInteger(R.integer.r);
								if (timeOut > 0) {
									mLog.v(LOGTAG, "P2P-FLOW-TARGET: WIFIDIRECT: Starting connection limit countdown timer delay " + timeOut + " seconds");
									if (connectionTimer != null) {
										connectionTimer.cancel();
										connectionTimer = null;
									}
									connectionTimer = new Timer("Timer_" + getLogTag().toString());
									connectionTimer.schedule(new TimerTask(){
											@Override
											public void run() {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// A null timer means it was cleared, for example in
														// onDestroy, after this task was queued, so nothing
														// more is done.
														if (connectionTimer == null) {
															return;
														}
														connectionTimer.cancel();
														connectionTimer = null;
														mLog.i(LOGTAG, "P2P-FLOW-TARGET: NO-WIFIDIRECT : DSC : It's taking too long to connect so Fallback to using Original Wifi IP " + qrCode.getName());
														writeSpecialLog("DSC : It's taking too long to connect so Fallback to using Original Wifi IP " + qrCode.getName());
														mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("device_pairing_time", (int)((System.currentTimeMillis() - pairingStartTime)/1000));
														downloadServerContent(qrCode.getName(),qrCode.getPort(),MobileContentTransferUtils.parseAccessCode(qrCode.getExtra(), false),QRCode.osToCode(qrCode.getOs()));
													}
												});
											}
										}, TimeUnit.SECONDS.toMillis(timeOut));
								}
						    } else {
						    	mLog.i(LOGTAG, "P2P-FLOW-TARGET: NO-WIFIDIRECT: DSC : Wifi Speed is OK so Using Original Wifi IP " + qrCode.getName());
						    	writeSpecialLog("DSC : Wifi Speed is OK so Using Original Wifi IP " + qrCode.getName());
								mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("device_pairing_time", (int)((System.currentTimeMillis() - pairingStartTime)/1000));
						    	downloadServerContent(qrCode.getName(),qrCode.getPort(),MobileContentTransferUtils.parseAccessCode(qrCode.getExtra(), false),QRCode.osToCode(qrCode.getOs()));
							}
						} else {
					    	// With the speed check off, the download starts at once over the
					    	// code's address.
					    	mLog.i(LOGTAG, "P2P-FLOW-TARGET: NO-WIFIDIRECT: DSC : Feature is off so Using Original Wifi IP " + qrCode.getName());
					    	writeSpecialLog("DSC : Feature is off so Using Original Wifi IP " + qrCode.getName());
							mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("device_pairing_time", (int)((System.currentTimeMillis() - pairingStartTime)/1000));
					    	downloadServerContent(qrCode.getName(),qrCode.getPort(),MobileContentTransferUtils.parseAccessCode(qrCode.getExtra(), false),QRCode.osToCode(qrCode.getOs()));
						}
					}
					});
			} else {
				mLog.v(LOGTAG, "P2P-FLOW-TARGET: ...looks like the code is not the same... wait for resolution...");
			}

		} catch (Exception e) {
			mLog.d(LOGTAG, "P2P-FLOW-TARGET: ERROR continueContentRetrieving(): ", e);
		}
		hideProgress();		
	}

	@Override
	protected final String getSourceSsid() {
		if (qrCode == null)
			return "";
		else
			return qrCode.getSsid();
	}

	/**
	 * Timeout in seconds comes from integer j; 0 or less disables it. Any earlier timer is
	 * cancelled first. On expiry, showPairingError runs on the UI thread.
	 */
	private void startCountdownTimer() {
		int tout = getResources().getInteger(R.integer.j);
		if (tout > 0) {
			mLog.v(LOGTAG, "P2P-FLOW-TARGET: Starting qr scan countdown timer with delay %d", tout);
			cancelCountdownTimer();
			countdownTimer = new Timer("Timer_" + getLogTag().toString());
			countdownTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLog.v(LOGTAG, "P2P-FLOW-TARGET: qr scan timed out");
							cancelCountdownTimer();
							showPairingError(getString(R.string.dI));
						}
					});
				}

			}, TimeUnit.SECONDS.toMillis(tout));
		}
	}

	/**
	 * Broadcasts status 8 and clears qrText so the failed code is not replayed. It then opens a
	 * warning screen with request code 202, whose result onActivityResult uses to restart
	 * scanning.
	 */
	@Override
	protected final void showPairingError(String message) {
		MctUpdateBroadcast.broadcastStatus(getApplicationContext(),
				8, null, null,
				"QR Scan Issue");
		qrText = null;
		mLog.d(LOGTAG , message);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		Intent intent2 = new Intent(
				getApplicationContext(),
				WarningResultActivity.class);
		intent2.putExtra("TITLE_FULL",
				getString(R.string.dH));
		intent2.putExtra("BODY_FULL",
				getString(R.string.dF));
		intent2.putExtra("BUTTON",
				R.string.dG);
		intent2.setFlags(
				Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent2, 202);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result codes -1 and 0 are RESULT_OK and RESULT_CANCELED. For 202 either one re-arms the
		// timeout and restarts the preview, so scanner must already be set. For 203 either one
		// calls setConnectionInProgress. Other codes go to the superclass.
		switch(requestCode) {
			case 202:
				if (resultCode == -1 || resultCode == 0) {
					// Restart the QR scan process...
					startCountdownTimer();
					scanner.restartPreview();
				}
				break;
			case 203:
				if (resultCode == -1 || resultCode == 0) {
					setConnectionInProgress(false);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, which is why startCountdownTimer always
	 * creates a new one. Calling cancel twice is allowed.
	 */
	final void cancelCountdownTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

    /**
     * Works only with tabsEnabled. On tab 0, which is also used when tabHost is null, it shows the
     * help message with string cL as both arguments. On tab 1 it opens the tabs dialog.
     */
    @Override
	protected final void onActionBarIconClicked() {
		if (tabsEnabled) {
			int tabIndex = (tabHost != null) ? tabHost.getCurrentTab() : 
					0;
					
			
			if (tabIndex == 0) {
				String sBluing = getString(R.string.cL);
				showMessage(
						getString(R.string.dB),
						getString(R.string.dA,sBluing, sBluing)
						);
				
			} else if (tabIndex == 1) {
				showTabsDialog();
			}
		}
	}
		

	/**
	 * Set when verifySourceNetwork starts joining a network itself; onDisconnected clears it.
	 */
	boolean autoConnecting = false;

	/**
	 * Both connection callbacks refresh the status text in the bu view.
	 */
	@Override
	public final void onDisconnected() {
		if (autoConnecting) {
			autoConnecting = false;
		}
		updateStatusText((TextView) findViewById(R.id.bu));
	}

	@Override
	public final void onConnected(int activeNetworkType) {
		updateStatusText((TextView) findViewById(R.id.bu));
	}

	private synchronized void setConnectionInProgress(boolean progress) {
		connectionInProgress = false;
	}

	/**
	 * Returns the first configured network whose SSID matches ignoring case, or null. A match with
	 * security 0 is accepted. A secured match is accepted only when its first WEP key slot is
	 * non-null. The search stops at the first match even when that match is rejected. A null list
	 * from getConfiguredNetworks gives null.
	 */
	@Override
	protected final AccessPoint
			findConfiguredAccessPoint(String inCodeToken) {
		AccessPoint result = null;
		WifiManager mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		//first, get the configured AP
		List<WifiConfiguration> list = mainWifi.getConfiguredNetworks();
		if (list != null) {
			boolean checkPass = getResources().getBoolean(R.bool.Q);
			for (WifiConfiguration i : list) {
				AccessPoint ap = new AccessPoint(getApplicationContext(), mLog, mPreferencesEndPoint.getSharedPreferences(), checkPass, i);
				String ssid = ap.getSsid();
				if (ssid.equalsIgnoreCase(inCodeToken)) {
					int sec = ap.getSecurity();
					mLog.d(LOGTAG, "found configured AccessPoint for %s: security=%d", inCodeToken, sec);
					if (sec == 0) {
						result = ap;
					} else {
						// Exists, but do we know its password?
						if (i.wepKeys[0] == null) {
							result = null;
						} else {
							result = ap;
						}
					}
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Walks the latest scan results and returns the first SSID match, ignoring case, as an
	 * AccessPoint built without shared preferences. Returns null when nothing matches or the list
	 * is null or empty.
	 */
	final AccessPoint getAPfromScanned(String mctRouterSsid) {
		WifiManager mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		ScanResult result = null;
		try {
			List<ScanResult> results = mainWifi.getScanResults();
			
			if ((results != null) && (results.size() >0)) {
				Iterator<ScanResult> iterator = results.iterator();
				boolean found = false;
				while (!found && iterator.hasNext()) {
					result = iterator.next();
					found = (mctRouterSsid.equalsIgnoreCase(result.SSID));
				}
				if (!found) {
					result = null;
				}
			}
		} catch (Exception ex){ex.printStackTrace();}
		AccessPoint ap = null;
		if (result != null) {
		        boolean checkPass = getResources().getBoolean(R.bool.Q);
		        ap = new AccessPoint(getApplicationContext(), mLog, null, checkPass, result);
				mLog.d(LOGTAG, "getAPfromScanned(%s) is found!", mctRouterSsid);
		}
		return ap;
	}

	/**
	 * Stops the scan timeout and the camera preview before connecting, so neither fires or decodes
	 * during retrieval; scanner must be set.
	 */
	@Override
	protected final void prepareForRetrieval() {
		cancelCountdownTimer();
		scanner.stopPreview();
	}

	/**
	 * True when the code's SSID is non-empty and equals the connected one ignoring case, or when
	 * the last probe succeeded. For example, an empty SSID with reachable false gives false.
	 * qrCode must be set.
	 */
	@Override
	protected final boolean isSourceReachable() {
		final String token = qrCode.getSsid();
		boolean result = ((token.length()>0) ? token.equalsIgnoreCase(getConnectedSsid()) : false);
		return result || reachable;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// The result goes to the permission manager before the grant is checked; a grant for this
		// request code finishes the deferred scanner setup.
		mPermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		if (requestCode == permissionRequestCode && mPermissionManager.isPermissionGranted(this, Manifest.permission.CAMERA)){
			setupScanner();			
		}
	}

	/**
	 * Direction 2 moves one tab left unless the first tab is shown; any other direction moves one
	 * tab right unless the last is shown. For example, with two tabs on tab 0, direction 1 goes to
	 * tab 1, and a second swipe stays there. It needs the tabbed layout, where tabHost is set.
	 */
	@Override
	public final void onSwipe(int direction) {
		mLog.d(LOGTAG, "swipeDirection: direction = "+direction);
		if (getResources().getBoolean(R.bool.ax) 
				|| getResources().getBoolean(R.bool.f) 
				) {
			int currentTab = tabHost.getCurrentTab();
			if (direction == 2) {
				if ( currentTab !=0) {
					tabHost.setCurrentTab((tabHost.getCurrentTab()-1));
				}
			} else {
				if (!(tabHost.getCurrentTab() == tabHost
						.getTabWidget().getTabCount() - 1)) {
					tabHost.setCurrentTab((tabHost.getCurrentTab() + 1));
				}
			}
		}
	}

	/**
	 * Builds a separate TabHost inside a dialog, with two tabs that reuse the view ids bB and bC
	 * from the inflated layout. Because the dialog is not cancelable, back and outside taps do not
	 * close it, and the positive button, which does nothing else, is the way to dismiss it.
	 */
	final void showTabsDialog() {
		View tabView = LayoutInflater.from(this).inflate(
				R.layout.p2putils_qr_scan_tab_dialog, null);
		TabHost dialogTabHost = (TabHost) tabView
				.findViewById(R.id.bD);
		dialogTabHost.setup();
		addTab(dialogTabHost,
				getResources().getString(R.string.aB),
				R.id.bB);
		addTab(dialogTabHost,
				getResources().getString(R.string.cP),
				R.id.bC);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.c);
		builder.setView(tabView);
		builder.setTitle(getString(R.string.ds));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.fR),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				});
		builder.show();
	}

	/**
	 * The tab text serves as both the tag and the indicator.
	 */
	private static void addTab(TabHost ht, String tab, int view) {
		TabHost.TabSpec spec = ht.newTabSpec(tab);
		spec.setIndicator(tab);
		spec.setContent(view);
		ht.addTab(spec);
	}

	/**
	 * Tag for this class's own log lines; getLogTag returns a different tag.
	 */
	private static final String LOGTAG = "MCTQRCodeScanning";

	@Override
	public void deviceAdded(UsbDevice  usbDevice, MtpDevice mtpDevice) {
		mLog.d(getLogTag().toString(), "ActivityTracer : MCTQRCodeScanning OTG:  deviceAdded");
		otgConnected = true;
		// refreshViews also refreshes the cable views when tabs exist, so in that case they are
		// set twice.
		if (tabHost != null) {
			refreshOtgStatus();
		}
		refreshViews();
	}

	@Override
	public void deviceRemoved(UsbDevice  usbDevice, MtpDevice mtpDevice) {
		mLog.d(getLogTag().toString(), "ActivityTracer : MCTQRCodeScanning OTG deviceRemoved");
		otgConnected = false;
		if (tabHost != null) {
			refreshOtgStatus();
		}
		refreshViews();
	}

	/**
	 * Uses the views I, aU and aS from the tabbed layout. When connected, it shows icon m and
	 * string bs and a button that records otg, stores the SSID, broadcasts status 3 and opens
	 * inventory selection. Otherwise it shows icon l and string bp and hides the button. Each call
	 * sets a new listener in place of the old one.
	 */
	private void refreshOtgStatus() {
		MCTCustomTextView gb = (MCTCustomTextView) findViewById(R.id.I);
		ImageView ib = (ImageView) findViewById(R.id.aU);
		Button cable_button = (Button) findViewById(R.id.aS);
        if (true==otgConnected) {
	       	// Cable / hotspot action
	    		ib.setImageResource(R.drawable.m);
			gb.setText(getResources().getString(R.string.bs));
			gb.setContentDescription(getResources().getString(R.string.bs));
			cable_button.setVisibility(View.VISIBLE);
			cable_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					recordLinkType("otg");
					WifiDirectUtils.setPreviousSsid(getConnectedSsid());
					MctUpdateBroadcast.broadcastStatus(
							getApplicationContext(), 3, null, null, null);
					startActivity(createIntent(ClientDynamicInventorySelectionActivity.class));
				}
			});
		} else {
			gb.setText(getResources().getString(R.string.bp));
			gb.setContentDescription(getResources().getString(R.string.bp));
			ib.setImageResource(R.drawable.l); 
			cable_button.setVisibility(View.GONE);
        }
	}

	/**
	 * Reads the screen's switches before the views are built.
	 */
	private void initScreen() {
		forceOtgTab = getResources().getBoolean(R.bool.force_otg_tab);
		autoConnectEnabled = getResources().getBoolean(R.bool.mct_autoconnect_enabled);
	}

	private boolean isManualEntryEnabled() {
		return getResources().getBoolean(R.bool.mct_manual_ip_entry_enabled);
	}

	/** True when the app must not join a Wi-Fi network by itself. */
	private boolean isWifiConnectDisabled() {
		return getResources().getBoolean(R.bool.mct_wifi_connect_disabled);
	}

	/** True when the Wi-Fi options screen is offered (mct_enabled_wifi_options_screen). */
	private boolean shouldShowWifiOptions() {
		return getResources().getBoolean(R.bool.R);
	}

	/**
	 * True when the Wi-Fi status provider reports a connection or AP mode; updateStatusText uses
	 * it to pick between the no-connectivity link and the SSID messages.
	 */
	private boolean isConnectivityReady() {
		return mWifiStatusProvider.isConnectedOrApMode();
	}

	private void onConnectivityLinkClicked() {
		startActivity(createIntent(MctWiFiOptionsActivity.class));
	}

	/**
	 * The status text always goes to bu; the cable views are refreshed only when the tabbed layout
	 * exists.
	 */
	private void refreshViews() {
		updateStatusText((TextView) findViewById(R.id.bu));
		if (tabHost != null) {
			refreshOtgStatus();
		}
	}

	/**
	 * Clears paused, so later scans are no longer treated as arriving while the screen is hidden.
	 */
	private void refreshOnResume() {
		paused = false;
		refreshViews();
	}

	/**
	 * The old phone was not reached: the user may scan again (retry) or close the dialog.
	 */
	private void showRetryDialog(DialogInterface.OnClickListener retryListener) {
		AlertDialogUtil.showAlertDialog(DialogDetails.MessageType.WARNING, mDialogFactory, this,
				getString(R.string.dH), getString(R.string.dI), getString(R.string.eK), retryListener,
				getString(R.string.eJ), null, null, false);
	}
}
