/*
 * Pairs with a source device over Wi-Fi Direct after a QR code scan, and falls back to the QR
 * code's own address when that fails. onCreate sets up the P2P manager, the channel and a
 * WiFiClientBroadcastReceiver for P2P and Wi-Fi state actions. requestPeerList and
 * searchForPeerConnection ask for peers, handlePeerList connects once to the device whose name
 * matches the source's P2P id, and onConnectedToPeer probes the group owner and starts the
 * download. getWifiP2pId fetches the id from the source's info when none is stored, and the flags
 * peerLookupInProgress, connectAttempted, peerConnected and handshakeInProgress stop repeated
 * lookups, connects and handshakes.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.wifidirect.WiFiClientBroadcastReceiver;
import com.bridato.syncdrive.android.ui.util.MctConnectionHelper;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.pairing.qr.QRCode;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCTQRCodeScanningWifiDirect extends MCTQRCodeScanning {
    private boolean connSwitched = false;
    
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    WifiP2pManager wifiP2pManager;
    WifiP2pManager.Channel wifiP2pChannel;
    private boolean peerLookupInProgress = false;
    private WifiP2pDevice peerDevice;
    private WifiP2pInfo connectionInfo;
    /**
     * Textual IP of the group owner, set in onConnectedToPeer. The handshake thread and the async
     * task read it.
     */
    String groupOwnerAddress;
    private boolean peerConnected;
    /**
     * Set on the first onConnectedToPeer and not cleared by this class, so every later connection
     * callback returns at once.
     */
    boolean handshakeInProgress = false;
    /**
     * Set in handlePeerList before the connect call, and nothing here resets it, so at most one
     * WifiP2pManager.connect is issued per activity instance.
     */
    boolean connectAttempted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Initializing");

        // Setup Wifi P2P stuff
        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // With a null channel listener, the loss of the framework channel is not reported to this
        // activity.
        wifiP2pChannel = wifiP2pManager.initialize(this, getMainLooper(), null);
        broadcastReceiver = new WiFiClientBroadcastReceiver(wifiP2pManager, wifiP2pChannel, this, mLog);
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The Wi-Fi state is only logged; it does not change the flow.
        if (wifiInfo.isConnected()) {
            mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: WiFi is connected");
        } else {
            mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: WiFi is NOT connected");
        }
        // Clears the connection state so the peer lookup and the handshake start fresh.
        peerDevice = null;
        connectionInfo = null;
        peerConnected = false;
        groupOwnerAddress = null;
        
        // Registered through MCTBroadcastManager, and onDestroy unregisters from the same manager.
        MCTBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, intentFilter);
    }

    
    public final void requestPeerList() {
		// If no id is stored yet, getWifiP2pId may call downloadSourceInfo on this calling thread.
		String connSSID = getWifiP2pId();
		
		// Skips the lookup while a request is pending, after a connect was issued, or once
		// connected. handlePeerList clears peerLookupInProgress only when it knows the id.
		if (!connectAttempted && !peerLookupInProgress && !peerConnected) {
			// only look up peers once the source's P2P id is known
			if ((connSSID != null) && (!connSSID.isEmpty())) {
				peerLookupInProgress = true;
				mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Peer List Changed, look for p2pId " + connSSID);
				wifiP2pManager.requestPeers(wifiP2pChannel, new WifiP2pManager.PeerListListener() {
		    		@Override
		    		public void onPeersAvailable(WifiP2pDeviceList peers) {
		    			handlePeerList(peers);                                        
		    		}
				});
				
			}
		}
    }
    

    public final void onConnectedToPeer(final WifiP2pInfo inConnectionInfo, WifiP2pDevice peerDevice) {
    	// A second connection event returns here even if the first handshake failed, because the
    	// flag is never reset.
    	if (handshakeInProgress) return;
    	handshakeInProgress = true;
    	
    	// result of the handshake thread
    	final boolean[] isReachable = new boolean[1];
    	isReachable[0] = false;
        // With no QR code, the method only refreshes the P2P id from the group info and returns
        // without downloading. handshakeInProgress stays true.
        if (qrCode == null) { 	
        	mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Wierd error, mQRCode code is null!");
            startCountdownTimer();
            return;
        } else {
        	mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Connected to Peer!");
        }
    	
        this.connectionInfo = inConnectionInfo;
        this.peerDevice = peerDevice;
        
    	// Cancelling and clearing the timer before the download makes
    	// PeerConnectActionListener.onFailure skip its own fallback download, so only one download
    	// starts.
    	if (connectionTimer != null) {
    		connectionTimer.cancel();
    		connectionTimer = null;
    	}
    	
    	peerConnected = true;
        // Converts the group owner's InetAddress to the textual IP used for the socket and for the
        // rewritten QR code.
        groupOwnerAddress = connectionInfo.groupOwnerAddress.getHostAddress();
        final Thread handshakeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (connectionTimer != null) {
			        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Handshake Timer Canceled");
					connectionTimer.cancel();
				}
		        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Handshake Attempt to IP Address: " + groupOwnerAddress);
		        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Handshake Attempt to port: " + qrCode.getPort());
	            try {
	            	// A short 500 ms pause before connecting. An interrupt only prints the trace,
	            	// and the probe still runs.
	            	Thread.sleep(500);
	            } catch (InterruptedException e1) {
	            	e1.printStackTrace();
	            }

				Socket socket = null;
				try {
					// Reachable only means a TCP connection opened. Nothing is sent, and the
					// socket is closed at once. The connect gives up after 3 s, as findSource does.
					socket = new Socket();
					socket.connect(new InetSocketAddress(groupOwnerAddress, qrCode.getPort()), 3000);
					isReachable[0] = true;
			        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Server is reachable");
				} catch (Exception e) {
					isReachable[0] = false;
					// On failure the group info is requested so the P2P id can be refreshed from
					// the group's network name. The download still starts from the QR code's
					// address after join.
					startCountdownTimer();
			        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Server Handshake Failure " + e.toString());
				} finally {
					if (socket != null) {
						try {
							socket.close();
						} catch (Exception ignore) { /* ignore */ }
					}
				}
			}
        });
        handshakeThread.setPriority(Thread.MAX_PRIORITY);
        handshakeThread.start();
        
        try {
			// The calling thread waits here until the probe thread ends (3.5 s at most). If this
			// wait is interrupted, isReachable may still be false, and the QR code's address is used.
			handshakeThread.join();
		} catch (InterruptedException e) { /* ignore */ }
        
        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Server Handshake result= " + isReachable[0]);
        
        // On success the shared static qrCode is rebuilt with its name set to the group owner's
        // address. Later code that reads qrCode.getName() then gets the Wi-Fi Direct IP.
        if (isReachable[0]) {
        	mLog.info("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT : DSC : WiFi-Direct Success so Using Wifi Direct IP " + groupOwnerAddress);
        	Toast.makeText(getApplicationContext(), "Wifi-Direct Status: Connected", Toast.LENGTH_SHORT).show();
        	writeSpecialLog("DSC : WiFi-Direct Success so Using Wifi Direct IP " + groupOwnerAddress);
        	// replace the QRCode object with one that has the name set to the group owner's address, then do the rest
        	qrCode = new QRCode(qrCode.getOs(), groupOwnerAddress, qrCode.getPort(), qrCode.getSsid(), qrCode.getPassphrase(), qrCode.getExtra());
        	downloadServerContent(groupOwnerAddress, qrCode.getPort(), MobileContentTransferUtils.parseAccessCode(qrCode.getExtra(), false), QRCode.osToCode(qrCode.getOs()));
        } else if (qrCode != null) {
        	mLog.info("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: NO-WIFIDIRECT : DSC : WiFi-Direct Server Handshake Failure so Using Original Wifi IP " + qrCode.getName());
        	writeSpecialLog("DSC : WiFi-Direct Server Handshake Failure so Using Original Wifi IP " + qrCode.getName());
        	downloadServerContent(qrCode.getName(), qrCode.getPort(), MobileContentTransferUtils.parseAccessCode(qrCode.getExtra(), false), QRCode.osToCode(qrCode.getOs()));
        } else if (qrCode == null) {
        	mLog.debug("MCTQRCodeScanningWifiDirect", "Error - no QR Code or QR Code is null");
        }     
    }
    
    /**
     * Records the state and cancels any pending connect. peerConnected and connectAttempted are
     * left unchanged, so handlePeerList will not issue another connect.
     */
    public final void onNotConnectedToPeer(WifiP2pInfo inConnectionInfo, WifiP2pDevice peerDevice) {
        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: NOT Connected to Peer!");
        this.connectionInfo = inConnectionInfo;
        this.peerDevice = peerDevice;
        wifiP2pManager.cancelConnect(wifiP2pChannel, null);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        // un-Register the broadcast receiver
        try {
			MCTBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        	// already removed
        }
    }
    
    
    /**
     * Returns the P2P id of the source device. If none is known yet, the source device is queried first.
     */
    @Override
    public final String getWifiP2pId () {
    	mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Someone Requested the P2P ID");
    	// The stored id comes from the parent class. setWifiP2pId below writes the value that the
    	// second super call reads back.
    	String p2pId = super.getWifiP2pId();
        if (p2pId==null || p2pId.isEmpty()) {
        	mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: No P2P ID - Check Source Device - START");
	        try {
	            String connAddress;
	
	            if (sourceInfo == null) {
	                // Source info is fetched from the QR code's address only when it is missing,
	                // and sourceInfo is checked right after the call.
	                downloadSourceInfo(qrCode.getName(), qrCode.getPort(), qrCode.getExtra(), qrCode.getUnused(), QRCode.osToCode(qrCode.getOs()));
	            }
	            
	            // With no info or an empty compatibility version, no id is stored, and the caller
	            // gets back the same null or empty value.
	            if ((sourceInfo != null) && ( sourceInfo.getCompatibilityVersion().length() > 0)) {
	                connAddress = sourceInfo.getConnectionWifiP2PId();
	                setWifiP2pId(connAddress);
	                if (transferService != null) {
	                    transferService.setCompatibility(sourceInfo.getCompatibilityVersion(), QRCode.osToCode(qrCode.getOs()));
	                }
	            }
	        } catch (Exception e) {
	        	mLog.error("MCTQRCodeScanningWifiDirect", "ERROR continueContentRetrieving()", e, new Object[0]);
	            e.printStackTrace();
	        }
	                    
        	mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: No P2P ID - Check Source Device - END");
        } 
        
        p2pId = super.getWifiP2pId();
        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Current P2P ID from Source: " + p2pId);
        return p2pId;
    }

	@Override
	public final void searchForPeerConnection() {
    	mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: searchForPeerConnection()");
    	// Diagnostics only: the analysis results are logged and do not affect the peer search.
    	if (getResources().getBoolean(R.bool.analyze_wifi_connections)) { 


            ArrayList<String > routerList = new ArrayList<String>();
            routerList.add(getConnectedSsid());
            routerList.add("DIRECT-XY-Device_0000");
            JSONArray analyzeResult =   MctConnectionHelper.analyzeConnections(this, routerList);

            try {
                for(int i=0; i<analyzeResult.length(); i++) {
                    JSONObject item = analyzeResult.getJSONObject(i);
                    mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: analyzeConnection SSID: " + item.get("Ssid") + " qoe: " + item.get("InterferenceQoE"));
                }
            } catch ( JSONException j ) {
                mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: analyzeConnection JSON exception " + j.getMessage());
            }
        }

    	String peerId = getWifiP2pId();
    	// Unlike requestPeerList, this does not check connectAttempted or peerLookupInProgress.
    	// handlePeerList still refuses a second connect.
    	if (!peerConnected && (peerId != null) && (!peerId.isEmpty())) {
	        mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Searching for Peer List for " + peerId);
	        wifiP2pManager.requestPeers(wifiP2pChannel, new WifiP2pManager.PeerListListener() {
	    		@Override
	    		public void onPeersAvailable(WifiP2pDeviceList peers) {
	    			handlePeerList(peers);                                        
	    		}
	        });
    	}
		return;
	}
	
	
	/* 
	 * Looks for the device the pairing code references in the peer list and connects to it once.
	 * If it is not there, peer discovery is started again.
	 */
	public final void handlePeerList(WifiP2pDeviceList peerList) {
		// The id is looked up again for each peer list, which can still trigger a source info
		// fetch.
		final String peerId = getWifiP2pId();
    	if (!peerConnected && ((peerId != null) && (!peerId.isEmpty()))) {
    		mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Analyzing Peer List for " + peerId);
    		
    		// look for device in list that has our string
    		List<String > deviceNames = new ArrayList<String>();
    		for (WifiP2pDevice peer : peerList.getDeviceList()) {
    			deviceNames.add(peer.deviceName);
    		}
    		
    		WifiP2pDevice foundPeer = null;
    		
    		// Matching is an exact, case-sensitive comparison of deviceName. If several peers
    		// share the name, the last one in the list wins.
    		for (WifiP2pDevice singlePeer : peerList.getDeviceList()) {
    			if (singlePeer.deviceName.equals(peerId)) {
    				foundPeer = singlePeer;
    			}
    		}
    		
    		if (foundPeer != null) {
				mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Found Peer " + peerId + ", Perform Connection Attempt");
	    		if (!peerConnected) {
	    			if (!connectAttempted) {
	    				// Set before connecting, so a peer list that arrives while the connect is
	    				// pending does not start a second one.
	    				connectAttempted = true;
	    				this.peerDevice = foundPeer;
	    	            WifiP2pConfig config = new WifiP2pConfig();
	    	            config.deviceAddress = foundPeer.deviceAddress;
	    	            mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + foundPeer.deviceAddress);
	    	            wifiP2pManager.connect(wifiP2pChannel, config, new PeerConnectActionListener(this, foundPeer));
    				} else {
    					mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + foundPeer.deviceAddress + " Already Attempted");
    				}
				} else {
					mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + foundPeer.deviceAddress + " Target Already Active");
				}
			} else {
				mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Did NOT Find Peer " + peerId + ", Try to discover peers again");
				// Discovery is restarted with a null listener, so its outcome is not observed
				// here.
				wifiP2pManager.discoverPeers(wifiP2pChannel, null);
			}
    		
    		// Cleared after handling so requestPeerList can ask again. It stays set when the id is
    		// unknown at this point.
    		peerLookupInProgress = false;
    	} else if (!peerConnected) {
    		
			// Reached when no P2P id is known: the list is not examined, discovery restarts, and
			// peerLookupInProgress is left as it is.
			mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: Did NOT Search Peer " + peerId + ", Try to discover peers again");
			wifiP2pManager.discoverPeers(wifiP2pChannel, null);
		}
	}

	/**
	 * No timer is started here. It asks for the current P2P group and, if one exists, stores the
	 * group's network name as the P2P id, which the next getWifiP2pId returns.
	 */
	public final void startCountdownTimer () {
		// Guards calls made before onCreate has set up the manager and channel.
		if ((wifiP2pManager != null) && (wifiP2pChannel != null)) {
			wifiP2pManager.requestGroupInfo(wifiP2pChannel, new WifiP2pManager.GroupInfoListener() {

				@Override
				public void onGroupInfoAvailable(WifiP2pGroup group) {
					if (group != null) {
						setWifiP2pId(group.getNetworkName());
						mLog.debug("MCTQRCodeScanningWifiDirect", "P2P-FLOW-TARGET: WIFIDIRECT: startCountdownTimer() found mPreferredConnectionWifiP2pId value");
					}
				}

			});
		}
		
	}
    
}
