package com.vallevel.sync.client.pim.api;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Recurrence of an event, with the field ids and values of the PIM API: FREQUENCY holds DAILY,
 * WEEKLY, MONTHLY or YEARLY, the other fields hold masks, counts, an interval or the end date.
 * A field without a value reads 0.
 */
public class RepeatRule
{
	public static final int FREQUENCY = 0;
	public static final int DAY_IN_MONTH = 1;
	public static final int DAY_IN_WEEK = 2;
	public static final int DAY_IN_YEAR = 4;
	public static final int MONTH_IN_YEAR = 8;
	public static final int WEEK_IN_MONTH = 16;
	public static final int COUNT = 32;
	public static final int END = 64;
	public static final int INTERVAL = 128;

	public static final int DAILY = 0x10;
	public static final int WEEKLY = 0x11;
	public static final int MONTHLY = 0x12;
	public static final int YEARLY = 0x13;

	public static final int FIRST = 0x1;
	public static final int SECOND = 0x2;
	public static final int THIRD = 0x4;
	public static final int FOURTH = 0x8;
	public static final int FIFTH = 0x10;
	public static final int LAST = 0x20;

	public static final int SUNDAY = 0x10000;
	public static final int MONDAY = 0x8000;
	public static final int TUESDAY = 0x4000;
	public static final int WEDNESDAY = 0x2000;
	public static final int THURSDAY = 0x1000;
	public static final int FRIDAY = 0x800;
	public static final int SATURDAY = 0x400;

	public static final int JANUARY = 0x20000;
	public static final int FEBRUARY = 0x40000;
	public static final int MARCH = 0x80000;
	public static final int APRIL = 0x100000;
	public static final int MAY = 0x200000;
	public static final int JUNE = 0x400000;
	public static final int JULY = 0x800000;
	public static final int AUGUST = 0x1000000;
	public static final int SEPTEMBER = 0x2000000;
	public static final int OCTOBER = 0x4000000;
	public static final int NOVEMBER = 0x8000000;
	public static final int DECEMBER = 0x10000000;

	private static final int[] INT_FIELDS = { FREQUENCY, DAY_IN_MONTH, DAY_IN_WEEK, DAY_IN_YEAR, MONTH_IN_YEAR, WEEK_IN_MONTH, COUNT, INTERVAL };

	private final int[] values = new int[INT_FIELDS.length];
	private final boolean[] set = new boolean[INT_FIELDS.length];
	private long end;
	private boolean endSet;
	private final Vector<Date> exceptDates = new Vector<Date>();

	private static int indexOf(int field)
	{
		for (int i = 0; i < INT_FIELDS.length; i++)
			if (INT_FIELDS[i] == field)
				return i;
		throw new IllegalArgumentException("not an int field: " + field);
	}

	public int getInt(int field)
	{
		return values[indexOf(field)];
	}

	public void setInt(int field, int value)
	{
		int i = indexOf(field);
		values[i] = value;
		set[i] = true;
	}

	public long getDate(int field)
	{
		return (field == END) ? end : 0;
	}

	public void setDate(int field, long value)
	{
		if (field != END)
			throw new IllegalArgumentException("not a date field: " + field);
		end = value;
		endSet = true;
	}

	/** The mask of the fields that hold a value, as the only element. */
	public int[] getFields()
	{
		int mask = 0;
		for (int i = 0; i < INT_FIELDS.length; i++)
			if (set[i])
				mask |= INT_FIELDS[i];
		if (endSet)
			mask |= END;
		return new int[] { mask };
	}

	public void addExceptDate(long date)
	{
		exceptDates.add(new Date(date));
	}

	public Enumeration<Date> getExceptDates()
	{
		return exceptDates.elements();
	}
}
