/*
 * Turns collected content-transfer analytics into instrumentation events. One constructor takes
 * source and target DataCollection objects for prepareAndUpload, which repairs the transfer dates,
 * stamps both sides with a shared session id, merges them and sends each section row as an Event.
 * The other constructor takes a single Base row and a table name for sendTableEvent. Every send
 * path replaces empty values with "0", builds an Event named after the section and passes it to
 * the InstrumentationManager. The static session id links the merged upload with later
 * sendMdiCollection calls; feedback rows are skipped by the merged upload and sent by
 * sendFeedbackEvents, while populateAccount fills telephony identifiers separately.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.launcher.R;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.instrumentation.events.Event;
import com.minonia.p2p.containers.datacollector.Account;
import com.minonia.p2p.containers.datacollector.Application;
import com.minonia.p2p.containers.datacollector.Base;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.p2p.containers.datacollector.NPValue;
import com.minonia.p2p.containers.datacollector.NPValues;
import com.minonia.p2p.containers.datacollector.Page;
import com.minonia.p2p.containers.datacollector.PageInteraction;
import com.minonia.p2p.containers.datacollector.Pages;
import com.minonia.p2p.containers.datacollector.mdi.MdiDataCollection;
import com.minonia.p2p.containers.datacollector.mdi.MdiErrors;
import com.minonia.p2p.containers.datacollector.mdi.MdiUrlClicks;
import com.minonia.p2p.helpers.Utils;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

public class DataCollectorHandler {

    /**
     * Process-wide session id shared by every instance; null until the first prepareForUpload or
     * setAppSessionId call, then reused so source, target and MDI events carry the same value.
     */
    private static String appSessionId = null;
    static final String logTag = "DataCollectorHandler";

    private final Log log;
    private Base base;
    private DataCollection sourceCollection;
    private DataCollection targetCollection;
    protected String sourceId;
    /**
     * Comma-separated list of target ids as passed to the first constructor.
     */
    private String targetIds;
    private String ownerId;
    private Context context;
    private String osVersion;
    private String deviceModel;
    private String tableName;
    /**
     * Receives the events from every send method; both constructors also set it from their
     * instManager argument.
     */
    @Inject
    protected InstrumentationManager mInstrumentationManager;
    private UncaughtExceptionHelper uncaughtExceptionHelper;

    /**
     * Sets up the handler for merged source/target uploads through prepareAndUpload; base and
     * tableName stay null here, so sendTableEvent needs the other constructor.
     */
    public DataCollectorHandler(Log log, String targetId, String sourceId, DataCollection targetData,
            DataCollection sourceData, Context context, String ownerId, String deviceModel, String osVersion,
            InstrumentationManager instManager, UncaughtExceptionHelper uncaughtExceptionHelper) {
        this.log = log;
        this.targetIds = targetId;
        this.sourceId = sourceId;
        this.targetCollection = targetData;
        this.sourceCollection = sourceData;
        this.context = context;
        this.ownerId = ownerId;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.uncaughtExceptionHelper = uncaughtExceptionHelper;
        mInstrumentationManager = instManager;
        log.logInfo(logTag, "DataCollectorHandler initialised");
    }

    // Analytics related stuff
    public DataCollectorHandler(Log log, String tableName, Base base, Context context, InstrumentationManager instManager) {
        // Sets up the handler for a single analytics table row; sourceCollection, targetCollection
        // and uncaughtExceptionHelper stay null, so prepareAndUpload needs the first constructor
        // because it reads those fields.
        this.log = log;
        this.tableName = tableName;
        this.base = base;
        this.context = context;
        mInstrumentationManager = instManager;
        this.log.logDebug(logTag, "DataCollectionHandler init for table=%s", tableName);
    }

    /**
     * Wraps base's values as the one row of a section named tableName, sends it as an Event after
     * empty values become "0", then broadcasts code 15, as the merged upload does.
     */
    public final void sendTableEvent() {
        HashMap<String, List<Map<String, String>>> list = new HashMap<String, List<Map<String, String>>>();
        List<Map<String, String>> table = new ArrayList<Map<String, String>>();
        table.add(base.getValues());
        list.put(tableName, table);
        for (Map.Entry<String, List<Map<String, String>>> entry : list.entrySet()) {
            for (Map<String, String> item : entry.getValue()) {
                replaceEmptyValues(item);
                Event event = new Event(entry.getKey(), item);
                mInstrumentationManager.trackEvent(event);
                log.logDebug(logTag, "MCT analytics: " + entry.getKey() + " -> " + item);
            }
        }

        MctUpdateBroadcast.sendEvent(context, 15);
    }

    /*
     * Merges the source and target collections and sends them as analytics events.
     */
    public final void prepareAndUpload() {
        // A key of 1003 in the target's error counts marks a crash report; only then is the stored
        // uncaught exception cleared after sending.
        boolean isReportingCrash = targetCollection.getErrors().getErrorCounts().containsKey(Integer.valueOf(1003));

        prepareForUpload(isReportingCrash);
    }

    /**
     * Locked on the handler so concurrent calls cannot interleave their changes to the
     * collections; it requires a non-null targetCollection and Application.
     */
    private synchronized void prepareForUpload(boolean isReportingCrash) {
        log.logDebug(logTag, "prepareForUpload: isReportingCrash=%b", Boolean.valueOf(isReportingCrash));
        // A missing source is replaced by an empty collection so that the merge and the feedback
        // clearing below still work.
        if (sourceCollection == null) {
            sourceCollection = new DataCollection();
            log.logDebug(logTag, "Source cannot be retrieved");
        }
        // Both sides are tagged with the source's id as opco.
        sourceCollection.setOpco(sourceId);
        targetCollection.setOpco(sourceId);

        Application application = targetCollection.getApplication();
        Map<String, String> data = application.getValues();
        Date tStart = getDateFromData(data, "transfer_start");
        Date tEnd = getDateFromData(data, "transfer_end");

        // Dates that are missing, zero or in the future count as invalid; an invalid start becomes
        // now and is written back to the Application.
        if (isInvalidDate(tStart)) {
            log.logDebug(logTag, "Invalid start date: %s; Resetting to new Date()", dateToString(tStart));
            tStart = new Date();
            application.setTransferStart(tStart);
        }

        // An end that is invalid or earlier than the start is reset to now. Example: a start of
        // 10:00 and an end of 09:00 give an end of the current time; if the start was just reset
        // to now, any valid past end is also reset.
        if (isInvalidDate(tEnd) || tStart.getTime() > tEnd.getTime()) {
            log.logDebug(logTag, "Invalid end date: %s; Resetting to new Date()", dateToString(tEnd));
            application.setTransferEnd(new Date());
        }

        MergedCollection dataForUpload = new MergedCollection(sourceCollection, targetCollection);
        // The same session ID is used for both source and target
        if (null == appSessionId) {
            appSessionId = UUID.randomUUID().toString();
        }
        setAppSessionId(appSessionId);
        dataForUpload.getPrimary().setSessionId(appSessionId);
        dataForUpload.getSecondary().setSessionId(appSessionId);
        log.logDebug(logTag, "appSessionID = " + appSessionId);
        dataForUpload.syncIdentifiers();

        // Copies the target's time_line_days onto the source so that both sides report the same
        // value.
        if (sourceCollection.getApplication() != null && targetCollection.getApplication() != null) {
            int timeLineDays = targetCollection.getApplication().getInt("time_line_days");
            sourceCollection.getApplication().setInt("time_line_days", timeLineDays);
        }

        // SourceCollection shall not have feedback
        sourceCollection.getFeedback().clear();
        // Target feedback is kept only while the DataCollection.feedbackPresent flag is set;
        // otherwise neither side carries feedback into the merged upload.
        if (!DataCollection.feedbackPresent) {
            // Clear target also as it should not have feedback
            targetCollection.getFeedback().clear();
        }

        // Only the secondary collection's content names are swapped for localized labels before
        // sending.
        localizeContentNames(dataForUpload.getSecondary().getContents().getContents());
        sendCollectionEvents(dataForUpload);
        // Runs only after sendCollectionEvents returns, so an exception while sending leaves the
        // stored uncaught exception in place.
        if (isReportingCrash) {
            uncaughtExceptionHelper.clearUncaughtException();
        }

        dataForUpload.clear();
    }

    private static String dateToString(Date date) {
        return date == null ? "null" : date.toString();
    }

    /**
     * Treats null, the epoch value 0 and any time after the current clock as invalid.
     */
    private static boolean isInvalidDate(Date date) {
        return date == null || date.getTime() == 0 || date.getTime() > System.currentTimeMillis();
    }

    /**
     * Returns null when the key is missing or empty, when Utils.parseDate throws or when it yields
     * null; callers treat null as an invalid date.
     */
    private Date getDateFromData(final Map<String, String> data, final String key) {
        Date result = null;
        String value = data.get(key);

        if (!TextUtils.isEmpty(value)) {
            try {
                result = Utils.parseDate(value);
                if (result != null) {
                    log.logDebug(logTag, "getDateFromData: Date retrieved for key: %s; date=%s", key, result.toString());
                } else {
                    log.logDebug(logTag, "getDateFromData: Null date parsed for key: %s", key);
                }
            } catch (Exception e) {
                log.logDebug(logTag, "getDateFromData: Invalid value for key: %s", key);
                e.printStackTrace();
            }
        } else {
            log.logDebug(logTag, "getDateFromData: Empty value for key: %s", key);
        }
        return result;
    }

    /**
     * Sends every row of the merged sections plus an MCTAdditional section built from both sides'
     * additional pairs; putAll replaces any MCTAdditional section that buildSections already
     * produced.
     */
    private void sendCollectionEvents(MergedCollection dataForUpload) {
        Map<String, List<Map<String, String>>> collection = dataForUpload.buildSections();
        collection.putAll(buildAdditionalMap(dataForUpload));
        for (Map.Entry<String, List<Map<String, String>>> entry : collection.entrySet()) {
            for (Map<String, String> item : entry.getValue()) {
                // The break leaves only the inner loop, so the whole MCTUserFeedback section is
                // skipped here and the other sections still go out.
                if ("MCTUserFeedback".equals(entry.getKey())) {
                    break;
                }
                replaceEmptyValues(item);
                Event event = new Event(entry.getKey(), item);
                mInstrumentationManager.trackEvent(event);
                log.logDebug(logTag, "MCT analytics: " + entry.getKey() + " -> " + item);
            }
        }

        if (targetIds != null) {
            String[] split = targetIds.split(",");
        }
        // Broadcasts update code 15 through MctUpdateBroadcast after all rows are tracked.
        MctUpdateBroadcast.sendEvent(context, 15);
    }

    /**
     * Sends only MCTUserFeedback rows that are non-empty and whose origin equals "target",
     * ignoring case. Rows of any other section, MCTAdditional included, are built but not sent,
     * and no broadcast follows.
     */
    public final void sendFeedbackEvents(MergedCollection collection) {
        Map<String, List<Map<String, String>>> map = collection.buildSections();
        map.putAll(buildAdditionalMap(collection));
        for (Map.Entry<String, List<Map<String, String>>> entry : map.entrySet()) {
            for (Map<String, String> item : entry.getValue()) {
                if ("MCTUserFeedback".equals(entry.getKey()) && item.size() != 0 && item.containsKey("origin")
                        && item.get("origin").equalsIgnoreCase("target")) {
                    replaceEmptyValues(item);
                    Event event = new Event(entry.getKey(), item);
                    mInstrumentationManager.trackEvent(event);
                    log.logDebug(logTag, "MCT analytics: FEEDBACK : " + entry.getKey() + " -> " + item);
                }
            }
        }
    }

    /**
     * Replaces null or empty values in place with "0"; for example {count="", name="x"} becomes
     * {count="0", name="x"}. Only existing keys are overwritten, so the key set does not change
     * during the loop.
     */
    private static void replaceEmptyValues(final Map<String, String> item) {
        for (String key : item.keySet()) {
            if (StringUtils.isEmpty(item.get(key))) {
                item.put(key, Integer.toString(0));
            }
        }
    }

    /**
     * Returns a one-entry map holding the MCTAdditional section, ready to be merged into a section
     * map with putAll.
     */
    private Map<String, List<Map<String, String>>> buildAdditionalMap(MergedCollection mergedCollection) {
        Map<String, List<Map<String, String>>> additionalMap = new HashMap<String, List<Map<String, String>>>();
        additionalMap.put("MCTAdditional", mergeNpValues((mergedCollection.getPrimary().getAdditional()),
                (mergedCollection.getSecondary().getAdditional())));
        return additionalMap;
    }

    /**
     * Concatenates the pair rows of p followed by those of s, and a null pair list on either side
     * adds nothing. Example: two primary pairs and one secondary pair yield three rows in that
     * order.
     */
    private static List<Map<String, String>> mergeNpValues(NPValues p, NPValues s) {
        List<Map<String, String>> values = new ArrayList<Map<String, String>>();
        List<NPValue> sValues = p.getPairs();
        if (sValues != null) {
            for (int i = 0; i < sValues.size(); i++) {
                values.add(sValues.get(i).getValues());
            }
        }
        List<NPValue> tValues = s.getPairs();
        if (tValues != null) {
            for (int i = 0; i < tValues.size(); i++) {
                values.add(tValues.get(i).getValues());
            }
        }
        return values;
    }

    /**
     * Matches each content's name against known sync keys, ignoring case, and replaces it with the
     * localized string; names that match no key are left unchanged. Example: "Photos.Sync"
     * lowercases to "photos.sync" and becomes the text of R.string.photos.
     */
    private void localizeContentNames(final List<Content> contents) {
        for (Content content : contents) {
            switch (content.getValue("name").toLowerCase()) {
            case "videos.sync":
                content.setValue("name", context.getResources().getString(R.string.videos));
                break;
            case "photos.sync":
                content.setValue("name", context.getResources().getString(R.string.photos));
                break;
            case "contacts.sync":
                content.setValue("name", context.getResources().getString(R.string.contacts));
                break;
            case "messages.sync":
                content.setValue("name", context.getResources().getString(R.string.messages));
                break;
            case "document.sync":
                content.setValue("name", context.getResources().getString(R.string.documents));
                break;
            case "calllogs.sync":
                content.setValue("name", context.getResources().getString(R.string.call_logs));
                break;
            case "music.sync":
                content.setValue("name", context.getResources().getString(R.string.music));
                break;
            case "applications":
                content.setValue("name", context.getResources().getString(R.string.applications));
                break;
            case "bookmarks":
                content.setValue("name", context.getResources().getString(R.string.bookmarks));
                break;
            case "google.contacts.sync":
                content.setValue("name", context.getResources().getString(R.string.google_contacts));
                break;
            case "contacts.sync.nontransferrable":
                content.setValue("name", context.getResources().getString(R.string.non_transferable_contacts));
                break;
            case "userdictionary":
                content.setValue("name", context.getResources().getString(R.string.user_dictionary));
                break;
            case "wallpapers":
                content.setValue("name", context.getResources().getString(R.string.wallpapers));
                break;
            default:
                break;
            }
        }
    }

    /**
     * The telephony reads happen only when readTelephonyIds is true. If a SecurityException is
     * thrown, it is logged, and any fields after the failing call stay unset.
     */
    public static void populateAccount(final Context context, final Account accountContainer, final String senderMsisdn,
            final boolean readTelephonyIds) {
        // Nothing is written to accountContainer when readTelephonyIds is false.
        if (readTelephonyIds) {
            try {
                // populating account for analytics
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                accountContainer.put("imei", tm.getDeviceId());
                // If we do not have msisdn when tm.getLine1Number() is empty we try to save msisdn sent by sender
                String msisdn = tm.getLine1Number();
                // A blank line number falls back to the sender's msisdn only when that value is
                // non-empty.
                if (TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(senderMsisdn)) {
                    msisdn = senderMsisdn;
                }

                // When the report_msisdn resource is false the value is masked as "na", overriding
                // both the device number and the sender's number.
                if (!context.getResources().getBoolean(R.bool.report_msisdn)) {
                    msisdn = "na";
                }
                accountContainer.put("msisdn", msisdn);
                accountContainer.put("iccid", tm.getSimSerialNumber());
                accountContainer.put("imsi", tm.getSubscriberId());
            } catch (SecurityException e) {
                // A new LogImpl is created because this static method has no handler log to use.
                LogImpl log = new LogImpl();
                log.logInfo("DataCollectionHandler.populate", "Required permissions for Android M", e);
            }
        }
    }

    /**
     * Returns null until prepareForUpload runs or setAppSessionId is called.
     */
    public static String getAppSessionId() {
        return appSessionId;
    }

    /**
     * Overwrites the shared id for every instance; prepareForUpload then reuses whatever non-null
     * value is set here instead of generating one.
     */
    public static void setAppSessionId(final String appSessionIdValue) {
        appSessionId = appSessionIdValue;
    }

    /**
     * Tags the MDI collection with sourceId, the shared session id and origin "target", flattens
     * its parts into six sections, sends each row and then clears the collection. sourceId is null
     * under the table constructor, and the session id is null before any upload.
     */
    public final void sendMdiCollection(final MdiDataCollection collection) {
        collection.setOpco(sourceId);
        collection.setSessionId(appSessionId);
        collection.setOrigin("target");
        HashMap<String, List<Map<String, String>>> map = new HashMap<String, List<Map<String, String>>>();
        map.put("MDIAdditional", toMapList(collection.getAdditional()));
        map.put("MDIInsurance", toMapList(collection.getInsurance()));
        addMdiErrors(map, collection.getErrors());
        addMdiUrlClicks(map, collection.getUrlClicks());

        Pages pages = collection.getPages();
        List<Map<String, String>> pagesMap = new ArrayList<Map<String, String>>();
        List<Map<String, String>> pageInVal = new ArrayList<Map<String, String>>();

        collectPages(pagesMap, pageInVal, pages);

        map.put("MDIPages", pagesMap);
        map.put("MDIPageInteractions", pageInVal);

        for (Map.Entry<String, List<Map<String, String>>> entry : map.entrySet()) {
            for (Map<String, String> item : entry.getValue()) {
                replaceEmptyValues(item);
                Event event = new Event(entry.getKey(), item);
                mInstrumentationManager.trackEvent(event);
                log.logDebug(logTag, "Uploading : MDI analytics : " + entry.getKey() + " -> " + item);
            }
        }

        collection.clear();
    }

    /**
     * Builds the MDIErrors section with one row for each error object's values.
     */
    private static void addMdiErrors(final HashMap<String, List<Map<String, String>>> map, final MdiErrors errors) {
        List<Map<String, String>> errorsMap = new ArrayList<Map<String, String>>();
        for (Base base : errors.getErrorObjects()) {
            errorsMap.add(base.getValues());
        }
        map.put("MDIErrors", errorsMap);
    }

    /**
     * Builds the MDIUrlClicks section with one row for each click object's values.
     */
    private static void addMdiUrlClicks(final HashMap<String, List<Map<String, String>>> map, final MdiUrlClicks mdiUrlClicks) {
        List<Map<String, String>> urlClicksMap = new ArrayList<Map<String, String>>();
        for (Base base : mdiUrlClicks.getUrlClickObjects()) {
            urlClicksMap.add(base.getValues());
        }
        map.put("MDIUrlClicks", urlClicksMap);
    }

    /**
     * Adds one row per page to pagesMap and appends every page's interactions to the single
     * pageInVal list, so the interactions of all pages end up together in the order the page map
     * is iterated.
     */
    private static void collectPages(List<Map<String, String>> pagesMap, List<Map<String, String>> pageInVal, Pages fromPages) {
        for (Map.Entry<String, Page> entry : fromPages.getPages().entrySet()) {
            pagesMap.add(entry.getValue().getValues());
            for (PageInteraction pageInteraction : entry.getValue().getInteractions()) {
                pageInVal.add(pageInteraction.getValues());
            }
        }
    }

    /**
     * Turns each NPValue pair into one row; a null pair list gives an empty section rather than
     * null.
     */
    private static List<Map<String, String>> toMapList(final NPValues npValues) {
        List<Map<String, String>> additionalMap = new ArrayList<Map<String, String>>();
        List<NPValue> additionalList = npValues.getPairs();
        if (additionalList != null) {
            for (int i = 0; i < additionalList.size(); i++) {
                additionalMap.add(additionalList.get(i).getValues());
            }
        }
        return additionalMap;
    }
}
