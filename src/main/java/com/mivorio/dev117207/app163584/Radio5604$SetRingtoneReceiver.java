/*
 * Receives the set-ringtone service's result and error broadcasts for the radio activity, compares
 * the action with both, and changes no state for either outcome.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5604$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio5604 activity;

	public Radio5604$SetRingtoneReceiver(Radio5604 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		String action = intent.getAction();

		if (!"com.mivorio.dev117207.app163584.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev117207.app163584.SetRingtoneService.ERROR".equals(action);
		}
	}
}
