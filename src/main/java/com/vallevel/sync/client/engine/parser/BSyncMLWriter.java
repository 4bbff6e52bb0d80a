package com.vallevel.sync.client.engine.parser;

import java.io.OutputStream;

/**
 * This class provides generation method to serialize a whole SyncML packet
 * to WbXml.
 * These generation methods are the following:
 * - setMaxMsgSize
 * - writeTo
 * - toByteArray
 * - getSize
 * - getFreeSpaceForBody
 * - writeSyncHeader
 * - writeHeaderEnd
 * - writeStartSync
 * - endSync
 * - writeAlert
 * - writeStatus
 * - writeAddCmd
 * - writeReplaceCmd
 * - writeMoveCmd
 * - writeResults
 * - writePut
 * - writeGet
 * - writeMap
 */
public class BSyncMLWriter
{
	protected WbXmlWriter writer;
	
	/**
	 * Stays 0 until setMaxMsgSize is called. Free space is then negative, so every size-checked
	 * command throws.
	 */
	protected int maxMsgSize;
	
	
	public  BSyncMLWriter()
	{
		writer=new WbXmlWriter();
	}
	
	public BSyncMLWriter(int sz)
	{
		writer=new WbXmlWriter(sz);
	}
    
	/**
	 * Set the maximum size of a message
	 * @param maxMsgSize the maximum size of a message
	 * 
	 */
	public final void setMaxMsgSize(int maxMsgSize)
	{
		this.maxMsgSize=maxMsgSize;
	}

	public final void writeTo(OutputStream o)
	{
		writer.setOutputStream(o);
	}

	/**
	 * Return the current content of WbXml buffer
	 * @return the current content of WbXml buffer as byte array
	 * 
	 */	
	public final byte[] toByteArray()
	{
		return writer.getByteArray();
	}

	/**
	 * Return the current size of WbXml buffer
	 * @return the current size of WbXml buffer
	 * 
	 */
	public final int getSize()
	{
		return writer.getLength();
	}

	/**
	 * Return the current free place to build WbXml
	 * The binary size of attributes is not managed with this method
	 * @return the current free place to build WbXml
	 * 
	 */
	public final int getFreeSpaceForBody()
	{
		// Reserves 80 + 90 bytes. For example, maxMsgSize 10000 and length 2000 give 10000 - 2000
		// - 80 - 90 = 7830. The result can be negative.
		int freeSpaceForBody=maxMsgSize - writer.getLength()-80 - 90 ;
		return freeSpaceForBody;
	}
	
	/**
	 * Return the current free place to build WbXml
	 * @return the current free place to build WbXml
	 * 
	 */
	private int getFreeSpace()
	{
		// Reserves 80 bytes beyond the current buffer. It goes negative once the buffer comes
		// within 80 bytes of maxMsgSize.
		return maxMsgSize - writer.getLength()-80 ;
	}
	

	/**
	 * Add TSourceTarget element into WbXml buffer
	 * @param tagName tag of the element
	 * @param src source TSourceTarget to be serialized
	 * 
	 */	
	private void writeSourceTarget(int tagName, TSourceTarget src)
	{	
		// A null argument writes nothing, so optional source and target fields can be passed
		// straight in.
		if (src == null)
			return;

		writer.writeTag(tagName);

		if (src.locUri != null)
			writer.writeStringElement(20, src.locUri);

		if (src.locName != null)
			writer.writeStringElement(19, src.locName);
	
		// The filter block holds an optional meta type and fieldLevel, then tag 107 carrying the
		// simple filter as item data, then tag 123 carrying field properties.
		TFilter ft = src.filter;
		
		if (ft != null){
			
			writer.writeTag(106);

			if (ft.metaType != null){
				
				TMetaInf tmi= new TMetaInf();
				tmi.type=ft.metaType;
				writeMetaInf(tmi);
			}
			
			if (ft.fieldLevel != null)
				writer.writeStringElement(122, ft.fieldLevel);

			TItem tItem;
			
			if ( ft.simpleFilter != null && ft.simpleFilter.length() > 0)
			{
				writer.writeTag(107);
				
				tItem = new TItem();
				
				if (ft.simpleFilterType != null && ft.simpleFilterType.length() > 0){
					tItem.meta=new TMetaInf();
					tItem.meta.type=ft.simpleFilterType ;
				}
	
				if (ft.simpleFilter != null && ft.simpleFilter.length() > 0)
					tItem.data = ft.simpleFilter.getBytes();	
					
				writeItem(tItem);
				writer.endTag(107);
			}

			if ( ft.fieldFilterProperties != null && ft.fieldFilterProperties.length>0)
			{
				writer.writeTag(123);

				tItem = new TItem();
				
				if (ft.fieldFilterType != null && ft.fieldFilterType.length() > 0){
					tItem.meta=new TMetaInf();
					tItem.meta.type=ft.fieldFilterType ;
				}
				
				if (ft.fieldFilterProperties != null && ft.fieldFilterProperties.length>0)
					tItem.properties = ft.fieldFilterProperties;	
					
				writeItem(tItem);

				writer.endTag(123);
			}

			writer.endTag(106);
		}
			
		writer.endTag(tagName);
	}


	/**
	 * Add TMetaInf element into WbXml buffer
	 * @param meta source TMetaInf to be serialized
	 * 
	 */		
	private void writeMetaInf(TMetaInf meta)
	{
		if (meta == null)
			return;

		// Open Metadata
		
		boolean baseApp=true;
		
		writer.writeTag(23);
	
		if (meta.maxMsgSize != null)
			writer.writeStringElementWithFlag(1, baseApp,56,meta.maxMsgSize );
		
		if (meta.maxObjSize != null)
			writer.writeStringElementWithFlag(1, baseApp,102, meta.maxObjSize);
		
		if (meta.type != null)
			writer.writeStringElementWithFlag(1,baseApp,63, meta.type);
		
		if (meta.format != null)
			writer.writeStringElementWithFlag(1, baseApp,51,meta.format);
		
		if (meta.sharedMem != null )
			writer.writeStringElementWithFlag(1, baseApp,64, meta.sharedMem);
		
		if (meta.maxMem != null)
        	writer.writeStringElementWithFlag(1,baseApp,62,meta.maxMem);
    	
        if (meta.maxId != null)
        	writer.writeStringElementWithFlag(1,baseApp,50,meta.maxId);
        
    	if (meta.size != null)
        	writer.writeStringElementWithFlag(1,baseApp,62,meta.size);
		//Anchor
        if (meta.next != null || meta.last != null)
        {
                writer.writeTagWithContent(1,baseApp,49);
                if (meta.last != null)
                {
                    writer.writeStringElementWithFlag(1,false,54,meta.last);
                }
                if (meta.next != null)
                {
                    writer.writeStringElementWithFlag(1,false,59,meta.next);
                }
                writer.writeEnd();
        }
    	// FieldLevel is an empty element that appears only when the flag is set.
    	if (meta.fieldLevel) // FieldLevel
    	{
    		writer.writeEmptyTag(1,baseApp,108);
    	}
		
		// Close Metadata
		writer.endTag(23);
	}
	private void writeMetaInfBasic(TMetaInf meta)
	{
		
		if (meta == null)
			return;
	
		// Open Metadata
		writer.writeTag(12);
		// Unlike writeMetaInf, the anchor here is written only when next is set, so a last value
		// on its own is dropped.
		if (meta.next != null)
        {
			 boolean baseApp=true;
			 writer.writeTagWithContent(1,baseApp,49);
            if (meta.last != null)
            {
                writer.writeStringElementWithFlag(1,false,54,meta.last);
            }
			writer.writeStringElementWithFlag(1,false,59,meta.next);
            writer.writeEnd();
        }
		writer.endTag(12);
	}
	/**
	 * Add TItem[] element into WbXml buffer
	 * @param items source TItem[] to be serialized
	 * 
	 */		
	private void writeItems(TItem[] items)
	{
		if (items == null)
			return;

		for (int i = 0; i < items.length; i++)
			writeItem(items[i]);
	}
	

	/**
	 * Add TItem element into WbXml buffer
	 * @param item source TItem to be serialized
	 * 
	 */			
	private void writeItem(TItem item)
	{
		if (item == null)
			return;
		
		writer.writeTag(17);
		
		if (item.target != null)
			writeSourceTarget(45, item.target);

		if (item.targetParent != null)
			writeSourceTarget(120, item.targetParent);

		if (item.source != null)
			writeSourceTarget(37, item.source);

		if (item.sourceParent != null)
			writeSourceTarget(119, item.sourceParent);

		// devInf takes precedence over properties. Either one overwrites item.data on the caller's
		// object with freshly serialized bytes.
		if(item.devInf != null)
		{
			BDevInfWriter devInfWriter = new BDevInfWriter();
			
			devInfWriter.serialize(item.devInf);
			
			item.data=devInfWriter.toByteArray();
			
		}
		else if(item.properties != null)
		{
			BDevInfPropertyWriter devInfPropertyWriter = new BDevInfPropertyWriter();
			
			devInfPropertyWriter.serialize(item.properties);
			
			item.data=devInfPropertyWriter.toByteArray();
			
		}
		
		if (item.meta != null)
			writeMetaInf(item.meta);
		
		// Only one body is written, chosen in this order: anchorData, then data, then largeData.
		if (item.anchorData != null)
			writeMetaInfBasic(item.anchorData);
		else if (item.data != null)
			writer.writeOpaqueElement(12, item.data);	
		else if(item.largeData != null)
		{
			 // Large data is written as the opaque data of the Data element
            writer.writeOpaqueElement(12, item.largeData.toByteArray());
		}

        if(item.moreData)
        {
            writer.writeEmptyElement(101);
        }
		
		writer.endTag(17);
	}

	/**
	 * Add TSyncHeader element into WbXml buffer
	 * @param header source TSyncHeader to be serialized
	 * @param verDTDVersion true if verDTDVersion must be written into WbXml buffer
	 * 
	 */				
	public final void writeSyncHeader(TSyncHeader header, boolean verDTDVersion)
	{
		// This opens SyncML and the body. writeHeaderEnd must be called later to close both.
		writer.startTag(0, 4609, verDTDVersion);
				
		// Open SyncML
		writer.writeTag(43);
		
		// Open sync header
		writer.writeTag(42);
				
		if (header.verDtd != null)
			writer.writeStringElement(47, header.verDtd);

		if (header.verProto != null)
			writer.writeStringElement(48, header.verProto);

		if (header.sessionId != null)
			writer.writeStringElement(35, header.sessionId);
		
		// The message id is written unconditionally, even when it is 0.
		String s = Integer.toString(header.msgId);
		writer.writeStringElement(24, s);

		writeSourceTarget(45, header.target);

		writeSourceTarget(37, header.source);

		if (header.sourceName != null && header.sourceName.length() > 0)
			writer.writeStringElement(30, header.sourceName);

		// Meta is emitted only when maxMsgSize or maxObjSize is positive. Otherwise writeMetaInf
		// gets null and writes nothing.
		boolean isMetaEmpty = true;
		TMetaInf meta = new TMetaInf();
		
		if (header.maxMsgSize > 0)
		{
			// add meta info ONLY if a value is > 0
			isMetaEmpty = false;
			meta.maxMsgSize = Integer.toString(header.maxMsgSize);                                           
		}
		
		if (header.maxObjSize > 0)
		{ 
			isMetaEmpty = false;
			meta.maxObjSize = Integer.toString(header.maxObjSize);
		}

		if (isMetaEmpty == true) {
			meta = null;
		}
		
		writeMetaInf(meta);

		if (header.cred != null) {
			writer.writeTag(11);
			TCredential c=header.cred;
			// This meta is never null, so a meta element is written even when type and format are
			// both null.
			TMetaInf meta2=new TMetaInf();
			meta2.type=c.type;
			meta2.format=c.format;
			writeMetaInf(meta2);
			
			if (header.cred.data != null)
				writer.writeStringElement(12, header.cred.data);
			writer.endTag(11);
		}
		
		// Close sync header
		writer.endTag(42);
		
		// Open sync body
		writer.writeTag(41);
	}

	/**
	 * Add Final element into WbXml buffer and Close Sync body
	 * @param isFinal true if the <Final> tag must be add into WbXml buffer
	 * 
	 */	
	public final void writeHeaderEnd(boolean isFinal)
	{
		// Final must come before the body and SyncML end tags.
		if (isFinal)
			writer.writeEmptyElement(15);
			
		// Close sync body
		writer.endTag(41);

		// Close SyncML
		writer.endTag(43);
	}

	/**
	 * Add TStartSync element into WbXml buffer
	 * @param start source TStartSync to be serialized
	 * 
	 */		
	public final void writeStartSync(TStartSync start)
	{
		// The Sync element stays open so commands can be added. endSync closes it.
		writer.writeTag(40);
		// CmdID
		writer.writeStringElement(8, Integer.toString(start.cmdId));

		if (start.noContent == true)
			writer.writeEmptyElement(26);

		writeSourceTarget(45, start.target);
		
		writeSourceTarget(37, start.source);

		TMetaInf meta = null;
		if (start.maxObjSize > 0)
		{
			String s =Integer.toString(start.maxObjSize);
			
			meta = new TMetaInf();
			meta.maxObjSize = s;
		}
		writeMetaInf(meta);
		
		// Zero is written. Only a negative count omits NumberOfChanges.
		if (start.numberOfChanges >= 0)
		{
			String s = Integer.toString(start.numberOfChanges);
			writer.writeStringElement(100, s);
		}
	}

	/**
	 * Close the Sync element
	 * 
	 */		
	public final void endSync()
	{
		writer.endTag(40);
	}

	/**
	 * Add TAlert element into WbXml buffer
	 * @param alert source TAlert to be serialized
	 * 
	 */		
	public final void writeAlert(TAlert alert)
	{
		writer.writeTagWithContent(0,true,2 );
		// CmdID
		String s = Integer.toString(alert.cmdId);
		writer.writeStringElement(8, s);

		s = Integer.toString(alert.code);
		writer.writeStringElement(12, s);

		TItem item;
		// With no usable first item, an item is built from the alert's target, source, anchors and
		// maxObjSize. Otherwise only items[0] is written and any later items are ignored.
		if (alert.items == null || alert.items.length <= 0 ||  alert.items[0] == null)
		{
			item = new TItem();
			item.target = alert.target;
			item.source = alert.source;
			if (alert.lastAnchor != null || alert.nextAnchor != null)
			{
				item.meta = new TMetaInf();
				item.meta.last = alert.lastAnchor;
				item.meta.next = alert.nextAnchor;
			}
			if (alert.maxObjSize > 0)
			{
				if (item.meta == null)
					item.meta = new TMetaInf();
				item.meta.maxObjSize = Integer.toString(alert.maxObjSize);
			}
		}
		else
		{
			item = alert.items[0];
		}
		writeItem(item);
		writer.endTag(2);
	}

	/**
	 * Add TStatus element into WbXml buffer
	 * @param status source TStatus to be serialized
	 * 
	 */		
	public final void writeStatus(TStatus status) throws SyncParserException
	{
		writer.writeTag(39);
		String s = Integer.toString(status.cmdId);
		writer.writeStringElement(8, s);

		s = Integer.toString(status.msgRef);
		writer.writeStringElement(25, s);

		s = Integer.toString(status.cmdRef);
		writer.writeStringElement(9, s);

		// Unknown command codes are written as "Unknown".
		s = PARSERENUM$SyncCmd.nameOf(status.cmd);
		writer.writeStringElement(7, s);

		if (status.targetRef != null)
			writer.writeStringElement(46, status.targetRef);

		if (status.sourceRef != null)
			writer.writeStringElement(38, status.sourceRef);

		if (status.chal!= null)
        {
            writer.writeTag(6);
	    	writeMetaInf(status.chal);
	    	writer.endTag(6);
        }
        
		s = Integer.toString(status.code);
		writer.writeStringElement(12, s);

		writeItems(status.items);

		writer.endTag(39);
	}
	
	public final void writeAddCmd(TSyncCmd addCmd) throws SyncParserException
	{
		// The size check runs before anything is written, so a failed check leaves the buffer
		// unchanged.
		int freeSpace = getFreeSpace();
		
		// The estimate is 80 + first item target and source locUri lengths + metaType length + 10.
		// Item data is not counted. Target 20, source 15 and metaType 10 give 135.
		int sizeNeeded=80;
		
		// items must be non-empty and items[0] non-null.
		if (addCmd.items[0].target != null && addCmd.items[0].target.locUri != null)
			sizeNeeded+=addCmd.items[0].target.locUri.length();
		
		if (addCmd.items[0].source != null && addCmd.items[0].source.locUri != null)
			sizeNeeded+=addCmd.items[0].source.locUri.length();
		
		if (addCmd.metaType != null)
			sizeNeeded+=addCmd.metaType.length();
		
		sizeNeeded+=10;
		
		if (sizeNeeded>freeSpace)
			throw new SyncParserException(new TBufferOverFlow(freeSpace,sizeNeeded,sizeNeeded));
		
		
		writer.writeTag(13);
		
		String s=Integer.toString(addCmd.cmdId);
		
		writer.writeStringElement(8, s);
		
		if (addCmd.noResp == true) //NoResp
			writer.writeEmptyElement(36);
		
		TMetaInf tMetaInfCmdCur = addCmd.getMeta();
		
		writeMetaInf(tMetaInfCmdCur);

		writeItems(addCmd.items);

		writer.endTag(13);
	}
	
    public final void writeReplaceCmd(TSyncCmd replaceCmd) throws SyncParserException
    {
            int freeSpace = getFreeSpace();

            // Replace requires a source locUri on the first item. Without one, code 9 is raised
            // before anything is written.
            if (replaceCmd.items[0].source == null || replaceCmd.items[0].source.locUri == null)
            {
                    throw new SyncParserException(9);
            }

            int sizeNeeded=80+10+10;

            sizeNeeded += replaceCmd.items[0].source.locUri.length();

            if (replaceCmd.items[0].target != null && replaceCmd.items[0].target.locUri != null)            
            	sizeNeeded+=replaceCmd.items[0].target.locUri.length();

            if (replaceCmd.items[0].targetParent != null && replaceCmd.items[0].targetParent.locUri != null)            
            	sizeNeeded+=replaceCmd.items[0].targetParent.locUri.length();

            if (replaceCmd.items[0].sourceParent != null && replaceCmd.items[0].sourceParent.locUri != null)            
            	sizeNeeded+=replaceCmd.items[0].sourceParent.locUri.length();

            if (replaceCmd.metaFormat != null)            
            	sizeNeeded+=replaceCmd.metaFormat.length();
            
            // sizeNeeded excludes item data. TBufferOverFlow receives both the total and this size
            // without data.
            int sizeWithData = sizeNeeded;

            if (replaceCmd.items[0].data != null)            
            	sizeWithData+=replaceCmd.items[0].data.length;

            if (sizeWithData>freeSpace)
            	throw new SyncParserException(new TBufferOverFlow(freeSpace,sizeWithData,sizeNeeded));

            writer.writeTag(29);

            String s=Integer.toString(replaceCmd.cmdId);

            writer.writeStringElement(8, s);

            TMetaInf tMetaInfCmdCur = replaceCmd.getMeta();
            writeMetaInf(tMetaInfCmdCur);

            writeItems(replaceCmd.items);

            writer.endTag(29);
    }
    
    public final void writeMoveCmd(TSyncCmd moveCmd) throws SyncParserException
    {
            int freeSpace = getFreeSpace();

            // Move requires a target locUri (code 9) and a targetParent locUri (code 10).
            if (moveCmd.items[0].target == null || moveCmd.items[0].target.locUri == null)
            {
                    throw new SyncParserException(9);
            }

            if (moveCmd.items[0].targetParent == null || moveCmd.items[0].targetParent.locUri == null)
            {
                    throw new SyncParserException(10);
            }

            moveCmd.items[0].target.locUri.length();

            // Only the targetParent locUri length plus 10 is checked against free space.
            int sizeNeeded = moveCmd.items[0].targetParent.locUri.length() + 10;

            if (sizeNeeded>freeSpace)
                    throw new SyncParserException(new TBufferOverFlow(freeSpace,sizeNeeded,sizeNeeded));

            writer.writeTag(121);

            String s=Integer.toString(moveCmd.cmdId);

            writer.writeStringElement(8, s);

            TMetaInf tMetaInfCmdCur = moveCmd.getMeta();

            writeMetaInf(tMetaInfCmdCur);

            writeItems(moveCmd.items);

            writer.endTag(121);
    }
	
	public final void writeResults(TResults results) throws SyncParserException
	{
		int freeSpace = getFreeSpace();

		// getMeta must return non-null here, because its type is read in the size loop.
		TMetaInf tMetaInfCmdCur = results.getMeta();
		
		// The total runs across all items and is checked after each one. For example, with free
		// space 300, items needing 120 and 150 without data pass at 90+120=210 and fail at 360.
		int sizeNeeded=90;
		

		for (int j=0;j<results.items.length;j++)
		{
			if (results.items[j].target != null && results.items[j].target.locUri != null) //target
				sizeNeeded += results.items[j].target.locUri.length();
			
			if (results.items[j].source != null && results.items[j].source.locUri != null) //source
				sizeNeeded += results.items[j].source.locUri.length();

			if (results.items[j].targetParent != null && results.items[j].targetParent.locUri != null) //targetParent
				sizeNeeded += results.items[j].targetParent.locUri.length();	

			if (results.items[j].sourceParent != null && results.items[j].sourceParent.locUri != null) //sourceParent
				sizeNeeded += results.items[j].sourceParent.locUri.length();	

			// targetRef is added once per item, not once per command.
			if (results.targetRef != null) //targetRef
				sizeNeeded += results.targetRef.length();
			
			sizeNeeded+=10;
			sizeNeeded+=10;
			sizeNeeded+=10;	

			//Meta							
			if(tMetaInfCmdCur.type != null)
				sizeNeeded+=tMetaInfCmdCur.type.length();
			
			int sizeWithoutData = sizeNeeded;

			if (results.items[j].data != null) //data
				sizeNeeded += results.items[j].data.length;


			if (sizeNeeded>freeSpace)
				throw new SyncParserException(new TBufferOverFlow(freeSpace,sizeNeeded,sizeWithoutData));	
		
		}
		writer.writeTag(31);

		String s = Integer.toString(results.cmdId);
		
		writer.writeStringElement(8, s);

		s = Integer.toString(results.msgRef);
		writer.writeStringElement(25, s);

		s = Integer.toString(results.cmdRef);
		writer.writeStringElement(9, s);
		
		// targetRef is written unconditionally, even when null.
		writer.writeStringElement(46, results.targetRef);
		
		writeMetaInf(tMetaInfCmdCur);
		writeItems(results.items);

		writer.endTag(31);

	}

	public final void writePut(TPut put)
	{
		writer.writeTag(28);

		String s = Integer.toString(put.cmdId);

		writer.writeStringElement(8, s);
		TMetaInf meta=new TMetaInf();
		
		TMetaInf meta2=null;
		
		// Meta is passed only when a type is set. Otherwise writeMetaInf gets null and writes
		// nothing.
		if (put.type != null){
			meta.type=put.type;
			meta2=meta;
		}

		writeMetaInf(meta2);

		// An item is written only when devInf is present. Otherwise Put carries no item.
		if (put.devInf != null)
		{
			TItem tItem=new TItem();
			tItem.target=put.target;
			tItem.devInf=put.devInf;
			writeItem(tItem);
		}
		writer.endTag(28);
	}

	public final void writeGet(TGet get)
	{
		writer.writeTag(16);

		String s = Integer.toString(get.cmdId);
		writer.writeStringElement(8, s);

		if (get.lang != null)
			writer.writeStringElement(18, get.lang);

		TMetaInf meta = null;
		
		if (get.type != null){
			meta =  new TMetaInf();
			meta.type=get.type;

		}
		
		// maxId shares one meta with type, created by whichever is set first.
		if (get.maxId != null)
		{
			if (meta == null)
				meta = new TMetaInf();
			meta.maxId = get.maxId;
		}				

		writeMetaInf(meta);

		writeItems(get.items);
		writer.endTag(16);
	}

	public final void writeMap(TMap map)
	{
		// A Map with no items writes nothing at all, not even its CmdID.
		if (map.items == null || map.items.length <= 0)
			return;

		writer.writeTag(21);

		String s = Integer.toString(map.cmdId);
		
		writer.writeStringElement(8, s);

		writeSourceTarget(45, map.target);

		writeSourceTarget(37, map.source);

		for (int i = 0; i < map.items.length; i++)
		{
			writer.writeTag(22);
			writeSourceTarget(45, map.items[i].target);
			writeSourceTarget(37, map.items[i].source);
			writer.endTag(22);
		}
		writer.endTag(21);
	}

}
