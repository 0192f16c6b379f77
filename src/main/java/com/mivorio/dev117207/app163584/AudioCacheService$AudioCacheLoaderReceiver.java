package com.mivorio.dev117207.app163584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles replies from AudioCacheLoader. A reply for any file other than loadingFileName is
 * ignored, so an outdated load cannot replace the cache or clear the current request.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService	service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String	action = intent.getAction();
		if( "com.mivorio.dev117207.app163584.AudioCacheLoader.broadcast.LOADED".equals( action)) {
			final String	filename = intent.getStringExtra( AudioCacheService.EXTRA_FILENAME );
			if( filename == null || !filename.equals( service.loadingFileName ))
				return;
			service.loadedFileName = filename;
			// The loaded map replaces the whole service cache, so the listener has to be attached
			// to the new instance.
			service.cache = (AudioCacheMap) intent.getParcelableExtra( AudioCacheService.EXTRA_AUDIO_CACHE );
			if( filename.equals( service.pendingFileName)) {
				service.pendingFileName = "";
			}
			/*
			 * Register a listener on the newly loaded cache.
			 */
			service.cache.addCacheListener( new AudioCacheLoaderForwarder( this));
			service.broadcastLoaded( filename);
			service.loading = false;
			service.loadingFileName = "";
		} else if( "com.mivorio.dev117207.app163584.AudioCacheLoader.broadcast.CANCELLED".equals( action)) {
			final String	filename = intent.getStringExtra( AudioCacheService.EXTRA_FILENAME );
			if( filename == null || !filename.equals( service.loadingFileName ))
				return;
			service.broadcastCancelled( filename);
			service.loading = false;
			service.loadingFileName = "";
		} else if( "com.mivorio.dev117207.app163584.AudioCacheLoader.broadcast.ERROR".equals( action)) {
			final String	filename = intent.getStringExtra( AudioCacheService.EXTRA_FILENAME );
			if( filename == null || !filename.equals( service.loadingFileName ))
				return;
			service.broadcastError();
			service.loading = false;
			service.loadingFileName = "";
		}
	}
}
