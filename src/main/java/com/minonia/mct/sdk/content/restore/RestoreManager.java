/*
 * Restores transferred content on the target device, one category at a time, from files and
 * settings described by RestoreCategoryInfo entries keyed by category name. The hook methods
 * inherited from TransferManager serve as restore steps: onPrepare handles contacts, onStart SMS
 * then MMS, onFinish call logs, onCancel wallpapers, onRetry bookmarks, onComplete the user
 * dictionary, onError application shortcuts and onCleanup Wi-Fi networks, while startRestore hands
 * a category list to the inherited runRestore. The steps report through the shared
 * TransferProgress. Unless TransferHandler.mRestoreStarted is set, they also update one status
 * notification and a running summary kept in the RESTORE_DETAILS preferences. Several results are
 * static fields, so callers read whatever the latest instance stored.
 */
package com.minonia.mct.sdk.content.restore;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.vallevel.transfer.IPIMPartiallyTransferredItem;
import com.vallevel.transfer.ITransferListener;
import com.vallevel.transfer.impl.ContactVcardImpl;
import com.vallevel.transfer.IContactVcard;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.contacts.ContactOperations;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.extraction.messages.Result;
import com.minonia.mct.sdk.content.extractors.settings.BookmarksIO;
import com.minonia.mct.sdk.content.extractors.settings.UserDictionaryIO;
import com.minonia.mct.sdk.content.extractors.settings.WifiIO;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.DB_TARGET_SIDE;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.TransferManager;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.containers.ApplicationShortcut;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.containers.settings.Wifis;
import com.minonia.util.Log;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreManager extends TransferManager {

    /**
     * Category name to restore details. addCategory replaces an entry with the same name. The
     * contacts, SMS, MMS, call log and shortcut steps remove their entry after running, so the map
     * shrinks during a restore.
     */
    private Map<String, RestoreCategoryInfo> categories = new HashMap<String, RestoreCategoryInfo>();

    /**
     * Running summary for the completion notification. The constructor sets it to the
     * restore_complete_summary text, and saveRestoreComplete appends one " <count> <label>" piece
     * per category, separated by commas. Because it is static, creating a new instance resets it
     * for everyone.
     */
    public static String restoreCompleteString;

    /**
     * Categories summarised by this instance. saveRestoreComplete adds the saved resume count to
     * it, and startRestore sets it back to zero after runRestore returns.
     */
    private int restoreCount = 0;
    final Context context;
    private final MctMessagesUtil messagesUtil;
    private final String transferId;
    private final MctMessagesUtil.CancelHandler cancelHandler;
    /**
     * Aggregated contact import: modified plus duplicate contacts, capped at the added total. It
     * is also the count saved when that import throws.
     */
    int totalRestored = 0;
    /**
     * Contacts modified by the aggregated import. This is the count recorded in the summary when
     * that import completes.
     */
    int currentCount = 0;
    /**
     * RESTORE_DETAILS preferences opened by the constructor. The methods below reopen the same
     * file by name.
     */
    private SharedPreferences restoreDetailsPrefs;
    /**
     * Set by startRestore just before runRestore and cleared afterwards. Progress callbacks
     * measure elapsed seconds from it to pace notification updates.
     */
    long startTime = 0;
    /**
     * Last " <total> <label>" text built by showCategoryProgress.
     */
    private String progressText = null;
    /**
     * Chooses the contacts path in onPrepare. True reads vCards one by one through
     * ContactOperations; false imports the whole file through ContactVcardImpl.
     */
    private boolean standardContacts;
    /**
     * Contacts added, as reported by the aggregated import. Its onComplete lowers this to
     * totalRestored when the two differ.
     */
    int totalCount = 0;
    /**
     * Expected contact total from the target-side DB item, used as the progress denominator on the
     * standard path. It stays 0 unless restoreContacts finds a positive count.
     */
    private int contactCount;

    /**
     * Contacts that the aggregated import reports as only partly transferred. Null until that
     * import's onComplete sets it.
     */
    static List<IPIMPartiallyTransferredItem> partiallyTransferredItems;
    /**
     * Backup shortcuts whose app is not installed and whose launcher shortcut is not pinned. The
     * constructor clears it and onError fills it.
     */
    private static ArrayList<ApplicationShortcut> restoredShortcuts;

    /**
     * Last notification built by showNotification, kept after it is posted.
     */
    public static Notification notification;

    /**
     * Set by the constructor when the target SDK is at least 26.
     */
    public static boolean useNotificationChannels;
    /** Whether restore progress is shown as a notification. */
    public static boolean notificationsEnabled = true;
    /** RESTORE_PREF_CATEGORY_STATUS, handed over by TransferHandler when a restore starts. */
    private SharedPreferences categoryStatusPrefs;
    /**
     * Three distinct notification ids; getNotificationId picks one. Posting again with the same id
     * replaces the notification already shown.
     */
    private static final int NOTIFICATION_ID = 0x5cd3;
    private static final int NOTATION_USER_NOT_SAVED = 0x5cd2;
    private static final int SAVE_RESTORE_NOTIFICATION_ID = 0x5cd1;

    /**
     * Null until an aggregated contact import completes.
     */
    public static List<IPIMPartiallyTransferredItem> getPartiallyTransferredItems() {
        return partiallyTransferredItems;
    }

    /**
     * Null after construction until the shortcut step runs; the step may leave it empty.
     */
    public static ArrayList<ApplicationShortcut> getRestoredShortcuts() {
        return restoredShortcuts;
    }

    /**
     * When MctUtils.isNotR2g is false, returns SAVE_RESTORE_NOTIFICATION_ID if the target SDK is
     * at least 26 and isNewAPI is set, else NOTIFICATION_ID. When it is true, returns
     * NOTATION_USER_NOT_SAVED. showNotification passes isNewAPI true only in the first case, so
     * there the id depends on the SDK check alone.
     */
    public final static int getNotificationId(Context ictx, boolean isNewAPI) {
        int NotificationID = NOTIFICATION_ID;
        if(!MctUtils.isNotR2g(ictx)) {
            if(MctUtils.isTargetSdkAtLeast(26, ictx) && isNewAPI) {
                NotificationID = SAVE_RESTORE_NOTIFICATION_ID;
            }
        } else {
            NotificationID = NOTATION_USER_NOT_SAVED;
        }
        return NotificationID;
    }

    /**
     * Builds and posts the single restore notification, with a determinate progress bar at
     * currentCount out of totalCount; 0 and 0 show a bar with no progress. From target SDK 26 it
     * first registers a high-importance channel. The content intent is the given intent only when
     * finished is true, otherwise an empty Intent; every call in this class passes false.
     */
    public static void showNotification(Context ictx, String messageTitle,
            String messageBody, int totalCount, int currentCount, boolean finished, Intent intent) {

        String NOTIFICATION_CHANNEL_DLOAD = ictx.getString(R.string.restore_notification_channel);
        Intent notifyIntent = new Intent(ictx, RestoreManager.class);

        NotificationManager mNotificationManager = (NotificationManager) ictx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Set on the builder, then replaced by the contentIntent assigned after build.
        PendingIntent pendingIntent = PendingIntent.getActivity(ictx, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification;
        // From target SDK 26 a channel must exist before posting. The builder is tied to the same
        // channel id in both branches.
        if(MctUtils.isTargetSdkAtLeast(26, ictx)) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_DLOAD,
                    ictx.getString(R.string.restore_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(ictx.getString(R.string.restore_notification_channel));
            mNotificationManager.createNotificationChannel(channel);
            notification = new NotificationCompat.Builder(ictx, NOTIFICATION_CHANNEL_DLOAD);

            notification.setChannelId(NOTIFICATION_CHANNEL_DLOAD)
                    .setOnlyAlertOnce(true);
        }
        else {
            notification = new NotificationCompat.Builder(ictx, NOTIFICATION_CHANNEL_DLOAD);
        }

        // Decoded on every call but applied only when MctUtils.isNotR2g is true.
        Bitmap icon = BitmapFactory.decodeResource(ictx.getResources(), R.drawable.notification_large_icon);
        notification.setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setProgress(totalCount, currentCount, false)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

        if(MctUtils.isNotR2g(ictx)){
                notification.setLargeIcon(icon);
        }

        Intent nullIntent = new Intent();
        // An unfinished notification gets an empty Intent, so tapping it does not deliver the
        // caller's intent.
        intent = finished ? intent : nullIntent;
        // Stored in the static field before its contentIntent is replaced, so the posted
        // notification and the field are the same object.
        RestoreManager.notification = notification.build();
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching earlier PendingIntent is updated
        // instead of a new one being created.
        RestoreManager.notification.contentIntent = PendingIntent.getActivity(ictx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Both branches fetch the service again and differ only in isNewAPI, which matches
        // getNotificationId's own isNotR2g test.
        if(!MctUtils.isNotR2g(ictx)) {
            mNotificationManager = (NotificationManager)ictx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(getNotificationId(ictx, true), RestoreManager.notification);
        } else {
            mNotificationManager = (NotificationManager)ictx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(getNotificationId(ictx, false), RestoreManager.notification);
        }

    }

    /**
     * Returns 0 when no aggregated import has set the list.
     */
    public static int getPartiallyTransferredCount() {
        List<IPIMPartiallyTransferredItem> items = RestoreManager.partiallyTransferredItems;
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Passes null as the second TransferManager argument. It resets the static restoredShortcuts
     * and restoreCompleteString, so results from an earlier instance are lost.
     */
    public RestoreManager(Context ctx, Log clog, MctMessagesUtil messagesUtil, String transferId,
            MctMessagesUtil.CancelHandler cancelHandler) {
        super(clog, null);
        this.context = ctx;
        this.messagesUtil = messagesUtil;
        this.restoreCompleteString = this.context.getString(R.string.restore_complete_summary);
        this.transferId = transferId;
        this.cancelHandler = cancelHandler;
        useNotificationChannels = MctUtils.isTargetSdkAtLeast(26, this.context);
        restoredShortcuts = null;
        this.restoreDetailsPrefs = this.context.getApplicationContext()
                .getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
    }


    /**
     * Folds the map keys into a category list and runs the restore synchronously through
     * runRestore. The steps themselves read this.categories, not the list. Example: keys sms.sync,
     * mms.sync and contacts.sync give messages.sync and contacts.sync, in the map's iteration
     * order.
     */
    public final void startRestore(final TransferProgress progress) {

        List<String> categories = new ArrayList<String>();

        // SMS and MMS are restored together as messages
        for (String key : this.categories.keySet()) {
            if ("sms.sync".equals(key) || "mms.sync".equals(key)) {
                if (!categories.contains("messages.sync")) {
                    categories.add("messages.sync");
                }
            } else {
                if (!categories.contains(key)) {
                    categories.add(key);
                }
            }
        }
        // Set before runRestore so the progress callbacks measure elapsed seconds from this run.
        startTime = System.currentTimeMillis();
        runRestore(categories, progress);
        // Reset so the next restore counts its summaries from the stored resume count alone.
        restoreCount = 0;
        startTime = 0;

    }

    public final void setCategoryStatusPrefs(SharedPreferences prefs) {
        this.categoryStatusPrefs = prefs;
    }

    /**
     * Keyed by getCategoryName(); a second entry with the same name replaces the first.
     */
    public final void addCategory(RestoreCategoryInfo catInfo) {
        this.categories.put(catInfo.getCategoryName(), catInfo);
    }

    public final void removeCategory(final String categoryName) {
        log.info(RestoreManager.class.getSimpleName(), "Removing data class to be restored " + categoryName);
        this.categories.remove(categoryName);
    }

    /**
     * Standard contact path. It streams the vCard file and restores each card through
     * ContactOperations, skipping the first getRestoreCounter() cards. Without a contacts.sync
     * entry or file path it returns having done nothing.
     */
    private void restoreContacts(final TransferProgress progress) {
        final RestoreCategoryInfo catInfo = categories.get("contacts.sync");
        SharedPreferences settings =
                context.getApplicationContext().getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if(catInfo == null || catInfo.getFilePath() == null)
            return;
        // Reads the expected total from the target-side DB. When the item is missing or its count
        // is not positive, contactCount keeps its earlier value.
        DB db = new DB_TARGET_SIDE(context);
        int contactCount = -1;
        Item item =  db.getItem("contacts.sync");
        if(item != null && item.getCount() > 0) {
            contactCount = item.getCount();
            setContactCount(contactCount);
        }
        db.close();
        // An array so the anonymous callback can increment it. It counts skipped and restored
        // cards alike.
        final int[] counter = new int[]{0};
        try {
            Reader reader = new FileReader(catInfo.getFilePath());
            final int restoreCounter = catInfo.getRestoreCounter();
            VCardReader vcardrdr = new VCardReader(reader);
            ContactOperations operations = new ContactOperations(context, log);
            List<String> allContactsFromDevice = new ArrayList<String>();
            // Device contact names are handed to ContactOperations before any card is restored.
            // Without contacts read permission the SecurityException is logged and the restore
            // goes on without setDeviceContactNames being called.
            try {
                allContactsFromDevice = queryContactNames();
                operations.setDeviceContactNames(allContactsFromDevice);
            }catch (SecurityException e) {
                log.info(RestoreManager.class.getSimpleName(),"Android M- Contacts access permission denied: "+e.getMessage());
            }
            while(true) {
                VCard vcard = vcardrdr.readNext();
                if(vcard == null) {
                    break;
                }
                // Committed synchronously before each card is handled, so it holds the duplicates
                // found up to the previous card.
                editor.putInt("Duplicate_Contacts_Count", operations.getDuplicateCount());
                editor.commit();
                // Contacts already restored in an earlier run are skipped
                if(counter[0] >= restoreCounter) {
                    // Inside this branch counter[0] advances only when onContactRestored is
                    // called.
                    operations.restoreContact(vcard, new ContactOperations.ContactsRestoreCallback() {
                        public void onError(Exception e) {
                            progress.onError(catInfo.getCategoryName(), e);
                        }

                        public void onContactRestored() {
                            progress.onProgress(catInfo.getCategoryName(),
                                    new ProgressInfo((long)(++counter[0]),
                                            getContactCount()));
                            if(!TransferHandler.mRestoreStarted) {
                                int sec = (int) ((System.currentTimeMillis() - startTime) / 1000);
                                // A notification is posted only when the whole seconds since
                                // startTime are a multiple of the configured interval. With an
                                // interval of 5, callbacks at 0, 5 or 10 s post and one at 7 s
                                // does not. Several callbacks within the same matching second each
                                // post.
                                int secResult = sec % context.getResources().getInteger(R.integer.notification_update_interval_seconds);
                                if (secResult == 0) {
                                    String labelPrefix = context.getString(R.string.restore_category_progress_message,
                                            getCategoryLabel("contacts.sync"), counter[0], getContactCount());
                                    Intent intent = new Intent();
                                    showNotification(context, labelPrefix, "", getContactCount(), counter[0],
                                            false, intent);
                                }
                            }
                        }
                    });
                } else {
                    // Skipped cards still advance the counter, so it stays aligned with the card's
                    // position in the file.
                    ++counter[0];
                }
            }

            // Example: 120 cards counted with 20 duplicates saves 100. The clamp keeps the result
            // at 0 if duplicates outnumber the counter.
            int successfullyContactsRestored = counter[0] - operations.getDuplicateCount();
            if(successfullyContactsRestored < 0) {
                successfullyContactsRestored = 0;
            }
            log.debug(RestoreManager.class.getSimpleName(),
                    "DONE w/standard contacts, total#=%d; about to notify",
                    counter[0], "dup=" + operations.getDuplicateCount() + "cur=" + operations.getCurrentCount());
            // As in every step here, the summary and notification are skipped while
            // TransferHandler.mRestoreStarted is set.
            if(!TransferHandler.mRestoreStarted) {
                saveRestoreComplete("contacts.sync", successfullyContactsRestored);
            }
            reader.close();
            vcardrdr.close();
        } catch (ExceptionInInitializerError | IOException e) {
            progress.onError(catInfo.getCategoryName(), new Exception(e));
            if(!TransferHandler.mRestoreStarted) {
                saveRestoreComplete("contacts.sync", counter[0]);
            }
        }
    }


    /**
     * Returns the display name of every row in the Contacts table, nulls included. It returns an
     * empty list when the query gives no cursor or no rows. The query needs contacts read
     * permission and can throw SecurityException, which restoreContacts catches.
     */
    private List<String> queryContactNames() {
        List<String> Names = new ArrayList<String>();
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        Cursor contactsCursor = null;
        if( contactUri != null)
            contactsCursor =  context.getContentResolver().query(contactUri,null,null,null,null);
        int count = 0;
        if(contactsCursor != null)
            count = contactsCursor.getCount();
        if(count > 0) {
            while(contactsCursor.moveToNext()) {
                Names.add(contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.
                        Data.DISPLAY_NAME)));

            }
        }
        if(contactsCursor != null)
            contactsCursor.close();
        return Names;
    }


    @Override
    protected final String getTag() {
        return RestoreManager.class.getSimpleName();
    }

    /**
     * Contacts step. The aggregated path runs only when standardContacts is false and an entry
     * with a file path exists. Both paths end by removing contacts.sync from the map.
     */
    @Override
    protected final void onPrepare(final TransferProgress progress) {
        log.info(RestoreManager.class.getSimpleName(), "Contacts Restore starting " + TransferHandler.mRestoreInProgress
                + TransferHandler.mCancelMode);
        if (this.standardContacts) {
            log.info(RestoreManager.class.getSimpleName(), "Contacts Restore completed standardContacts");
            restoreContacts(progress);
        }
        else {
            log.info(RestoreManager.class.getSimpleName(), "Contacts Restore completed AggregatedContacts");
            final RestoreCategoryInfo catInfo = this.categories.get("contacts.sync");
            if ((catInfo != null) && (catInfo.getFilePath() != null)) {
                SharedPreferences settings =
                        context.getApplicationContext().getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = settings.edit();
                ContactVcardImpl vcard = null;
                try {
                    vcard = new ContactVcardImpl(context, R.xml.contact_vcard_config);
                    vcard.exportContacts();

                    // One ProgressInfo is reused and changed by both callbacks, so every report
                    // passes the same object.
                    final ProgressInfo progressInfo = new ProgressInfo(0, 0);
                    final IContactVcard contactVcard = vcard;
                    // Progress and completion arrive through the listener below. It writes the
                    // shared instance counters totalRestored, totalCount and currentCount.
                    vcard.importContacts(new FileInputStream(catInfo.getFilePath()), new ITransferListener() {
                        @Override
                        public void onProgress(int totalModified, int totalAdded, int duplicateCnt) {

                            // Example: 40 modified and 10 duplicates with 45 added gives 50. The
                            // check below caps it to 45, so reported progress never exceeds the
                            // total.
                            totalRestored = totalModified + duplicateCnt;
                            log.info(RestoreManager.class.getSimpleName(),
                                    "Contacts Restore completed " + totalModified + " duplicate count" + duplicateCnt + " =t="
                                        + totalAdded);
                            totalCount = totalAdded;
                            currentCount = totalModified;
                            // The latest duplicate count is committed on every progress event.
                            editor.putInt("Duplicate_Contacts_Count",duplicateCnt);
                            editor.commit();
                            if(totalRestored > totalAdded) {
                                totalRestored = totalAdded;
                            }
                            progressInfo.setCurrent(totalRestored);
                            progressInfo.setTotal(totalAdded);
                            progress.onProgress("contacts.sync", progressInfo);
                            if(!TransferHandler.mRestoreStarted) {
                                int sec = (int) ((System.currentTimeMillis() - startTime) / 1000);
                                int secResult = sec % context.getResources().getInteger(R.integer.notification_update_interval_seconds);
                                if(secResult == 0) {
                                    String labelPrefix = context.getString(R.string.restore_category_progress_message,
                                            getCategoryLabel("contacts.sync"), totalRestored, totalAdded);
                                    Intent intent = new Intent();
                                    showNotification(context, labelPrefix, "", totalAdded, totalRestored,
                                            false, intent);
                                }
                            }
                            // Stops the import from inside its own progress callback once the
                            // transfer was stopped and cancelMode is 0, as the message imports do.
                            if(TransferHandler.mStopRequested && TransferHandler.mCancelMode == 0) {
                                log.info(RestoreManager.class.getSimpleName(), "shutdown vox sdk");
                                contactVcard.shutdown(true);
                            }
                        }

                        @Override
                        public void onComplete() {

                            // When the list is non-null, a broadcast tells listeners that partly
                            // transferred contacts can be read through
                            // getPartiallyTransferredItems().
                            partiallyTransferredItems = contactVcard.getPartiallyTransferredItems();
                            if(partiallyTransferredItems != null) {
                                MCTBroadcastManager.init(context);
                                Intent intent = new Intent("com.minonia.mct.sdk.content.restore.partiallyTransferredContacts");

                                MCTBroadcastManager.sendBroadcast(intent);
                            }
                            // Makes the final report show a full bar by setting the total to the
                            // restored count when they differ. Example: 45 added but 43 restored
                            // reports 43 of 43.
                            if(totalRestored != totalCount) {
                                totalCount = totalRestored;
                                progressInfo.setTotal((long)totalRestored);
                            }
                            progress.onProgress("contacts.sync", progressInfo);
                            log.info(RestoreManager.class.getSimpleName(), "Contacts Restore completed " + currentCount
                                    + " current+duplicate count" + totalRestored + " ");
                            // The summary records currentCount, the modified contacts, rather than
                            // totalRestored.
                            if(!TransferHandler.mRestoreStarted)
                                saveRestoreComplete("contacts.sync", currentCount);
                        }
                    });
                }catch (SecurityException e) {
                    progress.onError(e);
                    if(!TransferHandler.mRestoreStarted)
                        saveRestoreComplete("contacts.sync", totalRestored);
                } catch (IOException e) {
                    progress.onError(e);
                    if(!TransferHandler.mRestoreStarted)
                        saveRestoreComplete("contacts.sync", totalRestored);
                }catch (Exception e) {
                    progress.onError(e);
                    if(!TransferHandler.mRestoreStarted)
                        saveRestoreComplete("contacts.sync", totalRestored);
                } finally {
                    // release() runs on success and on failure once the ContactVcardImpl exists.
                    if(vcard != null) {
                        vcard.release();
                    }
                }
            }
        }
        this.categories.remove("contacts.sync");
    }


    /**
     * Messages step: SMS first, then MMS, each passed to MctMessagesUtil with the category's
     * expected count and restore counter. Both entries are removed afterwards whether or not they
     * existed.
     */
    @Override
    protected final void onStart(final TransferProgress progress) {

        //Restore sms
        RestoreCategoryInfo catInfo = this.categories.get("sms.sync");
        if (catInfo != null) {
            // Result carries one path per slot. SMS uses the second slot, MMS the third, call logs
            // the first and wallpapers the fourth.
            Result result = new Result("", catInfo.getFilePath(), "", "");
            messagesUtil.importSms(this.context, result,
                    createProgressListener("sms.sync", progress), cancelHandler,catInfo.getCategoryCount(), catInfo.getRestoreCounter());
        }
        this.categories.remove("sms.sync");

        //Restore mms
        catInfo = this.categories.get("mms.sync");
        if (catInfo != null) {
            Result result = new Result("", "", catInfo.getFilePath(), "");
            // The attachments folder is set only when a folder path is present.
            if( !TextUtils.isEmpty(catInfo.getFolderPath()) ) {
                result.setAttachmentDir( new File(catInfo.getFolderPath()));
            }
            messagesUtil.importMms(this.context, result,
                    createProgressListener("mms.sync", progress), cancelHandler,catInfo.getCategoryCount(), catInfo.getRestoreCounter());
        }
        this.categories.remove("mms.sync");
    }

    /**
     * Call log step, fed through the first Result slot. It removes calllogs.sync afterwards.
     */
    @Override
    protected final void onFinish(final TransferProgress progress) {

        //Restore call logs
        RestoreCategoryInfo catInfo = this.categories.get("calllogs.sync");
        if (catInfo != null) {

            Result result = new Result(catInfo.getFilePath(), "", "", "");
            messagesUtil.importCallLogs(this.context, result,
                    createProgressListener("calllogs.sync", progress), cancelHandler,catInfo.getCategoryCount(), catInfo.getRestoreCounter());
        }
        this.categories.remove("calllogs.sync");
    }

    /**
     * Wallpaper step through importSettings, using the fourth Result slot. Unlike the message
     * steps it passes no count or restore counter and leaves its entry in the map.
     */
    @Override
    protected final void onCancel(final TransferProgress progress) {
        //Restore wallpapers
        final RestoreCategoryInfo catInfo = this.categories.get("wallpapers");
        if (catInfo != null) {
            Result result = new Result("", "", "", catInfo.getFilePath());
            messagesUtil.importSettings(this.context, result,
                    createProgressListener("wallpapers", progress), cancelHandler);
        }
    }

    /**
     * Bookmarks step, read from the Settings returned by getSettings(). A missing Settings or any
     * thrown exception is reported under bookmarks. The listener forwards errors and progress
     * under the fixed bookmarks name, ignores the category it is given, and drops start, count and
     * finish events.
     */
    @Override
    protected final void onRetry(final TransferProgress progress) {

        //Restore bookmarks
        BookmarksIO bookmarksIO;
        try {
            bookmarksIO = new BookmarksIO(this.context, getSettings().getBookmarks());
            bookmarksIO.restore(new ContentProgress() {


                public void onFinish() {
                }


                public void onError(String category, Exception exception) {
                    progress.onError("bookmarks", exception);
                }


                public void onError(Exception exception) {
                    progress.onError("bookmarks", exception);
                }


                public void onProgress(String category, ProgressInfo progressInfo) {
                    progress.onProgress("bookmarks", progressInfo);
                }


                public void onProgress(ProgressInfo progressInfo) {
                    progress.onProgress("bookmarks", progressInfo);
                }


                public void onCount(String categoryName, long countNumber) {
                }


                public void onStart() {
                }
            });
        } catch (Exception e) {
            progress.onError("bookmarks", e);
        }
    }

    /**
     * User dictionary step from the loaded Settings. It follows the same pattern as the bookmarks
     * step: errors and progress are forwarded under userdictionary and the other events are
     * dropped.
     */
    @Override
    protected final void onComplete(final TransferProgress progress) {

        UserDictionaryIO userDictionaryIO;
        try {
            userDictionaryIO = new UserDictionaryIO(this.context,
                    getSettings().getUserDictionary());
            userDictionaryIO.restore(new ContentProgress() {

                public void onFinish() {
                }


                public void onError(String category, Exception exception) {
                    progress.onError("userdictionary", exception);
                }


                public void onError(Exception exception) {
                    progress.onError("userdictionary", exception);
                }


                public void onProgress(String category, ProgressInfo progressInfo) {
                    progress.onProgress("userdictionary", progressInfo);
                }


                public void onProgress(ProgressInfo progressInfo) {
                    progress.onProgress("userdictionary", progressInfo);
                }


                public void onCount(String categoryName, long countNumber) {
                }


                public void onStart() {
                }
            });
        } catch (Exception e) {
            progress.onError("userdictionary", e);
        }

    }


    /**
     * Application shortcut step. It parses the shortcut file and keeps entries whose package is
     * not installed and whose launcher shortcut is not pinned, publishing them as
     * restoredShortcuts. It then removes its entry and stamps RESTORE_APP_SHORTCUTS with the
     * current time. With no entry, restoredShortcuts keeps its earlier value.
     */
    @Override
    protected final void onError(TransferProgress progress) {
        RestoreCategoryInfo catInfo = this.categories.get("application_shortcuts.sync");
        if (catInfo != null) {
            log.debug(RestoreManager.class.getSimpleName(),
                    "catInfo: name=%s, count=%d, restoreCount=%d, file=%s, attFolder=%s",
                    catInfo.getCategoryName(), catInfo.getCategoryCount(), catInfo.getRestoreCounter(),
                    catInfo.getFilePath(), catInfo.getFolderPath());

            MctApplicationShortcutsJsonStreamParser appShortcutParser = new MctApplicationShortcutsJsonStreamParser(log);
            ArrayList<ApplicationShortcut> allAppShortcutList = appShortcutParser.parseShortcuts(catInfo,
                    progress);
            ArrayList<ApplicationShortcut> notInstalledApps = new ArrayList<>();
            if (allAppShortcutList != null && allAppShortcutList.size() > 0) {
                // Installed apps are fetched once, then matched per shortcut by its package_name
                // property.
                PackageManager pm = context.getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationShortcut app : allAppShortcutList) {
                    if(!isPackageInstalled(packages, app.getProperty("package_name")) && !isShortcutPinned(app))
                        notInstalledApps.add(app);
                }
            }
            // An empty list when the parser returns null or no shortcuts.
            restoredShortcuts = notInstalledApps;
            this.categories.remove("application_shortcuts.sync");
            SharedPreferences shortcutsPrefs = this.context.getApplicationContext()
                    .getSharedPreferences("RESTORE_APP_SHORTCUTS", Context.MODE_PRIVATE);
            SharedPreferences.Editor shortcutsPrefsEditor = shortcutsPrefs.edit();
            shortcutsPrefsEditor.putLong("RESTORED_SHORTCUTS_TIME", System.currentTimeMillis());
            shortcutsPrefsEditor.commit();
        }
    }

    /**
     * Linear, case-insensitive search for packageName that skips entries with a null name. A null
     * packageName argument yields false.
     */
    private boolean isPackageInstalled(List<ApplicationInfo> packages, String packageName) {
        boolean rc = false;
        for (ApplicationInfo app : packages) {
            if (app.packageName != null && app.packageName.equalsIgnoreCase(packageName)) {
                rc = true;
                break;
            }
        }
        log.info(RestoreManager.class.getSimpleName(), "is selected package=%s installed already? rc=%b", packageName,
                rc);
        return rc;
    }

    /**
     * A shortcut counts as pinned when a pinned id equals this app's package name, a dash and the
     * shortcut's package_name, ignoring case. Below API 25 it returns false, and that runtime
     * check is what the NewApi suppression relies on.
     */
    @SuppressLint("NewApi")
    private boolean isShortcutPinned(ApplicationShortcut shortcut) {
        boolean rc = false;
        String shortcutId = context.getPackageName() + "-" + shortcut.getProperty("package_name");
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
            if (pinnedShortcuts != null) {
                for (ShortcutInfo info : pinnedShortcuts) {
                    if (shortcutId.equalsIgnoreCase(info.getId())) {
                        rc = true;
                        break;
                    }
                }
            }
        }
        log.info(RestoreManager.class.getSimpleName(), "is selected shortcut ID=%s installed already? rc=%b", shortcutId,
                rc);
        return rc;
    }

    /**
     * Wi-Fi step. It returns quietly when Settings has no Wi-Fi list, and reports a missing
     * Settings or any thrown exception under wifi.
     */
    @Override
    protected final void onCleanup(final TransferProgress progress) {
        try {
            Wifis wifis = getSettings().getWifis();
            if (wifis == null) {
                return;
            }
            new WifiIO(this.context, this.log, wifis).restore(new ContentProgress() {

                public void onFinish() {
                }


                public void onError(String category, Exception exception) {
                    progress.onError("wifi", exception);
                }


                public void onError(Exception exception) {
                    progress.onError("wifi", exception);
                }


                public void onProgress(String category, ProgressInfo progressInfo) {
                    progress.onProgress("wifi", progressInfo);
                }


                public void onProgress(ProgressInfo progressInfo) {
                    progress.onProgress("wifi", progressInfo);
                }


                public void onCount(String categoryName, long countNumber) {
                }


                public void onStart() {
                }
            });
        } catch (Exception e) {
            progress.onError("wifi", e);
        }

    }

    /**
     * Loads Settings from DB once and caches it in the inherited settings field. A null result is
     * not cached, so the next call reads again. Each null read throws NullPointerException, which
     * every caller here catches as an Exception.
     */
    private Settings getSettings() throws Exception {
        if (this.settings == null) {
            this.settings = DB.readSettings(context);
        }

        if (this.settings == null) {
            throw new NullPointerException("Settings is null");
        }

        return this.settings;
    }


    /**
     * Adapts MctMessagesUtil progress to TransferProgress for one category. It also drives the
     * notifications unless TransferHandler.mRestoreStarted is set.
     */
    private MctMessagesUtil.ProgressListener createProgressListener(final String category,
            final TransferProgress progress) {

        return new MctMessagesUtil.ProgressListener() {
            @Override
            public void onProgress(int current, int total) {

                progress.onProgress(category, new ProgressInfo(current, total));

                if (!TransferHandler.mRestoreStarted) {
                    // Same pacing rule as the contact paths: post only when elapsed whole seconds
                    // are a multiple of the interval.
                    int sec = (int) ((System.currentTimeMillis() - startTime) / 1000);
                    int secResult = sec % context.getResources().getInteger(R.integer.notification_update_interval_seconds);
                    if (secResult == 0) {
                        String labelPrefix = context.getString(R.string.restore_category_progress_message, getCategoryLabel(category), current,
                                total);
                        Intent intent = new Intent();
                        showNotification(context, labelPrefix, "", total, current, false, intent);
                    }
                }
            }

            @Override
            public void onStart(int total) {
                if (!TransferHandler.mRestoreStarted) {
                    // Posts the in-progress notification naming this category's total before any
                    // items arrive.
                    RestoreManager.this.showCategoryProgress(category, total);
                }
            }

            @Override
            public void onComplete(int countNumber) {
                if(!TransferHandler.mRestoreStarted) {
                    // countNumber becomes this category's entry in the completion summary.
                    saveRestoreComplete(category, countNumber);
                }
            }

            @Override
            public void onError(Exception e) {
                progress.onError(category, e);
            }

        };


    }

    /**
     * Appends " <count> <label>" to restoreCompleteString unless that exact text is already
     * present, saves the string and new count to RESTORE_DETAILS, and posts the completion
     * notification. The count comes from the category's own callback, so one call happens per
     * completed category.
     */
    void saveRestoreComplete(String categoryName, int countNumber) {
        String restoreComplete = String.format(" %d %s",
                countNumber, getCategoryLabel(categoryName));
        int restoreCountResume = 0;
        SharedPreferences settings = context.getApplicationContext().
                getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
        restoreCountResume = settings.getInt("Resume_restore_count", 0);
        // The stored resume count is added on every call. Example: stored 2 and restoreCount 0
        // gives 2 and then 3, which is saved; a second call gives 3+3=6 and then 7.
        restoreCount += restoreCountResume;
        // The comma is added before the duplicate check, so it is appended even when the text
        // itself is then skipped.
        if(restoreCount > 0) {
            restoreCompleteString +=",";
        }
        ++restoreCount;
        if(!restoreCompleteString.contains(restoreComplete)) {
            log.debug(RestoreManager.class.getSimpleName(), "Saving  before restore complete string:%s",restoreCompleteString);
            restoreCompleteString += restoreComplete;
            log.debug(RestoreManager.class.getSimpleName(), "Saving after restore complete string:%s",restoreCompleteString);
        }
        int restoreCompleteTitle = R.string.restore_complete_title;
        // The r2g title is used exactly when MctUtils.isNotR2g is false, the same test used to
        // pick the notification id.
        if(!MctUtils.isNotR2g(context)) {
            restoreCompleteTitle = R.string.restore_complete_title_r2g;
        }
        log.debug(RestoreManager.class.getSimpleName(), "Saving restore complete string:%s",restoreCompleteString);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Restore_complete_string", restoreCompleteString);
        editor.putInt("Resume_restore_count", restoreCount);
        editor.commit();
        String messageTitle = context.getString(restoreCompleteTitle);
        Intent intent = new Intent();
        RestoreManager.showNotification(context, messageTitle,
                restoreCompleteString, 0, 0, false, intent);
    }

    /**
     * Posts an in-progress notification with no progress bar. A total of -1 leaves the message
     * empty, but progressText still records -1.
     */
    public final void showCategoryProgress(String categoryName, int total) {
        String title = context.getString(R.string.restore_in_progress_title);
        String message = "";
        if (total != -1) {
            message = context.getString(R.string.restore_category_count_message,
                    total, getCategoryLabel(categoryName));
        }
        progressText = String.format(" %d %s",
                total, getCategoryLabel(categoryName));
        Intent intent = new Intent();
        RestoreManager.showNotification(context, title, message,
                0, 0, false, intent);
    }

    /**
     * Maps the five .sync names to string resources. Any other name, such as messages.sync,
     * wallpapers or bookmarks, yields INVALID_KEY, and a null name throws NullPointerException.
     */
    private String getCategoryLabel(String categoryName) {
        if (categoryName.equals("contacts.sync")) {
            return context.getString(R.string.category_contacts);
        } else if (categoryName.equals("sms.sync")) {
            return context.getString(R.string.category_sms);
        } else if (categoryName.equals("mms.sync")) {
            return context.getString(R.string.category_mms);
        } else if (categoryName.equals("calllogs.sync")) {
            return context.getString(R.string.category_call_logs);
        } else if (categoryName.equals("settings.sync")) {
            return context.getString(R.string.category_settings);
        }
        return "INVALID_KEY";
    }

    public final void setStandardContacts(boolean standard) {
        this.standardContacts = standard;
    }

    public final int getContactCount() {
        return contactCount;
    }

    public final void setContactCount(int contactCount) {
        this.contactCount = contactCount;
    }

    public final void restoreFromPreferences(SharedPreferences preferences) {
        setPreferences(preferences);
    }

}
