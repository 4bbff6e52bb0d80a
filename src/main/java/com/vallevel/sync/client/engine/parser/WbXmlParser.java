/*
 * Decodes a WBXML byte stream and reports its content to an IWbXmlEvent handler as start and end
 * tags, text and binary data. Each parse call sets totalLength and resets bytesRead. parseStream
 * then reads the header and string table and chooses the starting code page, and parseTokens reads
 * tokens until the input runs out or the handler asks to stop. All reads advance bytesRead, which
 * is checked against totalLength to bound the string table and opaque blocks. The string table and
 * the tag and extension stacks live in the instance and are not cleared between parse calls.
 */
package com.vallevel.sync.client.engine.parser;

import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * WBXML parser.
 * <br><br>
 * Reads the encoded data from a byte stream and forwards tags, strings and opaque data
 * to an {@link IWbXmlEvent}.
 */

public class WbXmlParser {
	private static final boolean debugEnabled = CoreConfig.DEBUG && false;
	
	protected int totalLength;
	/**
	 * Set by readBytes: -1 when an opaque block fits in the remaining data, otherwise the length
	 * the block announced; parseTokens then forwards nothing and subtracts what was read.
	 */
	protected int pendingLength;
	protected int bytesRead;
	protected byte version;
	protected int publicIdType;
	protected int publicIdIndex;
	protected int charset;
	/* xml stream */
	protected IWbXmlEvent eventHandler;
	protected InputStream input;
	protected TOutputStream outputStream;
	/**
	 * Keyed by the byte offset at which each string starts inside the string table, which is how
	 * string references and the public id index address it.
	 */
	protected SparseArray<String> stringTable;
	/**
	 * Holds only tags that have content and are still open; an end token pops the top one.
	 */
	protected Stack<WbXmlParser$Tag> tagStack;
	protected WbXmlParser$Tag currentTag;
	/**
	 * Each extension records a code page and the tag depth at which it was entered, so a switch
	 * back to the page found on top of this stack restores it instead of nesting.
	 */
	protected Stack<WbXmlParser$Extension> extensionStack;
	protected WbXmlParser$Extension currentExtension;
	/**
	 * Supplies a public id and page; when the header's public id equals it, parsing starts in that
	 * page.
	 */
	protected TWbXmlExtension extensionConfig;

	/**
	 * Builds a new parser class
	 * 
	 * @param eventRouter
	 *            {@link IWbXmlEvent} receiving the parsed tags and data
	 * @param config
	 *            extension used when the public id type of the data matches it
	 */
	public WbXmlParser (IWbXmlEvent eventRouter, TWbXmlExtension config)
	{
		eventHandler = eventRouter;
		stringTable = new SparseArray<String>();
		tagStack = new Stack<WbXmlParser$Tag>();
		extensionStack = new Stack<WbXmlParser$Extension>();
		currentExtension = new WbXmlParser$Extension();
		// config is dereferenced in parseStream without a null check, so it must not be null.
		extensionConfig=config;
	}

	/**
	 * Reads a single byte
	 * 
	 * @throws IOException
	 */
	private byte readByte () throws IOException
	{
		// An end of stream becomes an IOException here instead of a -1 value, and each successful
		// byte advances bytesRead.
		int c = input.read();
		if (c < 0)
			throw new IOException("Unexpected end of wbxml data.");
		++bytesRead;
		return (byte)c;
	}

	/**
	 * Reads a multi-byte integer (7 bits per byte, high bit set on all but the last byte)
	 * 
	 * @throws IOException
	 */
	private int readMultiByteInt () throws IOException
	{
		int val = 0;
		while (true)
		{
			byte c = readByte();
			// Example: bytes 0x81 0x20 give 1, then (1 << 7) | 0x20 = 160. No limit is put on the
			// number of bytes, so bits shifted past 32 are lost.
			val = (val << 7) | (c & 0x7F);
			if ((c & 0x80) == 0)
				break;
		}
		return val;
	}

	/**
	 * Reads a null terminated UTF-8 string
	 * 
	 * @throws IOException
	 */
	private String readString () throws IOException
	{
		byte b;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		do
		{
			// The zero terminator is consumed but not stored, and bytes are only decoded once the
			// terminator is seen, so a multi-byte UTF-8 character is never split.
			b = readByte();
			if (b != 0x00)
				baos.write(b);
		}
		while (b != 0x00);

		String str = new String(baos.toByteArray(), "UTF-8");

		return str;
	}

	/**
	 * Reads opaque data. When an output stream is set, the data is written to it
	 * and null is returned.
	 * 
	 * @throws IOException
	 */
	private byte[] readBytes () throws IOException
	{
		// length prefix
		int length = readMultiByteInt();

		// Example: totalLength 1000, bytesRead 900 and an announced length of 300 leave
		// pendingLength at 300 and read only the 100 bytes that remain.
		if (length > totalLength - bytesRead)
		{
			// more data announced than available: keep the announced length
			pendingLength = length;
			length = totalLength - bytesRead;
		}
		else
		{
			pendingLength = -1;
		}

		if (outputStream != null){
			// write to the output stream directly in chunks of at most 5000 bytes
			if (length == 0) return null;
			// The buffer is allocated once at the size of the first chunk, and later chunks only
			// shrink to what remains.
			int chunk = (length>5000)?5000:length;
			byte[] buffer = new byte[chunk];
			
			long total=0;
			int read;
			
			// These reads go to the stream directly instead of through readByte, so bytesRead is
			// advanced by hand further down.
			while((read = input.read(buffer,0,chunk)) > 0){
				total += read;		
				// never write beyond the expected total size: truncate the received data
				outputStream.currentSize += read;
				// Example: totalSize 1000, currentSize 980 and a read of 50 raise currentSize to
				// 1030, so read is cut by 30 to 20 and currentSize is pinned at 1000; the surplus
				// bytes are consumed but never written.
				if(outputStream.currentSize > outputStream.totalSize){
					if(debugEnabled) Log.d(CoreConfig.serviceName, "WbXmlParser - SYNC - getBytes(): adjust -- read initial="+read+", final= "+(read - (outputStream.currentSize - outputStream.totalSize))+", total="+total+", current size="+outputStream.currentSize+", total size="+outputStream.totalSize);
					// adjust received length to maximum size
					read -= (outputStream.currentSize - outputStream.totalSize);
					outputStream.currentSize = outputStream.totalSize;
				}else{
					if(debugEnabled) Log.d(CoreConfig.serviceName, "WbXmlParser - SYNC - getBytes(): read= "+read+", total="+total+", current size="+outputStream.currentSize+", total size="+outputStream.totalSize);
				}

				int cpt=0;
				boolean retry = false;
				
				// retry the write up to 3 times
				do{	
					// An IllegalArgumentException from the write is retried after a 500 ms pause;
					// the third failure is rethrown wrapped in an IOException.
					try{
						retry = false;
						outputStream.stream.write(buffer,0,read);
					}catch(IllegalArgumentException e){
						Log.e(CoreConfig.serviceName, "getBytes(): IllegalArgumentException - read = "+read);
						Log.e(CoreConfig.serviceName, e.getMessage());
						cpt++;
						if(cpt >= 3){
							Log.e(CoreConfig.serviceName, "WbXmlParser - SYNC - getBytes(): IllegalArgumentException - redo - cpt = "+cpt);
							throw new IOException(e);
						}
						
						retry = true;
						try{
							Thread.sleep(500);									
						}catch(Exception thr){}
					}
				}while(retry);

				// Counts the trimmed read length, not the raw number of bytes taken from the
				// input.
				bytesRead += read;
				
				if(total < length){
					long bRemains = length - total;
					chunk = (bRemains>buffer.length)?buffer.length:(int)bRemains;
				}

				// The block is finished once total reaches length; a read returning zero or less
				// before that leaves the loop and ends in the IOException below.
				if(total >= length) return null;
			}
			Log.e(CoreConfig.serviceName, "WbXmlParser - SYNC - getBytes(): read = "+read+" => IOException!");
			throw new IOException();
		}

		// Without an output stream the data is returned as an array of the possibly shortened
		// length.
		byte[] bytes = new byte[length];
		for (int i=0; i<length; ++i)
			bytes[i] = readByte();
		return bytes;
	}

	/**
	 * Parse a new WBXML string
	 * 
	 * @param stm input stream where to parse the encoded data  (i.e. byte stream)
	 * @throws IOException
	 */
	private void parseStream (InputStream stm) throws IOException
	{
	
		// Cleared first so that the check after the header fails unless a page was matched from
		// the config or from the public id string.
		currentExtension=null;
		
		input = stm;
		
		// Get version, public id and character set encoding
		version = readByte();
		// A public id of zero means the real id is a string, whose offset in the string table
		// follows as another multi-byte integer.
		publicIdType = readMultiByteInt();
		
		if (this.publicIdType == 0)
		{
			// Type is index
			publicIdIndex = readMultiByteInt();
		}
		
		charset = readMultiByteInt();
	
		// Get string table
		int tableLength;
		tableLength = readMultiByteInt();
		// The table may not claim more bytes than the declared total still allows.
		if (tableLength < 0 || tableLength > totalLength - bytesRead){
			throw new IOException("Invalid data received in wbxml.");
		}
		
		// According to the publicIdType we map on the right XmlExtension
		if(publicIdType>0 && publicIdType==extensionConfig.publicId){
			currentExtension=new WbXmlParser$Extension(extensionConfig.page,0);
		}
		
		if (tableLength > 0)
		{
			byte[] bytes = new byte[tableLength];
			int length=0;
			
			// A single read may return fewer bytes than asked; the shortfall is only logged, and
			// the unfilled tail of the array stays zero, which the split below treats as
			// terminators.
			length=input.read(bytes);
			if (length > 0) bytesRead += length;
			if(length!=tableLength){
				Log.e(CoreConfig.serviceName, "WbXmlParser - SYNC - parse(): read from table="+tableLength+", read actual= "+length);
			}else{
				if(debugEnabled) Log.d(CoreConfig.serviceName, "WbXmlParser - SYNC - parse(): read from table="+length);	
			}
			
			int start = 0;
			StringBuffer tmp = new StringBuffer(tableLength);
			// Splits on zero bytes and stores each non-empty string under its starting offset; for
			// example the bytes a b 0 c d 0 give entries 0 to ab and 3 to cd. tmp only tracks
			// whether a string is in progress, and the text is decoded as UTF-8 from the byte
			// slice.
			for (int i=0; i<tableLength; ++i)
			{
				if (bytes[i] == 0x00)
				{
					if (tmp.length() > 0)
					{
						stringTable.put(start, new String(bytes, start, i - start, "UTF-8"));
						tmp = new StringBuffer(tableLength);
					}
				}
				else
				{
					if (tmp.length() == 0)
						start = i;
					tmp.append((char)bytes[i]);
				}
			}
			// A final string without a terminator is still stored.
			if (tmp.length() > 0)
			{
				stringTable.put(start, new String(bytes, start, tableLength - start, "UTF-8"));
			}
			
			// check the public id index
			if ((publicIdType == 0 )&&(stringTable.size() > 0) && (currentExtension==null) )
			{
				// Matching is case-insensitive; the SyncML id starts in page 0 and the DevInf id
				// in page 2.
				String public_string = stringTable.get(publicIdIndex);	
				if  (public_string.equalsIgnoreCase(SYNCMLENUM$SyncMLParam.PUBLIC_ID_SYNCML)){
				  	currentExtension=new WbXmlParser$Extension(0,0);
				} else if  (public_string.equalsIgnoreCase(SYNCMLENUM$SyncMLParam.PUBLIC_ID_DEVINF)){
				  	currentExtension=new WbXmlParser$Extension(2, 0);
				}
    		}
		}
		if (currentExtension==null){
			throw new IOException("Invalid data received in wbxml.");
		}
		
		// Parse the input stream
		parseTokens();
	}


	private void parseTokens () throws IOException
	{
		boolean end = false;
		// For the byte-array overload available() is the number of unread bytes; parsing also
		// stops as soon as onText returns true.
		while (input.available() > 0 && !end)
		{
			WbXmlParser$Token token = new WbXmlParser$Token();
			byte b = readByte();

			// token types: 0 = tag, 1 = string, 2 = opaque data
			if (b == 0x03)
			{
				// Inline string
				token.type = 1;
				token.text = readString();
			}
			else if (b == (byte) 0x83)
			{
				// Inline a string from the string table
				token.type = 1;
				int strIndex = readMultiByteInt();
				token.text = (stringTable == null) ? null : stringTable.get(strIndex);
			}
			else if (b == (byte) 0xC3)
			{
				// Opaque data
				token.type = 2;
				token.data = readBytes();
			}
			else
			{
				if (b == 0x00)
				{
					// Tag extension && switch to the page following
					byte pageId = readByte();
					// A switch to the page already in use changes nothing. Example: in page 0 with
					// three open tags, a switch to page 1 pushes the page-0 extension and starts
					// extension (1, 3); a later switch to 0 finds page 0 on top and pops it back.
					if (pageId != currentExtension.page)
					{
						if (extensionStack.size() == 0 || extensionStack.peek().page != pageId)
						{
							extensionStack.push(currentExtension);
							currentExtension = new WbXmlParser$Extension(pageId, tagStack.size());
							if (currentTag != null)
								currentTag.pageSwitched = true;
						}
						else
						{
							currentExtension = extensionStack.pop();
						}
					}
					// The byte after the page index is the tag or end token that the switch
					// applies to.
					b = readByte();
				}

				token.type = 0;
				
				// An end token with no open tag makes Stack.pop throw EmptyStackException rather
				// than an IOException.
				if (b == 0x01)
				{
					// End of element
					currentTag = tagStack.pop();
					currentTag.closed = true;
				}
				else
				{
					currentTag = new WbXmlParser$Tag();
					currentTag.page = currentExtension.page;
					// The low six bits are the tag id and the two high bits are flags; for example
					// 0x6B gives id 0x2B with content and no attributes.
					currentTag.id = (byte)(b & 0x3F);

					// Attribute flag
					if ((b & 0x80) != 0){
						currentTag.hasAttributes = true;
					}
					// Content flag
					if ((b & 0x40) != 0)
					{
						// A tag opened at the depth where the current page was entered is marked
						// as that page's root.
						if (currentExtension.depth == tagStack.size())
							currentTag.extensionRoot = true;
						currentTag.hasContent = true;
						tagStack.push(currentTag);
					}

					// Initiate parsing of attributes
					if (currentTag.hasAttributes)
					{
						byte attr = readByte();
						while(attr != 0x01){
							while (attr == 0x00)
							{
								// Switch page: skip the page index
								readByte();
								attr = readByte();
							}
							WbXmlParser$Attribute currentAttr;
							currentAttr = new WbXmlParser$Attribute();

							if (attr == 0x04)
							{
								// Literal: attribute name from the string table
								currentAttr.name = stringTable.get(readMultiByteInt());
							}
							else
							{
								int code = attr;
								currentAttr.code = code;
							}

							attr = readByte();
							// Value tokens are consumed until a byte outside this set, which
							// either starts the next attribute or is the end token closing the
							// list; only inline strings are kept as the value, and other value
							// tokens are skipped.
							while (attr > 0x80 || attr == 0x00 || attr == 0x02 ||
									attr == 0x03 || attr == (byte) 0x83
									|| (attr >= 0x40 && attr <= 0x42)
									|| (attr >= (byte) 0x80 && attr <= (byte) 0x82))
							{
								switch (attr)
								{
								case 0x00:
									// A switch page token: skip the page index
									readByte();
									break;

								case 0x02:
									// Entity
									readMultiByteInt();
									break;

								case 0x03:
									// Inline string
									currentAttr.value = readString();
									break;

								case (byte) 0x80:
								case (byte) 0x81:
								case (byte) 0x82:
								case (byte) 0x83:
								case (byte) 0xC0:
								case (byte) 0xC1:
								case (byte) 0xC2:
								case (byte) 0xC3:
								case 0x40:
								case 0x41:
								case 0x42:
									break;
									
								default:
									if ((attr & 0x7F) == 0x04)
									{
										readMultiByteInt();
									}
									break;
								}
								attr = readByte();
							}

							// Attributes named by a literal have no code and are dropped here.
							if (currentAttr.code != null)
							{								
								currentTag.attributes.put(currentAttr.code,currentAttr);
							}
						}
					}
				}
				
				token.tag = currentTag;
			}

			// Send the appropiate SAX events
			switch (token.type)
			{
			case 0:
				if (token.tag.closed)
				{
					eventHandler.endTag(token.tag.page, token.tag.id);
				}
				else
				{
					// The stream returned for each start tag replaces the previous one, so opaque
					// data goes to the stream of the most recent start tag, and readBytes returns
					// null while it is set.
					outputStream = eventHandler.startTag(token.tag.page, token.tag.id);
					// A tag without content gets its end event at once, so the handler always sees
					// start and end in pairs.
					if (!token.tag.hasContent)
						eventHandler.endTag(token.tag.page, token.tag.id);
				}
				break;
				
			case 2:
				// A truncated block is not forwarded; only its bytes are subtracted from
				// pendingLength. When an output stream was set, onBinary receives null because the
				// data already went to that stream.
				if (pendingLength == -1)
				{
					eventHandler.onBinary(token.data);
				}
				else if (token.data != null)
				{
					pendingLength -= token.data.length;
				}
				break;
				
			case 1:
				if (eventHandler.onText(token.text))
					end = true;
				break;
			}
		}
	}

	/**
	 * Parse a new WBXML string
	 * 
	 * @param b 	byte array to parse where the binary data is stored (i.e. byte stream)
	 * @param len 	total length of data to parse
	 * @throws IOException
	 */
	public final void parse (byte[] b, int len) throws IOException
	{
		// Only the first len bytes of b are read, and len also sets totalLength for the bounds
		// checks.
		totalLength = len;
		bytesRead = 0;
		ByteArrayInputStream bais = new ByteArrayInputStream(b, 0, len);
		parseStream(bais);
	}

	/**
	 * Parse a new WBXML string
	 * 
	 * @param is 	input stream where the binary data is read
	 * @param len	total length of data
	 * @throws IOException
	 */
	public final void parse (InputStream is, int len) throws IOException
	{
		// len should equal the number of bytes the stream will deliver, since it bounds the string
		// table and opaque blocks, and token parsing stops once is.available() reports zero.
		totalLength = len;
		bytesRead = 0;
		parseStream(is);
	}
}
