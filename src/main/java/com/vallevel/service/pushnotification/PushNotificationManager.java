/*
 * Push-notification service manager built on the observer base class. onCreate builds the share
 * object and an empty listener list for every command, and onDestroy empties and drops those
 * lists. A login user command triggers requestGcmInit, which sends COMMAND_INIT_GCM. onNewCommand
 * turns that command, or the receive-data command, into a state broadcast and then hands every
 * incoming intent to the observers. dispatchNotification delivers a command's data to that
 * command's listeners on a new thread. Progress is reported as "send_api_event" broadcasts
 * carrying the verb, state, command and return code.
 */
package com.vallevel.service.pushnotification;

import com.vallevel.service.ServiceParserConfig;

import android.content.Intent;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.BAbstractObserversManager.INotificationListener;
import com.vallevel.service.BAbstractObserversManager.INotificationObserver;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;
import com.vallevel.service.userdirectory.IUserDirectoryListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushNotificationManager extends BAbstractObserversManager implements IUserDirectoryListener
{

    /**
     * The leading false makes this constant false whatever CoreConfig.DEBUG is, so every
     * LOCAL_DEBUG branch is skipped.
     */
    protected static final boolean LOCAL_DEBUG = false && CoreConfig.DEBUG;

    private static final String TAG                  = "PushNotificationManager - ";
    public static final String  NAME                 = "PushNotificationManager";

    // Verb event
    public static final String  VERB_EVENT           = "verb_event_push_notification";

    // Keys of data stored in the outgoing intent's bundle
    public static final String  PARAM_VERB_EVENT     = "pushnotification_verb";
    public static final String  PARAM_STATE          = "pushnotification_state";
    public static final String  PARAM_CMD            = "pushnotification_cmd";
    public static final String  PARAM_RET_CODE       = "pushnotification_retcode";

    /**
     * The command string requestGcmInit sends and onNewCommand matches to report the SET_GCM_TOKEN
     * state.
     */
    public static final String  COMMAND_INIT_GCM     = "pushnotification_cmd.INIT_GCM";
    public static final String COMMAND_SMS = "cmd.SMS_RECEIVED";
    public static final String COMMAND_MMS = "cmd.MMS_RECEIVED";
    public static final String COMMAND_WAP_PUSH = "cmd.WAP_PUSH_RECEIVED";
	/**
	 * Matched in onNewCommand to report a MESSAGE_DATA parsing state.
	 */
	public static final String COMMAND_RECEIVE_DATA = "pushnotification_cmd_RECEIVE_DATA";
    
    public static final String  PUSH_NOTIFICATION_SHARE_OBJECT = "PushNotificationManagerShareObject";

    /**
     * Sent once per listener by dispatchNotification, whereas onNewCommand always sends
     * PUSH_PARSING_STATE (0).
     */
    public static final int    PUSH_PROCESSING_STATE = 1;

    public static final int NO_ERROR              = 0;

    public static final int    PUSH_PARSING_STATE    = 0;

    public PushNotificationManager()
    {
        super();
    }

    @Override
    public void onCreate(IServiceManager context, ServiceParserConfig.TServiceParameters sd, Map<String, ShareObject> mapShareObjects)
    {
        if (LOCAL_DEBUG)
            Log.v(CoreConfig.serviceName, TAG + "onCreate");

        super.onCreate(context, sd, mapShareObjects);

        // Replaces the share object field with a subclass that adds command-typed listener methods
        // and requestInit; the tag and this are handed to the base constructor.
        _observersManagerShareObject = new PushNotificationManager$PushNotificationManagerShareObject(this, PUSH_NOTIFICATION_SHARE_OBJECT, this);

        if (LOCAL_DEBUG)
            Log.v(CoreConfig.serviceName, TAG + "onCreate - create share object");

        // Puts an empty list under each command ordinal, so lookups by ordinal find a list until
        // onDestroy runs.
        createListenersList();
    }

    @Override
    public void onNewCommand(Intent i)
    {
        if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, TAG + "onNewCommand");

        // When there are no observers, not even the state broadcast is sent.
        if (_observers != null)
        {
            if (i != null)
            {
                // Only the two recognised command strings produce a state broadcast; any other
                // command goes straight to the observers.
                String cmd = i.getStringExtra("com.vallevel.service.command");
                if (cmd.equals(COMMAND_INIT_GCM))
                {
                    // Init is reported as SET_GCM_TOKEN with state 0 and return code 0.
                    sendStateBroadcast(PushNotificationManager.PushNotificationCommand.SET_GCM_TOKEN, PUSH_PARSING_STATE, NO_ERROR);
                }
                else if(cmd.equals(COMMAND_RECEIVE_DATA)) {
                    sendStateBroadcast(PushNotificationManager.PushNotificationCommand.MESSAGE_DATA, PUSH_PARSING_STATE, NO_ERROR);
                }
            }
            // This loop runs even when i is null, so observers can receive a null intent.
            for (final BAbstractObserversManager.INotificationObserver observer : _observers.values())
            {
                if (observer != null)
                {
                    observer.onNewCommand(i);
                }
            }
        }
    }

    public final void dispatchNotification(final PushNotificationManager.PushNotificationCommand command, final PushNotificationManager.PushNotificationTransport transport, final Object data)
    {
        if (LOCAL_DEBUG)
            Log.d(CoreConfig.serviceName, TAG + "onPushNotification - command=" + command);

        // A new thread is used per call, so this method returns at once. Listeners run off the
        // caller's thread, and two dispatches can interleave in any order.
        Thread dispatchThread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                // The field is read once, so an onDestroy that nulls _listeners during the run
                // cannot make this thread dereference null.
                final Map<Integer, ArrayList<BAbstractObserversManager.INotificationListener>> listeners = _listeners;
                if (listeners != null)
                {
                    ArrayList<BAbstractObserversManager.INotificationListener> list = listeners.get(command.ordinal());
                    if (list != null)
                    {
                        // A copy, as a listener may remove itself from the list in its callback.
                        for (BAbstractObserversManager.INotificationListener listener : new ArrayList<BAbstractObserversManager.INotificationListener>(list))
                        {
                            if (LOCAL_DEBUG)
                                Log.d(CoreConfig.serviceName, TAG + "onPushNotification - Send notification to listener " + listener.getClass().getName());

                            // One processing broadcast goes out per listener; three listeners
                            // produce three broadcasts with state 1. Each listener must implement
                            // IPushNotificationListener, or the cast that follows throws
                            // ClassCastException.
                            sendStateBroadcast(command, PUSH_PROCESSING_STATE, NO_ERROR);

                            ((PushNotificationManager.IPushNotificationListener) listener).onPushNotification(command, data);
                        }
                    }
                }
            }
        });
        dispatchThread.start();

    }

    @Override
    public final void onUserCommand(String command, int resultCode, String response)
    {
        if (command != null)
        {
            if (CoreConfig.DEBUG)
                Log.d(CoreConfig.serviceName, TAG + "onCommand: command=" + command + " retcode=" + resultCode + " response=" + response);

            // The match ignores case, and resultCode is not checked; any other user command is
            // ignored.
            if (command.compareToIgnoreCase("service.user.command.login") == 0)
            {
                this.requestGcmInit();
            }
        }
        else
            Log.e(CoreConfig.serviceName, TAG + "onCommand: invalid command");
    }

    @Override
    public void onDestroy()
    {
        if (LOCAL_DEBUG)
            Log.v(CoreConfig.serviceName, TAG + "onDestroy");
        super.onDestroy();

        if (LOCAL_DEBUG)
            Log.v(CoreConfig.serviceName, TAG + "onDestroy - destroy listeners");
        destroyListenersList();
    }

    @Override
    public boolean backGroundRequired()
    {
        return false;
    }

    private void destroyListenersList()
    {
        if (_listeners != null)
        {
            // Walks the current enum values, so only those ordinal keys are cleared before the map
            // itself is dropped.
            for (PushNotificationManager.PushNotificationCommand command : PushNotificationManager.PushNotificationCommand.values())
            {
                ArrayList<BAbstractObserversManager.INotificationListener> list = _listeners.get(command.ordinal());
                if (list != null)
                {
                    Iterator<BAbstractObserversManager.INotificationListener> it = list.iterator();
                    while (it.hasNext())
                    {
                        BAbstractObserversManager.INotificationListener listener = it.next();
                        if (listener != null)
                        {
                            if (LOCAL_DEBUG)
                                Log.v(CoreConfig.serviceName, TAG + "destroyListenersList: removing listener=" + listener + " from command=" + command);

                            // Null entries are skipped by the iterator, but the whole list is
                            // removed from the map just after.
                            it.remove();
                        }
                    }
                }
                _listeners.remove(command.ordinal());
            }
            // From here on, dispatchNotification finds no map and delivers nothing.
            _listeners = null;
        }
    }

    private void createListenersList()
    {
        // The map is concurrent, but each per-command list is a plain ArrayList.
        _listeners = new ConcurrentHashMap<Integer, ArrayList<BAbstractObserversManager.INotificationListener>>();

        for (PushNotificationManager.PushNotificationCommand command : PushNotificationManager.PushNotificationCommand.values())
        {
            if (LOCAL_DEBUG)
                Log.v(CoreConfig.serviceName, TAG + "createListenersList - Create list of listeners for command=" + command);

            // With the seven current commands, this creates keys 0 to 6, each mapped to its own
            // empty list.
            _listeners.put(command.ordinal(), new ArrayList<BAbstractObserversManager.INotificationListener>());
        }
    }

    public final void requestGcmInit()
    {
        if (LOCAL_DEBUG)
            Log.v(CoreConfig.serviceName, TAG + "requestGcmInit");

        // Sent by service NAME, the command carries COMMAND_INIT_GCM, the string onNewCommand
        // matches.
        DeviceServiceApi.sendCommand(_context, NAME, COMMAND_INIT_GCM);
    }

    private void sendStateBroadcast(PushNotificationManager.PushNotificationCommand command, int state, int retCode)
    {
        // The command is stored as an enum, which Intent accepts as a Serializable extra. The
        // action string is also the broadcast action passed on the next line.
        Intent stateIntent = new Intent("send_api_event").putExtra("ApiLauncherClass", _apiLauncherClass)
                .putExtra(PARAM_VERB_EVENT, VERB_EVENT).putExtra(PARAM_STATE, state).putExtra(PARAM_CMD, command).putExtra(PARAM_RET_CODE, retCode);
        DeviceServiceApi.sendBroadcast(_context, stateIntent.getAction(), stateIntent);
    }

    /** The commands a push brings; the ordinal keys the listeners of each. */
    public enum PushNotificationCommand {
        SYNC, SYNC_SETTINGS, MESSAGE_TEXT, MESSAGE_DATA, MESSAGE_GCM, SET_GCM_TOKEN, COMMAND
    }

    /** The way a push came in. */
    public enum PushNotificationTransport {
        GCM, OMA_SAN, VOX_SAN
    }

    /** Told of the pushes of the commands it registered for. */
    public interface IPushNotificationListener extends BAbstractObserversManager.INotificationListener {
        /**
         * Called on the dispatch thread; data is whatever the caller of dispatchNotification
         * passed, unchanged.
         */
        void onPushNotification(PushNotificationCommand command, Object data);
    }
}
