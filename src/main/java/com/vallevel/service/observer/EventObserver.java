package com.vallevel.service.observer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.tools.calendar.CalendarTools$Events;
import com.vallevel.tools.calendar.CalendarTools.Reminders;

import java.util.Map;

/**
 * Watches calendar events, reminders and attendees, and reports a change in any of them as EVENT.
 */
public class EventObserver extends BAbstractContentObserver {

	@Override
	public void onCreate(Context a_context, Map<String, String> a_parameters) {
		if(LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "EventObserver - onCreate");

		super.onCreate(a_context, a_parameters);
		// Each of the three URIs gets its own DatabaseObserver, but they share one delay counter,
		// so changes across the tables merge into one notification.
		uris = new Uri[3];
		uris[0] = CalendarTools$Events.getContentUri();
		uris[1] = CalendarTools.Reminders.getContentUri();
		uris[2] = CalendarTools.Attendees.getContentUri();

		changedType = DataObserversManager.NotificationContentChanged.EVENT;
	}

}
