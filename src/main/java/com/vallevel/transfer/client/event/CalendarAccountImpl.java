/*
 * Gives calendar accounts value equality: two instances are equal when they have the same runtime
 * class and their inherited name and type fields are each equal or both null, and hashCode mixes
 * the same two fields so that equal accounts hash alike.
 */
package com.vallevel.transfer.client.event;

import com.vallevel.transfer.ICalendarAccount;
import com.vallevel.transfer.impl.BPIMContainerImpl;

public class CalendarAccountImpl extends BPIMContainerImpl implements ICalendarAccount
{
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}



	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof keeps equals symmetric when
		// subclasses are involved.
		if (getClass() != obj.getClass())
			return false;
		CalendarAccountImpl other = (CalendarAccountImpl) obj;
		if (name == null)
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		if (type == null)
		{
			if (other.type != null)
				return false;
		}
		else if (!type.equals(other.type))
			return false;
		return true;
	}


	
}
