/*
 * Sending-side screen that shows a QR code another device scans to pair for a content transfer.
 * generateQr picks an IP address and prepares the transfer service. A worker thread then builds
 * the code from that address, the port, an SSID, a Wi-Fi Direct passphrase and the auth code,
 * renders the bitmap, fills the Mct Nearby state and posts QR_GENERATED. On the UI thread, handler
 * shows the bitmap (inverted if the display is inverted), closes the progress dialog and warns
 * about music files. Rebuilds come from onResume, connectivity callbacks, Wi-Fi Direct group
 * changes and a broadcast, and isGeneratingQR drops overlapping requests.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.util.UiUtils;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiHotSpotManager;
import com.bridato.syncdrive.android.ui.util.MCTCustomTextView;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.pairing.qr.QRCode;
import com.minonia.mct.sdk.pairing.qr.QRGenerator;
import com.minonia.p2p.containers.FileShareContent;
import com.minonia.p2p.utilities.Version;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Serves as its own click listener for the manual-entry and Wi-Fi options buttons, as a
 * ConnectivityState listener, and as the Wi-Fi Direct status callback passed to
 * AutomaticWifiDirect.
 */
public class QRCodeGenerator extends ContentTransferBaseActivity implements
        View.OnClickListener, ConnectivityState.Listener, AutomaticWifiDirect$WifiDirectStatus {

    protected static final String TAG_NAME = "MCT_QRCodeSource";
	/**
	 * Width and height in pixels of the bitmap that QRGenerator.generate renders.
	 */
	private static final int QR_CODE_HELP_SIZE = 350;
    /**
     * Message code the worker thread and the prepareTransfer failure path post to handler;
     * handleMessage returns false for any other code.
     */
    private static final int QR_GENERATED = 123;
    /**
     * Set by setP2pSsid and by onWifiP2pGroupChanged from the reported group's network name.
     */
    protected String p2pSsid = null;
    /**
     * True between onStart and onStop; isListening returns it.
     */
    private boolean started;
    /** Set while the screen is paused. */
    boolean mPaused;
    /**
     * Created in onCreate with no explicit Looper, so it is bound to the UI thread and lets the
     * worker thread hand its result back to the views.
     */
    Handler handler;
    /**
     * Shown by generateQr while a code is being built, then dismissed and set to null by the
     * QR_GENERATED handler.
     */
    ProgressDialog generatingDialog;
    /**
     * Set before a build starts and cleared when the worker ends or prepareTransfer fails, so
     * overlapping generateQr calls return at once. onBackPressed also refuses to leave while it is
     * set.
     */
    boolean isGeneratingQR;
    ImageView qrImageView;
    private boolean toastShown = false;
    /**
     * Written by the worker thread and read by the handler. It stays null until a render succeeds,
     * which onWifiP2pGroupChanged uses to tell that no code has been shown yet.
     */
    Bitmap qrBitmap = null;
    private TextView titleView = null;
    private CharSequence titleText = null;
	/**
	 * Read from resources in onCreate. wifiDirect is created only when this is true, so every use
	 * of wifiDirect is guarded by this flag.
	 */
	boolean isWifiDirectEnabled = false;
    private boolean showAlternateOption = false;
    /**
     * Starts as FIXED_AP and becomes WIFI_DIRECT once a code is built while a group exists.
     * onClick passes Wi-Fi Direct credentials to manual entry only in that mode.
     */
    AutomaticWifiDirect.TransferMethods transferMethod = AutomaticWifiDirect.TransferMethods.FIXED_AP;
    /**
     * onCreate resets it to an empty string without telling the service; only setP2pId forwards a
     * change.
     */
    private String p2pId = null;
    /** The code this screen's QR carries, taken from the service on its first generateQr. */
    private String authCode;
	private boolean showInfoDialog = true;
    /**
     * Registered once in onCreate, then unregistered and cleared in onDestroy.
     */
    private BroadcastReceiver wifiBroadcastReceiver = null;
    AutomaticWifiDirect wifiDirect;
    /**
     * Static, so every instance shares it: at most one music-file dialog is shown until that
     * dialog's button clears the flag.
     */
    static boolean musicWarningShown;

    @Inject
    ConnectivityState mConnectivityState;
    @Inject
    protected WifiHotSpotManager mHotSpotManager;

    /**
     * Sends only a changed id to the transfer service. If the call throws RemoteException, the
     * trace is printed and the field keeps the new id anyway.
     */
    public void setP2pId(String id) {
        if (id != p2pId) {
            mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: WIFIDIRECT: p2pID set to "+id );
            p2pId = id;
            try {
                transferService.setP2pId(p2pId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only records and logs the SSID; unlike setP2pId, it sends nothing to the service.
     */
    public final void setP2pSsid(String ssid) {
        if (ssid != p2pSsid) {
            mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: WIFIDIRECT: p2pSSID set to "+ssid );
            p2pSsid = ssid;
        }
    }

    public final String getP2pId() {
        return p2pId;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: onCreate()" );
        mPaused = false;
        connectToService();
        isWifiDirectEnabled = getResources().getBoolean(R.bool.wifi_direct_enabled);
        showAlternateOption = getResources().getBoolean(R.bool.show_alternate_option);
        setActionBarTitle(R.string.qr_code_title);
        setContentView(R.layout.qr_code_generator);
		showInfoDialog = getResources().getBoolean(R.bool.show_info_dialog);
		// With the info dialog enabled, help comes from the action-bar icon through
		// onActionBarIconClicked. Otherwise the icon is hidden and an underlined link in the
		// layout shows the same message.
		if(showInfoDialog) {
					setActionBarIcon(R.drawable.ic_help, false, true);
		} else {
            hideActionBarIcon();
            MCTCustomTextView infoBtn = (MCTCustomTextView) findViewById(R.id.info_button);

	    	// In this branch showInfoDialog is false, so the button is always made visible.
	    	infoBtn.setVisibility(showInfoDialog?View.GONE:View.VISIBLE);
	    	String str = getResources().getString(R.string.qr_code_info_link);
			SpannableString span = new SpannableString(str);
			// Underlines the whole link text, from index 0 to its length.
			span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
            infoBtn.setText(span);
           
            infoBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    String appName = QRCodeGenerator.this.getString(R.string.app_name);

                    showMessage(QRCodeGenerator.this.getString(R.string.qr_code_info_title), QRCodeGenerator.this.getString(R.string.qr_code_info_message, appName, appName));
				}
			});
		}
        qrImageView = (ImageView) findViewById(R.id.qr_code_image);

        // Runs on the UI thread for every message. QR_GENERATED is posted after a completed build
        // and after a failed prepareTransfer, so whatever qrBitmap holds gets shown either way.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mLog.d(TAG_NAME, "got message=%d", msg.what);

                // Display the generated QR code
                if (msg.what != QR_GENERATED) {
                    return false;
                }

                // Get Invert Settings
                int inversionEnabled = 0;
                // The value stays 0 unless check_display_inversion is set and the secure inversion
                // setting can be read.
                try {
                    if (getResources().getBoolean(R.bool.check_display_inversion)) {
                        inversionEnabled = android.provider.Settings.Secure.getInt(getContentResolver(), "accessibility_display_inversion_enabled");
                        mLog.d(TAG_NAME, "inversionEnabled=%d", inversionEnabled);
                    }

                } catch (android.provider.Settings.SettingNotFoundException e1) {
                    // If the secure setting is missing, the system high_contrast value is used
                    // instead, defaulting to 0; any other exception forces 0.
                    inversionEnabled = android.provider.Settings.System.getInt(
                            getContentResolver(),
                            "high_contrast", 0);
                    mLog.i(TAG_NAME, "Accessibility Inversion Settings Not Found : " + e1.getMessage());
                } catch (Exception e) {
                    mLog.i(TAG_NAME, "Accessibility Inversion Settings Exception : " + e.getMessage());
                    inversionEnabled = 0;
                }

                // Invert Bitmap
                if (inversionEnabled == 1) {
                    qrImageView.setImageBitmap(invertBitmap(qrBitmap));
                } else {
                    qrImageView.setImageBitmap(qrBitmap);
                }

                // The dialog is dismissed only if it is still showing. Setting the field to null
                // makes generateQr create a fresh dialog next time.
                if (generatingDialog != null && generatingDialog.isShowing()) {
                    generatingDialog.dismiss();
                    generatingDialog = null;
                    mLog.d(TAG_NAME, "time to dismiss generating qr dialog....");
                }

                try {
                    final FileShareContent content = FileShareContent.getInstance();
                    // In file-share mode a positive start index triggers the warning. The log
                    // treats the start index as the number of music files and the end index as the
                    // total selected.
                    if (content != null &&
                            content.isFileShareMode() &&
                            content.getStartIndex() > 0) {
                        mLog.d(TAG_NAME, "Ignore Music Files : musicFilesCount=%d, Total Selected files =%d",
                                content.getStartIndex(), content.getEndIndex());
                        String title = null;
                        String message = null;
                        String btnok = null;
                        DialogInterface.OnClickListener listener = null;
                        // Example: with start 3 and end 10, the partial message appears and its OK
                        // only closes the dialog. With start 10 and end 10, the music-only message
                        // appears and its button cleans up the transfer.
                        if (content.getStartIndex() < content.getEndIndex()) {
                            title = getResources().getString(R.string.music_files_title);
                            message = getResources().getString(R.string.music_files_partial_message, getString(R.string.product_name));
                            btnok = getResources().getString(R.string.ok);
                            listener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        musicWarningShown = false;
                                        dialog.dismiss();
                                    }

                                }
                            };
                        } else if (content.getStartIndex() == content.getEndIndex()) {
                            title = getResources().getString(R.string.music_files_title);
                            message = getResources().getString(R.string.music_files_only_message, getString(R.string.product_name));
                            btnok = getResources().getString(R.string.music_files_only_button);
                            listener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    musicWarningShown = false;
                                    QRCodeGenerator.this.cleanUpTransfer();
                                }
                            };
                        }

                        final DialogDetails mdsInfo = new DialogDetails(QRCodeGenerator.this,
                                DialogDetails.MessageType.ERROR, title, message, btnok, null);
                        mdsInfo.setCancelable(false);
                        mdsInfo.setPositiveListener(listener);
                        if (mDialogFactory != null) {
                            AlertDialog errorDialog = DialogFactory.createDialog(mdsInfo);
                            // The dialog is built every time but shown only when no instance
                            // already has one up.
                            if (!musicWarningShown) {
                                errorDialog.show();
                                musicWarningShown = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    mLog.d(TAG_NAME, "Exception in showMusicFileShareMessage() : QRCodeGenerator", new Object[]{e});
                    e.printStackTrace();
                }
                // Runs on every QR_GENERATED pass, including passes where no new bitmap was made.
                onQrDisplayed();

                // Attaches this activity to Mct's Nearby handling after each display pass.
                Mct.getInstance().attachNearbyActivity(QRCodeGenerator.this);
                return true;
            }
        });

        // Set the scan help text with the product name
        final TextView helpScanTextView = (TextView) findViewById(R.id.scan_help_text);
		helpScanTextView.setText(getString(R.string.qr_code_scan_help, getString(R.string.product_name)));

		// Set the content description for Talk Back Feature
        String helpScanTitle = getString(R.string.qr_code_scan_help,getString(R.string.product_name));
        helpScanTextView.setContentDescription(helpScanTitle);

        View manual = findViewById(R.id.manual_entry_button);
        manual.setOnClickListener(this);

        // Wi-Fi options button
        final View wifi_btn = findViewById(R.id.wifi_options_button);
        wifi_btn.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.scan_help_text);
        titleText = titleView.getText();
		TextView textQuickGuide = (TextView) findViewById(R.id.quick_guide_text);
		if (textQuickGuide != null && getResources().getBoolean(R.bool.hide_quick_guide)) {
			textQuickGuide.setVisibility(View.INVISIBLE);
			}
        // The hotspot hint is set up only when both show_hotspot_hint and show_hotspot_hint_text
        // are non-zero, and hide_hotspot_hint can still hide it.
        if ((getResources().getInteger(R.integer.show_hotspot_hint) != 0)
                && (getResources().getInteger(R.integer.show_hotspot_hint_text) != 0)) {

            TextView hotspotHint = (TextView) findViewById(R.id.hotspot_hint);
            updateHotspotHint(hotspotHint);

            if (getResources().getBoolean(R.bool.hide_hotspot_hint)) {
                hotspotHint.setVisibility(View.GONE);
            } else {
                // When the dynamic hint is disabled and isRimDevice is true, a separate static
                // text replaces it.
                if (!getResources().getBoolean(R.bool.hotspot_hint_enabled) && isRimDevice()) {
                    hotspotHint.setText(getResources().getString(R.string.qr_code_hint_rim));
                }
                hotspotHint.setVisibility(View.VISIBLE);
            }
        }

        // Default permissions are always requested; the extra group only when
        // request_additional_permissions is set.
        mPermissionManager.requestDefaultPermissions(this, 5);
        if (getResources().getBoolean(R.bool.request_additional_permissions)) {

            mPermissionManager.requestPermissionGroup(this, 6);
        }

        // The only place wifiDirect is created, which is why its other uses check
        // isWifiDirectEnabled first.
        if (isWifiDirectEnabled) {
            wifiDirect = new AutomaticWifiDirect(this, mHotSpotManager, mLog);
        }

        p2pId = "";
        // A broadcast rebuilds the code only once extraction reports exactly 100 percent;
        // broadcasts before that are ignored.
        IntentFilter filter = new IntentFilter("com.minonia.p2p.ACTION_BACKWARD_COMPATIBILITY_SCANNING");
        if (wifiBroadcastReceiver == null) {
            wifiBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mMobileContentTransfer.getExtractionPercent() == 100) {
                        generateQr();
                    }
                }
            };
            // init is called here before registering, and again in onDestroy before unregistering.
            MCTBroadcastManager.init(this);
            MCTBroadcastManager.registerReceiver(wifiBroadcastReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: onPause()");

        super.onPause();
        // Paired with the registerReceiver call in onResume, so Wi-Fi Direct events arrive only
        // while the screen is in front.
        if (isWifiDirectEnabled) {
            wifiDirect.unregisterReceiver();
        }
        mPaused = true;
    }

    @Override
    protected void onResume() {
        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: onResume()");

        super.onResume();

        if (isWifiDirectEnabled) {
            wifiDirect.registerReceiver();
        }
        beginInstrumentation("QRCodeGeneratorScreen");

        recordLinkType("qr");

        updateHotspotHint((TextView) findViewById(R.id.hotspot_hint));
        // Rebuilds when the shown address doesn't equal the one from mMobileContentTransferUtils;
        // a missing view or a null address skips it. generateQr also drops the call if a build is
        // already running.
        String str = mMobileContentTransferUtils.getIpAddress();
        TextView addr = (TextView) findViewById(R.id.ip_address_text);
        if (addr != null && str != null && !str.equals(addr.getText())) {
            generateQr();
        }
        restorePendingMessage();
    }
  
    @Override
	protected final void onActionBarIconClicked() {
		// Acts only when onCreate showed the help icon.
		if(showInfoDialog) {
            String appName = QRCodeGenerator.this.getString(R.string.app_name);
            showMessage(QRCodeGenerator.this.getString(R.string.qr_code_info_title), QRCodeGenerator.this.getString(R.string.qr_code_info_message, appName, appName));
		}
	}

    @Override
    protected void onStart() {
        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: onStart()");
        super.onStart();
        // Removed again in onStop, so connectivity callbacks arrive only while the screen is
        // started.
        mConnectivityState.addListener(this);
        started = true;
        // Warns at start only when Wi-Fi Direct is configured but unavailable and Wi-Fi isn't
        // connected; otherwise it just logs the state.
        if (isWifiDirectEnabled && AutomaticWifiDirect.isWifiDirectUnavailable()
                && !mWifiStatusProvider.isWifiConnected()) {
            showWifiDirectToast();
        } else {
            mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: isWifiDirectEnabled=%b, wifiConnected=%b", isWifiDirectEnabled, mWifiStatusProvider.isWifiConnected());
        }
     }

    @Override
    public void onBackPressed() {
        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: onBackPressed()");
        int extactionPercent = mMobileContentTransfer.getExtractionPercent();
        // Back is ignored while a code is being built or while extraction is below 100. For
        // example, at 80 percent the press is only logged and the screen stays.
        if (!isGeneratingQR && extactionPercent >= 100) {
            super.onBackPressed();
            MctUpdateBroadcast.broadcastStatus(getApplicationContext(), 16, null, null, "User clicked back");
        } else {
            mLog.d(TAG_NAME, "onBackPressed(): isGeneratingQR=%b, extactionPercent=%d", isGeneratingQR, extactionPercent);
        }
    }

    @Override
    protected void onStop() {
        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: onStop()");
        started = false;
        mConnectivityState.removeListener(this);
        super.onStop();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.manual_entry_button) {
            mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: Pairing by manual entry");
            final Intent intent = new Intent(this, ServerIpAndPortDisplayActivity.class);
            // Network name and passphrase are passed only when the code was built for Wi-Fi Direct
            // and both are non-empty; otherwise the manual screen gets no extras.
            if (isWifiDirectEnabled && transferMethod == AutomaticWifiDirect.TransferMethods.WIFI_DIRECT
                    && !TextUtils.isEmpty(wifiDirect.getNetworkName())
                    && !TextUtils.isEmpty(wifiDirect.getPassphrase())) {
                intent.putExtra("ssid",
                        wifiDirect.getNetworkName());
                intent.putExtra("passphrase",
                        wifiDirect.getPassphrase());
            }
            startActivity(intent);
        } else if (v.getId() == R.id.wifi_options_button) {
            startActivity(createIntent(MctWiFiOptionsActivity.class));
        }
    }

    /**
     * If anything throws, including a null src, the method returns src itself instead of a new
     * bitmap.
     */
    private Bitmap invertBitmap(Bitmap src) {
        Bitmap invertedBmp = src;
        try {

            // Under Android's ColorMatrix rules each colour channel becomes -c + alpha + 1, and
            // alpha is kept. For an opaque pixel, black 0 becomes 256, clamped to 255, and white
            // 255 becomes 1.
            float[] NEGATIVE = {
                    -1.0f, 0, 0, 1.0f, 1.0f,
                    0, -1.0f, 0, 1.0f, 1.0f,
                    0, 0, -1.0f, 1.0f, 1.0f,
                    0, 0, 0, 1.0f, 0
            };
            ColorMatrix colorMatrix = new ColorMatrix(NEGATIVE);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            // Create a mutable bitmap with the same size
            Bitmap target = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            Paint paint = new Paint();
            paint.setColorFilter(colorFilter);
            // Drawing through the filtered paint writes the inverted pixels into target and leaves
            // src as it was.
            canvas.drawBitmap(src, 0, 0, paint);
            invertedBmp = target;
        }
        catch (Exception e) {
            mLog.i(TAG_NAME, "Exception while inverting image : " + e.getMessage());
        }
        return invertedBmp;
    }

    @Override
    public final void onWifiDirectEnabledChanged(boolean enabled) {
        // Only a disable shows the warning; an enable does nothing here.
        if (!enabled) {
            showWifiDirectToast();
        }
    }

    @Override
    public final void onWifiP2pGroupChanged(WifiP2pGroup group) {
        // A reported group triggers a rebuild, so that its name and passphrase can go into the
        // code.
        if (group != null) {
            p2pSsid = group.getNetworkName();
            generateQr();
        } else {
            mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: Failed to get Group info ");
            // no group and no QR code yet
            if (qrBitmap == null && !isGeneratingQR) {
                // Clearing the address text also makes the comparison in the next onResume differ,
                // which triggers a rebuild.
                TextView addr = (TextView) findViewById(R.id.ip_address_text);
                addr.setText("");
                showWifiDirectToast();
            }
        }
    }

    /**
     * Walks every interface address and returns the first one that is IPv4, not loopback and
     * outside the Wi-Fi Direct subnet. Returns an empty string when none matches or enumeration
     * throws.
     */
    private String getNonWifiDirectIp() {

        try {
        	for (NetworkInterface intf : Collections
        			.list(NetworkInterface.getNetworkInterfaces())) {
        		for (InetAddress addr : Collections.list(intf
        				.getInetAddresses())) {
        			if (!addr.isLoopbackAddress()) {

                        // Upper-casing leaves a dotted IPv4 address unchanged.
                        final String ipAddress = addr.getHostAddress().toUpperCase();
        				boolean isIPv4 = InetAddressUtils.isIPv4Address(ipAddress);
        				if (isIPv4) {
        					// skip addresses of the Wi-Fi Direct group subnet
        					if(!ipAddress.contains("192.168.49.")) {
                                mLog.i(TAG_NAME, "The Non Wifi Direct IP Address for P2p is %s", ipAddress);
        						return ipAddress;
        					}
        				}
        			}
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return "";
    }

    /**
     * Does nothing for a null view or when hotspot_hint_enabled is false.
     */
    private void updateHotspotHint(TextView hint) {
        if (hint != null) {
            if (getResources().getBoolean(R.bool.hotspot_hint_enabled)) {
                final String currentSsid = getConnectedSsid();
                final TextView hintText = (TextView) findViewById(R.id.hotspot_hint_text);
                hint.setTextColor(getResources().getColor(R.color.hotspot_hint_color));
                hintText.setText(R.string.hotspot_hint_title);
                CharSequence s;
                // If isWifiApEnabled, there are three texts: one for no Wi-Fi, one for a device
                // hotspot (AP mode or the SSID "Device Hotspot"), and one for an ordinary network.
                // In each, text between ## tokens gets a span. Otherwise a warning and a
                // learn-more link are shown.
                if (mHotSpotManager.isWifiApEnabled()) {
                    if (!mWifiStatusProvider.isWifiConnected()) {
                        s = SpanTokensHelper.applySpanBetweenTokens(getString(R.string.hotspot_hint_no_wifi), "##");
                    } else if (mWifiStatusProvider.isApModeEnabled() || "Device Hotspot".contentEquals(currentSsid)) {
                        s = SpanTokensHelper.applySpanBetweenTokens(String.format(
                                getString(R.string.hotspot_hint_hotspot), UiUtils.formatSsid(currentSsid)), "##");
                        if (hintText != null) {
                            // On a hotspot the title is hidden but keeps its layout space.
                            hintText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        s = SpanTokensHelper.applySpanBetweenTokens(String.format(getString(R.string.hotspot_hint_wifi),
                                UiUtils.formatSsid(currentSsid)), "##");
                    }
                } else {
                    s = getResources().getString(R.string.hotspot_hint_unavailable);
                    hint.setTextColor(getResources().getColor(R.color.hotspot_hint_warning_color));
                    hint.setText(s);

                    //show clickable learn more link
                    final int linkColor = QRCodeGenerator.this.getResources().getColor(R.color.hotspot_link_color);
                    // Text between ** tokens becomes an underlined link in hotspot_link_color that
                    // opens the Wi-Fi options screen.
                    hintText.setText(SpanTokensHelper.applySpanBetweenTokens(getString(R.string.hotspot_hint_learn_more), "**",
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(createIntent(MctWiFiOptionsActivity.class));
                                }

                                @Override
                                public void updateDrawState(TextPaint text) {
                                    super.updateDrawState(text);
                                    text.setUnderlineText(true);
                                    text.setColor(linkColor);
                                }
                            }));
                    // Without LinkMovementMethod the ClickableSpan would not receive taps.
                    hintText.setMovementMethod(LinkMovementMethod.getInstance());

                }
                // Runs for every branch, so the warning text set above is set again here.
                hint.setText(s);
                hint.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * Updates views and may show a dialog before starting the worker, so any call that gets past
     * the two guards has to come from the UI thread.
     */
    private void generateQr() {
        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: generateQR(): isGeneratingQR=%b", isGeneratingQR);
        if (isGeneratingQR) {
            return;
        }
        // With Wi-Fi Direct configured, nothing is built while it reports idle.
        if (isWifiDirectEnabled) {
            if (wifiDirect.isWifiDirectIdle()) {
                return;
            }
        }
        isGeneratingQR = true;
        // The address comes from the first source that gives one: the connected Wi-Fi network's
        // IP, then getNonWifiDirectIp, then mMobileContentTransferUtils.
        String ipAddress = mWifiStatusProvider.getWifiConnectedIpAddress(getConnectedSsid());

        if (TextUtils.isEmpty(ipAddress)) {
        	ipAddress = getNonWifiDirectIp();
        	if(TextUtils.isEmpty(ipAddress)) {
        		ipAddress = mMobileContentTransferUtils.getIpAddress();
        	}
        }

        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: ip_address1=%s, transferService=%s", ipAddress, transferService);

        final int port;
        try {
            // Any failure in this block clears the guard and still posts QR_GENERATED, so the
            // handler closes any open dialog and shows whatever qrBitmap already holds.
            port = transferService.getServerPort();
            transferService.prepareTransfer("p2p", "",
                    0, getResources().getBoolean(R.bool.prepare_transfer_option));
            // Example: a resource value of 120 seconds becomes a 120000 ms timeout.
            final long timeoutMillis = TimeUnit.SECONDS.toMillis(getResources().getInteger(
                    R.integer.qr_code_timeout_seconds));
            transferService.setTimeout(timeoutMillis);

            final String action = getString(R.string.data_collection_action);
            mDataCollectionWrapper.getCollection().getAdditional().putString("action", action);
            mDataCollectionWrapper.getCollection().setOrigin("source");
            // run data collection code
            mDataCollectionWrapper.getCollection().setSessionId(UUID.randomUUID().toString());
            setSessionType(FileShareContent.getInstance().isFileShareMode());
            transferService.setDataCollectionInfo(mDataCollectionWrapper.getCollection().toJson().toString());
        } catch (Exception e) {
            mLog.d(TAG_NAME, "P2P-FLOW-SOURCE: Error on prepareTransfer()", e);
            isGeneratingQR = false;
            handler.sendEmptyMessage(QR_GENERATED);
            return;
        }

        // Holds the chosen IP address and is final so the worker can capture it. It goes into the
        // code, the Nearby address and the address text.
        final String p2pSsidValue = ipAddress;
        ((TextView) findViewById(R.id.ip_address_text)).setText(ipAddress);
        ((TextView) findViewById(R.id.port_text)).setText(String.valueOf(port));

        // A dialog that is already showing is reused instead of a second one being stacked on it.
        if (generatingDialog == null || !generatingDialog.isShowing()) {
            mLog.d(TAG_NAME, "Generating QR Code Dialog.");
            generatingDialog = new ProgressDialog(this);
            generatingDialog.setMessage(getString(R.string.generating_qr_code));
            generatingDialog.setIndeterminate(true);
            generatingDialog.show();
        }

        // The build runs off the UI thread. Even after an exception it ends by clearing
        // isGeneratingQR and posting QR_GENERATED.
        new Thread(new Runnable() {

            @Override
            public void run() {
                QRCode qrCode = null, qrCodeFromText = null;
                try {
                    // random password, built but not used
                    char[] password = new char[16];

                    SecureRandom randomFun;
                    randomFun = new SecureRandom();
                    StringBuilder sb = new StringBuilder(password.length);
                    for (int i = 0; i < password.length; i++) {
                        String symbols = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%<>?;:^&*()+=";
                        sb.append(symbols.charAt(randomFun.nextInt(symbols.length())));
                    }

                    // A redrawn code (a new address, or the scan completing after pairing) keeps the
                    // code and the key of the first: the service's session id is the new phone's by
                    // then, and a PIN pairing keys the server with its PIN.
                    if (authCode == null) {
                        authCode = transferService.getAuthCode();
                        // The new phone derives the same key from the code it scans (parseAccessCode).
                        String qrKey = MobileContentTransferUtils.createEncryptionKey(authCode, false);
                        // A null key is not sent, so the service keeps the key it had.
                        if (qrKey != null) {
                            transferService.setEncryptionKey(qrKey);
                        }
                    }
                    String code = authCode;
                    String passPhrase = "";

                    //Get QRCode source sdk Version
                    final Version sdkVersion = new Version(getCompatibilityVersion());
                    String ssid = getConnectedSsid();
                    // isRimDevice selects the blackberry OS tag; otherwise the android tag is
                    // used.
                    QRCode.Os os = isRimDevice() ? QRCode.Os.blackberry : QRCode.Os.android;

                    if (isWifiDirectEnabled) {
                        // When scheduleGroupCreation returns true, no code is built on this pass
                        // and the handler shows the previous bitmap. This class's
                        // onWifiP2pGroupChanged rebuilds when a group is reported.
                        if (!wifiDirect.scheduleGroupCreation()) {
                            // With a group, its passphrase and network name replace the connected
                            // SSID, and the method becomes WIFI_DIRECT. Without one, the code
                            // carries the connected SSID and an empty passphrase.
                            if (wifiDirect.getP2pGroup() != null) {
                                passPhrase = wifiDirect.getPassphrase();
                                ssid = wifiDirect.getNetworkName();
                                transferMethod = AutomaticWifiDirect.TransferMethods.WIFI_DIRECT;
                            }

                            qrCode = new QRCode(os, p2pSsidValue, port, ssid, passPhrase, code);
                            // The service gets the extra data of the same code object that is
                            // rendered.
                            transferService.setQrExtra(qrCode.getExtra());
                            mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: Starting server at %s", qrCode);
                            if (mLog.isDebugEnabled()) {
                                mLog.d(TAG_NAME, "Source QR CODE : %s", qrCode.toString());
                            }
                            // The text is parsed back into qrCodeFromText so its SSID can be
                            // checked after rendering.
                            final String str = qrCode.toString();
                            qrCodeFromText = new QRCode(str);
                            qrBitmap = QRGenerator.generate(str, QR_CODE_HELP_SIZE, QR_CODE_HELP_SIZE);
                            // if we got a regular qr bitmap - go with it
                            if (qrBitmap != null) {
                                transferMethod = transferMethod;
                                // applyTransferMethod runs only when a bitmap was produced.
                                applyTransferMethod();
                            }
                            if (qrBitmap == null && TextUtils.isEmpty(qrCodeFromText.getSsid())) {
                                if (isWifiDirectEnabled) {
                                    if (wifiDirect.getP2pGroup() != null) {
                                        generateQr();
                                    }
                                } else {
                                    mLog.d(TAG_NAME, "no wifi direct and QR code has no SSID");
                                }
                            }
                        }

                    } else {
                        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: no upfront wifi direct, create regular QR");
                        // Without Wi-Fi Direct the passphrase is always empty.
                        qrCode = new QRCode(os, p2pSsidValue, port, ssid, "", code);
                        transferService.setQrExtra(qrCode.getExtra());
                        if (mLog.isDebugEnabled()) {
                            mLog.d(TAG_NAME, "Source QR CODE : %s", qrCode.toString());
                        }
                        final String str = qrCode.toString();
                        qrCodeFromText = new QRCode(str);
                        qrBitmap = QRGenerator.generate(str, QR_CODE_HELP_SIZE, QR_CODE_HELP_SIZE);
                        if (qrBitmap != null) {//if we got a regular qr bitmap
                            transferMethod = transferMethod;
                            applyTransferMethod();
                        }

                        if (qrBitmap == null && TextUtils.isEmpty(qrCodeFromText.getSsid())) {
                            if (isWifiDirectEnabled) {
                                if (wifiDirect.getP2pGroup() != null) {
                                    generateQr();
                                }
                            } else {
                                mLog.d(TAG_NAME, "no wifi direct and QR code has no SSID");
                            }
                        }
                    }

                    // Nearby state is filled after either branch, even when no code was built on
                    // this pass. It uses the same code, address, port and SSID, and the SSID is
                    // the group's name when a group was used.
                    Mct.getInstance().sendNearbyMessage(code);
                    Mct.getInstance().setNearbyIpAddress(p2pSsidValue);
                    Mct.getInstance().setNearbyPort(port);
                    Mct.getInstance().setNearbySsid(ssid);
                    Mct.getInstance().resetNearbyState(false);
                    Mct.getInstance().setNearbySessionId(DataCollectorHandler.getAppSessionId());
                    Mct.getInstance().activateNearbyState(true);
                    Mct.getInstance().setNearbyTransferType("source");
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isGeneratingQR = false;
                boolean qrMsgSent = handler.sendEmptyMessage(QR_GENERATED);
                mLog.d(TAG_NAME, "isGeneratingQR=%b, QR_GENERATED sent=%b", isGeneratingQR, qrMsgSent);
            }
        }).start();

    }

	/**
	 * The base version does nothing; subclasses can override it to react after each display pass.
	 */
	protected void onQrDisplayed() {}

    /**
     * Synchronized like resetToastShown and showWifiDirectToast, which touch the same flag.
     */
    private synchronized boolean isToastShown() {
        return toastShown;
    }

    private synchronized void resetToastShown(boolean toastShown) {
        this.toastShown = false;
    }

    /**
     * Returns early only when Wi-Fi Direct is configured and available. So the toast and status
     * broadcast happen when Wi-Fi Direct is not configured or is unavailable.
     */
    private synchronized void showWifiDirectToast() {
        if (isWifiDirectEnabled && !AutomaticWifiDirect.isWifiDirectUnavailable()) {
            return;
        }

        boolean toastDisplayed = isToastShown();
        if (!toastDisplayed) {
            Toast.makeText(this, R.string.wifi_connection_lost, Toast.LENGTH_SHORT).show();
            MctUpdateBroadcast.broadcastStatus(getApplicationContext(), 8, null, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 21253, either OK or cancel opens the Wi-Fi options screen and any other
        // result does nothing; other requests go to the base class.
        if (requestCode == 21253) {
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
               startActivity(createIntent(MctWiFiOptionsActivity.class));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Runs for every request code.
        resetToastShown(false);
    }

    @Override
    public final boolean isListening() {
        return started;
    }

    @Override
    public final void onDisconnected() {
        mLog.d(TAG_NAME, "onDisconnected(): isWifiDirectEnabled=%b", isWifiDirectEnabled);
        // Shows the toast only when Wi-Fi Direct is configured and unavailable; the hotspot hint
        // is refreshed either way.
        if (isWifiDirectEnabled && AutomaticWifiDirect.isWifiDirectUnavailable()) {
            showWifiDirectToast();
        }
        updateHotspotHint((TextView) findViewById(R.id.hotspot_hint));
    }

    @Override
    public final void onConnected(int activeNetworkType) {
        mLog.i(TAG_NAME, "P2P-FLOW-SOURCE: onConnected(activeNetworkType)=%d", activeNetworkType);
        // A type of -1 only refreshes the hint; any other type also attempts a rebuild, which
        // generateQr's guards may drop.
        if (activeNetworkType != -1) {
            generateQr();
        }
        updateHotspotHint((TextView) findViewById(R.id.hotspot_hint));
    }

    /**
     * Gives subclasses protected access to the private generateQr, with the same guards.
     */
    protected final void regenerateQr() {
        generateQr();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, and clearing the field stops a second pass from
        // unregistering again.
        if (wifiBroadcastReceiver != null) {
            MCTBroadcastManager.init(this);
            MCTBroadcastManager.unregisterReceiver(wifiBroadcastReceiver);
            wifiBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected final Object getLogTag() {
        return TAG_NAME;
    }
}
