package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto item states. Replies with an empty key, or a key the cache
 * does not hold, are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService	service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String	action = intent.getAction();
		if( "com.mivorio.dev117207.app163584.FileDownloader.broadcast.DOWNLOADING".equals( action)) {
			final String	key = intent.getStringExtra( AudioCacheService.EXTRA_FROM_URI );
			if( key == null || key.length() <= 0 || !service.cache.containsKey( key))
				return;
			final String path = intent.getStringExtra( AudioCacheService.EXTRA_TO_PATH );
			service.cache.putState( key, ItemStatus.DOWNLOADING );
			service.broadcastDownloading( key, path);
		}
		// An action matches at most one string, so keeping the DOWNLOADING check outside this
		// chain does not change which branch runs.
		if( "com.mivorio.dev117207.app163584.FileDownloader.broadcast.DOWNLOADED".equals( action)) {
			final String	key = intent.getStringExtra( AudioCacheService.EXTRA_FROM_URI );
			if( key == null || key.length() <= 0 || !service.cache.containsKey( key))
				return;
			final String path = intent.getStringExtra( AudioCacheService.EXTRA_TO_PATH );
			// The true flag records that the file is stored. deleteCachedFile sets it back to
			// false.
			service.cache.putBoolean( key, true);
			service.cache.putState( key, ItemStatus.DOWNLOADED);
			final boolean	autoplay = intent.getBooleanExtra( AudioCacheService.EXTRA_AUTOPLAY, false);
			service.broadcastDownloaded( key, path, autoplay );
		} else if( "com.mivorio.dev117207.app163584.FileDownloader.broadcast.CANCELLED".equals( action)) {
			final String	key = intent.getStringExtra( AudioCacheService.EXTRA_FROM_URI );
			if( key == null || key.length() <= 0 || !service.cache.containsKey( key))
				return;
			service.cache.putState( key, ItemStatus.CANCELLED );
		} else if( "com.mivorio.dev117207.app163584.FileDownloader.broadcast.ERROR".equals( action)) {
			final String	key = intent.getStringExtra( AudioCacheService.EXTRA_FROM_URI );
			if( key == null || key.length() <= 0 || !service.cache.containsKey( key))
				return;
			service.cache.putState( key, ItemStatus.ERROR );
			final String	message = intent.getStringExtra( AudioCacheService.EXTRA_ERROR_MESSAGE );
			// An error without a message falls back to broadcastError, which carries an empty
			// EXTRA_FILE.
			if( message != null && message.length() > 0) {
				service.broadcastErrorWithMessage( key, message);
			} else {
				service.broadcastError();
			}
		}
	}
}
