/*
 * Builds TProperty objects, each with nested TPropParam entries, from a stream of tag and text
 * callbacks. startTag opens a property, or saves the current property on iCurObjStack and opens a
 * param. setText stores each text in the field picked by the open object and the innermost tag.
 * endTag turns the collected enum values into arrays, gives the finished params to the property,
 * and appends the property to properties. The shared state is iCurObj, iCurObjStack and iCurTag,
 * and getProperties drains the results.
 */
package com.vallevel.sync.client.engine.parser;

import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.ArrayList;

/**
 * This class provides SAX methods to build the DevInf property list.
 * These SAX methods are the following:
 * - startTag
 * - endTag
 * - setText
 */
public class BDevInfPropertyReader extends BSyncMLCommonReader
{	
	/**
	 * Holds finished TProperty objects until getProperties drains the list.
	 */
	protected ArrayList<Object> properties = new ArrayList<Object>();
	/**
	 * Holds the params closed since the last property ended; endTag(109) moves them into that
	 * property and then clears the list.
	 */
	protected ArrayList<Object> propParams = new ArrayList<Object>();
	
	/**
	 * SAX method 
	 * @param tag tag parsed
	 * @see BSyncMLCommonReader
	 */
	public final void startTag(int tag)
	{
		switch(tag) {				
			// Property
			case 109:
				// A property start replaces iCurObj without pushing anything, so only params nest,
				// one level deep, under a property.
				iCurObj = new BSyncMLCommonReader$TObject(new TProperty(), tag);
				break;

            // PropParam
            case 110:
				// Saving the open property lets endTag(110) restore it, so later text and values
				// go back to the property.
				iCurObjStack.push(iCurObj);
    			iCurObj = new BSyncMLCommonReader$TObject(new TPropParam(), tag);
				break;

            // NoTruncate
            case 113:
            	if (iCurObj != null)
            	{
                	// The flag is set only when the open object is a TProperty; inside a param the
                	// tag is ignored.
                	if (iCurObj.obj.getClass().isAssignableFrom(TProperty.class))
                	{
                		((TProperty)iCurObj.obj).NoTruncate = true;
                	}
            	}
				break;

		}
		// Records the innermost open tag so setText knows which field the text fills.
		iCurTag = tag;
	}

	/**
	 * SAX method 
	 * @param tag tag parsed
	 * @see BSyncMLCommonReader
	 */
	public final void endTag(int tag)
	{
		switch(tag) {
			case 109:
	            
				// Tag 95 texts collected in values become the enum array; for example, three
				// values give ValEnums of length 3. With none, ValEnums is left as it was.
				if(iCurObj.values.size() > 0){
					((TProperty)iCurObj.obj).ValEnums = new String[iCurObj.values.size()];
	            	iCurObj.values.toArray(((TProperty)iCurObj.obj).ValEnums);
	            	iCurObj.values.clear();
	            }
				
	            if(propParams.size() > 0){
					((TProperty)iCurObj.obj).PropParams = new TPropParam[propParams.size()];
	            	propParams.toArray(((TProperty)iCurObj.obj).PropParams);
	            	iCurObj.values.clear();
	            	propParams.clear();	            	
	            }
				
				// iCurObj becomes null after this, so setText drops any text that comes between
				// properties.
				properties.add(iCurObj.obj);
	            iCurObj = null;
				break;

			case 110:
	            
				BSyncMLCommonReader$TObject previous = iCurObjStack.pop();
				
				if(iCurObj.values.size()>0){
					((TPropParam)iCurObj.obj).ValEnums = new String[iCurObj.values.size()];
					iCurObj.values.toArray(((TPropParam)iCurObj.obj).ValEnums);
					iCurObj.values.clear();
				}
	            
				// Params are not attached here; they wait in propParams until their property ends.
				propParams.add(iCurObj.obj);
	            iCurObj = previous;
				break;

	        default:
	            // do nothing : tag not implemented or not a closing tag
	            break;
		}
		// The reset means text after a closing tag is not stored in the last field.
		iCurTag = 0;
	}

	/**
	 * SAX method 
	 * @param text text parsed
	 * @see BSyncMLCommonReader
	 */
	public final void setText(String text)
	{

        if (iCurObj == null)
        {
            return;
        }

        // Dispatch goes on the open object's tag first, so tag 72 sets DisplayName on either type,
        // while tag 68 sets Type on a property but DataType on a param.
        switch (iCurObj.tag)
        {
			case 109:

					switch (iCurTag)
					{
						case 84:
							
							((TProperty)iCurObj.obj).Name = text;
							break;
							
						case 111:
							
							try
							{
								((TProperty)iCurObj.obj).MaxOccur = Integer
										.parseInt(text);
							}
							catch (NumberFormatException nfe)
							{
                                // Non-numeric text is only logged and leaves MaxOccur unchanged,
                                // so parsing goes on.
                                Log.e(CoreConfig.serviceName, "SYNC - property: exception", nfe);
							}
							break;
								
						case 72:
							
							((TProperty)iCurObj.obj).DisplayName = text;
							break;
							
						case 88:
							
							try
							{
								((TProperty)iCurObj.obj).MaxSize = Integer
										.parseInt(text);
							}
							catch (NumberFormatException nfe)
							{
                                Log.e(CoreConfig.serviceName, "SYNC - property: exception", nfe);
							}
							break;

						case 68:
								
								((TProperty)iCurObj.obj).Type = text;	
								break;
						case 95:
								
								iCurObj.values.add(text);
								break;	
							
					}
					
					break;

			case 110:
				
				switch (iCurTag)
				{			
					case 83:
						
						((TPropParam)iCurObj.obj).ParamName = text;
						break;
						
					case 72:
						
						((TPropParam)iCurObj.obj).DisplayName = text;
						break;	
					
					case 68:
						
						((TPropParam)iCurObj.obj).DataType = text;
						break;
						
					case 95:
						
						iCurObj.values.add(text);
						break;
				}
					
				break;	
        }
        iCurTag = 0;
    }
	
	public final TProperty[] getProperties()
	{
		// Returns null rather than an empty array when nothing was read.
		if(properties.size()==0) return null;
		
		TProperty[] values = new TProperty[properties.size()];
		properties.toArray(values);
		// Clearing both lists lets the reader be reused; a second call returns null until more
		// properties are parsed.
		properties.clear();
		propParams.clear();
		return values;	
	}

	/** The first Property read (the one of an Item), or null. */
	public final TProperty getProperty()
	{
		// Because getProperties drains the list, every property after the first is discarded.
		TProperty[] values = getProperties();
		return (values == null) ? null : values[0];
	}
}
