package com.vallevel.sync.client.connector.event;

import android.content.Context;

import com.vallevel.sync.client.pim.api.RepeatRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * A calendar entry received from the server, decoded into an event as BPimConnector.setPimItem
 * does before it commits the event to the calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventDecodeTest
{
	private BEvent decode(String lines) throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		BEventList list = new BEventList(2048, context, new HashMap<String, String>());
		BEventObjectEncoder encoder = new BEventObjectEncoder(list, new HashMap<String, String>());
		BEvent event = new BEvent(context, -1L, list);
		String vcal = "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n"
				+ "SUMMARY:Meeting\r\nDTSTART:20240105T100000Z\r\nDTEND:20240105T110000Z\r\n"
				+ lines + "END:VEVENT\r\nEND:VCALENDAR\r\n";
		encoder.parseItem(false, vcal.getBytes("UTF-8"), event, new ArrayList<>());
		return event;
	}

	@Test
	public void aRuleWithOneOccurrenceKeepsItsCount() throws Exception
	{
		RepeatRule rule = decode("RRULE:D1 #1\r\n").getRepeat();
		assertEquals(RepeatRule.DAILY, rule.getInt(RepeatRule.FREQUENCY));
		assertEquals(1, rule.getInt(RepeatRule.COUNT));
	}

	@Test
	public void anAttendeeKeepsItsAddress() throws Exception
	{
		BEvent event = decode("ATTENDEE;ROLE=ATTENDEE;STATUS=ACCEPTED:jane@example.com\r\n");

		assertEquals("jane@example.com", event.getStringArray(109, 0)[5]);
	}
}
