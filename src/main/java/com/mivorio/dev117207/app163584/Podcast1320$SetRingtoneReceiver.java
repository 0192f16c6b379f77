/*
 * Receives the result broadcasts of the ringtone service for the Podcast1320 activity; it tests
 * each action but takes no action on either the RINGTONE_SET or the ERROR broadcast, and the
 * activity reference is stored but not read.
 */
package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast1320$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast1320 podcast;
	
	public Podcast1320$SetRingtoneReceiver(Podcast1320 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev117207.app163584.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev117207.app163584.SetRingtoneService.ERROR".equals(action);
		}
	}
}
