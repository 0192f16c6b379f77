package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles replies from AudioCacheSaver. Whether the save succeeded, was cancelled or failed, the
 * saving marker clears and any file queued by playFile is loaded next, so a switch is not left
 * waiting.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	
	final AudioCacheService	service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String	action = intent.getAction();
		if( "com.mivorio.dev117207.app163584.AudioCacheSaver.broadcast.SAVED".equals( action)) {
			final String	filename = intent.getStringExtra( AudioCacheService.EXTRA_FILENAME );
			if( filename == null || !filename.equals( service.savingFileName ))
				return;
			service.broadcastSaved( filename);
			service.saving = false;
			service.savingFileName = "";
			if( service.pendingFileName != null && service.pendingFileName.length() > 0) {
				// savingFileName is already cleared at this point, and loadCache only checks
				// loadingFileName.
				service.loadCache( service.pendingFileName );
				service.pendingFileName = "";
			}
		} else if( "com.mivorio.dev117207.app163584.AudioCacheSaver.broadcast.CANCELLED".equals( action)) {
			final String	filename = intent.getStringExtra( AudioCacheService.EXTRA_FILENAME );
			if( filename == null || !filename.equals( service.savingFileName ))
				return;
			service.broadcastCancelled( filename );
			service.saving = false;
			service.savingFileName = "";
			if( service.pendingFileName != null && service.pendingFileName.length() > 0) {
				service.loadCache( service.pendingFileName );
				service.pendingFileName = "";
			}
		} else if( "com.mivorio.dev117207.app163584.AudioCacheSaver.broadcast.ERROR".equals( action)) {
			final String	filename = intent.getStringExtra( AudioCacheService.EXTRA_FILENAME );
			if( filename == null || !filename.equals( service.savingFileName ))
				return;
			service.broadcastError();
			service.saving = false;
			service.savingFileName = "";
			if( service.pendingFileName != null && service.pendingFileName.length() > 0) {
				service.loadCache( service.pendingFileName );
				service.pendingFileName = "";
			}
		}
	}
}
