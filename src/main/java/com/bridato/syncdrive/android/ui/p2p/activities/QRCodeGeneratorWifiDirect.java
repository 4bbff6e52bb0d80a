/*
 * Hosts the transfer as a Wi-Fi Direct group owner once the QR code is on screen. onQrDisplayed
 * sets up the flow once, guarded by flowStarted: it gets the P2P manager and channel, registers a
 * WiFiServerBroadcastReceiver with MCTBroadcastManager, then either removes an existing group and
 * recreates it or creates a new one. generateQr does the teardown: it unregisters the receiver and
 * removes the group, and both removal callbacks call launchWifiOptions. launchWifiOptions opens
 * MctWiFiOptionsActivity only when the help link has set startPending. onQrDisplayed must run
 * before generateQr does any work, since it sets flowStarted, wifiP2pManager and channel.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.wifidirect.WiFiServerBroadcastReceiver;
import com.minonia.mct.sdk.MCTBroadcastManager;

/**
 * QR code source that hosts the transfer over a WiFi Direct group.
 */
public class QRCodeGeneratorWifiDirect extends QRCodeGenerator {

    private IntentFilter intentFilter;

    /**
     * Created in onQrDisplayed and unregistered in generateQr; it stays null until the first
     * setup.
     */
    private BroadcastReceiver receiver;

    /**
     * True from setup in onQrDisplayed until teardown in generateQr. This makes both idempotent:
     * repeated displays don't register twice, and generateQr does nothing before setup, when
     * wifiP2pManager and channel are still null.
     */
    private boolean flowStarted = false;

    /**
     * Assigned together with channel in onQrDisplayed and reused by generateQr to remove the group
     * on the same channel.
     */
    WifiP2pManager wifiP2pManager;

    WifiP2pManager.Channel channel;

    /**
     * Set only by the help link. launchWifiOptions launches the next screen only while this is
     * true and clears it, so the teardown in onDestroy never launches anything.
     */
    boolean startPending = false;

    /**
     * Created by the help link and dismissed from the worker thread in launchWifiOptions.
     */
    ProgressDialog progressDialog = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpLabelHighlight = findViewById(R.id.bs);
        // The movement method calls onLinkClick only on a touch-up over a clickable or image span
        // in this label.
        helpLabelHighlight.setMovementMethod(new SingleLinkClickMovementMethod() {
			@Override
			protected void onLinkClick() {
				String message = getString(R.string.fL);
				// Indeterminate and not cancelable. It is dismissed only by the worker thread in
				// launchWifiOptions.
				progressDialog =
						ProgressDialog.show(QRCodeGeneratorWifiDirect.this, "", message, true,
								false);
				progressDialog.show();
				// Set before generateQr so the removeGroup callbacks, which call
				// launchWifiOptions, see it and open the next screen.
				startPending = true;
				generateQr();
			}
		});
    }

    void generateQr(){
        if(flowStarted) {
            // Cleared first so a second call, such as from onDestroy after the help link, skips
            // the teardown instead of unregistering and removing the group again.
            flowStarted = false;
			// Deregister the WiFiServerBroadcastReceiver
			if (receiver != null) {
				// An IllegalArgumentException from unregistering is ignored so the group removal
				// below still runs.
				try {
					MCTBroadcastManager.getInstance(this).unregisterReceiver(receiver);
				} catch (IllegalArgumentException e) {
				}
			}
			// Success and failure both continue to launchWifiOptions, so the next screen opens
			// even when no group could be removed.
			wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Remove group SUCCESS");
					launchWifiOptions();
				}

				@Override
				public void onFailure(int code) {
					mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Remove Group Failed, reason=%d", code);
					launchWifiOptions();
				}

            });
        }
    }

	public void launchWifiOptions() {
		// Checked and cleared together, so each help-link press launches at most one screen.
		if (startPending) {
			startPending = false;
			Thread waitThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// One device model on API 19 (KitKat) waits 500 ms before the next screen
						// starts; every other device starts it at once.
						if (Build.MODEL.contentEquals("HTC Desire Eye") && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
							mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Delaying MctWiFiOptionsActivity for 500ms for " + Build.MODEL);
							Thread.sleep(500L);
						}
						else {
							mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Starting MctWiFiOptionsActivity");
						}
						progressDialog.dismiss();
						startActivity(createIntent(MctWiFiOptionsActivity.class));
					} catch (Exception e) {
						e.getLocalizedMessage();
					}
				}
			});

			waitThread.start();
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected final void onQrDisplayed() {
        super.onQrDisplayed();

        if (!flowStarted) {
            flowStarted = true;
            mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Initializing");
            wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
            // The channel uses the main looper, so the group-info and action-listener callbacks
            // below are delivered on the main thread.
            channel = wifiP2pManager.initialize(this, getMainLooper(), null);

            // Register the WiFiServerBroadcastReceiver
            receiver = new WiFiServerBroadcastReceiver(wifiP2pManager, channel, this, mLog);
            // Listens for P2P state, connection, this-device and peer changes, plus supplicant
            // connection and Wi-Fi network state changes.
            intentFilter = new IntentFilter();
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            // Check whether the WiFi is connected or not, just for the logs
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo.isConnected()) {
                mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: WiFi is connected");
            } else {
                mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: WiFi is NOT connected");
            }
            // Registered with the same MCTBroadcastManager that generateQr later uses to
            // unregister it.
            MCTBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);


            // Lets handle group cases.
            mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Creating Group");
            wifiP2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
                    // A non-null group means the device is already in a group, so it is removed
                    // first and a new one is created after it.
                    if (wifiP2pGroup != null) {
                        // Lets remove any group if present
                        mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Removing any previous Group");
                        wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {

                            @Override
                            public void onSuccess() {
                                mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Remove group SUCCESS");
                                try {
                                    // Waits 500 ms after removal before createGroup; if the wait
                                    // is interrupted, no group is created.
                                    Thread.sleep(500);
                                    wifiP2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {
                                        @Override
                                        public void onSuccess() {
                                            mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Create group SUCCESS");
                                        }

                                        @Override
                                        public void onFailure(int reason) {
                                            mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Create Group Failed, reason=%d", reason);
                                        }
                                    });
                                } catch (InterruptedException e) {
                                }
                            }

                            @Override
                            public void onFailure(int reason) {
                                // On removal failure the flow stops here, and no new group is
                                // created.
                                mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Remove Group Failed, reason=%d", reason);
                            }
                        });
                    } else {
                        /* There are no groups, create one and be the group owner */
                        mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Perform Create Group");
                        // No group exists, so createGroup makes this device the group owner. The
                        // result is only logged.
                        wifiP2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {

                            @Override
                            public void onSuccess() {
                                mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Create group SUCCESS");
                            }

                            @Override
                            public void onFailure(int reason) {
                                mLog.debug("MCT_QRCodeSource", "P2P-FLOW-SOURCE: WIFIDIRECT: Create Group Failed, reason=%d", reason);
                            }
                        });
                    }
                }
            });
        }
    }
    @Override
    public final void setP2pId(String id) {
        if (id != super.getP2pId()) {
            super.setP2pId(id);
        }
    }

    protected void onDestroy() {
        // Runs the same teardown as the help link. If the help link already ran it, flowStarted is
        // false and this does nothing.
        generateQr();
        super.onDestroy();
    }

}
