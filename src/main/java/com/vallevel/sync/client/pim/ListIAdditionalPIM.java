/*
 * Fans out each IAdditionalPIM operation to an ordered ArrayList of registered additional PIMs, so
 * a PIM connector can drive them as one. Callers fill the list through add and then call init to
 * hand every entry the Android Context; entries added after init are not initialised by that call.
 * Lifecycle and write calls (load, save, delete, item status, batch start and end) reach every
 * entry in list order. Typed getters and setters only pick entries whose getType equals the field
 * id. Query methods merge the answers by summing, by first non-negative or first true result, or,
 * for countValues, by the last matching entry.
 */
package com.vallevel.sync.client.pim;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.api.IAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Forwards IAdditionalPIM calls to every registered additional PIM.
 */
public class ListIAdditionalPIM
{
    /**
     * Shared connector flag; when it is set, most methods write a verbose or debug log line on
     * entry, so it only changes logging, not behaviour.
     */
    private static boolean debug = BPimConnector.LOCAL_DEBUG;
    /**
     * Holds the Context from the last init call, which init hands to each registered PIM; no other
     * method here reads it.
     */
    private Context context;
    
    /**
     * The backing list is created here and no method of this class reassigns it, so it is non-null
     * from construction on; insert and load rely on that and skip the null checks the other
     * methods make.
     */
    public ListIAdditionalPIM()
    {
        super();
        // Insertion order of this list is the order in which every forwarding loop calls the PIMs,
        // and it decides which PIM wins in the first-match lookups below.
        mListIAdditionalPIM = new ArrayList<IAdditionalPIM>();
    }

    /**
     * Stores all IAdditionalPIM in the same list 
     * For each call to an IAdditionalPIM method call the same mehod for each additional PIM in the list if the returned value is meaningful then return the value
     */
    private ArrayList<IAdditionalPIM> mListIAdditionalPIM;

    /**
     * clear the list of IAdditionalPIM
     */
    /** Lets each additional PIM write its data of a new contact (contactRef: raw contact back-reference). */
    public final void insert(PIMItem item, Cursor cursor, int contactRef)
    {
        // Every PIM gets the same item, cursor and contactRef unchanged, so each can add its own
        // rows that back-reference the raw contact being inserted in the same batch.
        for (IAdditionalPIM additional : mListIAdditionalPIM)
        {
            // Calls run in list order, so an exception from one PIM stops the loop and later PIMs
            // write nothing.
            additional.saveContactData(item, cursor, contactRef);
        }
    }

    /** Lets each additional PIM read its data of the contact under the cursor. */
    public final void load(PIMItem item, Cursor cursor)
    {
        // Same fan-out as loadContactData further down, but without its debug log line.
        for (IAdditionalPIM additional : mListIAdditionalPIM)
        {
            // Each PIM reads what it needs from the same cursor; a PIM that moves the cursor
            // leaves it moved for the next one.
            additional.loadContactData(item, cursor);
        }
    }

    /**
     * Empties the list but keeps the stored context; PIMs added after a clear need another init
     * call before they have a Context.
     */
    public final void clear()
    {
        // Only a log line; the clear itself does not depend on the debug flag.
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - clear");
        }
        // Always true after construction, so the error branch below only logs.
        if(mListIAdditionalPIM != null)
        {
            mListIAdditionalPIM.clear();
        }
        else{
            Log.e(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - clear error mListIAdditionalPIM null");
        }

    }

    /**
     * add an additional PIM int the list 
     */
    public final boolean add(IAdditionalPIM a_IAdditionalPim)
    {
        if(debug){
            Log.d(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - add");
        }
        // Starts false so a rejected argument reports failure to the caller.
        boolean lIsOK = false;
        // A null PIM is refused here, which lets every loop below call methods on each entry
        // without checking it.
        if((a_IAdditionalPim != null))
        {
            if(mListIAdditionalPIM != null)
            {
                // ArrayList.add returns true, so a non-null PIM always reports success; duplicates
                // are not filtered, and a PIM added twice is called twice by every loop and
                // counted twice by getSupportedFieldsCount.
                lIsOK = mListIAdditionalPIM.add(a_IAdditionalPim);
            }
            else{
                Log.e(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - add error mListIAdditionalPIM null");
            }
        }
        else
        {
            Log.e(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - add error paremeter null");            
        }
        return lIsOK;

    }

    /**
     * set the Context for each additional PIM
     */
    public final void init(Context a_Context)
    {
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - init");
        }
        // The context is stored even when the list is empty, but only PIMs already in the list
        // receive it here.
        context = a_Context;
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Each PIM is initialised in list order; Uid, for example, also creates its
                // id-to-UID map here, so init must run before any load or save reaches it.
                lIAdditionalPIM.init(context);
            }
        }

    }

    /**
     * Sums the counts of all PIMs; with PIMs reporting 1 and 3 the result is 4, and an empty list
     * gives 0.
     */
    public final int getSupportedFieldsCount()
    {
        // Stays 0 when the list is empty, which the caller can use to skip extended fields.
        int iSupFields = 0;
        if(mListIAdditionalPIM != null)
        {
            int icur;

            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();

                // Each PIM reports a fixed or computed count; Uid always reports 1 even when it
                // has no UID to fill.
                icur = lIAdditionalPIM.supportedFieldsCount();

                iSupFields += icur;
            }
        }
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - supportedFieldsCount : iSupFields "+iSupFields);
        }
        return iSupFields;
    }

    /**
     * check if the field is supported by one of the additional PIMs
     * @param a_Field the field id
     * @param a_Index the value index
     * @return true if at least one additional PIM supports the field
     */
    public final boolean isSupported(int a_Field, int a_Index)
    {
        // Holds the last answer seen; it ends false when the list is empty or no PIM supports the
        // field.
        boolean lGetValue=false;
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // The loop stops at the first PIM that supports the field, so PIMs after it are
                // not asked.
                lGetValue = lIAdditionalPIM.isSupported(a_Field, a_Index);
                if(lGetValue == true)
                {
                    break;
                }
            }

        }
        return lGetValue;
    }

    /**
     * Each PIM registers its own extended fields into the shared BFields; Uid adds field 5000
     * under the name UID.
     */
    public final void getFields(BFields a_Fields)
    {
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Registration runs in list order, so a field id declared by two PIMs is added
                // twice to a_Fields.
                lIAdditionalPIM.getFields(a_Fields);
            }
        }
    }

    /**
     *
     * @param wholelist
     * @param a_Pos the current position in the whole supported fields list
     * @return original_pos + additional PIM pos increments
     */
    public final int getFilledFields(int[] wholelist, int a_Pos)
    {
        // The position is threaded through the PIMs: each writes its filled field ids from ipos
        // onward and returns the next free index.
        int ipos = a_Pos;
        if(mListIAdditionalPIM != null)
        {
            //getsupported fields from every IAdditionalPIM and put them in the array
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // With a_Pos 10 and two PIMs, the first writing one id returns 11 and the second,
                // writing none, leaves 11, which is returned; wholelist must have room for every
                // id written past a_Pos, since Uid for one writes into it directly.
                ipos = lIAdditionalPIM.getFilledFields(wholelist, ipos);

            }
        }
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - supportedFieldsCount : pos "+ipos);
        }
        return ipos;
    }


    /**
     * 
     * @param a_Field
     * @return the values count of the last additional PIM of the field's type
     */
    public final int countValues(int a_Field)
    {
        // Stays 0 when the list is empty or no PIM has the field's type.
        int lValuesCount=0;
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Only PIMs whose type equals the field id are asked; for Uid that is field 5000.
                if(a_Field == lIAdditionalPIM.getType()){
                    // There is no break, so each matching PIM overwrites the count and the last
                    // one wins: two matches answering 2 then 0 give 0.
                    lValuesCount = lIAdditionalPIM.countValues(a_Field);
                }
            }
        }
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - supportedFieldsCount : icountValues "+lValuesCount);
        }
        return lValuesCount;
    }

    /**
     * transparent 
     * @param a_PIMItem
     * @param a_Fields
     * @param a_Key
     * @param a_IterateOnFields
     */
    public final void load(PIMItem a_PIMItem,IFields a_Fields,TSyncItem a_Key,boolean a_IterateOnFields)
    {
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - load");
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Each PIM restores its per-item state for the item; Uid looks its UID up by item
                // id in its map, so loadContactData or saveContactData must have run for that id
                // first.
                lIAdditionalPIM.load(a_PIMItem, a_Fields, a_Key, a_IterateOnFields);
            }
        }

    }
    public final void loadContactData(PIMItem a_PIMItem, Cursor a_Cursor)
    {
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - load");
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Uid, for example, may queue an insert on the item's batch collector from here
                // when the contact has no UID yet.
                lIAdditionalPIM.loadContactData(a_PIMItem, a_Cursor);
            }
        }

    }
    /**
     * transparent 
     * @param a_PIMItem
     * @param a_Cursor
     * @param a_ContactRef
     */
    public final void saveContactData(PIMItem a_PIMItem, Cursor a_Cursor, int a_ContactRef)
    {
        // The debug line is the only difference from insert above; both forward the same three
        // arguments to every PIM.
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - saveContactData");
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Every PIM queues its own operations; the order of the list decides the order of
                // the queued operations.
                lIAdditionalPIM.saveContactData(a_PIMItem, a_Cursor, a_ContactRef);
            }
        }

    }
    public final void save(String a_Id,IFields a_Fields,boolean a_IterateOnFields,String a_Key)
    {
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - save");
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Both the id and the key reach every PIM; Uid ignores this call.
                lIAdditionalPIM.save(a_Id, a_Fields, a_IterateOnFields, a_Key);
            }
        }


    }

    /**
     * transparent 
     * @param a_Id
     * @throws SyncException
     */
    public final void delete(String a_Id) throws SyncException
    {
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - delete : a_Id "+a_Id);
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // A SyncException thrown by one PIM leaves the loop, so PIMs later in the list do
                // not see the delete.
                lIAdditionalPIM.delete(a_Id);
            }
        }
    }

    /**
     * @param a_Field
     * @param a_Index 
     * @return the date of the first additional PIM of the field's type, else 0
     */
    public final long getDate(int a_Field, int a_Index)
    {
        // Returned unchanged when the list is empty or no PIM has the field's type.
        long ldate = 0;
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - getDate : a_Field "+a_Field);
        }

        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Only the first PIM whose type matches is asked and the loop breaks, so later
                // PIMs of the same type are ignored, unlike countValues and the setters.
                if(a_Field == lIAdditionalPIM.getType()){
                    ldate = lIAdditionalPIM.getDate(a_Field, a_Index);
                    break;
                }
            }
        }
        return ldate;
    }

    /**
     * 
     * @param a_Field
     * @param a_Index
     * @return the string array of the first additional PIM of the field's type, else null
     */
    public final String[] getStringArray(int a_Field, int a_Index)
    {
        // Stays null when no PIM has the field's type, so callers must handle a null array.
        String lstr[] = null;
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - getStringArray : a_Field "+a_Field);
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Same first-match rule as getDate: a later PIM of the same type is never
                // consulted.
                if(a_Field == lIAdditionalPIM.getType()){
                    lstr = lIAdditionalPIM.getStringArray(a_Field, a_Index);
                    break;
                }
            }
        }
        return lstr;
    }

    /**
     * transparent, always sets the value at index 0
     * @param a_Field
     * @param a_Index
     * @param a_Attributes
     * @param a_Value
     */
    public final void setDate(int a_Field, int a_Index, int a_Attributes, long a_Value)
    {
        // The log prints the index as 0 because that is the index actually forwarded.
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - setDate : a_Field "+a_Field+" a_Index 0"+" a_Attributes "+a_Attributes+" a_Values "+a_Value);
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Every PIM of the field's type receives the date, not just the first.
                if(a_Field == lIAdditionalPIM.getType()){
                    // Index is forced to 0 whatever a_Index is, so setting index 2 overwrites
                    // index 0.
                    lIAdditionalPIM.setDate(a_Field, 0, a_Attributes, a_Value);
                }
            }
        }
    }

    /**
     * transparent, always sets the value at index 0
     * @param a_Field
     * @param a_Index
     * @param a_Attributes
     * @param a_Values
     */
    public final void setStringArray(int a_Field, int a_Index, int a_Attributes, String[] a_Values)
    {
        // The values are not logged here, only the field and attributes.
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - setStringArray : a_Field "+a_Field+" a_Index 0"+" a_Attributes "+a_Attributes);
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                if(a_Field == lIAdditionalPIM.getType()){
                    // Every matching PIM gets the same array reference with index 0.
                    lIAdditionalPIM.setStringArray(a_Field, 0, a_Attributes, a_Values);
                }
            }
        }
    }

    public final String getString(int a_Field, int a_Index)
    {
        // Returned as null when the list is empty or no PIM has the field's type.
        String lstr = null;
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - getString : a_Field "+a_Field);
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // First-match by type; for field 5000 this reaches Uid, which answers with its
                // current UID.
                if(a_Field == lIAdditionalPIM.getType()){
                    lstr = lIAdditionalPIM.getString(a_Field, a_Index);
                    // Stops at the first PIM of that type, as getDate does.
                    break;
                }
            }
        }
        return lstr;
    }

    // always sets the value at index 0
    public final void setString(int a_Field, int a_Index, int a_Attributes, String a_Values)
    {
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - setString : a_Field "+a_Field+"a_Index 0"+"a_Attributes"+a_Attributes+"a_Values"+a_Values.toString());
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // All PIMs of the field's type get the value, in list order.
                if(a_Field == lIAdditionalPIM.getType()){
                    // Index is forced to 0 as in setDate; Uid ignores the index anyway and keeps
                    // the value only when it is non-null.
                    lIAdditionalPIM.setString(a_Field, 0, a_Attributes, a_Values);
                }
            }
        }
    }

    public final int getFieldDataType(int a_Field)
    {   
        // Fallback when no PIM handles the field; a caller cannot tell it apart from a field whose
        // real type is 0.
        int itype = 0;
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - getFieldDataType : a_Field "+a_Field);
        }

        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // A negative answer means the PIM does not handle the field; Uid returns -1 for
                // every field but 5000, for which it returns 4.
                int lType = lIAdditionalPIM.getFieldDataType(a_Field);
                // The first non-negative answer wins and the loop stops, so list order decides
                // between PIMs that both handle a field.
                if(lType >= 0) {
                    itype = lType;
                    break;
                }
            }
        }
        return itype;
    }
    /**
     * 
     * @param a_Field
     * @param a_Index
     * @return the first non negative attributes value, else 0
     */
    public final int getAttributes(int a_Field, int a_Index)
    {
        // Fallback when no PIM answers with a non-negative value.
        int lattr = 0;
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - getAttributes : a_Field "+a_Field+"a_Index "+a_Index);
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Unlike the typed getters, this asks every PIM regardless of getType and relies
                // on negative answers to skip it.
                int lValue = lIAdditionalPIM.getAttributes(a_Field, a_Index);
                // Uid returns 0 for field 5000, so for that field the result is 0 either way.
                if(lValue >= 0) {
                    lattr = lValue;
                    break;
                }
            }

        }
        return lattr;
    }
    /**
     * 
     * @param a_Field
     * @return the first non negative string array size, else 0
     */
    public final int stringArraySize(int a_Field)
    {
        // Fallback when every PIM answers negative or the list is empty.
        int lvalue = 0;
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - getAttributes : a_Field "+a_Field);
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Uid always answers -1, so with only Uid registered the result is always 0.
                int lSize = lIAdditionalPIM.stringArraySize(a_Field);
                if(lSize >= 0) {
                    lvalue = lSize;
                    break;
                }
            }

        }
        return lvalue;
    }

    /**
     * 
     * @param a_Field
     * @return true if one of the additional PIMs reports the field as compound
     */
    public final boolean isCompound(int a_Field)
    {
        // Stays false for an empty list or when no PIM claims the field.
        boolean lCompound = false;
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - getAttributes : a_Field "+a_Field);
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // The loop stops at the first true answer; Uid answers true only for field 5000.
                lCompound = lIAdditionalPIM.isCompound(a_Field);
                if(lCompound == true)
                    break;
            }

        }
        return lCompound;
    }

    /**
     * 
     * @param a_PIMItem
     */
    public final void setPimItem(PIMItem a_PIMItem)
    {
        // Called per item so PIMs can keep a reference to it; Uid ignores the call.
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - setPimItem");
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Forwarded in list order with the same item to each PIM.
                lIAdditionalPIM.setPimItem(a_PIMItem);
            }

        }
    }

    /**
     * 
     * @param a_Id
     * @param a_Status
     */
    public final void itemStatus(TSyncId a_Id, int a_Status)
    {
        // Passes the engine's id and status to every PIM; Uid ignores the call.
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - itemStatus");
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // The status reaches all PIMs in list order, with no filtering by type.
                lIAdditionalPIM.itemStatus(a_Id, a_Status);
            }

        }
    }

    /**
     * 
     * @param a_Ids
     * @param a_Fields
     */
    public final void batchModeStart(List<String> a_Ids, IFields a_Fields)
    {
        // Pairs with batchModeEnd; both forward to every PIM in list order.
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - batchModeStart");
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // The same id list and fields object are shared by all PIMs, so one PIM changing
                // the list changes it for the next.
                lIAdditionalPIM.batchModeStart(a_Ids, a_Fields);
            }

        }
    }

    /**
     * Closes the batch opened by batchModeStart for each PIM in the same list order.
     */
    public final void batchModeEnd()
    {
        if(debug){
            Log.v(CoreConfig.serviceName, "SYNC - ListIAdditionalPIM - batchModeEnd");
        }
        if(mListIAdditionalPIM != null)
        {
            Iterator<IAdditionalPIM> lIAdditionalPIMIterator = mListIAdditionalPIM.iterator();
            IAdditionalPIM lIAdditionalPIM;
            while(lIAdditionalPIMIterator.hasNext())
            {
                lIAdditionalPIM = lIAdditionalPIMIterator.next();
                // Uid ignores both batch calls and writes through the PIM list's own batch
                // collector instead.
                lIAdditionalPIM.batchModeEnd();
            }
        }
    }

}
