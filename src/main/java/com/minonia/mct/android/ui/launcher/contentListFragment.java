/*
 * Shows the content categories a user can pick for a transfer, keeps their checked state and sends
 * the transfer command. Rows come from ClientInventoryDataSet: the fragment registers itself as a
 * callback when its view is built, and each update merges the data set's selections with the
 * user's own choices in selectionsByKey before putting them into the adapter in categoryKeys
 * order. Selection changes, and inventory updates before a transfer starts, rerun
 * updateEstimatedSize. It totals size, count and time of checked items, checks free space in the
 * Downloads directory and enables or disables the transfer button through updateNextButton.
 * Clicking transfer calls sendTransferCommands, which broadcasts a partial or full transfer, sets
 * transferStarted to freeze the list and starts a background thread.
 */
package com.minonia.mct.android.ui.launcher;

import com.bridato.syncdrive.android.launcher.R;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.pairing.qr.QRCode;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements ClientInventoryCallback so the inventory data set can reach onInventoryUpdated and
 * onItemsSizeExceededDuringPartialTransfer. The view fields below stay null until createView runs,
 * which is why updateEstimatedSize and onItemsSizeExceededDuringPartialTransfer test them for
 * null.
 */
public class contentListFragment extends Fragment implements ClientInventoryCallback {
    /**
     * Set in onAttach. Adapter creation, tablet detection, the dialog and the broadcasts all read
     * it, so they need the fragment to be attached first.
     */
    Context context = null;
    /**
     * Whether this logger prints anything is decided in onAttach from the debuggable flag.
     */
    Log log = new LogImpl();
    private boolean debugEnabled = false;
    /**
     * Set true by sendTransferCommands; from then on updateAdapterDataSet ignores inventory
     * updates. No method of this class sets it back to false.
     */
    boolean transferStarted = false;

    /**
     * These text views are reassigned on every createView, so after a configuration change they
     * point at the rebuilt view tree, not the old one.
     */
    SnTCustomTextView sizeText = null;
    SnTCustomTextView timeText = null;
    SnTCustomTextView storageWarningText = null;
    /**
     * Only wired up here; the click handler and updateNextButton look the button up again from the
     * current view tree.
     */
    View transferButton = null;
    SnTCustomTextView transferButtonText = null;
    /**
     * Static, so it is shared by all instances and keeps its value when onCreateView finds no QR
     * code extra. It decides which string array defines the rows.
     */
    private static QRCode.Os sourceOs;

    /**
     * Set in onAttach only when the host context implements the interface; otherwise it stays
     * null.
     */
    public contentListFragment$IContentListSelections selectionsListener;

    /**
     * Points at this fragment itself; set in onCreate.
     */
    ClientInventoryCallback inventoryCallback;

    /**
     * Built in setOnItemSelectedListener before the adapter is constructed, because the adapter
     * receives it in its constructor.
     */
    protected SntContentAdapter$OnItemListener itemListener;

    /**
     * Category keys in row order, taken from one of three string arrays chosen by source OS and by
     * the tablet check.
     */
    protected List<String> categoryKeys;

    // Keep current selections
    HashMap<String, MctSelection> selectionsByKey = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.logDebug("contentListFragment", "onCreate()");

        inventoryCallback = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.logDebug("contentListFragment", "onCreateView()");

        String qrcode = null;
        // The QR code string comes from the hosting activity's launch intent. Without the extra,
        // qrcode stays null and sourceOs keeps its earlier value.
        final Intent data = getActivity().getIntent();
        if(data.hasExtra("QRCODE"))
            qrcode = data.getStringExtra("QRCODE");

        if(qrcode != null) {
            // Set source platform, based on QR code.
            QRCode qrCode = new QRCode(qrcode);
            sourceOs = qrCode.getOs();
        }

        // isRestart false means the layout is returned for the framework to attach, rather than
        // being added to container here.
        return createView(inflater, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log.logDebug("contentListFragment", "onViewCreated()");

        try {
            // The order of categoryKeys is the order of rows, because updateAdapterDataSet passes
            // each key's index to the adapter. It must be set before initTransferItemsList walks
            // it.
            if (sourceOs == QRCode.Os.ios) {
                categoryKeys = Arrays.asList(getResources().getStringArray(R.array.c));
            } else {
                // Sources other than iOS are split by the tablet check, which uses the context
                // stored in onAttach.
                if (ClientInventoryReceiver.isTablet(context)) {
                    categoryKeys = Arrays.asList(getResources().getStringArray(R.array.d));
                } else {
                    categoryKeys = Arrays.asList(getResources().getStringArray(R.array.b));
                }
            }
            // Needs the list view from the layout that onCreateView just returned.
            listView = (SNTListView) view.findViewById(R.id.f);
            contentListFragment.this.initTransferItemsList();
            // From here on, onInventoryUpdated refreshes the rows; onDestroyView undoes this
            // registration.
            ClientInventoryDataSet.getInstance();
            ClientInventoryDataSet.addCallback(contentListFragment.this);
            listView.setItemsCanFocus(true);

        }
        catch(Exception e) {
            // Any failure is only logged. Steps after the failing one are skipped, so the list or
            // the callback may stay unset.
            log.logDebug("contentListFragment", "Exception in onViewCreated(): " + e.toString());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onViewCreated does not run again for this manual inflation. createView with isRestart
        // true therefore rebuilds the content inside the existing root view and repeats the list
        // setup itself.
        createView((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), (ViewGroup) getView(), true);
    }

    /**
     * Inflates the layout, wires the cancel and transfer buttons and caches the text views. With
     * isRestart, container's old children are removed first and the new layout is added to it;
     * without it, the caller attaches the returned view.
     */
    private View createView(LayoutInflater inflater, ViewGroup container, boolean isRestart) {

        if(isRestart) {
            // container must be non-null on restart; onConfigurationChanged passes getView().
            container.removeAllViews();
        }

        // attachToRoot is false so the view comes back unattached; only the restart branch adds it
        // to container.
        View contentListView = inflater.inflate(R.layout.a, container, false);

        if(isRestart) {
            container.addView(contentListView);
        }

        View footer = null;
        // Footer views sit under R.id.h then R.id.i. Each lookup is null-checked so a layout
        // without them still inflates.
        View nodeView = contentListView.findViewById(R.id.h);
        if (nodeView != null) {
            footer = nodeView.findViewById(R.id.i);
        }

        View cancelButton = null;
        if (footer != null) {
            cancelButton = footer.findViewById(R.id.a);
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new contentListFragment$1(this));
        }

        if (footer != null) {
            transferButton = footer.findViewById(R.id.b);
        }

        if(transferButton != null) {
            // The handler disables this button again on click, before it sends the transfer
            // commands.
            transferButton.setOnClickListener(new contentListFragment$2(this));

            // The button starts unclickable; updateNextButton makes it clickable once the
            // selection is valid.
            transferButton.setClickable(false);
        }

        //Init Transfer button at start to disabled Status with alpha
        transferButtonText = (SnTCustomTextView)contentListView.findViewById(R.id.p);

        //Init estimated size text
        sizeText = (SnTCustomTextView)contentListView.findViewById(R.id.d);
        timeText = (SnTCustomTextView)contentListView.findViewById(R.id.e);
        storageWarningText = (SnTCustomTextView)contentListView.findViewById(R.id.c);

        // Mirrors onViewCreated, which runs only after the first inflation. A rebuilt view gets
        // its category keys, list, adapter data and callback here instead.
        if(isRestart) {
            try {
                if (sourceOs == QRCode.Os.ios) {
                    categoryKeys = Arrays.asList(getResources().getStringArray(R.array.c));
                } else {
                    if (ClientInventoryReceiver.isTablet(context)) {
                        categoryKeys = Arrays.asList(getResources().getStringArray(R.array.d));
                    } else {
                        categoryKeys = Arrays.asList(getResources().getStringArray(R.array.b));
                    }
                }
                listView = (SNTListView) contentListView.findViewById(R.id.f);
                initTransferItemsList();
                ClientInventoryDataSet.getInstance();
                ClientInventoryDataSet.addCallback(contentListFragment.this);
                listView.setItemsCanFocus(true);

            } catch (Exception e) {
                log.logDebug("contentListFragment", "Exception in onViewCreated(): " + e.toString());
            }
        }

        // The button text starts dimmed, and updateEstimatedSize below restores full alpha if
        // updateNextButton enables the button. During the first call from onCreateView, getView()
        // is still null, so that step changes nothing then.
        dimView(transferButtonText);

        // Update the estimated size and time
        updateEstimatedSize();

        return contentListView;
    }


    /**
     * Creates the adapter once, fills it through updateAdapterDataSet, then posts
     * contentListFragment$3 to the UI thread. setOnItemSelectedListener must run before the
     * constructor because itemListener is passed into it; later calls keep the existing adapter
     * and its listener.
     */
    private void initTransferItemsList() {
        log.logDebug("contentListFragment", "initTransferItemsList()");
        try {
            // Call once
            if (adapter == null) {
                setOnItemSelectedListener();
                // Needs context from onAttach. If it is null the call throws, the exception is
                // logged and the adapter stays null.
                adapter = new SntContentAdapter(context, itemListener, context.getResources().getString(R.string.b));
            }

            //Call whenever required
            updateAdapterDataSet();

            getActivity().runOnUiThread(new contentListFragment$3(this));
        } catch(Exception e) {
            log.logDebug("contentListFragment", "Exception in initTransferItemsList(): " + e.toString());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ClientInventoryDataSet.getInstance();
        // Pairs with addCallback in onViewCreated and createView, so a destroyed view receives no
        // more inventory updates.
        ClientInventoryDataSet.removeCallback(contentListFragment.this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        log.logDebug("contentListFragment", "onAttach()");
        if(context instanceof contentListFragment$IContentListSelections) {
            selectionsListener = (contentListFragment$IContentListSelections) context;
        }

        // debug features are enabled based on ApplicationInfo.FLAG_DEBUGGABLE
        {
            this.context = context;
            // The bit test is true only for a debuggable application, and the log output follows
            // it.
            debugEnabled = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            log.setEnabled(debugEnabled);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Formats a byte count with base-1024 units, at most one decimal and English separators.
     * digitGroups is the integer part of log base 1024: 1536 gives 1.06, so 1, and 1536/1024
     * prints "1.5 KB"; 1023 gives 0 and prints "1,023 B". Zero or negative input returns "0". From
     * 1024^5 bytes up the index runs past the units array, and the caught exception leaves an
     * empty string.
     */
    private String readableFileSize(long bytes) {
        log.logDebug("contentListFragment", "readableFileSize() called");
        String s = "";
        try {
            if (bytes <= 0) {
                return "0";
            } else {
                final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
                int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));

                // Fixed English symbols keep the output the same whatever the device locale.
                DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
                otherSymbols.setDecimalSeparator('.');
                otherSymbols.setGroupingSeparator(',');


                DecimalFormat decimalFormat = new DecimalFormat("#,##0.#", otherSymbols);

                s = decimalFormat.format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
            }
        } catch(Exception e) {
            log.logErrorMessage("contentListFragment", "Exception in readableFileSize(): " + e.toString());
        }

        return s;
    }


    protected SntContentAdapter adapter;
    protected SNTListView listView;

    /**
     * Wraps contentListFragment$4 in itemListener. It is called only from initTransferItemsList,
     * before the adapter exists.
     */
    private void setOnItemSelectedListener()
    {
        log.logDebug("contentListFragment", "setOnItemSelectedListener() called");

        try {
            itemListener = new contentListFragment$4(this);
        }
        catch(Exception e)
        {
            log.logDebug("contentListFragment", "Exception in setOnItemSelectedListener() - " + e.toString());
        }
    }

    /**
     * Runs contentListFragment$5 on a new thread; sendTransferCommands calls it after the command
     * broadcasts.
     */
    final void startTransferThread(final String transferCity) {
        new Thread(new contentListFragment$5(this, transferCity)).start();
    }

    /**
     * Returns false if any item is both scanning and checked, which keeps the transfer button
     * disabled in updateNextButton. A null adapter, a null array or any exception counts as true.
     */
    private boolean isNotScanningChecked() {
        try {
            if (adapter != null) {

                MctSelection[] selectionItems = adapter.getSelectableItems();
                if (selectionItems != null) {
                    for (MctSelection selectionItem : selectionItems) {
                        if (selectionItem != null) {
                            if (selectionItem.isScanning() && selectionItem.isChecked()) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.logErrorMessage("contentListFragment", e.toString());
            return true;
        }

        return true;
    }

    /**
     * Returns false if any item is still scanning, whether checked or not; sendTransferCommands
     * uses this to choose between partial and full transfer. A null adapter, a null array or an
     * exception counts as complete.
     */
    final boolean isScanCompleteForAllItems() {
        try {
            if (adapter != null) {

                MctSelection[] selectionItems = adapter.getSelectableItems();
                if (selectionItems != null) {
                    for (MctSelection selectionItem : selectionItems) {
                        if (selectionItem != null) {
                            if (selectionItem.isScanning()) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.logErrorMessage("contentListFragment", e.toString());
            return true;
        }

        return true;
    }

    /**
     * Looks the button up again under R.id.h and R.id.i instead of using transferButton, so it
     * acts on the view tree getView() currently holds. With no view, nothing changes.
     */
    private void updateNextButton(long totalSelectedSize, boolean overSized, long totalSelectedCount){

        try {
            if (getView() != null) {
                TextView txt = null;
                View nodeview = getView().findViewById(R.id.h);
                View footer = null;
                if (nodeview != null) {
                    footer = nodeview.findViewById(R.id.i);
                }
                View button = null;
                if (footer != null) {
                    button = footer.findViewById(R.id.b);
                    txt = (TextView) footer.findViewById(R.id.p);
                }
                if (button != null) {
                    // Disabled while a checked item is still scanning, when size and count are
                    // both zero or less, or when storage is short. Example: size 0 with count 3
                    // still enables, since only both at zero block it.
                    if (!isNotScanningChecked() || (totalSelectedSize <= 0L && totalSelectedCount <= 0L) || overSized) {
                        button.setEnabled(false);
                        dimView(txt);
                    } else {
                        // The enabled branch also restores clickability, which createView turned
                        // off.
                        button.setEnabled(true);
                        button.setClickable(true);
                        try {
                            if (txt != null)
                                txt.setAlpha(1.0f);
                        } catch (Exception e) {
                            log.logDebug("contentListFragment", "activeNext - transferButtonTxt err : " + e.getMessage());
                        }

                    }
                }
            }
        }catch (Exception e){
            log.logErrorMessage("contentListFragment", e.toString());
        }
    }

    /**
     * Builds the category list for the transfer broadcast as key:value pairs, each ending in ';'.
     * With partialTransferExtra, every selectable item appears with 1 for checked and 0 for
     * unchecked; checked x and unchecked y give "x:1;y:0;". Otherwise only checked items appear,
     * with "all", giving "x:all;". A null adapter leaves selectionItems null, the loop throws, the
     * exception is logged and an empty string is returned.
     */
    private String getCategorySelectionString(boolean partialTransferExtra) {
        String categorySelection = "";
        MctSelection[] selectionItems = null;
        try {
            if(adapter != null)
                selectionItems = adapter.getSelectableItems();

            // Check if its partial transfer, then send each item with their respective
            // checked or unchecked state
            if (partialTransferExtra) {
                for(MctSelection catItem : selectionItems) {
                    if (catItem.isChecked()) {
                        categorySelection += (catItem.getKey() + ":" + '1' + ';');
                    } else {
                        categorySelection += (catItem.getKey() + ":" + '0' + ';');
                    }
                }
            } else {
                for(MctSelection catItem : selectionItems) {
                    if (catItem.isChecked()) {
                        categorySelection += (catItem.getKey() + ":" + "all" + ';');
                    }
                }
            }

            log.logDebug("contentListFragment", "Partial Transfer: " + partialTransferExtra + ";getCategorySelectionString() - " + categorySelection);
        }
        catch (Exception e) {
            log.logErrorMessage("contentListFragment", e.toString());
        }

        return categorySelection;
    }

    /**
     * Totals size, count and estimated time of every non-null, selectable, checked item. It then
     * updates the size, time and storage-warning text and passes the totals to updateNextButton.
     * Returns the total size in bytes; runs after each checkbox change, on inventory updates and
     * from createView.
     */
    final long updateEstimatedSize() {
        long totalSize = 0;
        long totalTimeInMillis = 0;
        long count = 0;

        if(adapter != null) {
            MctSelection[] selectionItems = adapter.getSelectableItems();
            for (MctSelection item : selectionItems) {

                if (item != null && item.isSelectable()){

                    if (item.isChecked()) {
                        totalSize += item.getSize();
                        String time = item.getSizeTime();
                        count += item.getCount();
                        // Empty or "0" time strings add nothing; any other value goes through
                        // parseTimeToMillis and adds to the total.
                        if (time != null && !time.isEmpty() && !time.equals("0")) {
                            totalTimeInMillis += parseTimeToMillis(time);

                        }
                    }
                }
            }
        }

        // Show at least one second when content is selected but has no time estimate
        if(totalSize > 0 && totalTimeInMillis == 0)
        {
            totalTimeInMillis = 1000;
        }
        StringBuilder sb;

        boolean overSized = false;
        // Before createView has run these views are null, and only the updateNextButton call below
        // is reached.
        if(sizeText != null && timeText != null) {
            if (totalSize > 0 && totalTimeInMillis > 0) {
                sizeText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                sizeText.setText(getString(R.string.c) + " " + readableFileSize(totalSize));
                sb = new StringBuilder();
                // Splits the total milliseconds into clock parts, with hours taken modulo 24. For
                // example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
                long second = (totalTimeInMillis / 1000) % 60;
                long minute = (totalTimeInMillis / (1000 * 60)) % 60;
                long hour = (totalTimeInMillis / (1000 * 60 * 60)) % 24;

                // Get resource
                String hourSingularText = getResources().getString(R.string.S);
                String hourPluralText = getResources().getString(R.string.T);
                String minSingularText = getResources().getString(R.string.U);
                String minPluralText = getResources().getString(R.string.V);
                String secSingularText = getResources().getString(R.string.W);
                String secPluralText = getResources().getString(R.string.X);

                // Plural strings are used for values above 1 and singular strings for exactly 1.
                if (hour != 0) {
                    sb.append(" " + hour);
                    sb.append((hour > 1) ? " " + hourPluralText : " " + hourSingularText);
                }

                if (minute > 0) {
                    sb.append(" " + minute);
                    sb.append((minute > 1) ? " " + minPluralText : " " + minSingularText);
                }

                // Seconds appear only below five minutes with no hours. 150,000 ms shows 2 minutes
                // and 30 seconds, while 3,725,000 ms shows only 1 hour and 2 minutes.
                if (second > 0 && hour == 0 && minute < 5) {
                    sb.append(" " + second);
                    sb.append((second > 1) ? " " + secPluralText : " " + secSingularText);
                }

                String text = sb.toString();
                timeText.setText(getString(R.string.d) + " " + text);

                // Modify content description when shortcut like hr, min , sec comes into screen
                text = text.replace("sec","Second");
                text = text.replace("secs","Seconds");
                text = text.replace("hr","hours");
                text = text.replace("hrs","hours");
                text = text.replace("min","minute");
                text = text.replace("mins","Minutes");
                String contentDesc = getString(R.string.H);
                contentDesc += " " + text;
                timeText.setContentDescription(contentDesc);
            } else {
                // INVISIBLE keeps their space in the layout, unlike the GONE used for the warning.
                sizeText.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
            }

            if(storageWarningText != null) {
                String storageWarningTxt = null;
                try {
                    if (totalSize > 0L) {
                        // Free space is measured for the public Downloads directory and compared
                        // with the selected total.
                        String strMem = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                        File mem = new File(strMem);
                        long freeSpace = getAvailableSpace(mem);
                        long reminingFreeSpace = freeSpace - totalSize;
                        log.logInfo("contentListFragment","Target Directory Path: " + strMem + "; Available Space on Target: " + freeSpace);
                        log.logInfo("contentListFragment","Total Selected Content Size: " + totalSize + "; Remaining Space on Target: " + reminingFreeSpace);
                        // 1024 bytes or fewer left counts as too little. With 5000 free and 4000
                        // selected, 1000 remain, so the warning shows and overSized disables the
                        // button.
                        if (reminingFreeSpace <= 1024) {
                            storageWarningTxt = getString(R.string.G);
                        }

                        if (null != storageWarningTxt) {
                            overSized = true;
                            storageWarningText.setVisibility(View.VISIBLE);
                            storageWarningText.setText(storageWarningTxt);
                        } else {
                            storageWarningText.setVisibility(View.GONE);
                        }
                    } else {
                        storageWarningText.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    log.logDebug("contentListFragment", "setEstText err : " + ex.getMessage());
                }
            }
        }

        // Runs even without views. The count is passed so that items with a count but no size can
        // still enable the button.
        updateNextButton(totalSize, overSized,count);
        return totalSize;
    }

    /**
     * Half alpha marks text as inactive; null is ignored. It is static so that
     * contentListFragment$2 can call it.
     */
    public static void dimView(TextView txt){
        if(txt != null) {
            txt.setAlpha(0.5f);
        }
    }

    /*
     * On input string 00:01:00, returns milliseconds
     */
    private static long parseTimeToMillis(String inDateString) {
        // The result is the parsed time of day as milliseconds from the epoch. Setting UTC on both
        // the parser and the calendar makes that equal to the duration.
        Calendar resultDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat input = new SimpleDateFormat("hh:mm:ss");
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            if ((inDateString != null) && (inDateString != "")) {
                Date inDate = input.parse(inDateString);
                resultDate.setTime(inDate);
                return resultDate.getTimeInMillis();
            }
        } catch (ParseException e) {
            // A string that fails to parse is printed as a stack trace and counts as 0.
            e.printStackTrace();
        }

        return 0L;
    }

    /**
     * Returns the free bytes available to the app on the file system holding the given path, or 0
     * on any failure. If creating StatFs throws, it is tried once more; a second throw reaches the
     * outer catch.
     */
    private static long getAvailableSpace(File sdCard) {
        long availableSpace = 0L;
        boolean statfsException = false;

        try {
            StatFs stat = null;

            try {
                stat = new StatFs(sdCard.getAbsolutePath());
            } catch(Exception e) {
                android.util.Log.e("contentListFragment", "Exception in getAvailableSpace() while doing StatFs.");
                e.printStackTrace();
                statfsException = true;
            }

            if (statfsException)
                stat = new StatFs(sdCard.getAbsolutePath());
            // API 18 and later offer long-valued block methods. Older releases multiply the int
            // values after widening them to long, so the product cannot overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                availableSpace = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
            }
        } catch (Exception ex) {
            android.util.Log.e("contentListFragment", "Exception in getAvailableSpace().");
            ex.printStackTrace();
            availableSpace = 0L;
        }

        return availableSpace;
    }

    /**
     * True only after the user has toggled this key, since onItemCheckedChanged is the only place
     * that fills selectionsByKey.
     */
    private boolean hasSelection(String itemKey) {
        return (selectionsByKey != null) && (itemKey != null) && (selectionsByKey.containsKey(itemKey));
    }

    /**
     * Returns the stored checked state for the key, or false when nothing is stored for it.
     */
    private boolean isKeyChecked(String itemKey) {
        if((selectionsByKey != null) && 
           (selectionsByKey.get(itemKey) != null) && 
           (itemKey != null) &&
           (selectionsByKey.containsKey(itemKey))) {
            MctSelection item = selectionsByKey.get(itemKey);
            if(item != null)
                return item.isChecked();
        }
        return false;
    }

    @Override
    public final void onInventoryUpdated() {
        updateAdapterDataSet();
    }

    @Override
    public final void onItemsSizeExceededDuringPartialTransfer(String sizeValue) {
        long size = Long.parseLong(sizeValue);

        boolean overSized = false;
        if(storageWarningText != null) {
            String storageWarningTxt = null;

            if (size > 0L) {
                try {
                    String strMem = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    File mem = new File(strMem);
                    long freeSpace = getAvailableSpace(mem);
                    long reminingFreeSpace = freeSpace - size;
                    if (reminingFreeSpace <= 1024) {
                        storageWarningTxt = getString(R.string.G);
                    }

                    if (null != storageWarningTxt) {
                        overSized = true;
                        storageWarningText.setVisibility(View.VISIBLE);
                        storageWarningText.setText(storageWarningTxt);
                    } else {
                        storageWarningText.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    log.logDebug("contentListFragment", "onItemsSizeExceededDuringPartialTransfer err : " + ex.getMessage());
                }
            }else{
                storageWarningText.setVisibility(View.GONE);
            }
        }

        updateNextButton(size, overSized,0);
    }

    /**
     * Builds one row per category key, in categoryKeys order, from the data set's current
     * selections; a key with no matching selection gets no row. A row is checked when its count is
     * above zero, unless the user already toggled that key, in which case the stored choice wins.
     * For example, a key with count 5 that the user unchecked stays unchecked.
     */
    private void updateAdapterDataSet() {
        log.logDebug("contentListFragment", "updateAdapterDataSet()");

        ClientInventoryDataSet.getInstance();
        HashMap<String, MctSelection> selections = ClientInventoryDataSet.getSelections();

        // With no selections map, nothing is updated.
        if(selections == null) {
        }
        else {
            // Once sendTransferCommands sets transferStarted, incoming inventory no longer changes
            // the rows or the estimate.
            if(!transferStarted) {

            Collection<MctSelection> selectionSet = selections.values();

            if(categoryKeys != null) {
                for (int i = 0; i < categoryKeys.size(); i++) {
                    MctSelection itemSelection = findSelectionByKey(categoryKeys.get(i), selectionSet);
                    if (itemSelection != null) {
                        boolean isEnabled = (itemSelection.getCount() > 0);
                        if (hasSelection (itemSelection.getKey())) {
                            isEnabled = isKeyChecked(itemSelection.getKey());
                        }
                        itemSelection.setChecked(isEnabled);
                        // The adapter receives each row's index together with the total key count.
                        adapter.putItem(itemSelection, i, categoryKeys.size());
                    }
                }
            }
            if (adapter != null) {
                log.logDebug("contentListFragment", "NotifyDatasetChanged");
                adapter.notifyDataSetChanged();

                // Call get est size only when transfer not started
                updateEstimatedSize();
            }
        }
        }
    }

    /**
     * Linear search that returns the first selection whose key equals key. A null key or a null
     * collection gives null.
     */
    private static MctSelection findSelectionByKey(String key, Collection<MctSelection> selectionSet) {
        if(key != null && selectionSet != null) {
            for (MctSelection itemSelection : selectionSet) {
                if (itemSelection.getKey().equals(key)) {
                    return itemSelection;
                }
            }
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        TextView txt = null;
        if (getView() != null) {
            View nodeview = getView().findViewById(R.id.h);
            View footer = null;
            if (nodeview != null) {
                footer = nodeview.findViewById(R.id.i);
            }
            View button = null;
            if (footer != null) {
                button = footer.findViewById(R.id.b);
                txt = (TextView) footer.findViewById(R.id.p);
            }
            if (button != null) {
                if (button.isEnabled()) {
                    txt.setAlpha(1.0f);
                } else {
                    txt.setAlpha(0.5f);
                }
            }
        }
    }

    // Sends either a partial or a full transfer command, depending on the scan state
    static void sendTransferCommands(contentListFragment fragment) {
        try {
            boolean isPartialTransfer = false;

            // A full transfer only when every item has finished scanning and
            // ClientInventoryReceiver reports the inventory complete; any remaining scan makes it
            // partial.
            if(fragment.isScanCompleteForAllItems() && ClientInventoryReceiver.isInventoryComplete()) {
                isPartialTransfer = false;
            }
            else {
                isPartialTransfer = true;
            }
            fragment.log.logInfo("contentListFragment", "isScanCompleteForAllItems() - " + fragment.isScanCompleteForAllItems());
            fragment.log.logInfo("contentListFragment", "isInventoryScanCompleted() - " + ClientInventoryReceiver.isInventoryComplete());

            if (isPartialTransfer == true) {
                // Partial: a single broadcast with COMMAND_ID 10, carrying the key:1 and key:0
                // list from getCategorySelectionString(true).
                final Intent transferCmdIntent = new Intent("com.minonia.mct.transferCommand");
                transferCmdIntent.putExtra("COMMAND_ID", 10);
                // Set flag to true in case of partial transfer to check the explicitly checked
                // categories in MCT Application.
                String partialTransferCategorySelection = fragment.getCategorySelectionString(true);
                transferCmdIntent.putExtra("PARTIAL_TRANSFER_EXTRA", partialTransferCategorySelection);

                fragment.log.logInfo("contentListFragment", "Partial Transfer - " + partialTransferCategorySelection);

                // Send broadcast
                MCTBroadcastManager.getInstance(fragment.context);
                MCTBroadcastManager.sendBroadcast(transferCmdIntent);
            } else {
                // Full: two broadcasts on the same action. The first has COMMAND_ID 1 and the
                // checked keys with "all"; the second has COMMAND_ID 2 and no extras.
                final Intent setSelectionCmdIntent = new Intent("com.minonia.mct.transferCommand");
                setSelectionCmdIntent.putExtra("COMMAND_ID", 1);
                // Set flag to false in case of full-sync for making the inventory report to "0"
                // for all checked categories
                String categorySelection = fragment.getCategorySelectionString(false);
                setSelectionCmdIntent.putExtra("CATEGORY_SELECTION", categorySelection);

                // Send broadcast
                MCTBroadcastManager.getInstance(fragment.context);
                MCTBroadcastManager.sendBroadcast(setSelectionCmdIntent);

                final Intent transferCmdIntent = new Intent("com.minonia.mct.transferCommand");
                transferCmdIntent.putExtra("COMMAND_ID", 2);

                fragment.log.logInfo("contentListFragment", "Full Transfer - " + categorySelection);

                // Send broadcast
                MCTBroadcastManager.getInstance(fragment.context);
                MCTBroadcastManager.sendBroadcast(transferCmdIntent);
            }

            // Indicate transfer now starts, so now getEstSize can be stopped
            fragment.transferStarted = true;
            // transferStarted is set before the thread starts. An exception anywhere above skips
            // both, leaving the flag false so inventory updates continue.
            fragment.startTransferThread("TRANSFER");
        }catch(Exception e) {
            fragment.log.logErrorMessage("contentListFragment", e.toString());
        }
    }

    /**
     * Nothing happens without a context. Back presses and outside touches do not cancel the
     * dialog; the only click handler set here is on R.id.g.
     */
    static void showTransferDialog(contentListFragment fragment) {
        if(fragment.context != null) {
            int dialogResourceID = R.layout.b;
            final Dialog dialog = new Dialog(fragment.context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.d);
            // Window features must be requested before setContentView, which is why this comes
            // before the layout is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogResourceID);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            if(fragment.selectionsListener != null)
                fragment.getActivity();

            Button cancelButton = (Button) dialog.findViewById(R.id.g);

            if(cancelButton != null) {
                cancelButton.setOnClickListener(new contentListFragment$6(fragment, dialog));
            }

            dialog.show();
        }
    }
}
