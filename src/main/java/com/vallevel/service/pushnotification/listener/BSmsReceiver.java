package com.vallevel.service.pushnotification.listener;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.IDatabaseComponent;
import com.vallevel.service.pushnotification.parameters.SmsParameters;
import com.vallevel.service.pushnotification.parser.BPduParser$BSmsHeader;
import com.vallevel.tools.BUtils;
import com.vallevel.tools.sms.SmsUriTools;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SMS Receiver class.
 */
public class BSmsReceiver
{
    private static final String  TAG                = "BSmsReceiver - ";

    /**
     * Local debug.
     */
    static final boolean         LOCAL_DEBUG        = CoreConfig.DEBUG & false;

    /**
     * Default port of VOX SMS.
     */
    private static final int     VOX_SMS_DEFAULT_PORT = 6543;

    /**
     * Column 0 is the row id and column 1 the body; deleteSMS reads them by these indexes.
     */
    private final static String[] PROJECTIONS = new String[] { "_id", "body" };

    private Context        mContext;
    
    /**
     * Bodies from the current intent that deleteSMS will look for; only the first mSmsBodyNb
     * entries count, and each of those is non-null.
     */
    private String[]       mSmsBody;
    private int            mSmsBodyNb;

    private List<BSmsReceiver.ISmsEventListener> mSmsEventListenerList = null;

    public BSmsReceiver(Context context, Map<String, String> properties)
    {
        mContext = context;

        mSmsEventListenerList = new ArrayList<BSmsReceiver.ISmsEventListener>();
    }
    
    public void registerSmsEventListener(BSmsReceiver.ISmsEventListener aSmsEventListener)
    {
        if (LOCAL_DEBUG)
        {
            Log.v(CoreConfig.serviceName, TAG + "registerSmsEventListener");
        }
        
        mSmsEventListenerList.add(aSmsEventListener);
    }

    public void unregisterSmsEventListener(BSmsReceiver.ISmsEventListener aSmsEventListener)
    {
        if (LOCAL_DEBUG)
        {
            Log.v(CoreConfig.serviceName, TAG + "unregisterSmsEventListener");
        }

        mSmsEventListenerList.remove(aSmsEventListener);
    }

    public void onDestroy()
    {
        close();
    }

    /**
     * Binding is not supported; the null return offers no interface.
     */
    public Object onBind(Intent intent)
    {
        return null;
    }
    
    public void onStart(Bundle parameters)
    {
    }
    
    public boolean isStarted() {
        return true;
    }
    
    /**
     * Each command is expected to be an SMS-received intent carrying a "pdus" extra; with no
     * extras or no PDUs nothing happens.
     */
    public void onNewCommand(Intent intent)
    {
        manageSms(intent);
    }
    
    private void manageSms(Intent intent)
    {
        // Reset so bodies kept from an earlier intent are never searched for again.
        mSmsBodyNb = 0;

        int nbResults;
        SmsMessage[] messages;
        Bundle aBundle;
        Object[] pdus;

        boolean sendSmsResultToListeners = false;
        boolean deleteSms = true;
        
        aBundle = intent.getExtras();
        
        if (aBundle != null)
        {
            pdus = (Object[]) aBundle.get("pdus");
            
            if (pdus != null)
            {
                nbResults = pdus.length;
                messages = new SmsMessage[nbResults];
                
                // One slot per PDU is enough: at most one body is stored per pass, so mSmsBodyNb
                // never exceeds i.
                mSmsBody = new String[nbResults];

                // Collects the bodies of all parts in this intent, in PDU order; it is not cleared
                // between parts.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < messages.length; i++)
                {
                    // Stays true for parts that are not dispatched, so their bodies are always
                    // kept for deletion.
                    sendSmsResultToListeners = true;
                    
                    if (LOCAL_DEBUG)
                    {
                        Log.v(CoreConfig.serviceName, TAG + "SMS data = " + BUtils.toStringBuffer((byte[]) pdus[i]));
                    }
                    
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    
                    String messageBody = messages[i].getMessageBody();
                    
                    BPduParser$BSmsHeader header = null;
                    // The UDH is parsed only when the platform reports user data; a truncated PDU
                    // yields a null header, and the part is then treated as complete.
                    byte[] smsBody = messages[i].getUserData();
                    if (smsBody != null)
                    {
                        header = BSmsReceiver$BSmsMessage.getHeaderFromPdu((byte[]) pdus[i]);
                    }
                    
                    // When the platform gives no text body, the raw user data is decoded instead;
                    // if that is null too, the null body is appended to sb as the text "null".
                    if (messageBody == null)
                    {
                        StringBuffer buffer = BUtils.toStringBuffer(smsBody);
                        if (buffer != null)
                        {
                            messageBody = (BUtils.decodeString(buffer.toString()));
                        }
                    }
                    
                    // Append this part to the whole message
                    sb.append(messageBody);

                    // A part stays pending until its sequence number equals the part count: for a
                    // 3-part message, parts 1 and 2 only add to sb and part 3 triggers dispatch.
                    if (header != null && header.concatRef != null && header.concatRef.seqNumber != header.concatRef.msgCount)
                    {
                        // Incomplete concatenated part: its body is kept for deletion
                    }
                    else
                    {
                        SmsParameters smsParameters = new SmsParameters();
                        smsParameters.originator = messages[i].getDisplayOriginatingAddress() ;
                        smsParameters.messageBody = sb.toString();
                        smsParameters.timestamp = messages[i].getTimestampMillis();

                        // The body is kept for deletion only if a listener handled the SMS
                        sendSmsResultToListeners = false;
                        // Listeners are asked in registration order, and the first one returning
                        // true ends the loop, so later listeners never see that SMS.
                        for (BSmsReceiver.ISmsEventListener aSmsEventListener : mSmsEventListenerList) {
                            if (aSmsEventListener.handleSms(smsParameters)) {
                                sendSmsResultToListeners = true;
                                // The port compared is the UDH destination port, from either the
                                // 8-bit or the 16-bit element.
                                if (header != null &&
                                        header.portAddrs != null &&
                                        header.portAddrs.destPort == VOX_SMS_DEFAULT_PORT)
                                    deleteSms = false;
                                break;
                            }
                        }
                    }
                    
                    // A null body takes no slot: the count is not advanced, so the next body
                    // overwrites it.
                    if (sendSmsResultToListeners)
                    {
                        mSmsBody[mSmsBodyNb] = messageBody;
                        if (mSmsBody[mSmsBodyNb] != null)
                        {
                            mSmsBodyNb++;
                        }
                    }
                }

                if (deleteSms && LOCAL_DEBUG)
                    Log.v(CoreConfig.serviceName, TAG + "number of SMS to delete: " + mSmsBodyNb);
                int nbDeleted = deleteSMS();
                if (deleteSms && LOCAL_DEBUG)
                    Log.v(CoreConfig.serviceName, TAG + "number of deleted SMS: " + nbDeleted);
            }
        }

    }

    /**
     * For each kept body, searches unread SMS newest first and deletes the first one whose body
     * matches exactly; bodies with no match are skipped. Returns the number of rows the provider
     * reports deleted.
     */
    private int deleteSMS()
    {
        if (LOCAL_DEBUG)
        {
            Log.v(CoreConfig.serviceName, TAG + "deleteSMS");
        }
        
		Cursor cursor;
        int nbMessageBody;
        int nbDeleted = 0;

        for (nbMessageBody = 0; nbMessageBody < mSmsBodyNb; nbMessageBody++)
        {
            if (CoreConfig.enabled) SqlTools.logQuery(TAG, "deleteSMS query uri=" + SmsUriTools.QUERY_URI + ", CALLER=", StackTools.callerLocation());
            cursor = mContext.getContentResolver().query(SmsUriTools.QUERY_URI,
                     PROJECTIONS, "read=0", null, "date DESC");

            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                    {
					    long   _id;
                        do {
					        String msg = cursor.getString(1);

					        // A null body in the provider throws here; the catch below logs it and
					        // the loop moves on to the next kept body.
					        if ( msg.equals(mSmsBody[nbMessageBody]) )
					        {
    					        _id = cursor.getLong(0);

    					        cursor.close();

    					        if (CoreConfig.enabled) SqlTools.logQuery(TAG, "deleteSMS delete uri=" + SmsUriTools.MESSAGE_URI + ", CALLER=", StackTools.callerLocation());
    					        int nbDeletedInner = mContext.getContentResolver()
                                               .delete(ContentUris.withAppendedId(SmsUriTools.MESSAGE_URI, _id),
                                                        null,
                                                        null );
								nbDeleted +=nbDeletedInner;

                                if (LOCAL_DEBUG)
                                {
                                    Log.v(CoreConfig.serviceName, TAG + "deleteSMS ; nbDeleted = "
                                            + nbDeletedInner);
								}

    					        // Only one provider row is deleted per kept body, so two identical
    					        // unread messages need two kept bodies.
    					        break;
    				        }
    		            }while(cursor.moveToNext()) ;
				    }
		        }
			    catch (Exception e)
			    {
				    Log.e(CoreConfig.serviceName, TAG + "deleteSMS exception", e);
			    }
		        finally
		        {
    		        cursor.close();
    		    }
		    }
        }

        return nbDeleted;
    }

    public void close() {
    }
    
    /**
     * This receiver has no database components.
     * 
     * @return always null
     */
    public List<IDatabaseComponent> getDatabaseComponents()
    {
        return null;
    }

    /** Told of each SMS received; returns true when it handled it. */
    public interface ISmsEventListener {
        boolean handleSms(SmsParameters parameters);
    }
}
