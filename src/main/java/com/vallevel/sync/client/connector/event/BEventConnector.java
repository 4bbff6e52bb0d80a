/*
 * Adapts the device calendar to the sync engine, as a vCalendar 1.0 PIM connector built on
 * BPimConnector. initConnector must run before open: it creates the BEventList that open,
 * createItem and the field lookups cast and use, and it builds a TEventFilter only when both day
 * offsets are configured. The filter gives the PIM list a query predicate and decides per item
 * whether it falls outside a date window around the current time. Several engine hooks are fixed
 * here: hashing uses the item's own hashCode, decoded items pass through, and soft delete is
 * declined.
 */
package com.vallevel.sync.client.connector.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.engine.engineclient.CLIENTENUM$DatabaseTypeId;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.engine.parser.TPropParam;
import com.vallevel.sync.client.engine.parser.TProperty;
import com.vallevel.sync.client.pim.BFields;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.api.Event;
import com.vallevel.sync.client.pim.api.EventList;
import com.vallevel.sync.client.pim.api.IPIMFilterRecord;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.RepeatRule;
import com.vallevel.tools.BUtils;
import com.vallevel.tools.DateTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class BEventConnector extends BPimConnector
{
	private static final String TAG = "SYNC - BEventConnector - ";

   protected final static boolean LOCAL_DEBUG = BPimConnector.LOCAL_DEBUG;

   private static final String PARAM_DAY_BACK = "dayback";
   private static final String PARAM_DAY_FRONT = "dayfront";

   private int _databaseType;

   public BEventConnector()
   {
	   // The connector's content type and version are fixed here, so every item is exchanged as
	   // vCalendar 1.0.
	   _clientDbName = BConnectorFactory.getDbName(2048);
       _encodingContentType = "text/x-vcalendar";
       _encodingVersion = "1.0";
   }

   /************************************************************************************
    *                                  UTILS
    ************************************************************************************/
   
	@Override
	public void initConnector(Context ctx, int contextId, Map<String, String> xmlparams, Map<String, Object> params) throws IOException, SyncException
	{
		// The superclass runs first, and the event list then replaces _pimList, so later calls see
		// this list.
		super.initConnector(ctx, contextId, xmlparams, params);

		_pimList = new BEventList(contextId, ctx, xmlparams);

		String dayBack = xmlparams.get(PARAM_DAY_BACK);
		String dayFront = xmlparams.get(PARAM_DAY_FRONT);

		// A filter is built only when both offsets are non-empty; with either missing,
		// _filterRecord keeps whatever the superclass left there.
		if (!(TextUtils.isEmpty(dayBack) || TextUtils.isEmpty(dayFront))) {
			_filterRecord = new TEventFilter(dayBack, dayFront, _pimList.isSupportedField(109));
		}
	}
	
	@Override
	public boolean useNatifSyncAdapter() {
		return _pimList.usePersonalSyncAdapter();
	}

	@Override
	public boolean open(int listType) throws SyncException {
		((BEventList) _pimList).setListType(listType);
		// The list type is set before the superclass opens the list, so the list is configured
		// when it opens.
		return super.open(listType);
	}

   /************************************************************************************
    *                                  PIM methods
    ************************************************************************************/
	
	protected PIMItem createItem()
	{
		return((EventList)_pimList).createEvent();
	}

	protected void deleteItem(PIMItem pimItem)  throws SyncException
	{
		// The item is removed through its own list, not through _pimList.
		try
		{
		   ((EventList)pimItem.getPIMList()).removeEvent((Event)pimItem);
		}
		catch(PIMException e)
		{
			Log.e( CoreConfig.serviceName, TAG+"deleteItem", e);
			// A PIM failure is logged and rethrown as a SyncException with code 12.
			throw new SyncException(12);
		}
	}
	
	protected String getDisplayName(PIMItem pimItem)
	{
		// The result stays null when field 107 is unsupported or when reading it throws before
		// assignment.
		String info = null;
		Event event = (Event) pimItem;		
		try
		{
			// Summary, followed by the start date when available
			if (_pimList.isSupportedField(107) == true)
			{
				info = event.getString(107, 0);
				if (_pimList.isSupportedField(106) == true)
				{
						info += " " + BUtils.formatDate(event.getDate(106, 0));					
				}
			}
		}
		catch (Exception e)
		{
       		// Failures are only logged; if the date step throws, the summary read so far is still
       		// returned.
       		Log.e( CoreConfig.serviceName, TAG+"getDisplayName", e);
		}
		
		return info;
	}

	/************************************************************************************
	 *                                  Encoding / decoding / Hash
	 ************************************************************************************/

	protected void initEncoder()
	{
		// The encoder is created once and reused; getExtendedFieldValue casts it, so this must run
		// before field 1100 is read.
		if (_pimObjectEncoder == null)
			_pimObjectEncoder = new BEventObjectEncoder(_pimList, _xmlStrParam);
	}

	protected String getExtendedFieldValue(PIMItem item, int fieldId)
	{
		// Fields 1100, 1102 and 1103 are computed values; any other id yields null.
		if (fieldId == 1100)
		{
			return ((BEventObjectEncoder)_pimObjectEncoder).getRRule(item);
		}
		else if (fieldId == 1102)
			return BEventObjectEncoder.getExceptDates(item);
		else if (fieldId == 1103)
			return CLIENTENUM$DatabaseTypeId.getDatabaseTypeName(_databaseType);
		return null;
	}

	protected TProperty getFieldProperty(BFields fields, String name)
	{
		int id = fields.getFieldId(name);
		TProperty prop = null;

		// For field 109 the property is built directly: one parameter per attribute name from the
		// field list, names only. With no attributes, PropParams stays unset.
		if (id == 109){
			// Add attribute captured from xml (declared in preference).
			prop = new TProperty();
			prop.Name = name;
			String[] tmpAttribute = fields.getAttributesList(name);
			if(tmpAttribute != null && tmpAttribute.length>0) {
				prop.PropParams = new TPropParam[tmpAttribute.length];
				for (int i=0;i<prop.PropParams.length;i++){
					prop.PropParams[i] = new TPropParam();
					prop.PropParams[i].Name = tmpAttribute[i];
				}
			}
		}
		else{
			prop = super.getFieldProperty(fields, name);
		}
		return prop;
	}

	protected long getHashCode(PIMItem pimItem, boolean calcCheckSum) throws SyncException
	{
		// calcCheckSum is ignored; the hash is the item's own hashCode.
		return pimItem.hashCode();
	}

	   public TSyncItem compareAndUpdate(TSyncItem newItem, IDataConnector.ConflictRules conflict) throws SyncException {
		// Always returns null without comparing the two items.
		return null;
	}

	protected PIMItem convertItemAfterDecode(int pimType, PIMItem pimItem) throws SyncException {
		return pimItem;
	}

   @Override
   public boolean manageSoftDelete(ArrayList<TSyncId> deletedItems) {
      return false;
   }

	/************************************************************************************
	 *         		              Internal class : TEventFilter 	                        *
	 ************************************************************************************/

	 /**
      * This inner class implements the IPIMFilterRecord interface.
      * It provides a filtering service for the items which are to be updated.
      */
	 public static class TEventFilter implements IPIMFilterRecord
	 {
			// since date
			private Date since = null;

			// before date
			private Date before = null;

			/**
			 * These hold the window bounds in epoch milliseconds and are used by isItemExcluded;
			 * since and before act only as flags that a window exists.
			 */
			protected long sinceMillis;
			protected long beforeMillis;

	        // Meeting filter
			protected boolean meeting = false;

			/********************************************************************************
			* Set the filtering dates associated to the filter and prepare the predicate
			* proposed by the record filter.
			* @param dayBack offset in days of the window start
			* @param dayFront offset in days of the window end
			*/

			public TEventFilter(String dayBack, String dayFront, boolean isMeetingSupported)
			{
		       try
		       {
		           // The values are parsed as int and widened to long before multiplying, so
		           // 24*3600*1000 days cannot overflow int arithmetic.
		           long valueBack = Integer.parseInt(dayBack);
		    	   long valueFront = Integer.parseInt(dayFront);
		    	   long stamp;

		    	   stamp= Calendar.getInstance().getTime().getTime();
		    	   // The offset is added to now, so a negative dayback moves the start into the
		    	   // past. For example, "-30" gives now minus 2,592,000,000 ms, and a dayfront of
		    	   // "60" gives now plus 5,184,000,000 ms.
		    	   sinceMillis = stamp + (valueBack * 24 * 3600 * 1000);
		    	   since = new Date(sinceMillis);

		           // Each bound reads the clock separately, so the two bases may differ by a few
		           // milliseconds.
		           stamp= Calendar.getInstance().getTime().getTime();
		           beforeMillis = stamp + (valueFront * 24 * 3600 * 1000);
		           before = new Date(beforeMillis);
		       }
		       catch(NumberFormatException nfe)
		       {
		          // After a parse failure both dates are null, so getFilterRecord adds no date
		          // terms and isItemExcluded keeps every item, whatever the millisecond fields
		          // hold.
		          before = null;
		          since = null;

		          Log.e( CoreConfig.serviceName, TAG+"Exception while converting dayback/dayfront values",nfe);
		       }
		         
		       // The meeting flag is set whether or not the dates parsed.
		       meeting = isMeetingSupported;
			}

			/********************************************************************************
			* Return the predicate built in the constructor of the filter.
			*
			* @return the predicate used by the PIM API to filter items.
			*/
			public String getFilterRecord()
			{
			   StringBuilder sb = new StringBuilder();
			   
			   // With the meeting flag and both dates set, the predicate reads
			   // MEETING&EQ;TRUE&AND;SINCE&EQ;<since>&AND;BEFORE&EQ;<before>; with neither, it is
			   // empty.
			   if(meeting)
				   sb.append("MEETING&EQ;TRUE&AND;");
         
			   if(since != null && before != null)
			   {
			      sb.append("SINCE&EQ;");
			      sb.append(DateTools.formatDate(since, "000000Z"));
			      sb.append("&AND;BEFORE&EQ;");
			      sb.append(DateTools.formatDate(before, "000000Z"));
			   }

				return sb.toString();
			}

			/********************************************************************************
			* Compare the dates of the item to the filtering window.
			*
			* @param item which is to be compared with the filtering window.
			*
			* @return true if the item lies outside the filtering window, false if not.
			*/
			public boolean isItemExcluded(PIMItem item)
			{
			   // true when the item is kept
			   boolean included = true;

			   // A null item, or a filter with no window, is never excluded.
			   if(item != null && since != null && before != null)
			   {
			    	  long itemStart = item.getDate(106, 0);
				      long itemEnd   = item.getDate(102, 0);
				      RepeatRule itemRepeat = ((Event)item).getRepeat();

				      // If item is not a repeat
				      if (itemRepeat == null){
						  // This is an overlap test: the event is kept when it ends at or after
						  // the window start and starts at or before the window end. An event
						  // ending one millisecond before sinceMillis is excluded.
						  included = itemEnd >= sinceMillis && itemStart <= beforeMillis;
				      }
				      else{
					      // If the repeat end cannot be read, the repeat is treated as open-ended.
					      long itemRepeatEnd;
					      try{
						      itemRepeatEnd = itemRepeat.getDate(64);
						  } catch(Exception e){ Log.e( CoreConfig.serviceName, TAG+" Exception in isItemExcluded " + e.toString());
							itemRepeatEnd = 0;
						  }
						  // A repeating event is kept when its first start is not after the window
						  // end and its repeat runs until the window start or later; a repeat end
						  // of 0 counts as never ending.
						  included = itemStart <= beforeMillis && (itemRepeatEnd >= sinceMillis || itemRepeatEnd == 0);
					  }
			   }
				// The kept flag is inverted, because the interface asks whether the item is
				// excluded.
				return !included;
			}
		 }
}
