/*
 * Imports contact cards into a data store. A PimParser reads the input stream and calls back
 * onItemCount, onItem and onParseComplete, and each card whose extracted name is not already among
 * the device contacts is queued as a batch command. Queued commands go to the IDataConnector in
 * batches, and each batch result sorts the items into not-transferred and partially-transferred
 * lists. Calls must run in order: the constructor loads existing contact names, open() creates the
 * parser and opens the connector, parse() resets the result lists and drives the callbacks, and
 * close() sends the last partial batch and closes the connector.
 */
package com.vallevel.transfer.server.handler.pim;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TBatchContext;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.engine.engineclient.TUnsupportedField;
import com.vallevel.transfer.EPIMNotTransferredReason;
import com.vallevel.transfer.IPIMNotTransferredItem;
import com.vallevel.transfer.IPIMPartiallyTransferredItem;
import com.vallevel.transfer.ITransferListener;
import com.vallevel.transfer.parser.xml.XmlParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PimProcessor implements PimParser.IPimEvent
{
    private static final boolean debug = false;
    /**
     * Commands queued since the last flush; flushBatch sends them and clears the list only after
     * their results have been sorted.
     */
    private List<TBatchContext> batchContexts;
    private IDataConnector dataConnector;
    private ITransferListener listener;
    private Context context;
    private PimParser parser;
    private int addedCount = 0;
    private int parsedCount = 0;
    /**
     * Counts cards skipped because their name matches an existing contact; neither open nor parse
     * resets it, so it keeps growing across parses on one processor.
     */
    private int duplicateCount = 0;
    private boolean running;
    private int syncMode;
    /**
     * While true, onItem drops each card without queuing it, counting it or reporting progress.
     */
    public boolean paused = false;
    /** Set when the import is cancelled; shutdown then ends the processor for good. */
    public volatile boolean cancelled = false;
    /**
     * Static, so constructing any processor replaces the name list that every instance checks
     * against.
     */
    public static List<String> displayNames;

    public PimProcessor(Context cntxt, IDataConnector connector, int mode) throws IOException
    {
        this.context = cntxt;
        syncMode = 2;
        batchContexts = new ArrayList<TBatchContext>();
        dataConnector = connector;
        // A snapshot taken once; names of cards imported later are not added, so only contacts
        // present at this point count as duplicates.
        displayNames = loadDisplayNames();
    }

    public final void open() throws IOException
    {
        HashMap<String, Object> props = new HashMap<String, Object>();
        // The parser is created here, so parse() needs open() to have run first.
        parser = new PimParser(this);
        dataConnector.init(props, null);
        dataConnector.open(205);
        running = true;
        lastId = "0";
        addedCount = 0;
    }

    public final void parse(InputStream iStream, ITransferListener itl) throws XmlParserException
    {
        if(debug)
        {
            Log.d(CoreConfig.serviceName,"PimProcessor - Inside parse()");
        }
        listener = itl;
        addedCount = 0;
        if(partiallyTransferredItems != null){
            // Clearing before replacing means a list handed out earlier by
            // getPartiallyTransferredItems is emptied as well.
            partiallyTransferredItems.clear();
        }
        if(notTransferredItems != null){
            notTransferredItems.clear();
        }
        partiallyTransferredItems = new ArrayList<IPIMPartiallyTransferredItem>(batchContexts.size());
        notTransferredItems = new ArrayList<IPIMNotTransferredItem>(batchContexts.size());
        parser.parse(iStream);
    }

    @Override
    public final void onItemCount(int count)
    {
        if(debug)
        {
            Log.d(CoreConfig.serviceName,"PimProcessor - Inside"+"onItemCount()");
        }
        // Total reported by the parser, used as the second count in every progress callback.
        parsedCount = count;
    }

    @Override
    public final void onParseComplete()
    {
        if(debug)
        {
            Log.d(CoreConfig.serviceName, "PimProcessor - Inside"+"onParseComplete()");
        }
        // No flush happens here; a final batch of up to 20 commands stays queued until close().
        if(listener != null)
        {
            listener.onTransferComplete();
        }
    }

    private List<String> loadDisplayNames()
    {
        List<String> displayNamesString = new ArrayList<String>();
        Cursor cursor = null;
        if(ContactsContract.Contacts.CONTENT_URI != null)
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int cursorCount = cursor != null? cursor.getCount() : 0;
        // A null cursor or an empty result leaves the list empty; a contact with no display name
        // adds a null entry.
        if (cursorCount > 0 && cursor!=null) {
            while (cursor.moveToNext())
            {
                displayNamesString.add(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
                if(debug)
                {
                    Log.d(CoreConfig.serviceName, "PimProcessor - DISPLAY NAME "+ cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return displayNamesString;
    }

    private String lastId;

    @Override
    public final void onItem(String id, byte[] data)
    {
        if(debug)
        {
            Log.d(CoreConfig.serviceName,"PimProcessor - onPimEventItem, id = " + id + ", data size = " + data.length);
        }
        if(paused)
        {
            return;
        }
        try {
            // Decoded with the platform default charset before the name is extracted.
            String contactCardData = new String(data);
            contactCardData = contactCardData.trim();
            // An N line without a colon makes extractFullName throw; the outer catch then prints
            // the trace and no progress is reported for that card.
            String displayName = extractFullName(contactCardData);
            // The duplicate test is an exact, case-sensitive string match; a null name matches
            // only if some contact has a null display name.
            if (!displayNames.contains(displayName))
            {
                try
                {
                    if(debug)
                    {
                        Log.d(CoreConfig.serviceName,"PimProcessor - Here we check the data for duplicate.."+ (displayNames.contains(displayName))+ displayName+ displayName.length());
                    }
                    if(debug)
                    {
                        Log.d(CoreConfig.serviceName,"PimProcessor - onPimEventItem, id = " + id + ", data = " + new String(data, "UTF8"));
                    }
                    TSyncItem syncItem = new TSyncItem();
                    TBatchContext batchContext = new TBatchContext();
                    syncItem.ClientId = id;
                    syncItem.Data = data;
                    batchContext.batchCmd = new TBatchCmd(1, null, null, syncItem);
                    batchContexts.add(batchContext);
                    lastId = id;
                    addedCount++;
                    // Flushes once the queue passes 20 commands, that is on the 21st, or at once
                    // when this card is 50000 bytes or more, with the card itself in that batch.
                    if(batchContexts.size() > 20 || data.length >= 50000)
                    {
                        Log.d(CoreConfig.serviceName,"PimProcessor - onPimEventItem, flush = data size = " + data.length +" mBatchContexts.size() " + batchContexts.size());
                        flushBatch();
                    }
                }
                catch(Exception e)
                {

                    // A failure here, including a SyncException from flushBatch, is only logged;
                    // an unsent batch stays queued for the next flush, and addedCount already
                    // includes this card.
                    Log.e(CoreConfig.serviceName, "PimProcessor - ", e);
                }
            }
            else
            {
                duplicateCount ++;
            }
            // Runs for added and duplicate cards alike, after the inner catch has handled any
            // failure.
            if(listener != null)
            {
                listener.onTransferProgress(addedCount, parsedCount, duplicateCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the first line that starts with the letter N, takes the text after its first colon
     * (anything after a second colon is dropped) and splits it on semicolons; split removes
     * trailing empty parts, so "Smith;John;;;" gives two parts.
     */
    private static String extractFullName(String data)
    {
        String fullName = null;
        String[] dataSplit = data.split("\n");
        String fullNameValue = null;
        for (int i = 0; i < dataSplit.length; i++)
        {
            String currData = dataSplit[i];
            if (currData.startsWith("N"))
            {
                fullNameValue = dataSplit[i];
                break;
            }
        }
        if (fullNameValue != null)
        {
            String fullNameValueSplit[] = fullNameValue.split(":");
            // stays true while at most one name part is present
            boolean honorificName = true;
            String valueToConsider = fullNameValueSplit[1];
            if (valueToConsider != null)
            {
                String nameSplit[] = valueToConsider.split(";");
                int nameSplitLen = 0;
                if (nameSplit != null)
                {
                    nameSplitLen = nameSplit.length;
                }
                String sHonorificSuffix = null;
                String sHonorificPrefix = null;
                String sFamilyName = null;
                String sGivenName = null;
                String sAdditionalName = null;
                // Parts are taken by position: index 3 into sHonorificSuffix, 1 into
                // sHonorificPrefix, 2 into sFamilyName, 0 into sGivenName and 4 into
                // sAdditionalName; missing positions stay null.
                if ((nameSplitLen >= 4) && (nameSplit[3]) != null)
                {
                    sHonorificSuffix = nameSplit[3];
                }
                if (nameSplitLen >= 2 && (nameSplit[1]) != null)
                {
                    sHonorificPrefix = nameSplit[1];
                }
                if (nameSplitLen >= 3 && (nameSplit[2]) != null)
                {
                    sFamilyName = nameSplit[2];
                }
                if (nameSplitLen > 0 && (nameSplit[0]) != null)
                {
                    sGivenName = nameSplit[0];
                }
                if (nameSplitLen >= 5 && (nameSplit[4]) != null)
                {
                    sAdditionalName = nameSplit[4];
                }
                String honorificSuffix = sHonorificSuffix == null ? null : sHonorificSuffix.trim();
                String honorificPrefix = sHonorificPrefix == null ? null : sHonorificPrefix.trim();
                String familyName = sFamilyName == null ? null : sFamilyName.trim();
                String givenName = sGivenName == null ? null : sGivenName.trim();
                String additionalName = sAdditionalName == null ? null : sAdditionalName.trim();
                boolean isHonorificSuffix = !TextUtils.isEmpty(honorificSuffix);
                boolean isHonorificPrefix = !TextUtils.isEmpty(honorificPrefix);
                boolean isFamilyName = !TextUtils.isEmpty(familyName);
                boolean isGivenName = !TextUtils.isEmpty(givenName);
                boolean isAdditionalName = !TextUtils.isEmpty(additionalName);
                // Each non-empty part, in the order 3, 1, 2, 0, 4, claims fullName only if no
                // earlier part did; with exactly one non-empty part fullName is that trimmed part,
                // and with none it stays null.
                if (isHonorificSuffix)
                {
                    honorificName = isHonorificSuffix; fullName = honorificSuffix;
                }
                if (isHonorificPrefix)
                {
                    honorificName = (fullName == null);
                    if (honorificName)
                    {
                        fullName = honorificPrefix;
                    }
                }
                if (isFamilyName)
                {
                    honorificName = (fullName == null);
                    if (honorificName)
                    {
                        fullName = familyName;
                    }
                }
                if (isGivenName)
                {
                    honorificName = (fullName == null);
                    if (honorificName)
                    {
                        fullName = givenName;
                    }
                }
                if (isAdditionalName)
                {
                    honorificName = (fullName == null);
                    if (honorificName)
                    {
                        fullName = additionalName;
                    }
                }
                // With two or more parts the name is rebuilt in the order 3, 1, 2, 0 joined by
                // spaces, with part 4 appended after a comma and space. Example: "Smith;John"
                // gives prefix John then given Smith, so "John Smith"; "A;B;C;D;E" gives "D B C A,
                // E".
                if (!honorificName)
                {
                    StringBuilder sb = new StringBuilder();
                    if (isHonorificSuffix)
                    {
                        sb.append(honorificSuffix);
                    }
                    if (isHonorificPrefix)
                    {
                        if (isHonorificSuffix)
                        {
                            sb.append(' ');
                        }
                        sb.append(honorificPrefix);

                    }
                    if (isFamilyName)
                    {
                        if (isHonorificSuffix || isHonorificPrefix)
                        {
                            sb.append(' ');
                        }
                        sb.append(familyName);
                    }
                    if (isGivenName)
                    {
                        if (isHonorificSuffix || isHonorificPrefix || isFamilyName)
                        {
                            sb.append(' ');
                        }
                        sb.append(givenName);
                    }
                    if (isAdditionalName)
                    {
                        if (isHonorificSuffix || isHonorificPrefix || isFamilyName || isGivenName)
                        {
                            sb.append(',');
                            sb.append(' ');
                        }
                        sb.append(additionalName);
                    }
                    fullName = sb.toString();
                }
                // Logs at info level for every card, outside the debug switch.
                Log.i(CoreConfig.serviceName, "PimProcessor - splitter FULLNAME= " + sHonorificSuffix + " " + sHonorificPrefix + " " + sGivenName + " " + sAdditionalName + fullName+ (fullName == null ? 0 : fullName.length()));
            }
        }
        return fullName;
    }

    private void flushBatch() throws SyncException
    {
        if(debug)
        {
            Log.d(CoreConfig.serviceName, "PimProcessor - Inside"+"flushBatch()");
        }
        if (batchContexts.size() > 0)
        {

            // The connector sees one batch bracketed by batchModeStart and batchModeEnd; the
            // result of the end call covers every entry added in between.
            dataConnector.batchModeStart(null);
            for (TBatchContext batchContext : batchContexts)
            {
                // Each item gets a fresh empty list before addEntry; processBatchResult later
                // reads this same list to report fields that were not transferred.
                batchContext.batchCmd.SyncItem.UnsupportedFields = new ArrayList<TUnsupportedField>();
                dataConnector.addEntry(batchContext.batchCmd.SyncItem);
            }
            // Must run before the clear, since processBatchResult walks batchContexts to match
            // each command's ClientId against the result maps.
            processBatchResult(dataConnector.batchModeEnd());
            // If any connector call throws, this is skipped and the same commands are sent again
            // on the next flush.
            batchContexts.clear();

            if(debug)
            {
                Log.d(CoreConfig.serviceName, "PimProcessor - When cursor count is greater than 1 "+"flusBatch()");
            }
        }
        else
        {
            if(debug)
            {
                Log.d(CoreConfig.serviceName, "PimProcessor - When cursor count is less than 1"+"flushBatch()");
            }
        }
    }

    private List<IPIMPartiallyTransferredItem> partiallyTransferredItems;
    private List<IPIMNotTransferredItem> notTransferredItems;

    /**
     * Returns the live list: null before the first parse, and filled batch by batch during the
     * current one.
     */
    public final List<IPIMPartiallyTransferredItem> getPartiallyTransferredItems() {
		return partiallyTransferredItems;
	}

    /**
     * Writes into the lists parse() creates; commands reach batchContexts only through onItem
     * during a parse, so the lists exist whenever this runs.
     */
    private void processBatchResult(IBatchModeCollector.BatchModeResult bResult){
        String key;
        for (TBatchContext batchContext : batchContexts) {
            TBatchCmd batchCmd = batchContext.batchCmd;
            key = batchCmd.SyncItem.ClientId;
            // An entry in cmdErrors takes precedence: the item is reported as a datastore failure
            // even if it also has a virtual id.
            if(bResult.cmdErrors!=null &&  bResult.cmdErrors.get(key)!=null){
                /*
                 * Add into NotTransferredItems List
                 */
            	PIMNotTransferredItemImpl notTrsfrItem = new PIMNotTransferredItemImpl();
            	notTrsfrItem.name = batchCmd.SyncItem.Display;
            	notTrsfrItem.reason = EPIMNotTransferredReason.DATASTORE_FAILURE;
            	notTransferredItems.add(notTrsfrItem);
            }else if(key!=null && bResult.mapVirtualIds!=null && bResult.mapVirtualIds.get(key)!=null){
                /*
                 * Add into PartiallyTransferredItems List
                 */

            	PIMPartiallyTransferredItemImpl ptRtItemImpl = new PIMPartiallyTransferredItemImpl();
            	ptRtItemImpl.name = batchCmd.SyncItem.Display;
            	ptRtItemImpl.transferedDataWkFlag = true;
                // A mapped virtual id means the item was stored; it is listed as partially
                // transferred only when at least one unsupported field converts, so an item stored
                // with no such field, or whose fields all fail to convert, is listed nowhere.
                ptRtItemImpl.dataInternalID = bResult.mapVirtualIds.get(key);

                if(batchCmd.SyncItem.UnsupportedFields!=null && batchCmd.SyncItem.UnsupportedFields.size()>0){
                    ptRtItemImpl.listOfNotTransferredFields = new ArrayList<>(batchCmd.SyncItem.UnsupportedFields.size());
                    for(TUnsupportedField aTUnSuppFld: batchCmd.SyncItem.UnsupportedFields){
                    	PIMNotTransferredFieldImpl ntrsfFldImpl = new PIMNotTransferredFieldImpl();
                    	if(ntrsfFldImpl.convertToNotTransferredField(aTUnSuppFld)){
                    		ptRtItemImpl.listOfNotTransferredFields.add(ntrsfFldImpl);
                        }
                    }
                    if(ptRtItemImpl.listOfNotTransferredFields.size()>0){
                    	partiallyTransferredItems.add(ptRtItemImpl);
	                   }
                    }
                }else{
                    /*
                     * Add into NotTransferredItems List
                     */
                	PIMNotTransferredItemImpl notTrsfrItem = new PIMNotTransferredItemImpl();
                	notTrsfrItem.name = batchCmd.SyncItem.Display;
                	// Reached when there is no error and no virtual id, including when ClientId is
                	// null.
                	notTrsfrItem.reason = EPIMNotTransferredReason.ALREADY_PRESENT;
                	notTransferredItems.add(notTrsfrItem);
                }
            }
    }
	
    public final void close()
    {
        // running is cleared first, so a second close, or a close after shutdown, does nothing.
        if(running)
        {
            running = false;
            if(debug)
            {
                Log.d(CoreConfig.serviceName, "PimProcessor - Inside "+"close()");
            }
            try
            {
                // Sends whatever onItem left queued; if it throws SyncException,
                // dataConnector.close is skipped and the error is only logged.
                flushBatch();
                dataConnector.close(null);
            }
            catch(SyncException e)
            {
                Log.e(CoreConfig.serviceName,"PimProcessor - ",e);
            }
        }
    }

    /** Ends the processor after a cancel: no batch is flushed any more. */
    public final void shutdown()
    {
        // A later close() finds running false and returns at once, so dataConnector.close is not
        // called from there either, and the cleared commands are discarded unsent.
        running = false;
        batchContexts.clear();
    }
}
