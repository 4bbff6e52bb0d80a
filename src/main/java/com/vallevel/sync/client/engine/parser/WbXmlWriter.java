package com.vallevel.sync.client.engine.parser;

import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SyncML documents in WBXML format.
 */
public class WbXmlWriter 
{
  /**
   * Holds the code page passed to startTag, not a tag id. The element helpers use it as the page
   * for their tags.
   */
  protected int currentTag;
	
	protected int savedCodePage = -1;
	protected int savedTag = -1;
	
	protected OutputStream out;
	
	protected int codePage = 0;
	
	protected int bytesWritten = 0;
	
	public WbXmlWriter()
	{
	}
	
	public WbXmlWriter(int size)
	{
		this();
		out = new ByteArrayOutputStream(size);
	}
	
	public final void setOutputStream(OutputStream out)
	{
		savedCodePage = -1;
		savedTag = -1;
		this.out = null;
		
		this.out = out;
		codePage = 0;
		bytesWritten = 0;		
	}
	
	/**
	 * Works only when out is a ByteArrayOutputStream, as WbXmlWriter(int) creates; otherwise the
	 * cast throws. The reset makes the next document start empty.
	 */
	public final byte[] getByteArray()
	{
		byte[] ret = ((ByteArrayOutputStream)out).toByteArray(); 
		((ByteArrayOutputStream)out).reset();
		bytesWritten = 0; 
		return ret; 
	}
	
	public final int getLength()
	{
		return bytesWritten;
	}
	
	public final void startTag(int codePage, int tagId, boolean content)
	{
		// Only one level is saved, so a second startTag before restoreState overwrites the first
		// saved page and tag.
		savedCodePage = this.codePage;
		savedTag = currentTag;
		currentTag = codePage;
		this.codePage = codePage;
		
		String publicId = null;

		if (!content)
		{
			publicId = SYNCMLENUM$SyncMLParam.getPublicId(tagId);
		}
		
		try
		{
			// WBXML version 1.2
			writeByte(2);
			
			if (publicId == null)
				writeMultiByteInt(tagId);
			else
			{
				// A zero public id means a string-table index follows. Index 0 points at the
				// public id written as the string table below.
				writeMultiByteInt(0);
				writeMultiByteInt(0);
			}
			
			// charset UTF-8
			writeMultiByteInt(106);
			
			if (publicId != null)
			{
				writeMultiByteInt(publicId.length());
				writeBytes(publicId.getBytes());
			}
			else
				writeMultiByteInt(0);
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
	}

	public final void restoreState()
	{
		currentTag = savedTag;
		codePage = savedCodePage;
	}

	private void writeByte(int b) throws IOException
	{
		out.write(b);
		bytesWritten++;
	}

	private void writeBytes(byte[] b) throws IOException
	{
		out.write(b);
		bytesWritten += b.length;
	}

	/**
	 * Write a start tag that has content. 
	 * @param tagId
	 * @param hasContent
	 * @param codePage
	 */
	public final void writeTagWithContent(int codePage, boolean hasContent, int tagId)
	{
		int wbXmlTag = SYNCMLENUM$TagTable.encodeTag(codePage, tagId);

		try
		{
			// A page switch (0x00, then the page) is written only when the page differs and
			// hasContent is true. With false, the tag is encoded against whatever page is current
			// in the stream.
			if (hasContent && this.codePage != codePage)
			{
				this.codePage = codePage;
				// switch code page
				writeByte(0);
				writeByte(codePage);
			}

			// Bit 0x40 marks that content and an END token follow.
			writeByte(wbXmlTag | 0x40);
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
	}

	/**
	 * Close an xml tag
	 */
	public final void writeEnd()
	{
		try
		{
			writeByte(0x01);
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
	}

	/**
	 * Write an empty tag with no content. 
	 * @param tagId
	 * @param hasContent
	 * @param codePage
	 */
	public final void writeEmptyTag(int codePage, boolean hasContent, int tagId)
	{
		int wbXmlTag = SYNCMLENUM$TagTable.encodeTag(codePage, tagId);

		try
		{
			if (hasContent && this.codePage != codePage)
			{
				this.codePage = codePage;
				// switch code page
				writeByte(0);
				writeByte(codePage);
			}

			writeByte(wbXmlTag);
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
	}

	private void writeString(String value) throws IOException
	{
		// inline string
		writeByte(3);
		try
		{
			writeBytes(value.getBytes("UTF-8"));
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
		writeByte(0);
	}

	public final void writeInt(int value)
	{
		try
		{
			// opaque data
			writeByte(195);
			writeMultiByteInt(value);
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
	}

	/**
	 * Equivalent to writeTagWithContent(currentTag, true, tagId)
	 * @param tagId
	 */
	public final void writeTag(int tagId)
	{
		writeTagWithContent(currentTag, true, tagId);
	}

	/**
	 * Equivalent to writeEnd
	 * @param tagId unused
	 */
	public final void endTag(int tagId)
	{
		writeEnd();
	}

	/**
	 * Writes starting tag, character data and end tag in an optimal way.
	 * @param tagId
	 * @param value
	 */
	public final void writeStringElement(int tagId, String value)
	{
		try
		{
			if (value == null)
				writeEmptyTag(currentTag, true, tagId);
			else
			{
				writeTagWithContent(currentTag, true, tagId);
				writeString(value);

				writeEnd();
			}
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
	}

	/**
	 * Writes a Data tag with opaque data and its end tag in an optimal way.
	 * @param tagId unused
	 * @param value
	 */
	public final void writeOpaqueElement(int tagId, byte[] value)
	{
		try
		{
			// tagId is ignored; tag 12 of the current page is always written.
			if (value == null)
				writeEmptyTag(currentTag, true, 12);
			else
			{
				writeTagWithContent(currentTag, true, 12);

				// opaque data
				writeByte(195);
				writeMultiByteInt(value.length);
				writeBytes(value);

				writeEnd();
			}
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
	}

	/**
	 * Writes en empty element in an optimal way.
	 * @param tagId
	 */
	public final void writeEmptyElement(int tagId)
	{
		writeEmptyTag(currentTag, true, tagId);
	}

	/**
	 * Writes starting tag of code page 1, character data and end tag in an optimal way.
	 * @param tagId unused
	 * @param codePageFlag
	 * @param codePage tag written in code page 1
	 * @param value
	 */
	public final void writeStringElementWithFlag(int tagId, boolean codePageFlag, int codePage, String value)
	{
		try
		{
			// The argument named codePage is used as the tag id, always on page 1. codePageFlag
			// decides whether the page switch is emitted.
			if (value == null)
				writeEmptyTag(1, codePageFlag, codePage);
			else
			{
				writeTagWithContent(1, codePageFlag, codePage);
				writeString(value);

				writeEnd();
			}
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC", e);
		}
	}

	// Write a multi-byte integer
	// Similar to an UTF-8 encoding
	private void writeMultiByteInt(int i) throws IOException
	{
		// Writes 7-bit groups most significant first, with 0x80 set on every byte but the last:
		// 300 gives 0x82 0x2C. Five bytes hold any non-negative int. Callers must pass
		// non-negative values, because under the signed shift a negative one never reaches zero
		// and overruns the buffer.
		byte buf[] = new byte[5];
		int index = 0;
		do
		{

			buf[(index++)] = (byte) (i & 0x7f);
			i >>= 7;
		}
		while (i != 0);

		while (index > 1)
		{
			index--;
			writeByte(buf[index] | 0x80);
		}
		writeByte(buf[0]);
	}
}
