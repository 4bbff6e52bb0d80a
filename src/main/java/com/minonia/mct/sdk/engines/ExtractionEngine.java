/*
 * Scans an Android device's content by category (media files, contacts, SMS/MMS, call logs,
 * settings with wallpapers and wifi, and app shortcuts) and records each result as an Item in one
 * shared ItemCollection. startExtraction starts one low-priority controller thread per category,
 * and the contacts and messages controllers spawn further worker threads; it blocks until they
 * finish while weighted percentage updates go to an optional callback. Non-media controllers write
 * an export file, copy it to the OTG responder folder (mostly under a transferId-prefixed name)
 * and publish "scanning", "ready:..." or "denied:denied" status bytes through OTGManager. The
 * *Running flags feed getCategoryState, whose values go into the partial-content strings each
 * controller publishes when it ends. shuttingDown is one engine-wide stop flag, and
 * interruptScanForOs narrows a running scan when the other side is iOS or Windows.
 */
package com.minonia.mct.sdk.engines;

import android.content.Context;

import com.vallevel.transfer.impl.ContactVcardImpl;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.ZipUtils;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil.ProgressListener;
import com.minonia.mct.sdk.content.extraction.messages.Result;
import com.minonia.mct.sdk.content.extractors.AggregatedContactsExtractor;
import com.minonia.mct.sdk.content.extractors.AppShortcutsExtractor;
import com.minonia.mct.sdk.content.extractors.ContactsExtractor;
import com.minonia.mct.sdk.content.extractors.ContactsExtractorMarshmallowCompat;
import com.minonia.mct.sdk.content.extractors.ContactsLegacyExtractor;
import com.minonia.mct.sdk.content.extractors.DocumentsExtractor;
import com.minonia.mct.sdk.content.extractors.ImageExtractor;
import com.minonia.mct.sdk.content.extractors.MediaExtractor;
import com.minonia.mct.sdk.content.extractors.MusicExtractor;
import com.minonia.mct.sdk.content.extractors.RawContactsExtractor;
import com.minonia.mct.sdk.content.extractors.VideoExtractor;
import com.minonia.mct.sdk.content.extractors.settings.SettingsIO;
import com.minonia.mct.sdk.content.extractors.settings.WallpaperIO;
import com.minonia.mct.sdk.content.extractors.settings.WifiIO;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.utils.PermissionUtil;
import com.minonia.mct.utils.PermissionUtil.PermissionConstants;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.events.SourceInfo$Os;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ExtractionEngine implements TransferConstants {

    static final String logTag = "ExtractionEngine";

    /**
     * Running progress value sent to the callback; startExtraction resets it to 0 and
     * reportProgress adds unitPercent each time a unit finishes.
     */
    int percentage;
    /**
     * Percent credited per weight unit, computed in startExtraction with integer division of 99 by
     * totalWeight, so any remainder is dropped.
     */
    int unitPercent;
    /**
     * Sum of the weights of enabled categories: 2 each for contacts and messages, 1 for every
     * other category counted in startExtraction.
     */
    int totalWeight;

    /**
     * Category names from the last setEnabledCategories call; unset until that call, which the
     * two-argument constructor never makes, so it must be called before any category check.
     */
    List<String> enabledCategories;
    /**
     * Categories vetoed even when enabled; isCategoryEnabled checks this after enabledCategories,
     * so an exclusion always wins over an enabled entry.
     */
    List<String> excludedCategories = new ArrayList<String>();
    final Context context;
    final Log log;
    /**
     * Media extractors are fixed at construction; the two-argument constructor leaves all four
     * null, which getTotalCount tolerates by skipping them.
     */
    final ImageExtractor imageExtractor;
    final VideoExtractor videoExtractor;
    final MusicExtractor musicExtractor;
    final DocumentsExtractor documentsExtractor;
    /**
     * When true, runContactsExtraction adds a legacy contacts thread that exports into the same
     * contacts file as the regular thread.
     */
    private boolean includeLegacyContacts = false;
    /**
     * Chooses AggregatedContactsExtractor over RawContactsExtractor in createContactExtractor, so
     * it has to be set before that method runs.
     */
    private boolean aggregatedContacts = false;
    /**
     * One instance serves the SMS, MMS, call log and settings exports, so a setCancelled call from
     * any of their listeners targets this same shared object.
     */
    final MctMessagesUtil messagesUtil;
    /**
     * Shared result store written by every controller and worker thread and read by both
     * partial-content builders; per-item keys such as "sms.sync" sit next to media categories that
     * group one item per file.
     */
    ItemCollection items;
    /**
     * Path of contactVcards.vcf in the cache directory, handed to the legacy contacts extractor;
     * the two-argument constructor leaves it unset.
     */
    String cacheVcfPath;
    int processedCount;
    int expectedCount;

    /**
     * Counts returned by exportSms and exportMms, written on the worker threads and read by
     * runMessagesExtraction only after it has joined both workers.
     */
    int smsCount;
    int mmsCount;
    int mmsAttachmentsSize;
    /**
     * Wallpaper and wifi settings built by extractSettings on the settings thread; null until that
     * thread has run it, and getSettings returns whatever is here.
     */
    Settings settings;
    /**
     * Optional; when unset, reportProgress still advances percentage but notifies nobody.
     */
    private ExtractionEngine$PercentageCallback percentageCallback;

    /**
     * Null unless the public constructor was asked to include app shortcuts.
     */
    final AppShortcutsExtractor appShortcutsExtractor;

    /**
     * Created lazily by createContactExtractor; stays null without contacts permission, and
     * runContactsExtraction then publishes "denied:denied".
     */
    protected ContactsExtractor contactsExtractor;
    /**
     * contactsThread, mediaThread, messagesThread, settingsThread, callsThread and
     * appShortcutsThread are controllers started by startExtraction; the mms, sms, sim, legacy and
     * regular threads are workers created inside the messages and contacts controllers, so they
     * can still be null when another thread reads them.
     */
    Thread contactsThread = null;
    Thread mediaThread = null;
    Thread messagesThread = null;
    Thread settingsThread = null;
    Thread callsThread = null;
    Thread mmsThread = null;
    Thread smsThread = null;
    Thread simThread = null;
    Thread legacyContactsThread = null;
    Thread regularContactsThread = null;
    Thread appShortcutsThread = null;

    /**
     * Each flag is set true just before its controller starts and false at its end;
     * getCategoryState turns them into state 1 or 0, and contactsRunning also drives the polling
     * loop at the end of startExtraction.
     */
    boolean contactsRunning;
    boolean mediaRunning;
    boolean messagesRunning;
    boolean settingsRunning;
    boolean callsRunning;
    boolean appShortcutsRunning;

    /**
     * Engine-wide stop flag: interruptAll sets it and returns early once it is set; interrupted
     * sleeps in the contacts and settings listeners and interrupted joins also set it, which ends
     * startExtraction's contacts wait and makes runContactsExtraction skip its ready status.
     */
    boolean shuttingDown = false;

    /**
     * Prefix for responder file names; example: id abc gives "abcsms.sync.json". The full
     * constructors use a random UUID per engine, the two-argument one uses TEST_UUID.
     */
    String transferId;

    static final String TEST_UUID = "9c892fbd-8cac-4476-adfa-11799eac6ba9";

    /**
     * Description: Dummy Constructor
     *
     * @param logger -
     *               the logger
     * @param ctx    the Android Context
     */
    public ExtractionEngine(Context ctx, final Log logger) {
        // Leaves every extractor and the messages utility null; enabledCategories and cacheVcfPath
        // stay unset, so setEnabledCategories must run before any method that checks categories.
        context = ctx;
        log = logger;
        items = new ItemCollection();
        contactsExtractor = null;
        imageExtractor = null;
        videoExtractor = null;
        musicExtractor = null;
        documentsExtractor = null;
        messagesUtil = null;
        appShortcutsExtractor = null;
        // With the fixed TEST_UUID, responder file names from this engine are the same on every
        // run.
        transferId = TEST_UUID;
    }

    /**
     * Creates the engine with the given categories and extractors.
     *
     * @param categories        the categories being extracted
     * @param ctx               the Android Context
     * @param logger            the Logger
     * @param contactsExtractor an instance of a ContactsExtractor
     * @param messagesUtil      the Messages Utilities
     * @param imageExtractor    an instance of an ImageExtractor
     * @param appShortcutsExtractor an instance of an AppShortcutsExtractor
     */
    private ExtractionEngine(final String categories, Context ctx, final Log logger,
                             final ContactsExtractor contactsExtractor,
                             final MctMessagesUtil messagesUtil, final ImageExtractor imageExtractor,
                             final VideoExtractor videoExtractor, final MusicExtractor musicExtractor,
                             final DocumentsExtractor documentsExtractor,
                             final AppShortcutsExtractor appShortcutsExtractor) {
        // Runs before context and log are assigned, which is fine because it only reads the
        // string; a null categories string throws from split.
        this.setEnabledCategories(categories);

        context = ctx;
        log = logger;
        items = new ItemCollection();
        // The contactsExtractor argument is not stored; the field starts null and
        // createContactExtractor fills it later.
        this.contactsExtractor = null;

        this.imageExtractor = imageExtractor;
        this.videoExtractor = videoExtractor;
        this.musicExtractor = musicExtractor;
        this.documentsExtractor = documentsExtractor;
        this.messagesUtil = messagesUtil;
        this.appShortcutsExtractor = appShortcutsExtractor;
        // Fixed cache location that runContactsExtraction later passes to the legacy extractor
        // through setCacheVcfPath.
        this.cacheVcfPath = ctx.getCacheDir().getAbsolutePath() + "/contactVcards.vcf";

        shuttingDown = false;
        log.debug(logTag, "<init sequence> %s", categories);
        // A fresh UUID per engine keeps responder file names from different engines apart.
        transferId = UUID.randomUUID().toString();
    }

    /**
     * <b>Description: </b>
     * Sets the categories that are enabled by the client.
     * These categories are separated by comma.
     * </br><b>Use Case: </b>Set enabled categories
     *
     * @param categories list of categories separated by comma
     */
    public final synchronized void setEnabledCategories(String categories) {
        // Arrays.asList gives a fixed-size list backed by the split array; String.split drops
        // trailing empty strings, so "a,b," yields two entries while a doubled comma would leave
        // an empty one. Replacing the list mid-scan changes what later isCategoryEnabled calls
        // see.
        enabledCategories = Arrays.asList(categories.split(","));
    }

    /**
     * <b>Description: </b>
     * This method sets the percentage call back to inform the client
     * about the progress
     * of the transfer
     * </br><b>Use Case: </b>Callback percentage sent during transfer
     *
     * @param callback - Callback
     */
    public final void setPercentageCallback(ExtractionEngine$PercentageCallback callback) {
        // reportProgress runs on the controller and worker threads, so the callback is invoked on
        // those threads, not on the thread that called startExtraction.
        percentageCallback = callback;
    }

    /**
     * <b>Description: </b>
     * Constructor.
     *
     * @param ctx                   the Android Context
     * @param logs                  the Logger
     * @param messagesUtil          the MMS/SMS Utility
     * @param storage               Storagepath
     * @param aggregatedContacts    true if aggregated contact is needed
     * @param includeLegacyContacts true if legacy contact is needed
     * @param includeAppShortcuts   true if application shortcuts are needed.
     * @param excludedCategories    List of categories to be excluded, e.g. "wallpapers"
     * @throws IOException the IO Exception
     */
    public ExtractionEngine(Context ctx, Log logs, MctMessagesUtil messagesUtil,
                            String storage, boolean aggregatedContacts, boolean includeLegacyContacts, boolean includeAppShortcuts,
                            final List<String> excludedCategories) throws IOException {
        // With app shortcuts the list ends in "application_shortcuts.sync" (eleven categories);
        // without, it ends in a trailing comma that split drops, giving ten. The four media
        // extractors are always built, the shortcuts extractor only on request.
        this(
                (includeAppShortcuts) ? "contacts.sync,photos.sync,videos.sync,music.sync,document.sync,calllogs.sync,messages.sync,settings.sync,wifi,wallpapers,application_shortcuts.sync"
                        : "contacts.sync,photos.sync,videos.sync,music.sync,document.sync,calllogs.sync,messages.sync,settings.sync,wifi,wallpapers,",
                ctx, logs, null, messagesUtil, new ImageExtractor(ctx, logs),
                new VideoExtractor(ctx, storage, logs), new MusicExtractor(
                        ctx, storage, logs), new DocumentsExtractor(ctx, logs),
                (includeAppShortcuts) ? new AppShortcutsExtractor(ctx, logs) : null);
        // Must precede createContactExtractor, which reads this flag to pick the aggregated or raw
        // extractor.
        this.aggregatedContacts = aggregatedContacts;
        // May leave contactsExtractor null when contacts permission is not granted yet;
        // runContactsExtraction calls it again at scan time.
        createContactExtractor();
        this.includeLegacyContacts = includeLegacyContacts;
        // A null argument becomes an empty list, so getExcludedCategories returns a non-null list
        // for engines built here.
        this.excludedCategories = (excludedCategories == null)?new ArrayList<String>():excludedCategories;
    }

    /**
     * Creates the contacts extractor if it does not exist yet.
     *
     * @throws IOException if error occurs
     */
    private void createContactExtractor() throws IOException {
        // Does nothing once an extractor exists; because the constructor and runContactsExtraction
        // both call it, a permission granted after construction is picked up when contacts are
        // scanned.
        if (contactsExtractor == null) {

            // The lock is taken before the try, and the finally releases it on every exit,
            // including an IOException thrown out of an extractor constructor.
            PermissionUtil.acquireLock();

            log.debug(logTag, "instantiateContactExtractor try to instantiate extractor, mbAggregatedContact=%b", this.aggregatedContacts);

            try {
                boolean ready = PermissionUtil.hasPermissions(context, PermissionConstants.CONTACTS);

                if (ready) {
                    try {
                        /**Check for aggregated contacts or raw contact extractor.**/
                        if (this.aggregatedContacts){
                            // Aggregated contacts use only fields_map; raw contacts pass both
                            // fields_map_raw and fields_map.
                            contactsExtractor = new AggregatedContactsExtractor(context, new ContactVcardImpl(context,R.xml.fields_map));
                        }else {
                            contactsExtractor = new RawContactsExtractor( context, new ContactVcardImpl(context, false, R.xml.fields_map_raw, R.xml.fields_map));
                        }
                    } catch (final SecurityException se) {
                        log.warn(logTag, "instantiateContactExtractor Still Android M+ permissions denied!", se);
                        // A SecurityException during construction falls back to
                        // ContactsExtractorMarshmallowCompat, so contactsExtractor is non-null and
                        // runContactsExtraction proceeds with that extractor.
                        contactsExtractor = new ContactsExtractorMarshmallowCompat(context);
                    }


                } else {
                    log.warn(logTag, "instantiateContactExtractor Not ready to init Vox on Android M. Create compatible [empty] extractor");
                    // Leaving the field null lets a later call retry; runContactsExtraction treats
                    // null as denied.
                    contactsExtractor = null;
                }

            } finally {
                PermissionUtil.releaseLock();
            }

        }
    }

    /**
     * interruptScanForOs interrupts the content scan for the specified OS.
     *
     * @param osTag The OS Tag
     */
    public final void interruptScanForOs(final String osTag) {

        // compareToIgnoreCase returning 0 is a case-insensitive equality test against the OS enum
        // names; a tag matching neither iOS nor Windows changes nothing.
        if (osTag.compareToIgnoreCase(SourceInfo$Os.ios.toString()) == 0) {

            // For iOS only contacts, photos, videos and documents stay enabled; music is dropped
            // here and its collected items are removed below.
            this.setEnabledCategories("contacts.sync,photos.sync,videos.sync,document.sync");

            log.debug(logTag, "CONTENT-SCAN: Interrupting MMS thread");
            // Only the message, call and shortcut threads are interrupted; contacts and settings
            // keep running, and media is joined without an interrupt, so this call blocks until
            // media scanning ends.
            interruptThread(mmsThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting SMS thread");
            interruptThread(smsThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting SIM thread");
            interruptThread(simThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting Messages thread");
            interruptThread(messagesThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting Calls thread");
            interruptThread(callsThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting AppShortcuts thread");
            interruptThread(appShortcutsThread);

            try {

                log.debug(logTag, "CONTENT-SCAN: Checking if Media thread is finished");
                if (mediaThread != null) {
                    mediaThread.join();
                }

                log.debug(logTag, "CONTENT-SCAN: Checking if Messages thread is finished");
                if (messagesThread != null) {
                    messagesThread.join();
                }

                log.debug(logTag, "CONTENT-SCAN: Checking if Calls thread is finished");
                if (callsThread != null) {
                    callsThread.join();
                }
                log.debug(logTag, "CONTENT-SCAN: Checking if AppShortcuts thread is finished");
                if (appShortcutsThread != null) {
                    appShortcutsThread.join();
                }
            } catch (InterruptedException e) {
                // If the calling thread is interrupted while waiting, the remaining joins are
                // skipped but the item removals below still run.
                log.debug(logTag, "CONTENT-SCAN: ALL extraction thread was interrupted", new Object[]{e});
            }

            // Per-item entries go through removeItem; music is a media category holding one item
            // per file, so it goes through removeCategory.
            items.removeItem("calllogs.sync");
            items.removeItem("sms.sync");
            items.removeItem("mms.sync");
            items.removeItem("messages.sync");
            items.removeItem("mms.sync.attachments");
            items.removeItem("application_shortcuts.sync");
            items.removeCategory("music.sync");


        } else if (osTag.compareToIgnoreCase(SourceInfo$Os.windows.toString()) == 0) {

            // For Windows, music stays enabled alongside contacts, photos, videos and documents;
            // the same threads are stopped and joined as for iOS.
            this.setEnabledCategories("contacts.sync,photos.sync,videos.sync,music.sync,document.sync");

            log.debug(logTag, "CONTENT-SCAN: Interrupting MMS thread");
            interruptThread(mmsThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting SMS thread");
            interruptThread(smsThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting SIM thread");
            interruptThread(simThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting Messages thread");
            interruptThread(messagesThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting Calls thread");
            interruptThread(callsThread);

            log.debug(logTag, "CONTENT-SCAN: Interrupting AppShortcuts thread");
            interruptThread(appShortcutsThread);

            try {

                log.debug(logTag, "CONTENT-SCAN: Checking if Media thread is finished");
                if (mediaThread != null) {
                    mediaThread.join();
                }

                log.debug(logTag, "CONTENT-SCAN: Checking if Messages thread is finished");
                if (messagesThread != null) {
                    messagesThread.join();
                }

                log.debug(logTag, "CONTENT-SCAN: Checking if Calls thread is finished");
                if (callsThread != null) {
                    callsThread.join();
                }

                log.debug(logTag, "CONTENT-SCAN: Checking if AppShortcuts thread is finished");
                if (appShortcutsThread != null) {
                    appShortcutsThread.join();
                }
            } catch (InterruptedException e) {

                log.debug(logTag, "CONTENT-SCAN: ALL extraction thread was interrupted", new Object[]{e});
            }

            // Same item removals as for iOS, except that collected music.sync media stays.
            items.removeItem("calllogs.sync");
            items.removeItem("sms.sync");
            items.removeItem("mms.sync");
            items.removeItem("messages.sync");
            items.removeItem("mms.sync.attachments");
            items.removeItem("application_shortcuts.sync");
        }
    }

    /**
     * <b>Description: </b>
     * Checks if category is enabled or not.
     * Used to start the right thread
     * </br><b>Use Case: </b>Checks if category is enabled or not
     *
     * @param name category name
     * @return true if enabled, false otherwise
     */
    private synchronized boolean isCategoryEnabled(final String name) {
        // Exact, case-sensitive lookup in both lists; example: "wifi" present in both lists gives
        // false.
        boolean found = enabledCategories.contains(name);
        if (excludedCategories != null && excludedCategories.contains(name)) {
            found = false;
        }
        return found;
    }

    /**
     * <b>Description: </b>
     * Get the collection items
     *
     * @return the content collection
     */
    public final ItemCollection getItems() {
        // Returns the live collection, which controller threads may still be writing to.
        return items;
    }

    /**
     * Description: returns a pointer to settings extracted
     *
     * @return Settings
     */
    public final Settings getSettings() {
        // Null until the settings controller has run extractSettings.
        return settings;
    }

    /**
     * <b>Description: </b>
     * Starts the extraction process for different categories
     * such as photos , videos,contacts etc in separate thread
     * </br><b>Use Case: </b>Extracts items from different categories
     *
     * @param provider ContentProgress
     */
    public final void startExtraction(final ContentProgress provider) {
        // Blocks the caller until every controller has finished or an interrupt arrives; progress
        // reaches the callback asynchronously from the controller threads.
        percentage = 0;
        totalWeight = 0;
        // Weights decide how much each finished unit is worth; categories that are disabled or
        // excluded add 0.
        totalWeight += this.isCategoryEnabled("videos.sync") ? 1 : 0;
        totalWeight += this.isCategoryEnabled("photos.sync") ? 1 : 0;
        totalWeight += this.isCategoryEnabled("music.sync") ? 1 : 0;
        totalWeight += this.isCategoryEnabled("document.sync") ? 1 : 0;
        totalWeight += this.isCategoryEnabled("contacts.sync") ? 2 : 0;
        totalWeight += this.isCategoryEnabled("messages.sync") ? 2 : 0;
        totalWeight += this.isCategoryEnabled("calllogs.sync") ? 1 : 0;
        totalWeight += this.isCategoryEnabled("wallpapers") ? 1 : 0;
        totalWeight += this.isCategoryEnabled("wifi") ? 1 : 0;
        totalWeight += this.isCategoryEnabled("settings.sync") ? 1 : 0;
        // With all eleven public-constructor categories enabled the weight is 13 and unitPercent
        // is 99 / 13 = 7; without shortcuts it is 12 and 8. With nothing enabled totalWeight is 0
        // and the division throws ArithmeticException.
        totalWeight += this.isCategoryEnabled("application_shortcuts.sync") ? 1 : 0;

        // share of each weight unit, so that the total stays within 99%
        unitPercent = 99 / totalWeight;

        // Permission is checked before the category: missing contacts permission marks both
        // contact items denied and publishes "denied:denied" even when contacts are not enabled.
        if (!PermissionUtil.hasPermissions(context, PermissionConstants.CONTACTS)) {
            markContactsPending(true);
            OTGManager.publishContactsStatus("denied:denied".getBytes());
        } else {

            if (this.isCategoryEnabled("contacts.sync")) {

                markContactsPending(false);

                // The controller runs runContactsExtraction, which itself starts and joins the
                // sim, legacy and regular worker threads.
                contactsThread = new Thread(new Runnable() {
                    public void run() {
                        log.debug(logTag, "CONTENT-SCAN: Enter Contact Extraction Controller Thread");
                        runContactsExtraction(provider);
                        // Adds one unitPercent once all contact workers have been joined.
                        reportProgress("contacts.sync");
                        log.debug(logTag, "CONTENT-SCAN: Exit Contact Extraction Controller Thread");
                        // Cleared before publishing so the status strings built next already show
                        // contacts as state 0.
                        contactsRunning = false;
                        // The standard string lists every item key with its item count; the media
                        // string lists every category with its number of items.
                        String partialContentString = buildStandardPartialContentString();
                        OTGManager.publishStandardItemsStatus(partialContentString.getBytes());
                        String mediaContentString = buildPartialContentString();
                        OTGManager.publishMediaItemsStatus(mediaContentString.getBytes());
                    }
                });

                // Set before start so getCategoryState reports scanning at once and the wait loop
                // at the end of this method sees it.
                contactsRunning = true;
                contactsThread.setPriority(Thread.MIN_PRIORITY);
                contactsThread.start();
            } else {
                if (items != null) {
                    // Contacts not enabled: a placeholder with null path and count 0 keeps the key
                    // present in the status strings.
                    items.putItem("contacts.sync",
                            new Item("contacts.sync", null, "pending", 0L, 0));
                }
            }
        }

        // The media controller always starts; extractMedia skips each media type that is not
        // enabled.
        mediaThread = new Thread(new Runnable() {
            public void run() {
                log.debug(logTag, "CONTENT-SCAN: Enter Media Extraction Controller Thread");
                runMediaExtraction(provider);
                log.debug(logTag, "CONTENT-SCAN: Exit Media Extraction Controller Thread");
                mediaRunning = false;
                String partialContentString = buildStandardPartialContentString();
                OTGManager.publishStandardItemsStatus(partialContentString.getBytes());
                String mediaContentString = buildPartialContentString();
                OTGManager.publishMediaItemsStatus(mediaContentString.getBytes());
            }
        });

        mediaRunning = true;
        mediaThread.setPriority(Thread.MIN_PRIORITY);
        mediaThread.start();

        // Same permission-first pattern as contacts; markMessagesPending seeds the sms, mms and
        // attachment items but not messages.sync.
        if (!PermissionUtil.hasPermissions(context, PermissionConstants.MESSAGES)) {
            markMessagesPending(true);
            OTGManager.publishMessagesStatus("denied:denied".getBytes());
        } else {

            if (this.isCategoryEnabled("messages.sync")) {

                markMessagesPending(false);

                // runMessagesExtraction, on this thread, creates the mms and sms workers and
                // assigns mmsThread and smsThread.
                messagesThread = new Thread(new Runnable() {
                    public void run() {
                        log.debug(logTag, "CONTENT-SCAN: Enter Messages Extraction Controller Thread");
                        runMessagesExtraction(provider);
                        reportProgress("messages.sync");
                        log.debug(logTag, "CONTENT-SCAN: Exit Messages Extraction Controller Thread");
                        messagesRunning = false;
                        String partialContentString = buildStandardPartialContentString();
                        OTGManager.publishStandardItemsStatus(partialContentString.getBytes());
                        String mediaContentString = buildPartialContentString();
                        OTGManager.publishMediaItemsStatus(mediaContentString.getBytes());
                    }
                });

                messagesRunning = true;
                messagesThread.setPriority(Thread.MIN_PRIORITY);
                messagesThread.start();
            } else {
                if (items != null) {
                    items.putItem("messages.sync",
                            new Item("messages.sync", null, "pending", 0L, 0));
                }
            }
        }

        // Denied call logs get an empty path and status source_perm_denied, which
        // buildStandardPartialContentString reports as state 3.
        if (!PermissionUtil.hasPermissions(context, PermissionConstants.CALL_LOGS)) {
            log.debug(logTag, "CALL LOGS PERMISSIONS DENIED=%b", Boolean.TRUE);
            if (items != null) {
                items.putItem("calllogs.sync", new Item("calllogs.sync", "",
                        "source_perm_denied", 0L, 0));
            }
            OTGManager.publishCallsStatus("denied:denied".getBytes());
        } else {

            if (this.isCategoryEnabled("calllogs.sync")) {
                callsThread = new Thread(new Runnable() {
                    public void run() {
                        log.debug(logTag, "CONTENT-SCAN: Enter Calls Extraction Controller Thread");
                        runCallLogsExtraction(provider);
                        reportProgress("calllogs.sync");
                        log.debug(logTag, "CONTENT-SCAN: Exit Calls Extraction Controller Thread");
                        callsRunning = false;
                        String partialContentString = buildStandardPartialContentString();
                        OTGManager.publishStandardItemsStatus(partialContentString.getBytes());
                        String mediaContentString = buildPartialContentString();
                        OTGManager.publishMediaItemsStatus(mediaContentString.getBytes());
                    }
                });

                callsRunning = true;
                callsThread.setPriority(Thread.MIN_PRIORITY);
                callsThread.start();
            } else {
                if (items != null) {
                    items.putItem("calllogs.sync",
                            new Item("calllogs.sync", null, "pending", 0L, 0));
                }
            }
        }

        // Settings and shortcuts have no permission check here; each starts only when its category
        // is enabled.
        if (this.isCategoryEnabled("settings.sync")) {

            settingsThread = new Thread(new Runnable() {
                public void run() {
                    log.debug(logTag, "CONTENT-SCAN: Enter Settings Extraction Controller Thread");
                    // Order matters: runSettingsDetailExtraction reads the settings field that
                    // this assignment sets.
                    settings = extractSettings(provider);
                    runSettingsDetailExtraction(provider);
                    reportProgress("settings.sync");
                    log.debug(logTag, "CONTENT-SCAN: Exit Settings Extraction Controller Thread");
                    settingsRunning = false;
                    String partialContentString = buildStandardPartialContentString();
                    OTGManager.publishStandardItemsStatus(partialContentString.getBytes());
                    String mediaContentString = buildPartialContentString();
                    OTGManager.publishMediaItemsStatus(mediaContentString.getBytes());
                }
            });

            settingsRunning = true;
            settingsThread.setPriority(Thread.MIN_PRIORITY);
            settingsThread.start();
        }

        if (this.isCategoryEnabled("application_shortcuts.sync")) {
            appShortcutsThread = new Thread(new Runnable() {
                public void run() {
                    log.debug(logTag, "CONTENT-SCAN: Enter App Shortcuts Extraction Controller Thread");
                    runAppShortcutsExtraction(provider);
                    reportProgress("application_shortcuts.sync");
                    log.debug(logTag, "CONTENT-SCAN: Exit App Shortcuts Extraction Controller Thread");
                    appShortcutsRunning = false;
                    String partialContentString = buildStandardPartialContentString();
                    OTGManager.publishStandardItemsStatus(partialContentString.getBytes());
                    String mediaContentString = buildPartialContentString();
                    OTGManager.publishMediaItemsStatus(mediaContentString.getBytes());
                }
            });

            appShortcutsRunning = true;
            appShortcutsThread.setPriority(Thread.MIN_PRIORITY);
            appShortcutsThread.start();
        }

        log.debug(logTag, "CONTENT-SCAN: All Extraction Controller Threads Started(1)");

        try {
            log.debug(logTag, "CONTENT-SCAN: Checking if Messages:mms thread is finished");
            // mmsThread and smsThread are assigned inside the messages controller, so they may
            // still be null here and be skipped; the messages controller joins them itself before
            // it ends.
            if (mmsThread != null) {
                mmsThread.join();
            }

            log.debug(logTag, "CONTENT-SCAN: Checking if Messages:sms thread is finished");
            if (smsThread != null) {
                smsThread.join();
            }

            log.debug(logTag, "CONTENT-SCAN: Checking if Media thread is finished");
            if (mediaThread != null) {
                mediaThread.join();
            }

            log.debug(logTag, "CONTENT-SCAN: Checking if Messages thread is finished");
            if (messagesThread != null) {
                messagesThread.join();
            }

            log.debug(logTag, "CONTENT-SCAN: Checking if Calls thread is finished");
            if (callsThread != null) {
                callsThread.join();
            }

            log.debug(logTag, "CONTENT-SCAN: Checking if Settings thread is finished");
            if (settingsThread != null) {
                settingsThread.join();
            }

            log.debug(logTag, "CONTENT-SCAN: Checking if App Shortcuts thread is finished");
            if (appShortcutsThread != null) {
                appShortcutsThread.join();
            }

            //wait on contact thread to end
            log.debug(logTag, "CONTENT-SCAN: (workaround) WAITING for Contacts thread to finish");
            // Contacts are polled instead of joined: every 500 ms while contactsRunning is true
            // and shuttingDown is false. If contacts never started, contactsRunning is false and
            // the loop exits at once.
            while (!shuttingDown && 1 == getCategoryState("contacts.sync").intValue()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException iex) {
                    // An interrupt during the poll leaves the loop and goes on to the final log
                    // without setting shuttingDown.
                    break;
                }
            }

            log.debug(logTag, "CONTENT-SCAN: (workaround) Contacts are not scanning!");
        } catch (InterruptedException e) {
            log.debug(logTag, "CONTENT-SCAN: ALL extraction thread was interrupted", new Object[]{e});
            // An interrupted join marks the engine as shutting down and returns early; running
            // controllers are not interrupted from here.
            shuttingDown = true;
            return;
        }

        log.debug(logTag, "CONTENT-SCAN: All Extraction Controller Threads Ended(2)");
    }

    /**
     * <b>Description: </b>
     * Interrupts all the active threads
     * </br><b>Use Case: </b>Stops all the threads that are active
     */
    public final void interruptAll() {
        // Once shuttingDown is true, whether from an earlier call or from a worker's interrupted
        // sleep, this returns without interrupting anything.
        if (shuttingDown) {
            return;
        }
        shuttingDown = true;
        log.debug(logTag, "CONTENT-SCAN: Interrupting MMS thread");
        // Workers are interrupted before controllers; each thread only reacts where its code meets
        // the interrupt, such as the 1 ms sleeps in progress listeners, the joins and the
        // Thread.interrupted checks.
        interruptThread(mmsThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting SMS thread");
        interruptThread(smsThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting SIM thread");
        interruptThread(simThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting LEG thread");
        interruptThread(legacyContactsThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting EXT thread");
        interruptThread(regularContactsThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting Contacts thread");
        interruptThread(contactsThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting Media thread");
        interruptThread(mediaThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting Messages thread");
        interruptThread(messagesThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting Calls thread");
        interruptThread(callsThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting Settings thread");
        interruptThread(settingsThread);

        log.debug(logTag, "CONTENT-SCAN: Interrupting App Shortcuts thread");
        interruptThread(appShortcutsThread);
    }

    /**
     * <b>Description: </b>
     * Interrupts the specified Thread
     * </br><b>Use Case: </b>Interrupts the specified Thread
     *
     * @param t the thread to be interrupted
     */
    private static void interruptThread(final Thread t) {
        // Thread fields stay null until their category starts, hence the null check.
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * <b>Description: </b>
     * Reports the progress of the thread to the client
     * </br><b>Use Case: </b>Reports progress of the thread to the client
     *
     * @param entity the category that was completed
     */
    final void reportProgress(final String entity) {
        // Example: with unitPercent 7, three calls bring percentage to 21; it grows even when no
        // callback is set.
        percentage += unitPercent;
        if (percentageCallback != null) {
            log.debug(logTag, "CONTENT-SCAN: reported category=%s, percentage=%d", entity, percentage);
            percentageCallback.onPercentage(percentage);
        }
    }

    /**
     * <b>Description: </b>
     * Sums the counts reported by the media extractors
     *
     * @return the summed count of the media extractors
     */
    public final int getTotalCount() {
        // Adds up the ignored counts of the media extractors; a null extractor contributes 0.
        int count = 0;

        if (imageExtractor != null) {
            count += imageExtractor.getIgnoredCount();
        }

        if (videoExtractor != null) {
            count += videoExtractor.getIgnoredCount();
        }

        if (musicExtractor != null) {
            count += musicExtractor.getIgnoredCount();
        }

        if (documentsExtractor != null) {
            count += documentsExtractor.getIgnoredCount();
        }

        return count;
    }

    /**
     * <b>Description: </b>
     * Run the SMS/MMS Extraction Threads
     * </br><b>Use Case: </b>Extracts the SMS/MMS from the underlying
     * device in a separate thread
     *
     * @param p ContentProgress
     */
    final void runMessagesExtraction(final ContentProgress p) {
        // Runs on the messages controller: starts an MMS and an SMS worker, waits for both, then
        // reports the combined count and publishes one ready status naming both files and the
        // attachments zip.
        log.debug(logTag, "CONTENT-SCAN: messages extraction thread now starting");

        final long t0 = System.currentTimeMillis();

        OTGManager.publishMessagesStatus("scanning".getBytes());

        mmsThread = new Thread(new Runnable() {
            public void run() {

                log.debug(logTag, "CONTENT-SCAN: mms extraction thread now running");
                // Each worker owns its Result, so the two exports write to separate files.
                Result result = new Result(context);
                final File f = result.fileFor("mms.sync");
                final long t1 = System.currentTimeMillis();

                // A one-element array lets the anonymous listener change a value held in a final
                // local; it records whether the first counted item has been stored.
                final int[] sizes = new int[1];
                sizes[0] = 0;

                // The returned count goes into the shared mmsCount, which the controller reads
                // only after joining this worker.
                mmsCount = messagesUtil.exportMms(result, "mms.sync",
                        new MctMessagesUtil.ProgressListener() {

                            @Override
                            public void onStart(int count) {
                                p.onStart();
                            }

                            @Override
                            public void onComplete(int count) {
                                p.onCategoryComplete("mms.sync", count);
                            }

                            @Override
                            public void onError(Exception e) {
                                p.onCategoryError("mms.sync", e);
                            }

                            @Override
                            public void onProgress(int progress, int count) {
                                p.onCategoryProgress("mms.sync", new ProgressInfo(progress, count));
                                // Stores an item only on the first progress event with a positive
                                // count; the file may still be partial then, and the putItem after
                                // export overwrites it.
                                if (sizes[0] == 0 && count > 0) {
                                    sizes[0] = count;
                                    items.putItem("mms.sync", new Item("mms.sync", f.getAbsolutePath(), "pending", f.length(), count));
                                }

                                try {
                                    // The 1 ms sleep gives an interrupt a place to surface; it
                                    // then cancels the shared messagesUtil, the same instance the
                                    // SMS, call log and settings exports use.
                                    Thread.sleep(1);
                                } catch (final InterruptedException e) {
                                    log.debug(logTag, "CONTENT-SCAN: mms extraction thread was sleep interrupted", new Object[]{e});
                                    messagesUtil.setCancelled(true);
                                }
                            }

                        });
                // The attachments zip goes into the cache directory under
                // MMS_ATTACHMENTS_FILE_NAME.
                result.setExtraFile(new File(context.getCacheDir().getAbsolutePath()
                        + File.separator + RemoteStorageManager.MMS_ATTACHMENTS_FILE_NAME));
                try {
                    // On IOException mmsAttachmentsSize keeps its previous value (0 on a fresh
                    // engine), and a value of 0 makes the ready string say "none".
                    mmsAttachmentsSize = ZipUtils.zip(result.getAttachmentDir(), result.getExtraFile());
                } catch (IOException e) {
                    log.debug(logTag, "CONTENT-SCAN: Error zipping MMS attachments", new Object[]{e});
                }

                // The final MMS item carries mmsCount and the finished file length; attachments
                // are tracked as a separate item with count 0.
                items.putItem("mms.sync", new Item("mms.sync", f.getAbsolutePath(), "pending", f.length(), mmsCount));
                File z = result.getExtraFile();
                items.putItem("mms.sync.attachments", new Item("mms.sync.attachments", z.getAbsolutePath(), "pending", z.length(), 0));

                try {
                    // String.format(transferId + "%s", name) amounts to concatenation; example: id
                    // abc gives "abcmms.sync.json". A UUID string holds only hex digits and
                    // dashes, so no format code can appear in it.
                    OTGManager.copyToResponderFolder(f, String.format(transferId + "%s", "mms.sync.json"));
                    OTGManager.copyToResponderFolder(z, String.format(transferId + "%s", "mms.sync.attachments.zip"));
                } catch (IOException e) {
                    // A failed copy is only printed; the progress steps below still run.
                    e.printStackTrace();
                }

                log.debug(logTag, "CONTENT-SCAN: messages-> mms extraction, c: %d, t: %d ms",
                        mmsCount, (System.currentTimeMillis() - t1));
                reportProgress("mms.sync");
                log.debug(logTag, "CONTENT-SCAN: mms extraction thread now ending");
            }
        });

        // Unlike the MMS worker, the SMS worker reports onCategoryComplete itself after export,
        // using smsCount.
        smsThread = new Thread(new Runnable() {
            public void run() {
                log.debug(logTag, "CONTENT-SCAN: sms extraction thread now running");
                Result result = new Result(context);
                final File f = result.fileFor("sms.sync");
                final long t1 = System.currentTimeMillis();

                final int[] sizes = new int[1];
                sizes[0] = 0;

                smsCount = messagesUtil.exportSms(result, "sms.sync",
                        new MctMessagesUtil.ProgressListener() {

                            @Override
                            public void onStart(int count) {
                                p.onStart();
                            }

                            @Override
                            public void onComplete(int count) {
                                log.debug(logTag, "CONTENT-SCAN: sms extraction finished, count=%d",
                                        count);
                                sizes[0] = count;

                            }

                            @Override
                            public void onError(Exception e) {
                                p.onCategoryError("sms.sync", e);
                            }

                            @Override
                            public void onProgress(int progress, int count) {
                                p.onCategoryProgress("sms.sync", new ProgressInfo(progress, count));
                                if (sizes[0] == 0 && count > 0) {
                                    sizes[0] = count;
                                    items.putItem("sms.sync", new Item("sms.sync", f.getAbsolutePath(), "pending", f.length(), count));
                                }
                                try {
                                    Thread.sleep(1);
                                } catch (final InterruptedException e) {
                                    log.debug(logTag, "CONTENT-SCAN: sms extraction thread was sleep interrupted");
                                    messagesUtil.setCancelled(true);
                                }
                            }
                        });

                // Thread.interrupted clears the flag; an interrupted SMS worker returns without
                // its final item, file copy or progress report.
                if (Thread.interrupted()) {
                    return;
                }

                items.putItem("sms.sync", new Item("sms.sync", f.getAbsolutePath(), "pending", f.length(), smsCount));
                p.onCategoryComplete("sms.sync", smsCount);

                try {
                    OTGManager.copyToResponderFolder(f, String.format(transferId + "%s", "sms.sync.json"));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                log.debug(logTag, "CONTENT-SCAN: messages-> sms extraction, c: %d, t: %d ms",
                        smsCount, (System.currentTimeMillis() - t1));

                reportProgress("sms.sync");
                log.debug(logTag, "CONTENT-SCAN: mms extraction thread now ending");

            }
        });

        log.debug(logTag, "CONTENT-SCAN: starting up the mms extraction thread");
        // Both workers start before either is joined, so SMS and MMS are exported concurrently.
        mmsThread.setPriority(Thread.MIN_PRIORITY);
        mmsThread.start();

        log.debug(logTag, "CONTENT-SCAN: starting up the sms extraction thread");
        smsThread.setPriority(Thread.MIN_PRIORITY);
        smsThread.start();

        // An interrupt while joining returns without onCategoryComplete or a ready status, so the
        // published messages status stays "scanning".
        try {
            if (mmsThread != null) {
                mmsThread.join();
            }
            if (smsThread != null) {
                smsThread.join();
            }
        } catch (final InterruptedException e) {
            log.debug(logTag, "messages extraction interrupted", new Object[]{e});
            return;
        }

        // Checked again after the joins so a pending interrupt also skips the completion report
        // and the ready status.
        if (Thread.interrupted()) {
            return;
        }

        // Reports the sum; example: 120 SMS and 15 MMS give 135.
        p.onCategoryComplete("messages.sync", smsCount + mmsCount);

        // Format is "ready:<sms file>:<mms file>:<zip name or none>"; example with id abc and no
        // attachments: "ready:abcsms.sync.json:abcmms.sync.json:none".
        String x = "ready:" + String.format(transferId + "%s", "sms.sync.json");
        x += ":";
        x += String.format(transferId + "%s", "mms.sync.json");
        x += ":";

        x += mmsAttachmentsSize > 0 ? String.format(transferId + "%s", "mms.sync.attachments.zip") : "none";
        OTGManager.publishMessagesStatus(x.getBytes());

        log.debug(logTag, "CONTENT-SCAN: messages extraction, c: %d, t: %d ms", (smsCount + mmsCount),
                (System.currentTimeMillis() - t0));
        log.debug(logTag, "CONTENT-SCAN: messages extraction thread now ending");
    }

    /**
     * Mark the Messages permission state of the app.
     *
     * @param isDenied true if messages permission denied, false otherwise.
     */
    private void markMessagesPending(final boolean isDenied) {
        // Seeds the three message items with an empty path and count 0 so they appear in status
        // strings before scanning; the denied status maps to state 3 in
        // buildStandardPartialContentString.
        log.debug(logTag, "MESSAGES PERMISSIONS DENIED=%b", isDenied);
        if (items != null) {
            items.putItem("mms.sync", new Item("mms.sync", "",
                    isDenied ? "source_perm_denied" :
                            "pending", 0L, 0));
            items.putItem("mms.sync.attachments",
                    new Item("mms.sync.attachments", "",
                            isDenied ? "source_perm_denied" : "pending", 0L, 0));
            items.putItem("sms.sync",
                    new Item("sms.sync", "", isDenied ? "source_perm_denied" : "pending", 0L, 0));
        }
    }

    /**
     * Mark the Contacts permission state of the app.
     *
     * @param isDenied true if contacts permission denied, false otherwise.
     */
    private void markContactsPending(final boolean isDenied) {
        // Seeds the contacts and nonTransferrable items the same way; runContactsExtraction
        // replaces contacts.sync with real counts once the regular export finishes.
        log.debug(logTag, "CONTACTS PERMISSIONS DENIED=%b", isDenied);
        if (items != null) {
            items.putItem("contacts.sync", new Item("contacts.sync", "",
                    isDenied ? "source_perm_denied" :
                            "pending", 0L, 0));
            items.putItem("contacts.sync.nonTransferrable",
                    new Item("contacts.sync.nonTransferrable", "",
                            isDenied ? "source_perm_denied" :
                                    "pending", 0L, 0));
        }
    }

    /**
     * <b>Description: </b>
     * Run the Call Logs Extraction Threads
     * </br><b>Use Case: </b>Extracts the Call Logs from the underlying
     * device in a separate thread
     *
     * @param p ContentProgress
     */
    final void runCallLogsExtraction(final ContentProgress p) {
        // Runs on the calls controller and exports synchronously through messagesUtil, without the
        // worker fan-out used for messages.
        log.debug(logTag, "CONTENT-SCAN: calls extraction thread now starting");
        final long t0 = System.currentTimeMillis();
        Result result = new Result(context);
        OTGManager.publishCallsStatus("scanning".getBytes());
        final File f = result.fileFor("calllogs.sync");

        int callCount = messagesUtil.exportCallLogs(result, "calllogs.sync"
            ,
                new MctMessagesUtil.ProgressListener() {

                    @Override
                    public void onStart(int count) {
                        p.onStart();
                    }

                    @Override
                    public void onComplete(int count) {
                        p.onCategoryComplete("calllogs.sync", count);
                    }

                    @Override
                    public void onError(Exception e) {
                        p.onCategoryError("calllogs.sync", e);
                    }

                    @Override
                    public void onProgress(int progress, int count) {
                        p.onCategoryProgress("calllogs.sync", new ProgressInfo(progress,
                                count));
                        // Rewrites the item on every progress event with the current file length,
                        // so status strings show the count growing.
                        items.putItem("calllogs.sync", new Item("calllogs.sync",
                                f.getAbsolutePath(), "pending", f.length(),
                                count));
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            log.debug(logTag, "CONTENT-SCAN: calls extraction thread was sleep interrupted",
                                    new Object[]{e});
                            messagesUtil.setCancelled(true);
                        }
                    }

                });
        // On interrupt it returns without the final item or ready status, leaving the published
        // calls status at "scanning".
        if (Thread.interrupted()) {
            return;
        }
        items.putItem("calllogs.sync", new Item("calllogs.sync", f.getAbsolutePath(), "pending", f.length(), callCount));
        String id = String.format(transferId + "%s", "calllogs.sync.json");

        try {
            OTGManager.copyToResponderFolder(f, id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ready is published even when the copy above failed.
        OTGManager.publishCallsStatus(("ready:" + id).getBytes());

        log.debug(logTag, "CONTENT-SCAN: calls extraction, c: %d, t: %d ms",
                callCount, (System.currentTimeMillis() - t0));
        log.debug(logTag, "CONTENT-SCAN: calls extraction thread now ending");
    }

    /**
     * <b>Description: </b>
     * Run the Settings Details Extraction.
     * </br><b>Use Case: </b>Extracts the Settings Details from the underlying
     * device
     *
     * @param p ContentProgress
     */
    final void runSettingsDetailExtraction(final ContentProgress p) {
        // Runs after extractSettings on the settings thread and hands its Settings to
        // exportSettings; if that field is still null, null is passed.
        log.debug(logTag, "CONTENT-SCAN: extractSettingDetails() now starting");
        final long t0 = System.currentTimeMillis();
        Result result = new Result(context);
        OTGManager.publishSettingsStatus("scanning".getBytes());
        final File f = result.fileFor("settings.sync");

        // Captured in a final local so the value passed to exportSettings is fixed for this call.
        final Settings s = settings;
        int sdSize = messagesUtil.exportSettings(result, "settings.sync"
            ,
                new MctMessagesUtil.ProgressListener() {
                    @Override
                    public void onStart(int count) {
                        p.onStart();
                    }

                    @Override
                    public void onProgress(int progress, int count) {
                        p.onCategoryProgress("settings.sync", new ProgressInfo(progress, count));
                        items.putItem("settings.sync", new Item("settings.sync",
                                f.getAbsolutePath(), "pending", f.length(),
                                count));
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            log.debug(logTag, "CONTENT-SCAN: extractSettingDetails() was sleep interrupted", new Object[]{e});
                            // An interrupt here sets the engine-wide shuttingDown, which also ends
                            // startExtraction's contacts wait, makes runContactsExtraction skip
                            // its ready status and turns interruptAll into a no-op.
                            shuttingDown = true;
                            messagesUtil.setCancelled(shuttingDown);
                        }
                    }

                    @Override
                    public void onComplete(int count) {
                        p.onCategoryComplete("settings.sync", count);
                    }

                    @Override
                    public void onError(Exception e) {
                        p.onCategoryError("settings.sync", e);
                    }
                }, s);

        // On interrupt the settings item, copy and ready status are all skipped, leaving the
        // status at "scanning".
        if (Thread.interrupted()) {
            return;
        }

        items.putItem("settings.sync", new Item("settings.sync", f.getAbsolutePath(), "pending", f.length(), sdSize));
        String id = String.format(transferId + "%s", "settings.sync.json");

        try {
            OTGManager.copyToResponderFolder(f, id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        OTGManager.publishSettingsStatus(("ready:" + id).getBytes());

        log.debug(logTag, "CONTENT-SCAN: settings details extraction, c: %d, t: %d ms",
                sdSize, (System.currentTimeMillis() - t0));
        log.debug(logTag, "CONTENT-SCAN: extractSettingDetails() now ending");
    }

    /**
     * Description: Run the App Shortcuts Extraction and publish the status to OTG.
     *
     * @param p ContentProgress
     */
    final void runAppShortcutsExtraction(final ContentProgress p) {
        // Writes to APP_SHORTCUTS_FILE_NAME in the cache directory and copies under that same name
        // without the transferId prefix; it needs appShortcutsExtractor, which only the
        // shortcuts-enabled public constructor supplies.
        log.debug(logTag, "CONTENT-SCAN: extractAppShortcuts() now starting");
        final long t0 = System.currentTimeMillis();

        OTGManager.publishAppShortcutsStatus("scanning".getBytes());
        final File f = new File(context.getCacheDir() + File.separator + RemoteStorageManager.APP_SHORTCUTS_FILE_NAME);

        // wrapProgress tags single-item progress and errors with "application_shortcuts.sync".
        int sdSize = appShortcutsExtractor.exportToFile(f,
                wrapProgress("application_shortcuts.sync", p));
        // An interrupt skips the item, the copy and the ready status.
        if (Thread.interrupted()) {
            log.error(logTag, "CONTENT-SCAN: extractAppShortcuts() was interrupted, NO shortcuts!");
            return;
        }

        items.putItem("application_shortcuts.sync", new Item("application_shortcuts.sync",
                f.getAbsolutePath(), "pending", f.length(), sdSize));

        try {
            OTGManager.copyToResponderFolder(f, RemoteStorageManager.APP_SHORTCUTS_FILE_NAME);
        } catch (IOException e) {
            log.debug(logTag, "unable to OTG aval shortcuts!", e);
        }

        OTGManager.publishAppShortcutsStatus(("ready:" + RemoteStorageManager.APP_SHORTCUTS_FILE_NAME).getBytes());

        log.debug(logTag, "CONTENT-SCAN: shortcuts extraction, c: %d, t: %d ms",
                sdSize, (System.currentTimeMillis() - t0));
        log.debug(logTag, "CONTENT-SCAN: extractAppShortcuts() now ending");
    }

    /**
     * <b>Description: </b>
     * Run the Contacts Extraction Thread(s)
     * </br><b>Use Case: </b>Extracts the Contacts from the underlying
     * device in a separate thread
     *
     * @param p ContentProgress
     */
    final void runContactsExtraction(final ContentProgress p) {
        // Runs on the contacts controller: makes sure an extractor exists, then runs SIM import,
        // optional legacy export and regular export on low-priority threads that share the sizes
        // array and the output file.
        log.debug(logTag, "CONTENT-SCAN: contacts extraction thread now starting");
        final long t0 = System.currentTimeMillis();
        OTGManager.publishContactsStatus("scanning".getBytes());
        // sizes[0] is the running contact count shown in items and finally reported; progress only
        // raises it, while completion callbacks overwrite it and sizes[1].
        final int[] sizes = new int[2];
        sizes[0] = sizes[1] = 0;
        try {
            // Retries creation so a permission granted since construction takes effect; an
            // IOException is only logged and leaves the extractor unchanged.
            createContactExtractor();
        } catch (IOException e) {
            log.debug(logTag, "extractContacts instantiateContactExtractor exception ", e);

        }

        // All contacts workers report against this one file in the cache directory.
        final File f = new File(context.getCacheDir().getAbsolutePath() + File.separator + RemoteStorageManager.CONTACTS_FILE_NAME);

        if (contactsExtractor != null) {

            simThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final long t1 = System.currentTimeMillis();
                    // The listener is wrapped, so its onCategoryProgress receives both kinds of
                    // progress, single-item events arriving tagged "contacts.sync"; see
                    // wrapProgress.
                    contactsExtractor.importSim(wrapProgress("contacts.sync",
                            new ContentProgress() {

                                @Override
                                public void onProgress(ProgressInfo info) {
                                    p.onCategoryProgress("contacts.sync", info);
                                    int count = (int) info.getTotal();
                                    if (count > sizes[0]) {
                                        sizes[0] = count;
                                        items.putItem("contacts.sync",
                                                new Item("contacts.sync", f.getAbsolutePath(),
                                                        "pending", f.length(), count));
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    log.debug(logTag, "importSim ");
                                }

                                @Override
                                public void onCategoryProgress(String itemName, ProgressInfo info) {
                                    p.onCategoryProgress(itemName, info);
                                    int count = (int) info.getTotal();
                                    // Only a larger total updates the item, so progress from the
                                    // concurrent workers never lowers the shown count.
                                    if (count > sizes[0]) {
                                        sizes[0] = count;
                                        items.putItem("contacts.sync",
                                                new Item("contacts.sync", f.getAbsolutePath(),
                                                        "pending", f.length(), count));
                                    }
                                    try {
                                        Thread.sleep(1);
                                    } catch (final InterruptedException e) {
                                        log.debug(logTag, "CONTENT-SCAN: sim extraction thread was sleep interrupted", new Object[]{e});
                                        // An interrupted sleep sets the engine-wide shuttingDown
                                        // and cancels contactsExtractor, the same instance the
                                        // regular thread exports with.
                                        shuttingDown = true;
                                        contactsExtractor.setCancelled(shuttingDown);
                                    }
                                }

                                @Override
                                public void onCategoryComplete(String itemName, long size) {
                                    // Completion overwrites sizes[0] with the SIM size and
                                    // sizes[1] with the extractor's total count.
                                    sizes[0] = (int) size;
                                    sizes[1] = contactsExtractor.getTotalCount();
                                    log.debug(logTag,
                                            "CONTENT-SCAN: SIM contacts extraction: size=%d, count=%d, time=%d ms",
                                            size, contactsExtractor.getTotalCount(),
                                            (System.currentTimeMillis() - t1));
                                }

                                @Override
                                public void onError(Exception e) {
                                }

                                @Override
                                public void onCategoryError(String itemName, Exception e) {
                                }

                                @Override
                                public void onStart() {
                                }

                            }));
                }
            }, "SIMEXTRACTOR");

            log.debug(logTag, "CONTENT-SCAN: starting up the contacts:sim extraction thread");
            simThread.setPriority(Thread.MIN_PRIORITY);
            simThread.start();

            // The legacy thread builds its own extractor from the raw and standard field maps and
            // exports into the same file f as the regular thread.
            if (includeLegacyContacts) {

                legacyContactsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        final long t1 = System.currentTimeMillis();
                        final ContactsLegacyExtractor extractorLEGACY;
                        try {
                            extractorLEGACY = new ContactsLegacyExtractor(context,
                                new ContactVcardImpl(context,false, R.xml.fields_map_raw,R.xml.fields_map));
                        } catch (IOException e) {
                            // If the legacy extractor cannot be built, this thread simply ends;
                            // the SIM and regular workers carry on.
                            log.debug(logTag, "CONTENT-SCAN: legacy contacts extractor not available", e);
                            return;
                        }

                        // The legacy extractor gets the engine's cache vcard path and logger
                        // before exporting.
                        extractorLEGACY.setCacheVcfPath(cacheVcfPath);
                        extractorLEGACY.setLog(log);
                        extractorLEGACY.exportToFile(f,
                                wrapProgress("contacts.sync", new ContentProgress() {

                                    @Override
                                    public void onProgress(ProgressInfo info) {
                                        int count = (int) info.getTotal();
                                        if (count > sizes[0]) {
                                            sizes[0] = count;
                                            items.putItem("contacts.sync",
                                                    new Item("contacts.sync", f.getAbsolutePath(),
                                                            "pending", f.length(), count));
                                        }
                                    }

                                    @Override
                                    public void onCategoryProgress(String itemName, ProgressInfo info) {
                                        p.onCategoryProgress("contacts.sync", info);
                                        int count = (int) info.getTotal();
                                        if (count > sizes[0]) {
                                            sizes[0] = count;
                                            items.putItem("contacts.sync",
                                                    new Item("contacts.sync", f.getAbsolutePath(),
                                                            "pending", f.length(), count));
                                        }
                                        try {

                                            Thread.sleep(1);

                                        } catch (final InterruptedException e) {
                                            log.debug(logTag, "CONTENT-SCAN: legacy extraction thread was sleep interrupted", new Object[]{e});
                                            shuttingDown = true;
                                            extractorLEGACY.setCancelled(shuttingDown);
                                        }
                                    }

                                    @Override
                                    public void onCategoryError(String itemName, Exception e) {
                                        p.onCategoryError("contacts.sync", e);

                                    }

                                    @Override
                                    public void onCategoryComplete(String itemName, long size) {
                                        sizes[0] = (int) size;
                                        // Here sizes[1] takes the legacy extractor's ignored
                                        // count.
                                        sizes[1] = extractorLEGACY.getIgnoredCount();
                                        log.debug(logTag,
                                                "CONTENT-SCAN: Legacy contacts extraction: size(real count)=%d, count(total)=%d, count(ignored/skipped=%d), time=%d ms",
                                                size, extractorLEGACY.getTotalCount(),
                                                extractorLEGACY.getIgnoredCount(),
                                                (System.currentTimeMillis() - t1));

                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }

                                    @Override
                                    public void onStart() {
                                    }

                                }));
                    }

                }, "LEGACYEXTRACTOR");

                log.debug(logTag, "CONTENT-SCAN: starting up the contacts:legacy extraction thread");
                legacyContactsThread.setPriority(Thread.MIN_PRIORITY);
                legacyContactsThread.start();
            }

            regularContactsThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    final long t1 = System.currentTimeMillis();
                    // The regular export writes the main contacts file; its extractor's totals
                    // feed the final item and the nonTransferrable item.
                    contactsExtractor.exportToFile(f,
                            wrapProgress("contacts.sync", new ContentProgress() {

                                @Override
                                public void onProgress(ProgressInfo info) {
                                    p.onCategoryProgress("contacts.sync", info);
                                    int count = (int) info.getTotal();
                                    if (count > sizes[0]) {
                                        sizes[0] = count;
                                        items.putItem("contacts.sync",
                                                new Item("contacts.sync", f.getAbsolutePath(),
                                                        "pending", f.length(), count));
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    p.onCategoryError("contacts.sync", e);

                                }

                                @Override
                                public void onComplete() {
                                    // Records the shared extractor's total and ignored counts
                                    // whenever this callback is invoked.
                                    sizes[0] = contactsExtractor.getTotalCount();
                                    sizes[1] = contactsExtractor.getIgnoredCount();
                                    log.debug(logTag,
                                            "CONTENT-SCAN: Regular Contacts extraction complete: count=%d, (ignored/skipped=%d), time=%d ms",
                                            contactsExtractor.getTotalCount(),
                                            contactsExtractor.getIgnoredCount(),
                                            (System.currentTimeMillis() - t1));
                                }

                                @Override
                                public void onCategoryProgress(String itemName, ProgressInfo info) {
                                    p.onCategoryProgress(itemName, info);
                                    int count = (int) info.getTotal();
                                    if (count > sizes[0]) {
                                        sizes[0] = count;
                                        items.putItem("contacts.sync",
                                                new Item("contacts.sync", f.getAbsolutePath(),
                                                        "pending", f.length(), count));
                                    }
                                    try {

                                        Thread.sleep(1);

                                    } catch (final InterruptedException e) {
                                        log.debug(logTag, "CONTENT-SCAN: contacts:regular extraction thread was sleep interrupted", new Object[]{e});
                                        shuttingDown = true;
                                        contactsExtractor.setCancelled(shuttingDown);
                                    }
                                }

                                @Override
                                public void onCategoryComplete(String itemName, long size) {
                                    log.debug(logTag,
                                            "CONTENT-SCAN: Regular [Contacts] extraction(cat=%s, size=%d); count=%d, (ignored/skipped=%d), time=%d ms",
                                            itemName, size, contactsExtractor.getTotalCount(),
                                            contactsExtractor.getIgnoredCount(),
                                            (System.currentTimeMillis() - t1));

                                }

                                @Override
                                public void onCategoryError(String itemName, Exception e) {
                                }

                                @Override
                                public void onStart() {

                                }

                            }));
                }

            }, "RegEXTRACTOR");

            log.debug(logTag, "CONTENT-SCAN: starting up the contacts:regular extraction thread");
            regularContactsThread.setPriority(Thread.MIN_PRIORITY);
            regularContactsThread.start();

            try {
                // All workers were started before any join, so they run concurrently;
                // legacyContactsThread is joined only if it was ever created.
                if (simThread != null) {
                    simThread.join();
                }
                if (legacyContactsThread != null) {
                    legacyContactsThread.join();
                }
                if (regularContactsThread != null) {
                    regularContactsThread.join();
                }
            } catch (InterruptedException e) {
                log.debug(logTag, "contacts extraction interrupted", new Object[]{e});
                // An interrupted join sets shuttingDown, so the check below skips the ready
                // status.
                shuttingDown = true;
            }

            // Either a pending interrupt or shuttingDown set anywhere in the engine skips the
            // final items and ready status, leaving contacts at "scanning"; onCategoryComplete is
            // still called below.
            if (Thread.interrupted() || shuttingDown) {
                log.error(logTag, "contacts thread was interrupted and/or shuttingDown=%b", shuttingDown);
            } else {

                // The final count comes from the extractor's total, not from sizes[0].
                items.putItem("contacts.sync",
                        new Item("contacts.sync", f.getAbsolutePath(), "pending", f.length(),
                                contactsExtractor.getTotalCount()));

                // Contacts the extractor ignored show up as a separate nonTransferrable item with
                // their count and no file.
                if (contactsExtractor.getIgnoredCount() > 0) {
                    log.debug(logTag, "CONTENT-SCAN: include %s category since ignored/skipped count=%d",
                            "contacts.sync.nonTransferrable",
                            contactsExtractor.getIgnoredCount());
                    items.putItem("contacts.sync.nonTransferrable",
                            new Item("contacts.sync.nonTransferrable", "", "pending", 0L,
                                    contactsExtractor.getIgnoredCount()));
                }

                // Example: id abc gives "abccontacts.sync.vcf".
                String id = String.format(transferId + "%s", "contacts.sync.vcf");

                try {
                    OTGManager.copyToResponderFolder(f, id);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                OTGManager.publishContactsStatus(("ready:" + id).getBytes());

                log.debug(logTag,
                        "CONTENT-SCAN: Contacts extraction, include legacy=%b, count=%d, time=%d ms",
                        includeLegacyContacts, contactsExtractor.getTotalCount(),
                        (System.currentTimeMillis() - t0));
            }
        } else {
            // A null extractor means permission was missing at creation or creation threw
            // IOException; contacts are then published as denied.
            log.debug(logTag, "extractContacts unable to instantiate ContactExtractor");
            OTGManager.publishContactsStatus("denied:denied".getBytes());
        }

        log.debug(logTag, "about to report contact completion, reg count=%d",
                sizes[0]);
        // Reached on every path, including denied and interrupted runs, with whatever sizes[0]
        // holds at that point.
        p.onCategoryComplete("contacts.sync", sizes[0]);
        log.debug(logTag, "CONTENT-SCAN: contacts extraction thread now ending");
    }

    /**
     * Wrap the progress callback with Content Type information.
     *
     * @param itemType the Type of the item: photos, videos or music.
     * @param p        the progress provider.
     * @return the wrapped ContentProgress.
     */
    private ContentProgress wrapProgress(final String itemType, final ContentProgress p) {
        // Adapts a listener so single-item events carry itemType: onProgress becomes
        // onCategoryProgress(itemType, ...) and onError becomes onCategoryError(itemType, ...).
        // onComplete and onCategoryError are dropped, so the wrapped listener's versions of those
        // two are never reached through it; the rest pass straight through.
        return new ContentProgress() {

            @Override
            public void onProgress(ProgressInfo progress) {
                p.onCategoryProgress(itemType, progress);
            }

            @Override
            public void onError(Exception e) {
                p.onCategoryError(itemType, e);
            }

            @Override
            public void onCategoryProgress(String itemName, ProgressInfo p1) {
                p.onCategoryProgress(itemName, p1);
            }

            @Override
            public void onCategoryComplete(String itemName, long count) {
                p.onCategoryComplete(itemName, count);
            }

            @Override
            public void onStart() {
                p.onStart();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onCategoryError(String itemName, Exception e) {
            }
        };
    }

    /**
     * <b>Description: </b>
     * Run the Settings Extraction Thread(s)
     * </br><b>Use Case: </b>Extracts the Settings from the underlying
     * device in a separate thread
     *
     * @param p ContentProgress
     * @return the extracted wallpaper and wifi settings
     */
    final Settings extractSettings(final ContentProgress p) {
        // Runs wallpaper then wifi extraction, each only when its helper's name is an enabled
        // category, and reports one progress unit per helper that ran.
        log.debug(logTag, "CONTENT-SCAN: extractSettings() now starting");
        final long t0 = System.currentTimeMillis();

        final WallpaperIO wallpapers = new WallpaperIO(context);
        final WifiIO wifis = new WifiIO(context, log);
        final SettingsIO[] helpers = new SettingsIO[]{wallpapers, wifis};

        // Helper names are checked against the category list, so "wallpapers" and "wifi" must be
        // listed on their own, apart from settings.sync.
        for (SettingsIO helper : helpers) {
            if (this.isCategoryEnabled(helper.getName())) {
                helper.extract(p);
                reportProgress(helper.getName());
            }
        }

        // The result always holds both helpers' getters' values, even for a helper that was
        // skipped; the remaining constructor slots are null.
        Settings toReturn = new Settings(null, null, null, null, wallpapers.getWallpapers(), null, null, wifis.getWifis());

        log.debug(logTag, "CONTENT-SCAN: extractSettings(), t: %d ms",
                (System.currentTimeMillis() - t0));
        log.debug(logTag, "CONTENT-SCAN: extractSettings() now ending");
        return toReturn;
    }

    /**
     * <b>Description: </b>
     * Helper function to extract the media
     * (photos, videos, music and documents)
     * </br><b>Use Case: </b>Helper function to extract the media
     * (photos, videos, music and documents)
     *
     * @param p   ContentProgress
     * @param ext Media Extractor
     */
    private void extractMedia(final ContentProgress p, final MediaExtractor ext) {
        // Skips the whole extractor when its sync type is disabled; extraction runs synchronously
        // on the media controller thread.
        if (this.isCategoryEnabled(ext.getSyncType())) {
            String syncType = ext.getSyncType();

            File f = null;

            final List<com.minonia.mct.sdk.transfer.File> content;

            content = ext.extract(wrapProgress(ext.getSyncType(), p));

            // Each file becomes an item in the syncType category, with the path's hashCode in
            // decimal (possibly negative) as its id; for a file that no longer exists, File.length
            // and lastModified return 0, giving size 0 and the epoch date.
            for (com.minonia.mct.sdk.transfer.File x : content) {
                f = new File(x.getLocalPath());
                String localPath = f.getAbsolutePath();

                items.addItem(new Item(String.valueOf(localPath.hashCode()),
                                localPath, "", "pending", f.length(), new Date(
                                f.lastModified())),
                        syncType);
            }
        }
    }

    /**
     * <b>Description: </b>
     * Run the Media Extraction Thread(s)
     * </br><b>Use Case: </b>Extracts the Photos/Videos/Music/Documents from the underlying
     * device in a separate thread
     *
     * @param p ContentProgress
     */
    final void runMediaExtraction(final ContentProgress p) {
        // Processes images, videos, music and documents one after another on this thread, so the
        // media state stays 1 until all four are done.
        log.debug(logTag, "CONTENT-SCAN: media extraction thread now running");
        final long t0 = System.currentTimeMillis();

        extractMedia(p, imageExtractor);
        extractMedia(p, videoExtractor);
        extractMedia(p, musicExtractor);
        extractMedia(p, documentsExtractor);

        log.debug(logTag, "CONTENT-SCAN: media extraction, t: %d ms",
                (System.currentTimeMillis() - t0));
        log.debug(logTag, "CONTENT-SCAN: media extraction thread now ending");
    }

    /**
     * <b>Description: </b>
     * Returns the fully qualified vcard path
     * </br><b>Use Case: </b>Returns the fully qualified vcard path
     *
     * @return the fully qualified vcard path
     */
    public final String getCacheVcfPath() {
        return cacheVcfPath;
    }

    public final int getProcessedCount() {
        return processedCount;
    }

    public final int getExpectedCount() {
        return expectedCount;
    }

    /**
     * Returns the stored list itself, which the public constructor may have taken directly from
     * its caller.
     */
    public final List<String> getExcludedCategories() {
        return excludedCategories;
    }

    /**
     * Description: Build the Partial Content String for Standard Items (Calls, SMS, etc.)
     * as "category:count:state;" entries.
     *
     * @return The partial content string.
     */
    private String buildStandardPartialContentString() {

        // Builds "key:count:state;" for every item key; example: finished call logs with 40 calls
        // give "calllogs.sync:40:0;", and a denied item reports state 3 whatever its running flag
        // says.
        String partialContentString = "";

        if (this.items == null) {
            log.debug(logTag, "buildStandardPartialContentString : No partial collection");
        } else {

            final String[] categories = this.items.getItemKeys();

            for (final String key : categories) {

                final Item is = this.items.getItem(key);
                final int is_size = is.getCount();
                int is_state = getCategoryState(key);
                final String is_failedState = is.getStatus();
                // state 3 marks a category whose permission was denied
                if (is_failedState.equalsIgnoreCase("source_perm_denied")) {
                    is_state = 3;
                }

                partialContentString += key + ":";
                partialContentString += is_size + ":";
                partialContentString += is_state + ";";
            }
            log.debug(logTag, "buildStandardPartialContentString : partial collection  retrieved: " + partialContentString);
        }
        return partialContentString;
    }

    /**
     * builds format string to be published with msg-queue as byte
     * [CATEGORY_NAME]:size:state;
     * where size is a number indicating the count and state is a number indicating the scanning state
     *
     * @return String to be published
     */
    final String buildPartialContentString() {
        // Uses the number of items per category, not an item's count field; example: 25 photos
        // while media is scanning give "photos.sync:25:1;".
        String partialContentString = "";
        if (this.items == null) {
            log.debug(logTag, "buildPartialContentString : No partial collection");
        } else {

            for (final String key : this.items.getCategoryNames()) {

                final int size = this.items.countOfCategory(key);
                final int category_state = getCategoryState(key);

                partialContentString += key + ":";
                partialContentString += size + ":";
                partialContentString += category_state + ";";
            }

            log.debug(logTag, "buildPartialContentString : partial collection  retrieved: " + partialContentString);
        }

        return partialContentString;
    }

    /**
     * Return the category scanning state.
     *
     * @param category the category to check state.
     * @return the zero state (NOT_SCANNING) or 1 (SCANNING).
     */
    public final Integer getCategoryState(final String category) {
        // Maps a category to the running flag of its controller; any unlisted name, including
        // "wifi" and "wallpapers", returns 0.
        Integer category_state = 0;
        if ("contacts.sync".contentEquals(category) || "contacts.sync.nonTransferrable".contentEquals(category)) {
            //if state is scanning     	
            category_state = contactsRunning ? 1 : 0;
        } else if ("messages.sync".contentEquals(category)
                || "sms.sync".contentEquals(category)
                || "mms.sync".contentEquals(category)
                || "mms.sync.attachments".contentEquals(category)) {
            //if state is scanning 
            category_state = messagesRunning ? 1 : 0;
        } else if ("calllogs.sync".contentEquals(category)) {
            //if state is scanning 
            category_state = callsRunning ? 1 : 0;
        } else if ("videos.sync".contentEquals(category) || "photos.sync".contentEquals(category) || "music.sync".contentEquals(category) || "document.sync".contentEquals(category)) {
            //if state is scanning 
            category_state = mediaRunning ? 1 : 0;
        } else if ("settings.sync".contentEquals(category)) {
            //When settings-wallpaper-wifi is being scanned
            category_state = settingsRunning ? 1 : 0;
        } else if ("application_shortcuts.sync".contentEquals(category)) {
            //when application shortcuts is being scanned.
            category_state = appShortcutsRunning ? 1 : 0;
        }

        return category_state;
    }
}
