/*
 * Builds an Intent that carries a command name under a fixed extra key; the typed addExtra
 * overloads add further extras and return this so calls can be chained.
 */
package com.vallevel.service.sync;

import android.content.Intent;

public class SyncCommand
{
	protected Intent intent;

	protected SyncCommand(String cmd)
	{
		intent = new Intent().putExtra("com.vallevel.service.command", cmd);
	}
	
	public final Intent getIntent()
	{
		return intent;
	}
	
	public final SyncCommand addExtra(String key, boolean value)
	{
		// Each overload skips the put when intent is null, because subclasses can reassign the
		// protected field.
		if(intent != null)
		{
			intent.putExtra(key, value);
		}
		return this;
	}

	public final SyncCommand addExtra(String key, int value)
	{
		if(intent != null)
		{
			intent.putExtra(key, value);
		}
		return this;
	}

	public final SyncCommand addExtra(String key, int[] values)
	{
		if(intent != null)
		{
			intent.putExtra(key, values);
		}
		return this;
	}

	public final SyncCommand addExtra(String key, long value)
	{
		if(intent != null)
		{
			intent.putExtra(key, value);
		}
		return this;
	}

	public final SyncCommand addExtra(String key, String value)
	{
		if(intent != null)
		{
			intent.putExtra(key, value);
		}
		return this;
	}
}
