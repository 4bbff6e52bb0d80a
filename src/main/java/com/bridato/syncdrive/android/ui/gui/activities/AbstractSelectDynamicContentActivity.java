/*
 * Drives the screen where the user picks which content categories to copy from a source device,
 * and gates the start of the transfer. Progress broadcasts deliver a partial inventory of
 * name:count:status entries. initAdapterFromPartialCatalog turns these into list rows, or they
 * refresh the existing rows in place, and loadAdapterFinal later rebuilds the rows from data a
 * subclass supplies. Both paths fill a key-to-row map, deny or drop categories by source OS and
 * permissions, merge the non-transferable groups into one row, then fill the adapter. Check
 * changes reach the transfer selection and the button state. handleTransfer may stop at a warning
 * dialog or a messaging-app question before it calls startTransfer.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.activities.MctContentRetrievingAbstractActivity;
import com.bridato.syncdrive.android.ui.util.UiUtils;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.pairing.qr.QRCode;
import com.minonia.mct.ui.adapters.ContentSelectionAdapter;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.mct.ui.controls.TransferContentSpinner;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.RestoreDetails;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.Contents;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.events.SourceInfo$Os;
import com.minonia.p2p.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Subclasses supply the data (getItemMap, getTransferableCategories), the size and time
 * formatting, the time-span handling and the transfer itself. This class owns the selection list,
 * the transfer button state and the checks that run before a transfer starts. Many hooks are empty
 * here and only matter where a subclass overrides them.
 */
public abstract class AbstractSelectDynamicContentActivity extends MctContentRetrievingAbstractActivity {

    /**
     * Bytes in one megabyte as used by initTransferLimit, which multiplies the megabyte limit by
     * it: a limit of 500 gives 500 × 1,048,576 = 524,288,000 bytes.
     */
    protected static final long ONE_MB = 1024L * 1024L;

    private static final String TAG = "MCT-UI-AbstractSelectDynamicContent";

    /**
     * Request code for SetDefaultMessagingAppQuestionActivity, launched by
     * requestDefaultMessagingApp; onActivityResult matches on it to either start the transfer or
     * uncheck messages.
     */
    private static final int REQUEST_CODE_SET_DEFAULT_SMS_APP = 49199;

    /**
     * onActivityResult matches this code and runs handleTransfer when the result is OK, then
     * returns without calling super.
     */
    private static final int REQUEST_CODE_START_TRANSFER = 53271;

    @Inject
    protected DebugProperties mDebugProperties;

    @Inject
    protected DefaultMessagingAppUtils mDefaultMessagingAppUtils;

    @Inject
    protected ToastFactory mToastFactory;

    /**
     * Source platform from the launch extras, or unknown without extras; outside SDK mode unknown
     * becomes android in onCreate. It can be null when a non-empty bundle lacks the key. Nearly
     * every category decision passes it to isCategoryAllowed, and loadAdapterFinal only registers
     * denied rows again when it is ios or android.
     */
    public QRCode.Os sourceOs;

    /**
     * Order of the R.array.supported_categories resource; MCTSelectionSortComparator sorts rows by
     * their index in this list, so a key missing from it gets index -1 and sorts before every
     * listed key.
     */
    protected List<String> supportedCategories;

    public ArrayList<MctSelection> selections;

    /**
     * When true, getInitialEta and getEtaTimeString derive the estimate from photo and video
     * counts instead of the etaCalculator, and updateTransferControls always shows the limit
     * controls. It is separate from fileSharingMode, which onCreate reads from sourceInfo.
     */
    public boolean fileSharing = false;

    /**
     * While true, checkEnableTransferButton returns without posting any change to the transfer
     * controls.
     */
    public AtomicBoolean transferStarted = new AtomicBoolean(false);

    /**
     * Replaced by a new, empty adapter on each initAdapterFromPartialCatalog and loadAdapterFinal
     * call; null until the first of these, so several methods check it before use.
     */
    public ContentSelectionAdapter adapter;

    /**
     * Set in onCreate from sourceInfo. When true, createSelectionMap adds no placeholders, empty
     * media categories are left out of the partial list, and loadAdapterFinal builds no messages,
     * contacts or call logs rows.
     */
    public boolean fileSharingMode;

    /**
     * Read from R.bool.use_action_bar_item. When true the transfer is started from the options
     * menu, and checkEnableTransferButton invalidates the menu so onPrepareOptionsMenu reads
     * transferEnabled again.
     */
    private boolean useActionBarItem;

    protected Button transferButton;

    protected Button secondaryButton;

    protected View loadingView;

    protected View progressContainer;

    protected View containerView;

    protected TextView etaView;

    protected TextView sizeView;

    public TextView infoView;

    protected TextView sizeInfoView;

    protected TextView statusView;

    protected TextView limitView;

    protected View limitControls;

    protected TextView warningView;

    protected TextView summaryView;

    protected TextView headerView;

    protected TextView footerView;

    protected ListView listView;

    /**
     * Mirrors the transfer button for the action bar item: onPrepareOptionsMenu enables the item
     * from it and returns it.
     */
    private boolean transferEnabled = true;

    public TransferContentSpinner spinner;

    /**
     * When above zero and isTransferAllowed is false, updateTransferControls shows the progress
     * panel; computeTransferStatus then reports 1.
     */
    public long pendingTransferSize;

    /**
     * Limit in bytes, filled by initTransferLimit; allowTransfer only applies it when it is above
     * zero, so 0 means no size limit.
     */
    protected long transferLimitBytes;

    protected long selectedContentSize;

    /**
     * Set while parsing non-transferable categories and then recomputed by
     * consolidateCloudContent; handleTransfer shows the warning dialog when it is true, contacts
     * are selected and the dialog has not been shown.
     */
    private boolean hasTransferables = false;

    /**
     * Once true, handleTransfer skips the non-transferable warning; showTransferErrorDialog sets
     * it, and markNonTransferable lets other classes set or reset it.
     */
    boolean transferDialogShown = false;

    public AtomicBoolean inventoryLoaded = new AtomicBoolean(false);

    /**
     * From R.bool.no_auto_check. When true every row is built unchecked whatever its count, and
     * initializeSelectedDataCategories pushes the user's own checks to the transfer selection when
     * the transfer button is pressed.
     */
    protected boolean noAutoCheck = false;

    /**
     * Stays false while category selection is disabled; until startInitialization sets it, spinner
     * changes are ignored and handleTransfer does nothing.
     */
    boolean initialized = false;

    boolean mediaPermissionChecked = false;

    /**
     * Cleared for the duration of the fetchItems call in requestUserInventory and set again in its
     * finally block; volatile so a change made on one thread is seen by reads on other threads.
     */
    protected volatile boolean retrieving = true;

    protected ContentSelectionAdapter.OnItemListener onItemListener;

    private BroadcastReceiver progressReceiver;

    /**
     * Reset in onResume, so onFirstPartialInventory runs for the first partial inventory after
     * every resume.
     */
    boolean partialLoaded = false;

    protected boolean hasLimitConfig;

    /** The user still wants messages, contacts and call logs; the loaders only turn these off. */
    protected boolean messagesSelected;
    protected boolean contactsSelected;
    protected boolean callLogsSelected;
    /** The content of the chosen time span, once loaded; null before the first load. */
    volatile Map<String, Item> loadedData;

    /**
     * Turns a byte count into display text; initTransferLimit uses it for the limit label.
     */
    protected abstract String formatSize(long p0);

    protected void updateSelection(MctSelection p1) { }

    /**
     * Turns a byte count into the time label of a row. It is called with 0 for rows built from a
     * partial inventory, with the item size in the final load, and for every row by
     * refreshSizeTimes on each timer tick.
     */
    protected abstract String formatTime(long p0);

    /**
     * Media categories for the spinner's time-span value. loadAdapterFinal builds media rows from
     * the result and iterates it directly, so there it must not be null; updateAdapter accepts
     * null and then zeroes the media rows.
     */
    protected abstract List<TransferableCategory> getTransferableCategories(int p0);

    /**
     * Called with the spinner value before each read of the transferable categories, in both
     * loaders and in updateAdapter.
     */
    protected abstract void applyTimeSpan(int p0);

    /**
     * When true, onCreate leaves initialized false and disables the transfer controls until
     * startInitialization is called.
     */
    protected boolean isCategorySelectionDisabled()
    {
        return false;
    }

    /**
     * Gates whether non-transferable categories from either inventory become rows at all.
     */
    protected abstract boolean isScanningEnabled();

    protected abstract int getTransferLimitMb();

    /**
     * Non-media items keyed by category, read once per loadAdapterFinal call; the entries are
     * iterated directly, so the map must not be null.
     */
    protected abstract Map<String, Item> getItemMap();

    /**
     * Decides in updateTransferControls between the limit controls and the progress or empty
     * panels.
     */
    protected abstract boolean isTransferAllowed();

    /**
     * Final step of handleTransfer, and also called directly from onActivityResult when the
     * default messaging app request was accepted.
     */
    protected abstract void startTransfer();

    /**
     * Together with fileSharingMode being off, decides whether createSelectionMap fills the map
     * with placeholder rows.
     */
    protected abstract boolean isMediaIncluded();

    // Hooks of the cloud screens (ContentUploadActivity, ContentRestoreActivity); no-ops here.
    protected boolean usesLocalStorage() {
        return false;
    }

    protected boolean onAllSelected(boolean isChecked) {
        return false;
    }

    public void onTransferCancelled() {
    }

    public void onTransferStatus(int status) {
    }

    protected void onTransferResult(String result) {
    }

    protected void onScanStarted() {
    }

    protected void onScanFinished() {
    }

    /**
     * Static bridge to the protected hook, so code holding only an activity reference can call it.
     */
    static void onScanFinished(AbstractSelectDynamicContentActivity activity) {
        activity.onScanFinished();
    }

    protected String getSourceName() {
        return "";
    }

    protected void showTransferWarning(MctSelection selection) {
    }

    /** Fills the data collection before a transfer; subclasses add their own values. */
    protected void setDataCollection() {
    }

    // The pairing hooks of MctContentRetrievingAbstractActivity: a selection screen pairs nothing.
    @Override
    protected void showPairingError(String reason) {
    }

    @Override
    protected String getSourceSsid() {
        return null;
    }

    @Override
    protected void connectToSource() {
    }

    @Override
    protected void prepareForRetrieval() {
    }

    /** This screen reads the cable's content itself (checkEnableTransferButton): it opens no other. */
    @Override
    protected void startOtgTransfer() {
    }

    @Override
    public void onConnected(int activeNetworkType) {
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Passed to MctUpdateBroadcast.broadcastStatus at the end of initAdapterFromPartialCatalog; -1
     * unless a subclass overrides it.
     */
    protected int getProgressType()
    {
        return -1;
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_SelectContent";
    }

    /**
     * The order matters here: the layout must be set before initViews looks up views, sourceOs
     * must be set before anything calls isCategoryAllowed, and supportedCategories must exist
     * before any adapter is sorted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Selection is live from the start unless the subclass disables it; in that case
        // startInitialization has to be called later.
        initialized = !(isCategorySelectionDisabled());
        setContentView(R.layout.activity_select_dynamic_content);

        noAutoCheck = getResources().getBoolean(R.bool.no_auto_check);
        // In OTG mode an update event is broadcast when pairing starts, and a second event follows
        // in SDK mode.
        if (isOtgModeActive()) {
            mLog.debug(TAG, "OTG device pairing started");
            MctUpdateBroadcast.sendEvent(getApplicationContext(), 31);
            if(isSdkMode()){
                MctUpdateBroadcast.sendEvent(getApplicationContext(), 34);
            }
        }

        // With auto-check off all three flags start false, so the rows built from them start
        // unchecked.
        messagesSelected = !noAutoCheck;
        contactsSelected = !noAutoCheck;
        callLogsSelected = !noAutoCheck;

        useActionBarItem =  getResources().getBoolean(R.bool.use_action_bar_item);

        // sourceInfo may still be null at this point, and then file sharing mode is off.
        this.fileSharingMode = (sourceInfo != null) && sourceInfo.isFileSharing();
        mLog.debug(TAG, "file sharing mode = %b", this.fileSharingMode);

        connectToService();

        // The extras carry the QR code's OS and IP. The cast yields null when a non-empty bundle
        // lacks the OS key, and serverIp falls back to an empty string only when there are no
        // extras at all.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            this.sourceOs = (QRCode.Os) extras.get("SOURCE_PARAMETER_QRCODE_OS_OBJ");
            serverIp = ((String) extras.get("SOURCE_PARAMETER_QRCODE_IP_OBJ"));
        }
        else{
            this.sourceOs = QRCode.Os.unknown;
            serverIp = "";
        }

        // An unknown source counts as Android outside SDK mode. In SDK mode it stays unknown, and
        // loadAdapterFinal then skips denyPermissions.
        if(this.sourceOs == QRCode.Os.unknown && !isSdkMode()) {
            this.sourceOs = QRCode.Os.android;
        }
        mLog.debug(TAG, "SOURCE OS == %s, TARGET manufacturer == %s",
                this.sourceOs == null ? "NULL, ie UNKNOWN" : this.sourceOs.toString(), Build.MANUFACTURER);

        // Arrays.asList gives a fixed-size list backed by the resource array, and the comparator
        // only reads its indices.
        supportedCategories = Arrays.asList(getResources().getStringArray(R.array.supported_categories));

        mPermissionHelper.init();

        // initViews already disables the transfer button; the else branch below also records that
        // in transferEnabled and refreshes the menu.
        initViews();

        if(initialized){
            startInitialization();
        }else{
            transferButton.setEnabled(false);
            transferButton.setClickable(false);
            transferEnabled = false;
            invalidateOptionsMenu();

            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * True only when sourceInfo is known, its OS equals the ios value ignoring case, and the
     * version string starts with "13". For example "13.4" gives true and "12.1" gives false; a
     * null sourceInfo gives false.
     */
    protected final boolean isIos13(){
        mLog.debug(TAG, "check for obtained OS=%s and version %s",
                (sourceInfo == null ? "not yet" : sourceInfo.getOs()), (sourceInfo == null ? "not yet" : sourceInfo.getOsVersion()));
        return sourceInfo != null && sourceInfo.getOs().equalsIgnoreCase(SourceInfo$Os.ios.toString()) && sourceInfo.getOsVersion().startsWith("13");
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        restoreState();
    }

    /**
     * A new receiver is created on every resume and unregistered in onPause, so progress
     * broadcasts reach onContentProgress only between the two. MCTBroadcastManager.init is called
     * before each register and unregister.
     */
    @Override
    protected void onResume() {
        super.onResume();
        partialLoaded = false;

        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onContentProgress(intent);
            }
        };
        MCTBroadcastManager.init(getApplicationContext());
        MCTBroadcastManager.registerReceiver(progressReceiver, new IntentFilter("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS"));
    }

    /**
     * The receiver field keeps the unregistered object; the next onResume replaces it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (progressReceiver != null) {
            MCTBroadcastManager.init(getApplicationContext());
            MCTBroadcastManager.unregisterReceiver(progressReceiver);
        }
    }

    /**
     * Meant to be called once per second: each call adds 1000 ms at the service's perceived speed
     * to etaCalculator, then relabels the time of every row.
     */
    protected void onTimerTick() {
        try {
            // A speed of 0 or less leaves the estimator untouched, while the labels are still
            // refreshed.
            if(transferService != null && transferService.getPerceivedSpeed() > 0L) {
                etaCalculator.add(1000L, transferService.getPerceivedSpeed());
                mLog.debug(TAG, "ServiceSpeed=%d bytes/sec, CalcSpeed=%d bytes/sec", transferService.getPerceivedSpeed(), etaCalculator.getBytesPerSecond());
            }

            refreshSizeTimes();
        } catch (RemoteException e) {
            // the service connection is gone, nothing to refresh
        }

    }

    /**
     * Recomputes the time label of each row from its current size via formatTime, then redraws the
     * list. It does nothing before the adapter exists and runs on the caller's thread.
     */
    protected final void refreshSizeTimes() {
        if (adapter != null) {

            for(int i = 0 ; i < adapter.getCount();i++){
                MctSelection sel = adapter.getItem(i);
                sel.setSizeTime(formatTime(sel.getSize()));
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In file sharing mode the estimate comes from item counts: checked videos give count + 1
     * (otherwise 1), checked photos add their count, and the sum is integer-divided by 13 and
     * scaled to milliseconds. For example, 25 videos and 100 photos checked give 26 + 100 = 126,
     * 126 / 13 = 9, so 9000 ms. Both rows must exist in the adapter. Outside file sharing the
     * static initialEta is returned as it is.
     */
    public final long getInitialEta(){
        if(this.fileSharing) {
            MctSelection videos = adapter.findByKey("videos.sync");
            long videoSeconds = videos.isChecked() ? videos.getCount() + 1 : 1;

            MctSelection photos = adapter.findByKey("photos.sync");
            if(photos.isChecked()){
                videoSeconds += photos.getCount();
            }

            if(videoSeconds > 0){
                ContentTransferBaseActivity.initialEta = videoSeconds / 13L * 1000L;
            }
            mLog.debug(TAG, "initial_ETA:%d", ContentTransferBaseActivity.initialEta);
        }
        return ContentTransferBaseActivity.initialEta;
    }

    /**
     * Stores the estimate in the static ContentTransferBaseActivity.initialEta, which
     * getInitialEta also returns, and formats it. Outside file sharing the estimate is
     * etaCalculator's time for itemSize bytes.
     */
    protected final String getEtaTimeString(long itemSize){
        if(this.fileSharing){
            MctSelection videos = adapter.findByKey("videos.sync");
            long videoSeconds = videos.isChecked() ? videos.getCount() + 1 : 1;

            MctSelection photos = adapter.findByKey("photos.sync");
            if(photos.isChecked()){
                videoSeconds += photos.getCount();
            }

            if(videoSeconds > 0){
                ContentTransferBaseActivity.initialEta = videoSeconds / 13L * 1000L;
            }
        }
        else {
            ContentTransferBaseActivity.initialEta = etaCalculator.calculateMilliseconds(itemSize);
        }

        // Any non-empty size shows at least one second. For example, in file sharing mode with
        // only 5 videos checked, 6 / 13 = 0 ms becomes 1000 ms; a size of 0 keeps 0.
        if(itemSize > 0 && ContentTransferBaseActivity.initialEta < 1000){
            ContentTransferBaseActivity.initialEta = 1000;
        }

        mLog.debug(TAG, "getEtaTimeValue sizeInBytes=%d, initial_ETA=%d", itemSize, ContentTransferBaseActivity.initialEta);

        return MobileContentTransferUtils.formatTime(ContentTransferBaseActivity.initialEta);
    }

    /**
     * The start-transfer result returns early without calling super. The messaging app result, and
     * any other request code, reaches super at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_START_TRANSFER) {
            // Any result other than OK leaves the screen as it was.
            if (resultCode == RESULT_OK) {
                mLog.debug(TAG, "About to handleTransfer() after REQUEST_CODE_START_TRANSFER OKed!");
                handleTransfer();
            }
            return;
        } else if (requestCode == REQUEST_CODE_SET_DEFAULT_SMS_APP) {
            // A refusal unchecks messages and goes through the item listener, so the service
            // selection and the button state stay in step with the list. An acceptance starts the
            // transfer directly, without passing through handleTransfer again.
            boolean denied = resultCode != RESULT_OK;
            if (denied) {
                clearMessageSelections();
                if(adapter != null) {
                    MctSelection selection = adapter.findByKey("messages.sync");
                    if (selection != null) {
                        selection.setChecked(false);
                        getOnItemListener().onItemCheckChanged(selection);
                        adapter.notifyDataSetChanged();
                        // The toast appears only when a messages row exists;
                        // clearMessageSelections has already deselected all message keys either
                        // way.
                        mToastFactory.makeText(
                                getString(R.string.default_messaging_app_declined, getString(R.string.messages_category)),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else {

                onDefaultMessagingAppSet();
                startTransfer();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public entry point that enables selection after onCreate deferred it. It also reads the
     * transfer limit, so initViews must already have found limitView.
     */
    public void startInitialization() {
        initialized = true;

        initTransferLimit();
    }

    /**
     * Adds a placeholder row before any count is known. The type is chosen in this order:
     * non-transferable; one of the three permission_ keys, which is always permission-denied; a
     * key UiUtils disallows, also permission-denied; otherwise not-found. A category the source OS
     * does not allow gets no row and is deselected in the transfer selection instead.
     */
    private void addNotFoundSelection(HashMap<String, MctSelection> hashMap, String category) {
        boolean isSupportedCategory = isCategoryAllowed(category, this.sourceOs);
        if(isSupportedCategory) {
            if (isNonTransferrable(category)) {
                hashMap.put(category, new MctSelection(category, getCategoryTitle(category), getCategoryIcon(category),
                        MctSelection.SelectionType.NON_TRANSFERABLE));
            } else if (category.equals("permission_contacts") ||
                    category.equals("permission_messages") ||
                    category.equals("permission_calllogs")) {
                hashMap.put(category, new MctSelection(category, getCategoryTitle(category), getCategoryIcon(category),
                        MctSelection.SelectionType.PERMISSION_DENY));
            } else if (!UiUtils.isKeyAllowed(category)) {
                hashMap.put(category, new MctSelection(category, getCategoryTitle(category), getCategoryIcon(category),
                        MctSelection.SelectionType.PERMISSION_DENY));
            } else {
                hashMap.put(category, new MctSelection(category, getCategoryTitle(category), getCategoryIcon(category),
                        MctSelection.SelectionType.NOT_FOUND));
            }
            mLog.debug(TAG, "addNotFoundMctSelection: cat=%s, selectionType=%s to hashMap",
                    category, hashMap.get(category).getSelectionType().toString());
        }
        else {
            mLog.debug(TAG, "addNotFoundMctSelection: cat=%s is NOT supported on the source. Un-check DB!",
                    category);
            // Messages span several keys and contacts include their non-transferable group, so
            // both are cleared as whole groups; any other key is cleared alone.
            if (isMessagesCategory(category)) {
                // all messages unchecked!
                clearMessageSelections();
            }
            else if ("contacts.sync".contentEquals(category)) {
                // all contacts unchecked!
                clearContactsSelections();
            } else {
                clearSelection(category);
            }
        }
    }

    /**
     * Returns an empty map when media are not needed, and then only categories found in an
     * inventory become rows. Placeholders are overwritten by later puts for the same key once real
     * data arrives.
     */
    private HashMap<String, MctSelection> createSelectionMap(boolean isMediaNeeded) {
        HashMap<String, MctSelection> hashMap = new HashMap<String, MctSelection>();

        if(isMediaNeeded) {
            addNotFoundSelection(hashMap, "contacts.sync");
            addNotFoundSelection(hashMap, "contacts.sync.nonTransferrable");
            addNotFoundSelection(hashMap, "videos.sync.nonTransferrable");
            addNotFoundSelection(hashMap, "photos.sync.nonTransferrable");
            addNotFoundSelection(hashMap, "messages.sync");
            addNotFoundSelection(hashMap, "calllogs.sync");
            addNotFoundSelection(hashMap, "photos.sync");
            addNotFoundSelection(hashMap, "videos.sync");
            addNotFoundSelection(hashMap, "music.sync");
            addNotFoundSelection(hashMap, "document.sync");
            addNotFoundSelection(hashMap, "settings.sync");
            addNotFoundSelection(hashMap, "application_shortcuts.sync");
        }
        return hashMap;
    }

    /**
     * Created on first use and shared by every adapter this screen builds; synchronized, so
     * concurrent first calls still create only one listener.
     */
    private synchronized ContentSelectionAdapter.OnItemListener getOnItemListener() {
        if (onItemListener == null) {
            onItemListener = new ContentSelectionAdapter.OnItemListener() {
                @Override
                public void onItemCheckChanged(MctSelection selection) {
                    // Each check change is pushed to the transfer selection at once, then the
                    // button state follows from the adapter's checked count.
                    mMobileContentTransfer.setCategorySelected(selection.getKey(), selection.isChecked(), 0);
                    checkEnableTransferButton();
                }

                @Override
                public void onItemClicked(MctSelection selection) {
                }
            };
        }
        return onItemListener;
    }

    /**
     * Each call builds a new, empty adapter with the shared listener and the header text; callers
     * assign it to the field and so drop the old rows.
     */
    private ContentSelectionAdapter createAdapter(){
        return new ContentSelectionAdapter(this, getOnItemListener(),
                0, getApplicationContext().getResources().getString(R.string.content_selection_header),
                this.mLog);
    }

    /**
     * Status "1" means the category is still scanning; null or any other text means it is not. For
     * example "1" gives true and "2" gives false; the surrounding spaces have already been removed
     * by the split pattern.
     */
    static boolean isScanningStatus(String status){
        return status != null && "1".contentEquals(status);
    }

    /**
     * Builds the first list from a partial inventory such as
     * "contacts.sync:120:1;sms.sync:40:0;photos.sync:300:1", where each entry holds a name, a
     * count and a status. The first pass handles everything except media. Permission reviews and
     * the time span follow, then a second pass handles media only. Groups are merged, sizes
     * estimated, the adapter filled, totals recorded, rows sorted and details broadcast. A null or
     * empty inventory leaves the new adapter empty.
     */
    final void initAdapterFromPartialCatalog(String inventory){

        mLog.debug(TAG,"initAdapterFromPartialCatalog("+inventory+")");
        adapter = createAdapter();

        boolean isMediaNeeded = isMediaIncluded() && !fileSharingMode;
        HashMap<String, MctSelection> hashMap = createSelectionMap(isMediaNeeded);

        // When isResourceFlagSet or isRimTarget holds, messages, call logs and settings are
        // deselected up front; rows for them may still be built below.
        if(mApiConfigManager.isResourceFlagSet()||isRimTarget()) {
            clearMessageSelections();
            clearSelection("calllogs.sync");
            clearSelection("settings.sync");
        }

        if (inventory != null && !inventory.isEmpty()) {

            // Messages are accumulated from sms.sync and mms.sync into one messages.sync row:
            // counts add, the scanning flags are OR-ed, and the status of the last entry read
            // wins. For example sms 40 scanning and mms 3 not scanning give count 43 and scanning
            // true.
            boolean hasMessages = false;
            int messagesCount = 0;
            int messageStatus = 0;
            boolean messagesHasError = false;

            // first pass: everything except media
            for (String category : Arrays.asList(inventory.split("\\s*;\\s*"))) {
                // Entries split on ';' and fields on ':', with spaces around either ignored; an
                // entry without exactly three fields, such as "photos.sync:12", is skipped.
                List<String> paramList = Arrays.asList(category.split("\\s*:\\s*"));
                if (paramList.size() != 3) {
                    continue;
                }

                String categoryName = paramList.get(0);

                boolean isSupportedCategory = isCategoryAllowed(categoryName, this.sourceOs);
                if(!isSupportedCategory) {
                    continue;
                }

                if (isMediaCategory(categoryName)) { // media are analyzed later
                    continue;
                }

                // The count must be a decimal integer, and for sms and mms entries so must the
                // status; otherwise parseInt throws out of this method.
                int countInt = Integer.parseInt(paramList.get(1));

                String status = paramList.get(2);

                boolean enabled = isScanningStatus(status);

                // sms/mms ...
                if (categoryName.equals("sms.sync") || categoryName.equals("mms.sync")) {
                    messagesCount += countInt;
                    messagesHasError |= enabled;
                    messageStatus = Integer.parseInt(status);
                    hasMessages = true;
                }
                else if (categoryName.equals("mms.sync.attachments")) {
                    // attachments are not listed on their own
                }
                else if (isNonTransferrable(categoryName)) {
                    // Non-transferable rows never show as scanning and carry their label as
                    // subtitle.
                    if (isScanningEnabled() && isCategoryAllowed(categoryName, this.sourceOs)) {
                        MctSelection mctSelection = new MctSelection(categoryName,
                                getCategoryTitle(categoryName), countInt, getCategoryIcon(categoryName), MctSelection.SelectionType.NON_TRANSFERABLE);
                        mctSelection.setScanning(false);
                        hashMap.put(categoryName, mctSelection);
                        mctSelection.setSubTitle(getNonTransferableLabel(categoryName));
                        mLog.debug(TAG, "initAdapterFromPartial add %s, selectionType=%s, scanning=%b to hashMap", categoryName, mctSelection.getSelectionType().toString(), enabled);
                        hasTransferables = true;
                    }
                }
                else if (categoryName.equals("calllogs.sync")) {
                    // Call logs need both the runtime permission and the UiUtils key permission;
                    // in OTG mode the source side can deny them as well.
                    boolean permissionAllowed = mPermissionManager.hasCallLogsPermission() && UiUtils.isKeyAllowed("calllogs.sync");
                    if(permissionAllowed && isOtgModeActive()){
                        OTGManager.initialize(getApplicationContext(), mLog, null);
                        if(OTGManager.isCallsDenied()){
                            permissionAllowed = false;
                        }
                    }
                    if(permissionAllowed) {
                        if(isCategoryAllowed(categoryName, this.sourceOs)) {
                            // Call logs start checked only when the source has some and auto-check
                            // is on. Sizes start at 0 and are estimated later by estimateSize.
                            boolean nonEmpty = countInt > 0;
                            if(this.noAutoCheck){
                                nonEmpty = false;
                            }
                            MctSelection mctSelection = new MctSelection(categoryName, getCategoryTitle(categoryName), countInt, 0, 0, nonEmpty, getCategoryIcon(categoryName), formatTime(0));
                            mctSelection.setScanning(enabled);
                            hashMap.put(categoryName, mctSelection);
                            mLog.debug(TAG, "initAdapterFromPartial add %s, selectionType=%s, scanning=%b to hashMap", categoryName, mctSelection.getSelectionType().toString(), enabled);
                        }
                    }
                    else {
                        // A denied row has count 0 and is deselected, then registered with
                        // mPermissionHelper before it is listed.
                        MctSelection denied = new MctSelection(categoryName,
                                getCategoryTitle(categoryName), 0, getCategoryIcon(categoryName), MctSelection.SelectionType.PERMISSION_DENY);
                        denied.setScanning(false);
                        clearSelection(categoryName);
                        if(isCategoryAllowed("calllogs.sync", this.sourceOs)) {
                            mPermissionHelper.addDeniedPermission(categoryName, denied);
                            hashMap.put(categoryName, denied);
                            mLog.debug(TAG, "initAdapterFromPartial DENIED %s, selectionType=%s, scanning=%b to hashMap",
                                    categoryName, denied.getSelectionType().toString(), false);
                        }
                    }
                }
                // contacts... check permission
                else if (categoryName.equals("contacts.sync")) {
                    // Unlike call logs, contacts get no OTG check in this pass; the contacts
                    // review after the loop covers OTG.
                    if(mPermissionManager.hasContactsPermission() && UiUtils.isKeyAllowed("contacts.sync")) {

                        if(isCategoryAllowed(categoryName, this.sourceOs)) {
                            boolean checked = countInt > 0;
                            checked = this.noAutoCheck ? false : checked;
                            MctSelection mctSelection = new MctSelection(categoryName, getCategoryTitle(categoryName), countInt, 0, 0, checked, getCategoryIcon(categoryName), formatTime(0));
                            mctSelection.setScanning(enabled);
                            hashMap.put(categoryName, mctSelection);
                            mLog.debug(TAG, "initAdapterFromPartial add %s, selectionType=%s, scanning=%b to hashMap", categoryName, mctSelection.getSelectionType().toString(), enabled);
                        }
                    }
                    else {
                        MctSelection denied = new MctSelection(categoryName,
                                getCategoryTitle(categoryName), 0, getCategoryIcon(categoryName), MctSelection.SelectionType.PERMISSION_DENY);
                        denied.setScanning(false);

                        // Clearing contacts also deselects the non-transferable contacts group.
                        clearContactsSelections();
                        if(isCategoryAllowed("contacts.sync", this.sourceOs)) {
                            mPermissionHelper.addDeniedPermission(categoryName, denied);
                            hashMap.put(categoryName, denied);
                            mLog.debug(TAG, "initAdapterFromPartial DENIED %s, selectionType=%s, scanning=%b to hashMap",
                                    categoryName, denied.getSelectionType().toString(), false);
                        }
                    }
                }
            }

            // The messages review runs if any sms or mms entry arrived or if the OS allows
            // messages at all, so a messages row can appear with count 0.
            boolean categoryMessagesAllowed = isCategoryAllowed("messages.sync", this.sourceOs);
            if (hasMessages || categoryMessagesAllowed) {
                // permission:
                boolean permissionAllowed = mPermissionManager.hasMessagesPermission();
                mLog.debug(TAG, "Target Message Permission = %b", permissionAllowed);
                if (permissionAllowed && isOtgModeActive()) {
                    OTGManager.initialize(getApplicationContext(), mLog, null);
                    if (OTGManager.isSmsEncrypted()) {
                        permissionAllowed = false;
                    }
                    mLog.debug(TAG, "After OTG Source Message Permission = %b", permissionAllowed);
                }
                // A status of 3 on the last message entry read forces the denied path, whatever
                // the target's own permission.
                if (messageStatus == 3) {
                    mLog.debug(TAG, "Source Message Permission = %b(%d)", false, messageStatus);
                    permissionAllowed = false;
                }

                if (!permissionAllowed) {
                    // will deny both messages/text and mms
                    MctSelection denied = new MctSelection("messages.sync",
                            getCategoryTitle("messages.sync"), 0, getCategoryIcon("messages.sync"), MctSelection.SelectionType.PERMISSION_DENY);
                    clearMessageSelections();
                    denied.setScanning(false);
                    if (categoryMessagesAllowed) {
                        mPermissionHelper.addDeniedPermission("messages.sync", denied);
                        hashMap.put("messages.sync", denied);
                        mLog.debug(TAG, "initAdapterFromPartial DENIED %s, selectionType=%s to hashMap", "messages.sync",
                                denied.getSelectionType().toString());
                    }

                } else {
                    // messagesSelected stays true only if there are messages, the OS allows them
                    // and it was already true, so it never turns on here. For example, 0 messages
                    // turns it off and clears every message key.
                    messagesSelected = messagesCount > 0 && categoryMessagesAllowed && messagesSelected;

                    if(categoryMessagesAllowed) {
                        boolean messagesCategoryCheck = messagesSelected;
                        if (noAutoCheck) {
                            messagesSelected = false;
                            messagesCategoryCheck = false;
                        }
                        MctSelection mctSelection = new MctSelection("messages.sync", getCategoryTitle("messages.sync"),
                                messagesCount, 0, 0,
                                messagesCategoryCheck, getCategoryIcon("messages.sync"), formatTime(0));
                        mctSelection.setScanning(messagesHasError);
                        hashMap.put("messages.sync", mctSelection);
                        mLog.debug(TAG, "initAdapterFromPartial add %s, selectionType=%s, scanning=%b to hashMap", "messages.sync",
                                mctSelection.getSelectionType().toString(), messagesHasError);
                    }

                    if(!messagesSelected){
                        clearMessageSelections();
                    }
                }

            }

            // contacts
            boolean allowContacts = isCategoryAllowed("contacts.sync", this.sourceOs);
            // After the first pass, an OTG source that denies contacts replaces any contacts row
            // with a permission-denied one.
            if(allowContacts) {
                boolean permissionAllowed = mPermissionManager.hasContactsPermission();
                if (permissionAllowed && isOtgModeActive()) {
                    mLog.debug(TAG, "OTG Contacts Permission review: target init scan = %b", permissionAllowed);
                    OTGManager.initialize(getApplicationContext(), mLog, null);
                    if (OTGManager.isContactsDenied()) {
                        mLog.debug(TAG, "OTG: Source Contacts Permission Partial Scan = false (denied!)");
                        MctSelection nonTransferable = new MctSelection("contacts.sync",
                                getCategoryTitle("contacts.sync"), 0, getCategoryIcon("contacts.sync"), MctSelection.SelectionType.PERMISSION_DENY);
                        clearSelection("contacts.sync");
                        mPermissionHelper.addDeniedPermission("contacts.sync", nonTransferable);
                        hashMap.put("contacts.sync", nonTransferable);
                        mLog.debug(TAG,"added %s, selectionType=%s to hashMap","contacts.sync",
                                hashMap.get("contacts.sync").getSelectionType().toString());
                        mLog.debug(TAG,"Stored Contacts Permission Partial Scan = " + (nonTransferable.getSelectionType()));
                    }
                }
            }

            // call logs
            boolean allowCalllogs = isCategoryAllowed("calllogs.sync", this.sourceOs);
            // The same OTG review for call logs, replacing their row with a permission-denied one.
            if(allowCalllogs) {
                boolean permissionAllowed = mPermissionManager.hasCallLogsPermission();
                if (permissionAllowed && isOtgModeActive()) {
                    mLog.debug(TAG, "OTG Call Logs Permission review: target init scan = %b", permissionAllowed);
                    OTGManager.initialize(getApplicationContext(), mLog, null);
                    if (OTGManager.isCallsDenied()) {
                        mLog.debug(TAG, "OTG: Source Call Logs Permission Partial Scan = false (denied!)");
                        MctSelection nonTransferable = new MctSelection("calllogs.sync",
                                getCategoryTitle("calllogs.sync"), 0, getCategoryIcon("calllogs.sync"), MctSelection.SelectionType.PERMISSION_DENY);
                        clearSelection("calllogs.sync");
                        mPermissionHelper.addDeniedPermission("calllogs.sync", nonTransferable);
                        hashMap.put("calllogs.sync", nonTransferable);
                        mLog.debug(TAG,"added %s, selectionType=%s to hashMap","calllogs.sync",
                                hashMap.get("calllogs.sync").getSelectionType().toString());
                        mLog.debug(TAG,"Stored Call Logs Permission Partial Scan = " + (nonTransferable.getSelectionType()));
                    }
                }
            }

            // details collects one ItemCategory per listed row and is broadcast at the end.
            final RestoreDetails details = createRestoreDetails();

            // The spinner's current time span is applied between the two passes.
            int timeSpan = spinner.getSelectedValue();
            applyTimeSpan(timeSpan);

            // second pass: media only
            for (String category : Arrays.asList(inventory.split("\\s*;\\s*"))) {
                List<String> paramList = Arrays.asList(category.split("\\s*:\\s*"));
                if (paramList.size() != 3) {
                    continue;
                }

                String categoryName = paramList.get(0);

                if(!isMediaCategory(categoryName)){ // media analysis only
                    continue;
                }

                int countInt = Integer.parseInt(paramList.get(1));

                boolean enabled = isScanningStatus(paramList.get(2));

                boolean isSupportedCategory = isCategoryAllowed(categoryName, this.sourceOs);
                if (isSupportedCategory) {
                    // In OTG mode any count of 0 or more makes a media row checked; otherwise only
                    // non-empty media start checked. Auto-check off overrides both.
                    boolean mediaCheck;
                    if(isOtgModeActive()){
                        mediaCheck = countInt >= 0;
                    }
                    else {
                        mediaCheck = countInt > 0;
                    }
                    mediaCheck = this.noAutoCheck ? false : mediaCheck;
                    MctSelection mctSelection = new MctSelection(categoryName,
                            getCategoryTitle(categoryName), countInt, 0, 0, mediaCheck,
                            getCategoryIcon(categoryName),
                            formatTime(0));
                    mctSelection.setScanning(enabled);

                    // In file sharing mode empty media categories are left out entirely.
                    if(fileSharingMode) {
                        if (countInt > 0) {
                            hashMap.put(categoryName, mctSelection);
                        }
                    }
                    else {
                        hashMap.put(categoryName, mctSelection);
                    }
                    mLog.debug(TAG, "initAdapterFromPartial addMedia %s, selectionType=%s, scanning=%b to hashMap", categoryName, mctSelection.getSelectionType().toString(), enabled);
                }
            }

            long transferableContentSize = 0;

            // Runs before the adding loop, so the three non-transferable groups arrive as one row.
            consolidateCloudContent(hashMap);

            // the real adding will happen here
            for(MctSelection selection : hashMap.values()){
                // A missing size is estimated before it is added up. For example, 120 contacts
                // with no reported size count as 120 × 1024 = 122,880 bytes.
                estimateSize(selection, 1024L);
                adapter.addSelection(selection);
                transferableContentSize += selection.getSize();
                ItemCategory ic = new ItemCategory(selection.getName(), selection.getCount(), 0, 0, selection.getSize(), 0L);
                details.putCategory(selection.getName(), ic);
            }
            // total_payload is the sum of the sizes of every row listed, non-transferable rows
            // included.
            mDataCollectionWrapper.getCollection().getFunctionalDuration().putLong("total_payload", transferableContentSize);
            // The initial estimate is stored in whole seconds, truncated by integer division and
            // narrowed to int.
            if (this.fileSharing) {
                long initialETA = getInitialEta();
                if (initialETA > 0) {
                    initialETA /= 1000;
                }
                mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("initial_transfer_estimate", (int) initialETA);
            } else {
                mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("initial_transfer_estimate", (int) (etaCalculator.calculateMilliseconds(transferableContentSize) / 1000));
            }

            // Sorting by position in supportedCategories gives the list a fixed order whatever the
            // order of the map.
            adapter.sort(new MCTSelectionSortComparator());
            // Send the update
            MctUpdateBroadcast.broadcastStatus(getApplicationContext(),
                    getProgressType(), details, null, null);
            mLog.debug(TAG,"initAdapterFromPartialCatalog() - end");
        }
    }

    /**
     * Merges up to three non-transferable groups into one row keyed
     * contacts.sync.nonTransferrable. Each group present is removed from the map, and each with a
     * count above 0 adds a "count label" line to the subtitle. The row kept is the last group
     * found, re-keyed, with its own count. For example, contacts 4 and photos 2 give two subtitle
     * lines on the photos row, now under the contacts key.
     */
    private void consolidateCloudContent(HashMap<String, MctSelection> hashMap) {
        String [] categoryGroup = {
        "contacts.sync.nonTransferrable",
        "videos.sync.nonTransferrable",
        "photos.sync.nonTransferrable"
        };
        int nonTransferrableCounter = 0;
        StringBuffer subtitleBuffer = new StringBuffer();
        MctSelection groupedMctSelection = null;
        if (hashMap != null) {
            for (int i=0;i<categoryGroup.length;i++) {
                String categorySh = categoryGroup[i];
                if (hashMap.containsKey(categorySh)) {
                    groupedMctSelection = hashMap.get(categorySh);
                    String categoryName = groupedMctSelection.getKey();
                    int count = groupedMctSelection.getCount();
                    if (count > 0) {
                        String categoryCountStr = count + " " + getNonTransferableLabel(categoryName);
                        System.out.println("categoryTitle = " + categoryCountStr);
                        subtitleBuffer.append(categoryCountStr);
                        subtitleBuffer.append("\n");
                        nonTransferrableCounter++;
                    }
                    // Removed whether or not it has a count, so groups that are all empty
                    // disappear without a merged row.
                    hashMap.remove(categorySh);
                }
            }
            // all non transferable groups are shown as a single contacts entry
            if ((nonTransferrableCounter>0)&&(groupedMctSelection!=null)) {
                groupedMctSelection.setKey("contacts.sync.nonTransferrable");
                groupedMctSelection.setSubTitle(subtitleBuffer.toString());
                hashMap.put(categoryGroup[0],groupedMctSelection);
            }
            mLog.debug(TAG, "consolidateCloudContent: nonTransferrableCounter = " + nonTransferrableCounter);

            // This overwrites any earlier hasTransferables = true set while parsing. After
            // consolidation the flag is true only if some non-transferable group had a count above
            // 0, and handleTransfer reads this flag.
            hasTransferables = nonTransferrableCounter>0;

        }
    }

    /**
     * Rebuilds the list from the final inventory. It reads the inventory preference into the
     * UiUtils config and walks getItemMap for items that are not media. It then reviews messages,
     * contacts and call logs against runtime, key and OTG permissions, and adds media from
     * getTransferableCategories. Finally it merges groups, posts the rows to the UI thread and
     * appends Content records. It is synchronized, so two calls never build their maps at the same
     * time.
     */
    public final synchronized void loadAdapterFinal(boolean is_initial) {

        // When is_initial is true nothing is deselected for denied or unsupported categories and
        // the button check runs at the end; when it is false those categories are deselected and
        // no button check runs.
        mLog.debug(TAG,"loadAdapterFinal() - start, checkTransferButton=%b",is_initial);
        adapter = createAdapter();

        String inventory = Utilities.getPreference("inventory");
        mLog.debug(TAG, "gotSuccess, have the final inventory header=%s", inventory);
        UiUtils.setConfig(inventory);

        int messagesCount = 0;
        long messagesSize = 0;
        String status = "";

        int contactsCount = 0;
        long contactsSize = 0;

        int callLogsCount = 0;
        long callLogsSize = 0;
        // limited (when already checked)
        boolean checkTransferButton = is_initial;

        boolean isMediaNeeded = isMediaIncluded() && !fileSharingMode;

        HashMap<String, MctSelection> hashMap = createSelectionMap(isMediaNeeded);

        //load the Selections
        Map<String, Item> result = getItemMap();

        for (Map.Entry<String, Item> entryN : result.entrySet()) {

            final String category = entryN.getKey();

            Item item = entryN.getValue();

            mLog.debug(TAG,"load standard item %s to selection "+
                            "(id/type=%s, status=%s)",category,item.getId(),item.getStatus());
            // Messages combine sms and mms counts and sizes, and attachment sizes add without a
            // count. For example, sms 40 items and 80,000 B, mms 3 items and 300,000 B, plus
            // 1,200,000 B of attachments give 43 items and 1,580,000 B.
            if (category.equals("sms.sync") || category.equals("mms.sync")) {
                messagesCount += item.getCount();
                messagesSize += item.getSize();
                // Only the denial log below reads this; the status of the last message item wins.
                status = item.getStatus();

            } else if (category.equals("mms.sync.attachments")) {
                messagesSize = messagesSize + item.getSize();
            } else if (isNonTransferrable(category)) {
                if (isScanningEnabled() && isCategoryAllowed(category, this.sourceOs)) {
                    hashMap.put(category, new MctSelection(category, getCategoryTitle(category),
                            item.getCount(), getCategoryIcon(category), MctSelection.SelectionType.NON_TRANSFERABLE, getNonTransferableLabel(category)));
                    mLog.debug(TAG,"std added %s, selectionType=%s to hashMap",category,
                            hashMap.get(category).getSelectionType().toString());
                    if(!checkTransferButton) {
                        clearSelection(category);
                    }
                    hasTransferables = true;
                }
            } else if (category.equals("contacts.sync") && isCategoryAllowed("contacts.sync", this.sourceOs)) {
                // Contacts and call logs only accumulate here. Their rows are built after the
                // loop, once permissions have been reviewed.
                contactsCount += item.getCount();
                contactsSize += item.getSize();
                mLog.debug(TAG, "contacts: count=%d, size=%d",contactsCount,contactsSize);
            } else if (category.equals("calllogs.sync") && isCategoryAllowed("calllogs.sync", this.sourceOs)) {
                callLogsCount += item.getCount();
                callLogsSize += item.getSize();
                mLog.debug(TAG, "call logs: count=%d, size=%d",callLogsCount,callLogsSize);
            } else {
                boolean isSupportedCategory = isCategoryAllowed(category, this.sourceOs);
                if (isSupportedCategory) {
                    // Any other allowed key becomes its own row. A key UiUtils disallows gets a
                    // denied row with count 0. Otherwise the row starts checked when non-empty and
                    // auto-check is on, and an empty item is shown with size 0.
                    boolean categoryCheck = (item.getCount() > 0);
                    categoryCheck = this.noAutoCheck ? false : categoryCheck;
                    MctSelection selection = null;
                    if (!UiUtils.isKeyAllowed(category)){// requires permission
                        selection = new MctSelection(category, getCategoryTitle(category),
                                0, getCategoryIcon(category), MctSelection.SelectionType.PERMISSION_DENY);
                    }
                    else {
                        selection = new MctSelection(category, getCategoryTitle(category),
                                item.getCount(), 0, item.getCount() > 0 ? item.getSize() : 0,
                                categoryCheck,
                                getCategoryIcon(category),
                                formatTime(item.getSize()));
                    }
                    hashMap.put(category, selection);
                    mLog.debug(TAG,"std added %s, selectionType=%s to hashMap",category,
                            hashMap.get(category).getSelectionType().toString());
                } else {
                    if(!checkTransferButton) {
                        clearSelection(category);
                    }
                }
            }

        }

        // ignore messages.sync in case of file sharing
        boolean add_messages = !fileSharingMode && isCategoryAllowed("messages.sync", this.sourceOs);
        // This review uses the UiUtils key permission for sms.sync rather than the source status
        // used by the partial pass.
        if (add_messages) {
            boolean permissionAllowed = mPermissionManager.hasMessagesPermission();

            if(!UiUtils.isKeyAllowed("sms.sync")) {
                mLog.debug(TAG, "Final Source Message Permission = %b(%s)", false,status);
                permissionAllowed = false;
            }
            if (permissionAllowed && isOtgModeActive()) {
                OTGManager.initialize(getApplicationContext(), mLog, null);
                if (OTGManager.isSmsEncrypted()) {
                    permissionAllowed = false;
                }
            }

            if (!permissionAllowed) {
                // will deny both messages/text and mms
                MctSelection denied = new MctSelection("messages.sync",
                        getCategoryTitle("messages.sync"), 0, getCategoryIcon("messages.sync"), MctSelection.SelectionType.PERMISSION_DENY);
                messagesSelected = false;

                if (!checkTransferButton) {
                    clearMessageSelections();
                }

                if (isCategoryAllowed("messages.sync", this.sourceOs)) {
                    mPermissionHelper.addDeniedPermission("messages.sync", denied);
                    hashMap.put("messages.sync", denied);
                    mLog.debug(TAG, "no permission, added %s, selectionType=%s to hashMap", "messages.sync",
                            denied.getSelectionType().toString());
                }

            } else {

                // For example, 43 messages with messagesSelected true keep the row checked, while
                // 0 messages turn the flag off and clear all message keys below.
                messagesSelected = messagesCount > 0 && add_messages && messagesSelected;
                if (add_messages) {
                    boolean messagesCategoryCheck = messagesSelected;
                    if (noAutoCheck) {
                        messagesSelected = false;
                        messagesCategoryCheck = false;
                    }
                    // The size is shown only when there are messages, though the time label is
                    // still computed from the summed size.
                    MctSelection mctSelection = new MctSelection("messages.sync", getCategoryTitle("messages.sync"),
                            messagesCount, 0, messagesCount > 0 ? messagesSize : 0, messagesCategoryCheck, getCategoryIcon("messages.sync"), formatTime(messagesSize));
                    hashMap.put("messages.sync", mctSelection);
                    mLog.debug(TAG,"added %s, selectionType=%s to hashMap", "messages.sync",
                            hashMap.get("messages.sync").getSelectionType().toString());
                }

                if (!messagesSelected) {
                    // will un-check messages category...
                    clearMessageSelections();
                }
            }

        }
        else{
            if(!checkTransferButton) {
                clearMessageSelections();
            }
        }

        // contacts
        boolean addContacts = !fileSharingMode && isCategoryAllowed("contacts.sync", this.sourceOs);
        if (addContacts) {
            boolean permissionAllowed = mPermissionManager.hasContactsPermission();
            if(permissionAllowed && UiUtils.isKeyAllowed("contacts.sync")){
                permissionAllowed = true;
            }
            else{
                permissionAllowed = false;
            }

            if (permissionAllowed && isOtgModeActive()) {
                mLog.debug(TAG, "OTG Contacts Permission review: target/inventory were allowed...");
                OTGManager.initialize(getApplicationContext(), mLog, null);
                if (OTGManager.isContactsDenied()) {
                    mLog.debug(TAG, "OTG: Source Contacts final Permission were denied!!!");
                    permissionAllowed = false;
                }
            }

            // A denied contacts row is always registered and listed; only the deselection depends
            // on is_initial.
            if (!permissionAllowed) {
                contactsSelected = false;

                MctSelection denied = new MctSelection("contacts.sync", getCategoryTitle("contacts.sync"),
                        0, getCategoryIcon("contacts.sync"), MctSelection.SelectionType.PERMISSION_DENY);
                if (!checkTransferButton) {
                    clearContactsSelections();

                }
                mPermissionHelper.addDeniedPermission("contacts.sync", denied);
                hashMap.put("contacts.sync", denied);
                mLog.debug(TAG,"std (contacts denied) added %s, selectionType=%s to hashMap", "contacts.sync",
                        denied.getSelectionType().toString());
            } else {
                // A row stays checked only if the user still wants contacts and there is something
                // to copy. An unchecked contacts row is also deselected in the transfer selection,
                // whatever is_initial is.
                boolean contactsCategoryCheck = contactsCount > 0 && contactsSelected;
                if (noAutoCheck) {
                    contactsCategoryCheck = false;
                }
                MctSelection mctSelection = new MctSelection("contacts.sync", getCategoryTitle("contacts.sync"),
                        contactsCount, 0, contactsSize, contactsCategoryCheck, getCategoryIcon("contacts.sync"), formatTime(contactsSize));
                hashMap.put("contacts.sync", mctSelection);
                mLog.debug(TAG,"std added %s, selectionType=%s to hashMap", "contacts.sync",
                        hashMap.get("contacts.sync").getSelectionType().toString());
                if(!contactsCategoryCheck){
                    clearSelection("contacts.sync");
                }
            }

        }

        // call logs
        boolean addCallLogs = !fileSharingMode && isCategoryAllowed("calllogs.sync", this.sourceOs);
        if (addCallLogs) {
            boolean permissionAllowed = mPermissionManager.hasCallLogsPermission();
            if(permissionAllowed && UiUtils.isKeyAllowed("calllogs.sync")){
                permissionAllowed = true;
            }
            else{
                permissionAllowed = false;
            }

            if(permissionAllowed && isOtgModeActive()){
                mLog.debug(TAG, "OTG Call Logs Permission review: target/inventory were allowed...");
                OTGManager.initialize(getApplicationContext(), mLog, null);
                if(OTGManager.isCallsDenied()){
                    mLog.debug(TAG,"OTG: Source Call Logs final Permission were denied!!!");
                    permissionAllowed = false;
                }
            }

            if (!permissionAllowed) {
                callLogsSelected = false;

                MctSelection denied = new MctSelection("calllogs.sync", getCategoryTitle("calllogs.sync"),
                        0, getCategoryIcon("calllogs.sync"), MctSelection.SelectionType.PERMISSION_DENY);
                if (!checkTransferButton) {
                    clearSelection("calllogs.sync");
                }
                mPermissionHelper.addDeniedPermission("calllogs.sync", denied);
                hashMap.put("calllogs.sync", denied);
                mLog.debug(TAG,"std (call logs denied) added %s, selectionType=%s to hashMap","calllogs.sync",
                        denied.getSelectionType().toString());
            } else {
                boolean categoryCheck = callLogsCount > 0 && callLogsSelected;
                if (noAutoCheck) {
                    categoryCheck = false;
                }
                MctSelection mctSelection = new MctSelection("calllogs.sync", getCategoryTitle("calllogs.sync"),
                        callLogsCount, 0, callLogsSize, categoryCheck, getCategoryIcon("calllogs.sync"), formatTime(callLogsSize));
                hashMap.put("calllogs.sync", mctSelection);
                mLog.debug(TAG,"std added %s, selectionType=%s to hashMap (count=%d, size=%d)",
                        "calllogs.sync", hashMap.get("calllogs.sync").getSelectionType().toString(),
                        mctSelection.getCount(), mctSelection.getSize());
                if(!categoryCheck){
                    clearSelection("calllogs.sync");
                }
            }

        }

        // Media counts and sizes depend on the spinner's time span, so it is applied before they
        // are read.
        int timeSpan = spinner.getSelectedValue();
        applyTimeSpan(timeSpan);

        List<TransferableCategory> categories = getTransferableCategories(timeSpan);

        for (TransferableCategory category : categories) {
            if (isCategoryAllowed(category.getName(), this.sourceOs)) {
                MctSelection selection = null;
                if (!UiUtils.isKeyAllowed(category.getName())) {
                    selection = new MctSelection(category.getName(), getCategoryTitle(category.getName()),
                            0, getCategoryIcon(category.getName()), MctSelection.SelectionType.PERMISSION_DENY);
                } else { // typical (transferable) media case
                    // Media rows take their count, transferred files and size in bytes straight
                    // from the category, and start checked when non-empty and auto-check is on.
                    boolean categoryCheck = category.getCount() > 0;
                    categoryCheck = this.noAutoCheck ? false : categoryCheck;

                    selection = new MctSelection(category.getName(), getCategoryTitle(category.getName()),
                            category.getCount(), category.getTransferredFiles(),
                            category.getSizeInBytes(), categoryCheck,
                            getCategoryIcon(category.getName()),
                            formatTime(category.getSizeInBytes()));
                }
                hashMap.put(category.getName(), selection);
                mLog.debug(TAG,"media added %s, selectionType=%s to hashMap",category.getName(),
                        hashMap.get(category.getName()).getSelectionType().toString());
            }
            else{
                if(!checkTransferButton) {
                    clearSelection(category.getName());
                }
            }
        }

        consolidateCloudContent(hashMap);

        // Denied rows are registered with mPermissionHelper again only for ios or android sources;
        // an unknown source skips this step.
        final Collection<MctSelection> selections = hashMap.values();

        // permissions management...
        if(this.sourceOs == QRCode.Os.ios){
            denyPermissions(selections);
        }
        else if(this.sourceOs == QRCode.Os.android){
            denyPermissions(selections);
        }

        //Add the updated selections to the adapter, with the user's saved checks applied again
        runOnUiThread(new AbstractSelectDynamicContentActivity$3(this, selections));
        if (checkTransferButton) {
            checkEnableTransferButton();
        }

        // Records are appended only when the collection has a contents list. Each starts with the
        // available items and bytes and zero for the selected, transferred and failed values, and
        // every call appends a new set.
        Contents contents = mDataCollectionWrapper.getCollection().getContents();
        if(contents != null){
            List<Content> contentList = contents.getContents();
            for (Map.Entry<String, MctSelection> sent : hashMap.entrySet()) {
                final String key = sent.getKey();
                MctSelection value = sent.getValue();
                mLog.debug(TAG, "loadAdapterFinal : updating MCTContent : " + value.getName() + " : " + value.getCount() + " : " + value.getSize());

                if (contentList != null) {
                    Content content = new Content();
                    content.putString("name", key);
                    content.putInt("available_items", value.getCount());
                    content.putLong("available_bytes", value.getSize());
                    content.putInt("selected_items", 0);
                    content.putLong("selected_bytes", 0L);
                    content.putInt("transferred_items", 0);
                    content.putLong("transferred_bytes", 0L);
                    content.putInt("failed_items", 0);
                    content.putLong("failed_bytes", 0L);
                    contentList.add(content);
                }
            }
        }

        mLog.debug(TAG,"loadAdapterFinal() - end");
    }

    /**
     * Returns the label for one of the three non-transferable keys, or an empty string for any
     * other key.
     */
    private String getNonTransferableLabel(String category) {
        String label = "";
        if (category.equals("contacts.sync.nonTransferrable")) {
            label = getResources().getString(R.string.non_transferable_contacts);
        } else if (category.equals("videos.sync.nonTransferrable")) {
            label = getResources().getString(R.string.non_transferable_videos);
        } else if (category.equals("photos.sync.nonTransferrable")) {
            label = getResources().getString(R.string.non_transferable_photos);
        }

        return label;
    }

    /**
     * Registers every permission-denied row in the collection with mPermissionHelper under its
     * key.
     */
    private void denyPermissions(Collection<MctSelection> selections){
        for(MctSelection sel : selections) {
            if (sel.getSelectionType().equals(MctSelection.SelectionType.PERMISSION_DENY))
            {
                mPermissionHelper.addDeniedPermission(sel.getKey(), sel);
            }
        }
    }

    /**
     * Posts the decision to the UI thread, so loaders on other threads can call it.
     */
    private void checkEnableTransferButton(){

        mLog.debug(TAG, "checkEnableTransferButton() - enter");
        if(!transferStarted.get()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button is enabled only when at least one row is checked and ($4) the
                    // selection fits isTransferAllowed. With no adapter it counts as nothing
                    // checked and all transfer controls are disabled.
                    if (adapter != null && adapter.getCheckedCount() > 0) {
                        transferEnabled = true;
                        transferButton.setEnabled(true);
                        transferButton.setClickable(true);
                        if (secondaryButton != null) {
                            secondaryButton.setEnabled(true);
                        }
                        updateTransferControls();
                        new AbstractSelectDynamicContentActivity$4(AbstractSelectDynamicContentActivity.this).run();
                    } else {
                        transferEnabled = false;
                        disableTransferButtons();
                    }
                    if(useActionBarItem) {
                        invalidateOptionsMenu();
                    }
                }
            });
        }

        mLog.debug(TAG,"checkEnableTransferButton() - end");
    }

    /**
     * Sends the user's choices for categories the source OS allows as key:1 or key:0 entries, each
     * ending with ';'. For example, photos checked and music unchecked give
     * "photos.sync:1;music.sync:0;". Exceptions from the service are logged and swallowed, and
     * retrieving is set again in the finally block.
     */
    public final void requestUserInventory(ArrayList<MctSelection> selections) {
        try {
            long startTime = System.currentTimeMillis();
            StringBuilder inventory = new StringBuilder();
            for (MctSelection selection : selections) {
                if(isCategoryAllowed(selection.getKey(), sourceOs)) {
                    inventory.append(selection.getKey());
                    inventory.append(":");
                    inventory.append(selection.isChecked() ? "1" : "0");
                    inventory.append(";");
                }
            }

            boolean retrieved = false;
            retrieving = false;

            mLog.debug(TAG, "about to ask for userInventory=%s", inventory.toString());
            try {
                if (transferService != null) {
                    mLog.debug(TAG,"have transferService:  localVer=%s", transferService.getLocalVersion());
                    transferService.fetchItems(inventory.toString(), 40000, null, 100000, true);
                    retrieved = transferService.isMediaRetrieved();
                }
            } catch (Exception e) {
                mLog.debug(TAG, "ERROR: isMediaRetrieved()", e, new Object[0]);
            }finally{
                retrieving = true;
                mLog.debug(TAG, "transferService.fetchItems(), retrieved=%b, time=%d",
                        retrieved, (System.currentTimeMillis() - startTime));
            }

        } catch (Exception e) {
            mLog.debug(TAG, "ERROR: SomeException()", e, new Object[0]);
        }

    }

    /**
     * Picks one of four panel states in priority order: file sharing shows the limit controls,
     * then isTransferAllowed shows them with the spinner, a pending size shows progress, and
     * anything else shows the empty state. The file sharing branch changes the view on the
     * caller's thread, while the others post to the UI thread.
     */
    public final void updateTransferControls(){
        if(this.fileSharing){
            limitControls.setVisibility(View.VISIBLE);
        }
        else if(isTransferAllowed()) {
            showTransferLimitControls();
        }
        else if(pendingTransferSize > 0){
            showTransferProgress();
        }
        else{
            showEmptyState();
        }
    }

    /**
     * An empty anonymous subclass, so each call yields a new details object for the caller to
     * fill.
     */
    final RestoreDetails createRestoreDetails() {
        return new RestoreDetails() {
        };
    }

    // contacts, messages and call logs without a reported size are estimated per item
    protected static void estimateSize(MctSelection selection, long movingAverage) {
        // Only contacts, messages and call logs are estimated, at 1024 bytes per item and only
        // when no size is set. For example, 500 call logs become 512,000 bytes.
        if(selection.getSize() == 0) {
            if ((selection.getKey().equals("contacts.sync"))
                    || (selection.getKey().equals("messages.sync"))
                    || (selection.getKey().equals("calllogs.sync"))) {
                selection.setSize(selection.getCount() * 1024L);
            }
        }
    }

    // transfer limit

    protected final void showTransferLimitControls() {
        // The panel methods post to the UI thread and need initViews to have found containerView,
        // progressContainer, spinner and limitControls; only infoView may be missing.
        mLog.debug(TAG,"showTransferLimitControls()");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
                containerView.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                limitControls.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the spinner, the limit controls and both transfer panels, and leaves only the size
     * info line visible.
     */
    protected final void showEmptyState(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
                containerView.setVisibility(View.GONE);
                limitControls.setVisibility(View.GONE);
                sizeInfoView.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        });
    }

    protected final void showTransferProgress(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
                containerView.setVisibility(View.VISIBLE);
                limitControls.setVisibility(View.GONE);
                sizeView.setVisibility(View.VISIBLE);
                sizeInfoView.setVisibility(View.VISIBLE);

                spinner.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Leaves the limit controls, the spinner and the info line as they are.
     */
    protected final void hideTransferPanel(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                containerView.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the same view states as showEmptyState; disableTransferButtons uses it.
     */
    protected final void showDisabledState(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
                containerView.setVisibility(View.GONE);

                limitControls.setVisibility(View.GONE);
                sizeInfoView.setVisibility(View.VISIBLE);

                progressContainer.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Messages are one row but four keys, so all four are deselected together and the flag
     * follows.
     */
    final void clearMessageSelections() {
        mMobileContentTransfer.setCategorySelected("messages.sync", false, 0);
        mMobileContentTransfer.setCategorySelected("sms.sync", false, 0);
        mMobileContentTransfer.setCategorySelected("mms.sync", false, 0);
        mMobileContentTransfer.setCategorySelected("mms.sync.attachments", false, 0);
        messagesSelected = false;
    }

    /**
     * Leaves contactsSelected as it is; only the transfer selection changes.
     */
    final void clearContactsSelections() {
        mMobileContentTransfer.setCategorySelected("contacts.sync", false, 0);
        mMobileContentTransfer.setCategorySelected("contacts.sync.nonTransferrable", false, 0);
    }

    /** The screen runs inside another app (the SDK) rather than as this app; no by default. */
    protected boolean isSdkMode() {
        return false;
    }

    /**
     * These four keys are the ones the second partial pass and updateAdapter handle.
     */
    protected static boolean isMediaCategory(String key) {
        return "photos.sync".equals(key) || "videos.sync".equals(key) || "music.sync".equals(key) || "document.sync".equals(key);
    }

    /** 1 while a transfer is pending or possible, 0 when nothing is selected. */
    final int computeTransferStatus() {
        // For example, a pending size of 0 and a selected size of 2,048 give 1; both at 0 give 0.
        return pendingTransferSize > 0 || selectedContentSize > 0 ? 1 : 0;
    }

    /** Shows the status line only while there is something to transfer. */
    protected final void updateStatus(final int status) {
        // Without a status view the call does nothing; any status above 0 shows the line.
        if (statusView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusView.setVisibility(status > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /** Hooks of the selection screen; the screens that need them override these. */
    protected void onDefaultMessagingAppSet() {
    }

    protected void onFirstPartialInventory() {
    }

    protected void onSecondaryButtonClicked() {
    }

    protected void restoreState() {
    }

    protected void onContentReloaded() {
    }

    /**
     * Both bridges run the same button check, for code that holds only an activity reference.
     */
    static void refreshTransferState(AbstractSelectDynamicContentActivity activity) {
        activity.checkEnableTransferButton();
    }

    static void refreshSelectionState(AbstractSelectDynamicContentActivity activity) {
        activity.checkEnableTransferButton();
    }

    /**
     * Lets other classes set or reset whether handleTransfer treats the non-transferable warning
     * as already shown.
     */
    static void markNonTransferable(AbstractSelectDynamicContentActivity activity, boolean shown) {
        activity.transferDialogShown = shown;
    }

    static void updateContactsPermission(AbstractSelectDynamicContentActivity activity, boolean checked) {
        activity.mediaPermissionChecked = checked;
    }

    /**
     * Returns the display title of the category.
     */
    static String getDeniedPermissionNames(AbstractSelectDynamicContentActivity activity, String category) {
        return activity.getCategoryTitle(category);
    }

    static void handleTransferBroadcast(AbstractSelectDynamicContentActivity activity, Intent intent) {
        activity.onContentProgress(intent);
    }

    static void prepareTransfer(AbstractSelectDynamicContentActivity activity) {
        activity.handleTransfer();
    }

    /**
     * The line under the screen's title.
     */
    protected final void setSubtitleRes(int resId) {
        if (headerView != null) {
            headerView.setText(resId);
        }
    }

    final void clearSelection(String category) {
        mMobileContentTransfer.setCategorySelected(category, false, 0);
    }

    /**
     * Must run after setContentView. The transfer button, spinner, loading view, limit view and
     * panels must exist in the layout, while the secondary button and info view may be absent.
     */
    protected void initViews() {

        headerView = (TextView) findViewById(R.id.header_view);
        footerView = (TextView) findViewById(R.id.footer_view);
        statusView = (TextView) findViewById(R.id.status_view);

        hasLimitConfig = getResources().getBoolean(R.bool.has_limit_config);

        containerView = findViewById(R.id.container_view);
        limitControls = findViewById(R.id.limit_controls);
        etaView = (TextView) findViewById(R.id.eta_view);
        limitView = (TextView) findViewById(R.id.limit_view);

        sizeView = (TextView) findViewById(R.id.size_view);
        infoView = (TextView) findViewById(R.id.info_view);
        summaryView = (TextView) findViewById(R.id.summary_view);
        sizeInfoView = (TextView) findViewById(R.id.size_info_view);
        warningView = (TextView) findViewById(R.id.warning_view);

        transferButton = (Button) findViewById(R.id.transfer_button);
        progressContainer = findViewById(R.id.progress_container);

        transferButton.setHeight(1);
        transferButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In no-auto-check mode this pushes the adapter's checks first, so handleTransfer
                // works from the user's final choice.
                initializeSelectedDataCategories();
                handleTransfer();
            }
        });

        // The secondary button skips initializeSelectedDataCategories and goes straight to
        // handleTransfer.
        if(getResources().getBoolean(R.bool.show_secondary_button)) {
            secondaryButton = (Button) findViewById(R.id.secondary_button);
            if (secondaryButton != null) {
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setEnabled(false);
                secondaryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleTransfer();
                    }
                });
            }
        }

        spinner = (TransferContentSpinner) findViewById(R.id.transfer_content_spinner);
        spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Time-span changes are ignored until selection is initialized and a list exists.
                if(initialized && adapter != null) {
                    updateAdapter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinner.setVisibility(View.GONE); // not yet
        listView = (ListView) findViewById(R.id.list_view);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        transferButton.setEnabled(false);
        transferButton.setClickable(false);

        spinner.setEnabled(false);
        this.hideTransferPanel();
    }

    /**
     * Inflate the menu items for use in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // With the action bar mode off, returning false shows no options menu.
        if(useActionBarItem) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.select_content, menu);
            return super.onCreateOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning transferEnabled keeps the menu from showing while transfer is disabled;
        // without the transfer item the menu shows as usual.
        MenuItem item = menu.findItem(R.id.action_transfer);
        if (item != null) {
            item.setEnabled(this.transferEnabled);
            return this.transferEnabled;
        } else
            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In action bar mode any menu item starts the transfer, because the item id is not
        // checked.
        if(useActionBarItem) {
            mLog.debug(TAG, "About to handleTransfer() from mUseActionBarItem selected!");
            handleTransfer();
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: the non-transferable warning when such groups exist, contacts are
     * selected and the warning has not been shown; then the default messaging app question when
     * messages are allowed, selected and need it; then startTransfer. Both checks come back later:
     * the dialog's OK calls this again, and an accepted messaging request starts the transfer from
     * onActivityResult.
     */
    final void handleTransfer() {
        if(initialized){
            mLog.debug(TAG,"handleTransfer() mIsInitialized");
            if (hasTransferables && !transferDialogShown) {
                if (contactsSelected) {
                    showTransferErrorDialog();
                    return;
                }
            }
            if (isCategoryAllowed("messages.sync", this.sourceOs)) {
                boolean needMessagingApp = isDefaultSmsRequired(messagesSelected);
                if (needMessagingApp) {
                    if (!requestDefaultMessagingApp()) {
                        return;
                    }
                }
            }

            startTransfer();
        }
    }

    /**
     * A limit of 0 MB gives 0 bytes, which allowTransfer treats as no limit.
     */
    protected void initTransferLimit() {
        // getTransferLimitMb returns the transfer limit in megabytes here.
        long limitInMB = getTransferLimitMb();
        mLog.debug(TAG, "Transfer limit is " + String.valueOf(limitInMB) + " MB");
        this.transferLimitBytes = limitInMB;
        this.transferLimitBytes = this.transferLimitBytes * ONE_MB;
        limitView.setText(formatSize(this.transferLimitBytes));
    }

    /**
     * SDK mode always allows the transfer. Otherwise at least one row must be checked and the
     * remaining space above 0, and a set limit must hold the size. For example, with 524,288,000
     * B, 600,000,000 B is refused and 400,000,000 B allowed, while a remaining space of 0 always
     * refuses. The size is not compared with the remaining space.
     */
    public final boolean allowTransfer(long remainingSpace, long sizeInBytes) {
        if(isSdkMode()){
            return true;
        }

        boolean isAllowed = false;

        // Outside SDK mode the adapter must exist here.
        final int count = adapter.getCheckedCount();
        mLog.debug(TAG, "allowTransfer(): remainingSpace=%d, sizeInBytes=%d, checkedCount=%d", remainingSpace,sizeInBytes,count);

        isAllowed = (count > 0 && remainingSpace > 0);
        mLog.debug(TAG,"allowTransfer(): result1=%b",isAllowed);

        if(isAllowed && this.transferLimitBytes > 0){
            isAllowed = (sizeInBytes <= this.transferLimitBytes);
            mLog.debug(TAG,"allowTransfer(): result2=%b",isAllowed);
        }

        mLog.debug(TAG,"allowTransfer(): return result=%b", isAllowed);
        return isAllowed;
    }

    /**
     * An error dialog with a single OK button whose listener calls handleTransfer again; closing
     * it another way does not continue the transfer.
     */
    private void showTransferErrorDialog() {
        String title = getString(R.string.non_transferable_dialog_title);
        String message = getString(R.string.non_transferable_dialog_message);
        // Set before the dialog is shown, so the OK callback's call to handleTransfer does not
        // show the dialog again.
        transferDialogShown = true;
        DialogDetails details = new DialogDetails(AbstractSelectDynamicContentActivity.this,
                DialogDetails.MessageType.ERROR, title, message,
                getResources().getString(R.string.dialog_ok), null);
        details.setPositiveListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleTransfer();
                    }
                });

        DialogFactory.createDialog(details).show();
    }

    /**
     * Returns true when no change of default messaging app is needed, so the caller can go on.
     * When enableMessagingComponents reports true, the question activity is launched with the
     * messages count and this returns false.
     */
    private boolean requestDefaultMessagingApp() {
        boolean ret = true;
        if (mDefaultMessagingAppUtils.enableMessagingComponents()) {
            ret = false;
            Intent intent = new Intent(
                    AbstractSelectDynamicContentActivity.this,
                    SetDefaultMessagingAppQuestionActivity.class);
            // The messages count goes into the intent only when a messages row exists.
            MctSelection selection = adapter.findByKey("messages.sync");
            if (selection != null) {
                intent.putExtra("messages_count", selection.getCount());
            }

            startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_SMS_APP);
        }
        return ret;
    }

    /**
     * False whenever messages are not selected. Otherwise the answer comes from checkNeedDefault,
     * passed the debug property force.need.to.be.default.sms.app, which defaults to false.
     */
    protected boolean isDefaultSmsRequired(boolean b) {
        return b &&
                mDefaultMessagingAppUtils.checkNeedDefault(mDebugProperties
                        .getBooleanProperty("force.need.to.be.default.sms.app",
                                false));
    }

    /**
     * Removes a space plus the category suffix. For example, with a suffix of "Sync", "Photos
     * Sync" becomes "Photos", while text holding the suffix without a space before it is returned
     * unchanged.
     */
    private String stripSuffix(String text) {
        if (text != null && text.contains(getString(R.string.category_suffix))) {
            return text.replace(" " + getString(R.string.category_suffix), "");
        }
        return text;
    }

    /**
     * Called on the UI thread from checkEnableTransferButton; it also switches the panels to the
     * disabled state.
     */
    private void disableTransferButtons() {
        transferButton.setEnabled(false);
        transferButton.setClickable(false);
        showDisabledState();
        if (secondaryButton != null) {
            secondaryButton.setEnabled(false);
        }
    }

    // pushes the adapter's checked state to the transfer selection
    private void initializeSelectedDataCategories() {
        try {
            // This only acts in noAutoCheck mode. Checking contacts always deselects the
            // non-transferable contacts group. An exception is only logged, and the click handler
            // still goes on to handleTransfer.
            if (noAutoCheck && adapter != null) {
                ArrayList<MctSelection> list = adapter.getAllItems();
                for (int i = 0; i < list.size(); i++) {
                    MctSelection selection = list.get(i);
                    // Messages and contacts keys match ignoring case; every other row is pushed
                    // under its own key as checked or cleared.
                    if (selection.getKey().equalsIgnoreCase("messages.sync")) {
                        if (selection.isChecked()) {
                            mMobileContentTransfer.setCategorySelected("messages.sync", true, 0);
                            mMobileContentTransfer.setCategorySelected("sms.sync", true, 0);
                            mMobileContentTransfer.setCategorySelected("mms.sync", true, 0);
                            mMobileContentTransfer.setCategorySelected("mms.sync.attachments", true, 0);
                            messagesSelected = true;
                        } else {
                            clearMessageSelections();
                        }
                    } else if (selection.getKey().equalsIgnoreCase("contacts.sync")) {
                        if (selection.isChecked()) {
                            mMobileContentTransfer.setCategorySelected("contacts.sync", true, 0);
                            mMobileContentTransfer.setCategorySelected("contacts.sync.nonTransferrable", false, 0);
                        } else {
                            clearContactsSelections();
                        }
                    } else if (selection.isChecked()) {
                        mMobileContentTransfer.setCategorySelected(selection.getKey(), true, 0);
                    } else {
                        clearSelection(selection.getKey());
                    }
                }
            }
        } catch (Exception e) {
            mLog.debug(TAG,
                    "Exception in initializeSelectedDataCategories() : AbstractSelectDynamicContentActivity",
                    new Object[]{e});
            e.printStackTrace();
        }
    }

    // refreshes media counts and sizes for the selected time span
    private void updateAdapter() {
        // Only selectable media rows change. A category missing from the new list drops to count 0
        // and size 0; for example, a span with no photos sets the photos row to 0 items. Checks
        // are kept, and the button is checked again after the redraw.
        int timeSpan = spinner.getSelectedValue();
        applyTimeSpan(timeSpan);
        List<TransferableCategory> categories = getTransferableCategories(timeSpan);
        for (MctSelection selection : filterSelections(adapter.getAllItems(), sourceOs)) {
            if (isMediaCategory(selection.getKey())) {
                if (selection.isSelectable()) {
                    String key = selection.getKey();
                    TransferableCategory match = null;
                    if (categories != null && key != null) {
                        for (TransferableCategory category : categories) {
                            if (key.equalsIgnoreCase(category.getName())) {
                                match = category;
                                break;
                            }
                        }
                    }
                    selection.setCount(match != null ? match.getCount() : 0);
                    selection.setSize(match != null ? match.getSizeInBytes() : 0L);
                }
                mLog.debug(TAG, "updateAdapter(): itemkey=%s, checked=%b, timespan=%d", selection.getKey(),
                        selection.isChecked(), timeSpan);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                checkEnableTransferButton();
            }
        });
    }

    /**
     * Handles two kinds of broadcast. With an OTG session active it carries trust and analysis
     * progress, shown in infoView and loadingView, and only the first matching extra is acted on.
     * Otherwise it carries the partial inventory. OTGManager.initialize is called on every
     * broadcast.
     */
    private void onContentProgress(Intent intent) {
        if (OTGManager.initialize(getApplicationContext(), mLog, null).isActive()) {
            if (intent.hasExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_TRUST_NEEDED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (infoView != null) {
                            infoView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                return;
            }
            if (intent.hasExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_TRUST_OBTAINED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                    }
                });
                return;
            }
            if (intent.hasExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_ANALYZING")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
            if (intent.hasExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA")) {
                if (intent.hasExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA2")) {
                    // With both extras the text shows both values, so 40 and 75 give "40% (75%)".
                    // A main percentage of 0 leaves the text as it was.
                    final int percentage = intent.getIntExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", 0);
                    final int secondaryPercentage = intent.getIntExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA2", 0);
                    if (percentage > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (infoView != null) {
                                    infoView.setText(percentage + "% (" + secondaryPercentage + "%)");
                                }
                            }
                        });
                    }
                    return;
                }
                final int percentage = intent.getIntExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", 0);
                if (percentage > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (infoView != null) {
                                infoView.setText(percentage + "%");
                            }
                        }
                    });
                }
                return;
            }
        } else {
            // Each partial inventory updates the UiUtils config before the list is touched.
            String partialInventory = intent.getStringExtra("partial-inventory");
            if (partialInventory != null) {
                UiUtils.setConfig(partialInventory);
                if (!partialLoaded) {
                    onFirstPartialInventory();
                    partialLoaded = true;
                }
                mLog.debug(TAG, "loadAdapterPartial(" + partialInventory + ")");
                // The first partial inventory builds the list and attaches it to the list view;
                // later ones refresh the same adapter in place.
                if (adapter == null) {
                    initAdapterFromPartialCatalog(partialInventory);
                    listView.setAdapter(adapter);
                } else {
                    // The refresh starts from the placeholders, lays the current rows over them by
                    // key, then clears every count, so this inventory's counts replace the old
                    // ones instead of adding to them.
                    HashMap<String, MctSelection> hashMap = createSelectionMap(isMediaIncluded() && !fileSharingMode);
                    for (MctSelection selection : filterSelections(adapter.getAllItems(), sourceOs)) {
                        hashMap.put(selection.getKey(), selection);
                    }
                    for (MctSelection selection : hashMap.values()) {
                        selection.clearCount();
                    }
                    for (String category : Arrays.asList(partialInventory.split("\\s*;\\s*"))) {
                        List<String> paramList = Arrays.asList(category.split("\\s*:\\s*"));
                        if (paramList.size() != 3) {
                            continue;
                        }
                        String name = paramList.get(0);
                        int count = Integer.parseInt(paramList.get(1));
                        String status = paramList.get(2);
                        mLog.debug(TAG, "parsed category name=%s, count=%d, status=%s", name, count, status);
                        // sms and mms counts add up in the messages row, so sms 40 then mms 3 give
                        // 43. A row that turns non-empty becomes pending and takes the auto-check
                        // default; without the messages permission nothing changes.
                        if (isMessagesCategory(name)) {
                            MctSelection selection = hashMap.get("messages.sync");
                            if (selection != null && mPermissionManager.hasMessagesPermission()) {
                                int total = selection.getCount() + count;
                                if (total > 0) {
                                    selection.setCount(total);
                                    if (selection.getSelectionType() != MctSelection.SelectionType.PENDING) {
                                        selection.setSelectionType(MctSelection.SelectionType.PENDING);
                                        selection.setChecked(!noAutoCheck);
                                    }
                                }
                                selection.setScanning(isScanningStatus(status));
                                if (selection.getKey().equals("permission_messages")) {
                                    selection.setScanning(isScanningStatus(status));
                                    mLog.debug(TAG, "somehow %s scanning status = %b(%s)", selection.getKey(),
                                            isScanningStatus(status), status);
                                }
                            }
                            continue;
                        }
                        // Without the runtime permission, contacts and call logs counts are
                        // ignored and those rows keep a count of 0.
                        if ("contacts.sync".equals(name) && !mPermissionManager.hasContactsPermission()) {
                            mLog.debug(TAG, "(c)here %s perm is not granted!", name);
                            continue;
                        }
                        if ("calllogs.sync".equals(name) && !mPermissionManager.hasCallLogsPermission()) {
                            mLog.debug(TAG, "(l)here %s perm is not granted!", name);
                            continue;
                        }
                        MctSelection selection = hashMap.get(name);
                        if (selection != null) {
                            selection.setCount(count);
                            MctSelection.SelectionType selectionType = selection.getSelectionType();
                            // A row turns pending and takes the auto-check default only on its
                            // first non-empty count, so later updates keep the user's check.
                            // Non-transferable contacts never turn pending, and non-transferable
                            // rows never show as scanning.
                            if (count > 0 && selectionType != MctSelection.SelectionType.PENDING
                                    && !name.equals("contacts.sync.nonTransferrable")) {
                                selection.setSelectionType(MctSelection.SelectionType.PENDING);
                                selection.setChecked(!noAutoCheck);
                            }
                            selection.setScanning(isScanningStatus(status) && !isNonTransferrable(name));
                        }
                    }
                    // The same adapter is cleared and refilled, so the list view keeps its adapter
                    // and only the rows change.
                    adapter.clear();
                    consolidateCloudContent(hashMap);
                    for (MctSelection selection : hashMap.values()) {
                        estimateSize(selection, 1024L);
                        adapter.addSelection(selection);
                    }
                    adapter.sort(new MCTSelectionSortComparator());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                // The button check runs both after the first build and after each refresh.
                checkEnableTransferButton();
                mLog.debug(TAG, "loadAdapterPartial() - end");
            }
            // The status line follows the shared transfer status on every broadcast outside OTG
            // mode, even one without a partial inventory.
            updateStatus(ContentTransferBaseActivity.transferStatus);
        }
    }

    /* Orders selections by their position in the supported categories list. */
    class MCTSelectionSortComparator implements Comparator<MctSelection> {
        /**
         * Compares the indices of both keys in supportedCategories; a key missing from it has
         * index -1 and sorts before every listed key.
         */
        @Override
        public int compare(final MctSelection mctSel1, final MctSelection mctSel2) {
            return Integer.valueOf(supportedCategories.indexOf(mctSel1.getKey())).compareTo(supportedCategories.indexOf(mctSel2.getKey()));
        }
    }
}
