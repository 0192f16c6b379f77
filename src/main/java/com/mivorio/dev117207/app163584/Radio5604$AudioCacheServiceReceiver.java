/*
 * Broadcast receiver that holds a field for the radio activity and takes no action on any intent
 * it receives.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5604$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio5604 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
