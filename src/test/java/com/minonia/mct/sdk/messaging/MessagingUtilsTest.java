package com.minonia.mct.sdk.messaging;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.TimeZone;

/**
 * The date and time a new-message notification gives for a message's (epoch) date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagingUtilsTest {

    /** A message of 00:30 UTC on 2 January 2020 came in at 19:30 on 1 January on a New York phone. */
    @Test
    public void messageTimeIsShownInThePhonesTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            String shown = MessagingUtils.formatDateTime(context, new Date(1577925000000L));
            // newer JDKs put a narrow no-break space before PM
            assertEquals("1/1/20 7:30 PM", shown.replace('\u202f', ' '));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
