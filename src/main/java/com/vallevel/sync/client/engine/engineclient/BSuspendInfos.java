/*
 * Holds a list of byte arrays and persists it with Java serialization to a private app file named
 * "suspend". load reads the object back, or falls back to an empty instance on any failure, and in
 * both cases attaches the caller's Context because that field is transient. save writes the
 * object, clean deletes the file and alreadyExist checks whether the file is present.
 */
package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class BSuspendInfos implements Serializable
{
	private static final long serialVersionUID = 4994501093376705463L;

    private static String fileName = "suspend";

    /**
     * Transient, so it is not serialized; load must set it again on a deserialized instance before
     * save, clean or alreadyExist can use it.
     */
    private transient Context context;
    
    private ArrayList<byte[]> _byteArrays;
    
    private static final boolean debug = BSyncEngine.DEBUG;
    
    /**
     * With this constructor _byteArrays stays null, so getByteArrays returns null until the list
     * is created elsewhere.
     */
    public BSuspendInfos(Context c)
    {
    	context = c;
	}
    
    public BSuspendInfos(Context c, int sizeArray)
    {
    	context = c;
    	_byteArrays = new ArrayList<byte[]>(sizeArray);
	}

	/**
	 * Any exception, such as a missing file or an unreadable stream, is logged, and a new instance
	 * with a null list is returned instead.
	 */
	public static BSuspendInfos load(Context c)
    {
    	BSuspendInfos suspendInfos = null;
        try
        {
        	FileInputStream in = c.openFileInput(fileName);
        	
            if (in != null)
            {
                ObjectInputStream s =
                    new ObjectInputStream(in);
                suspendInfos = (BSuspendInfos)s.readObject();
                s.close();
            }
        }
        catch(Exception e)
        {
            Log.e(CoreConfig.serviceName, "SYNC - Can not get infos for BSuspendInfos:" + e.getMessage());
            if(debug)
            {
            	Log.e(CoreConfig.serviceName, "SYNC - RecordStoreException => deleteSettings()  " + fileName);
            }
        }
        if(suspendInfos == null)
        {
        	suspendInfos = new BSuspendInfos(c);
        }
        else
        {
        	suspendInfos.context = c;
        }
        
        return suspendInfos;
    }

    public void save()
    {
    	try
		{
    		// MODE_PRIVATE replaces any existing file of the same name with the newly serialized
    		// object.
    		FileOutputStream out = context.openFileOutput(getObjectId(), Context.MODE_PRIVATE);
			
            if (out != null)
            {
                ObjectOutputStream s = new ObjectOutputStream(out);
                s.writeObject(this);
                s.flush();
                s.close();
            }
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.serviceName, "SYNC - Can not save " + getObjectId() + ":" + e.getMessage(), e);
		}
    }
    
    public void clean()
    {
    	context.deleteFile(getObjectId());
    }

	public void add(byte[] bytes)
	{
		_byteArrays.add(bytes);
	}

	public String getObjectId()
	{
		return fileName;
	}

	public boolean alreadyExist()
	{
		// Checks the app's private file list for the name save writes to, returning false when the
		// list is null or has no match.
		String[] liste = context.fileList();
		String fileName = getObjectId();
		
		if(liste != null)
		{
			for(int i=0;i<liste.length;i++)
			{
				if(liste[i] != null && liste[i].equals(fileName))
				{
					return true;
				}
			}
		}
		return false;
	}

	public ArrayList<byte[]> getByteArrays()
	{
		return this._byteArrays;
	}
	
}
