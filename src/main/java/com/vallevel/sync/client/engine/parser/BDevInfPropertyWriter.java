package com.vallevel.sync.client.engine.parser;

/**
 * This class provides generation methods to serialize the Property list.
 * These generation methods are the following:
 * - serialize
 * - toByteArray
 */
public class BDevInfPropertyWriter
{
	/**
	 * Every serialize call appends to this one buffer, and toByteArray returns everything written
	 * so far.
	 */
	protected WbXmlWriter writer = new WbXmlWriter(500);
	
	/**
	 * Child order in a Property is DisplayName, Name, MaxSize, enum values, then one element per
	 * PropParam. DisplayName is skipped when null or empty, and MaxSize when zero or negative.
	 */
	private static void writeProperty(WbXmlWriter writer, TProperty tProperty){
		
		writer.writeTag(109);
		
		if (tProperty.DisplayName != null && tProperty.DisplayName.length() > 0){
			
			writer.writeStringElement(72,tProperty.DisplayName);
			
		}
			
		// Name is written unconditionally, unlike the optional fields around it.
		writer.writeStringElement(84,tProperty.Name);
		
		if (tProperty.MaxSize>0)
		{
			String value=Integer.toString(tProperty.MaxSize);
			
			writer.writeStringElement(88,value);
			
		}
			
		if (tProperty.ValEnums != null)
		{
			for (int i = 0; i < tProperty.ValEnums.length; i++)
			{
				writer.writeStringElement(95,tProperty.ValEnums[i]);
			}
		}
		
		if (tProperty.PropParams != null){
			
			for (int i = 0; i < tProperty.PropParams.length; i++)
			{
				writer.writeTag(110);
					
				TPropParam paramProp = tProperty.PropParams[i];
				
				if (paramProp.DisplayName != null && paramProp.DisplayName.length() > 0){
					
					writer.writeStringElement(72, paramProp.DisplayName);
				}
				
				writer.writeStringElement(83, paramProp.ParamName);
				
				if (paramProp.DataType != null && paramProp.DataType.length() > 0){
					
						writer.writeStringElement(68, paramProp.DataType);
				}
				
				if (paramProp.ValEnums != null){
					
					for (int j = 0; j < paramProp.ValEnums.length; j++)
					{
						writer.writeStringElement(95, paramProp.ValEnums[j]);
					}
				}
					
				writer.endTag(110);
			}
		}
		
		writer.endTag(109);
	}
	
	/**
	 * Unlike serialize, this emits no startTag header and writes into the caller's writer. A null
	 * array writes nothing.
	 */
	public static void writeProperties(WbXmlWriter writer, TProperty[] tPropertiesArray){
		
		if (tPropertiesArray != null){
			
			for (int i = 0; i < tPropertiesArray.length; i++){
				writeProperty(writer,tPropertiesArray[i]);
			}
		}
	}
	
	/**
	 * Build WbXml code corresponding to the TProperty[]
	 * @param value TProperty[] to be serialized
	 * 
	 */
	public final void serialize(TProperty[] value)
	{
		if (value == null)
			return;

		// The header comes before any property. A null array returns earlier, so the buffer stays
		// empty.
		writer.startTag(2, 4611, false);

		for (int i = 0; i < value.length; i++){
			writeProperty(writer, value[i]);
		}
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

}
