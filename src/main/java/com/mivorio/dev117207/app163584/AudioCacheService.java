/*
 * Keeps a key-value cache of audio download entries inside a bound and started Android service,
 * and coordinates helper services that download files, save the cache to a file and load it back.
 * Callers reach the service through the CacheStore methods, which delegate to the current cache
 * object, or through intent actions handled in onStartCommand. Work is handed off by starting
 * FileDownloader, AudioCacheSaver or AudioCacheLoader with intents. Their result broadcasts come
 * back to three nested receivers, which update entry states and re-broadcast app-level events. The
 * loading, saving, pending and loaded file names are shared state that playFile, saveCache,
 * loadCache and the receivers use to run a save of the current cache before a load of the next
 * one.
 */
package com.mivorio.dev117207.app163584;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that owns the active cache, forwards every CacheStore call to it, and translates
 * helper-service broadcasts into its own BROADCAST_* intents.
 */
public class AudioCacheService extends Service implements CacheStore {
	private final Handler			handler = new Handler();
	private AudioCacheLoaderReceiver			loaderReceiver;
	private AudioCacheSaverReceiver				saverReceiver;
	private FileDownloaderReceiver				downloaderReceiver;
	/**
	 * True while a load or save request is in flight; set when the request is started and cleared
	 * by the matching receiver or in onDestroy.
	 */
	boolean										loading, saving;
	/**
	 * The in-flight file names guard against starting the same load or save twice and let
	 * receivers ignore results for other files; pendingFileName holds a file to load once the
	 * current save finishes.
	 */
	String										loadingFileName, savingFileName, pendingFileName = "";
	/**
	 * Name of the file whose contents are in the cache now; empty until a LOADED broadcast for the
	 * in-flight file arrives.
	 */
	String										loadedFileName = "";
	/**
	 * Replaced wholesale by the parcelled cache that a successful load returns, and set to null in
	 * onDestroy, which makes every delegating method return its default.
	 */
	CacheStore									cache = new AudioCacheMap();
	/**
	 * Set by addCacheListener; the service's own cache gets a ServiceCacheListener instead.
	 */
	CacheChangeListener							callback;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder( this );
	}

	@Override
	public void onCreate() {
		// The field initializer already creates a cache, so this only replaces a null or the EMPTY
		// instance.
		if( cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		cache.addCacheListener(new ServiceCacheListener(this));
		// Cached audio files go into an "audio" folder under the app-specific external files
		// directory.
		AudioCacheMap.setDefaultDirectory(new File(getExternalFilesDir(null), "audio").getPath());
        // Register for broadcast messages.
        if( downloaderReceiver == null) {
            final IntentFilter	filter = new IntentFilter( "com.mivorio.dev117207.app163584.FileDownloader.broadcast.DOWNLOADED" );
            filter.addAction( "com.mivorio.dev117207.app163584.FileDownloader.broadcast.DOWNLOADING" );
            filter.addAction( "com.mivorio.dev117207.app163584.FileDownloader.broadcast.CANCELLED" );
            filter.addAction( "com.mivorio.dev117207.app163584.FileDownloader.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
	        downloaderReceiver = new FileDownloaderReceiver(this);
            if( downloaderReceiver != null ) {
                registerPackageReceiver( downloaderReceiver, filter );
			}
		}
        if( saverReceiver == null) {
            final IntentFilter	filter = new IntentFilter( "com.mivorio.dev117207.app163584.AudioCacheSaver.broadcast.SAVED" );
            filter.addAction( "com.mivorio.dev117207.app163584.AudioCacheSaver.broadcast.CANCELLED" );
            filter.addAction( "com.mivorio.dev117207.app163584.AudioCacheSaver.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
	        saverReceiver = new AudioCacheSaverReceiver(this);
            if( saverReceiver != null ) {
                registerPackageReceiver( saverReceiver, filter );
                saving = false;
                savingFileName = "";
			}
		}
        if( loaderReceiver == null) {
            final IntentFilter	filter = new IntentFilter( "com.mivorio.dev117207.app163584.AudioCacheLoader.broadcast.LOADED" );
            filter.addAction( "com.mivorio.dev117207.app163584.AudioCacheLoader.broadcast.CANCELLED" );
            filter.addAction( "com.mivorio.dev117207.app163584.AudioCacheLoader.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
	        loaderReceiver = new AudioCacheLoaderReceiver( this );
            if( loaderReceiver != null ) {
                registerPackageReceiver( loaderReceiver, filter );
                loading = false;
                loadingFileName = "";
			}
		}
	}

	private void registerPackageReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver( receiver, filter, Context.RECEIVER_NOT_EXPORTED );
		else
			registerReceiver( receiver, filter );
	}

	@Override
	public void onDestroy() {
        // Receivers are unregistered before the final save, so the SAVED, CANCELLED or ERROR
        // result of that save is not handled by this instance.
        if( downloaderReceiver != null ) {
            unregisterReceiver( downloaderReceiver );
            downloaderReceiver = null;
		}
        if( saverReceiver != null ) {
            unregisterReceiver( saverReceiver );
            saverReceiver = null;
            saving = false;
            savingFileName = "";
		}
        if( loaderReceiver != null ) {
            unregisterReceiver( loaderReceiver );
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
		}
        // savingFileName was just cleared, so the duplicate guard in saveCache cannot skip this
        // save; an empty loadedFileName still makes it return without saving.
        saveCache( loadedFileName);
		if( cache != null)
			cache.addCacheListener(null);
        cache = null;
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String	action = intent.getAction();
		if( action.equals( AudioCacheService.ACTION_START ) ) {
		} else if( action.equals( AudioCacheService.ACTION_SAVE_CACHE)) {
			String		filename = intent.getStringExtra( AudioCacheService.EXTRA_FILENAME );
			if( filename == null || filename.length() == 0)
				filename = "com.mivorio.dev117207.app163584_cache.dat";
			saveCache( filename );
		} else if( action.equals( AudioCacheService.ACTION_LOAD_CACHE)) {
			String		filename = intent.getStringExtra( AudioCacheService.EXTRA_FILENAME );
			if( filename == null || filename.length() == 0)
				filename = "com.mivorio.dev117207.app163584_cache.dat";
			loadCache( filename );
		} else if( action.equals( AudioCacheService.ACTION_SET_ITEM)) {
		} else if( action.equals( AudioCacheService.ACTION_DOWNLOAD)) {
			final String	fromUri = intent.getStringExtra( AudioCacheService.EXTRA_FROM_URI );
			// Both flags default to false when the extras are absent.
			final boolean	overwrite = intent.getBooleanExtra( AudioCacheService.EXTRA_OVERWRITE, false);
			final boolean	autoplay = intent.getBooleanExtra( AudioCacheService.EXTRA_AUTOPLAY, false);
			download( fromUri, overwrite, autoplay);
		} else if( action.equals( AudioCacheService.ACTION_DELETE)) {
			final String	fromUri = intent.getStringExtra( AudioCacheService.EXTRA_FROM_URI );
			deleteCachedFile( fromUri );
		}
		// START_NOT_STICKY tells the system not to recreate the service after it is killed just to
		// redeliver a start.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when a client binds again after all
		// clients unbound.
		return true;
	}

	/**
	 * Each delegating method below returns a fixed default when no cache exists:
	 * CacheItem.empty(), false, "", -1 or ItemStatus.NONE.
	 */
	@Override
	public final CacheItem getCacheItem(String key) {
		if( cache != null)
			return cache.getCacheItem( key );
		return CacheItem.empty();
	}

	@Override
	public final void putBoolean(String key, boolean value) {
		if( cache != null)
			cache.putBoolean( key, value );
	}

	@Override
	public final void putInt(String key, int value) {
		if( cache != null)
			cache.putInt( key, value );
	}

	@Override
	public final void putIntWithState(String key, int value, ItemStatus status) {
		if( cache != null)
			cache.putIntWithState( key, value, status);
	}

	@Override
	public final void putState(String key, ItemStatus state) {
		if( cache != null)
			cache.putState( key, state );
	}

	@Override
	public final void putString(String key, String string) {
		if( cache != null)
			cache.putString( key, string );
	}

	@Override
	public final boolean containsKey(String key) {
		if( cache != null)
			return cache.containsKey( key );
		return false;
	}

	@Override
	public final boolean isStateReady(String key) {
		if( cache != null)
			return cache.isStateReady( key );
		return false;
	}

	@Override
	public final String getString(String key) {
		if( cache != null)
			return cache.getString( key );
		return "";
	}

	@Override
	public final ItemStatus getState(String key) {
		if( cache != null)
			return cache.getState( key );
		return ItemStatus.NONE;
	}

	@Override
	public final String getCacheDirectory() {
		if( cache != null)
			return cache.getCacheDirectory();
		return "";
	}

	@Override
	public final int getInt(String key) {
		if( cache != null)
			return cache.getInt( key );
		return -1;
	}

	@Override
	public final String getTitle(String key) {
		if( cache != null)
			return cache.getTitle( key );
		return "";
	}

	@Override
	public final String getPath(String key) {
		if( cache != null)
			return cache.getPath( key );
		return "";
	}

	/**
	 * A cancel request is sent to FileDownloader only when the entry is DOWNLOADING; null or empty
	 * keys and a null cache are ignored.
	 */
	public final void cancelDownload( String key) {
		if( cache != null && key != null && key.length() > 0 ) {
			final ItemStatus	status = cache.getState( key);
			if( status == ItemStatus.QUEUED) {
			} else if( status == ItemStatus.DOWNLOADING ) {
				final Intent		cancelDownload = new Intent( "com.mivorio.dev117207.app163584.FileDownloader.action.CANCEL", null, this, FileDownloader.class );
				cancelDownload.putExtra( AudioCacheService.EXTRA_FROM_URI, key );
				startService( cancelDownload);
			}
		}
	}

	/*
	 * Sets the listener that is told about cache changes.
	 */
	@Override
	public final void addCacheListener(CacheChangeListener listener) {
		this.callback = listener;
	}

	/**
	 * Returns true when a download was queued or the file is already cached, false for a null
	 * cache, an empty key or no network. Example: overwrite false, entry ready, file on disk: the
	 * state is set to READY, ALREADY_IN_CACHE is broadcast and no network check runs. If the file
	 * is gone, the request falls through to a fresh download.
	 */
	public final boolean download(String key, boolean overwrite, boolean autoplay) {
		if( cache == null || key == null || key.length() == 0)
			return false;
		final boolean		alreadyCached = cache.isStateReady( key );
		if( !overwrite && alreadyCached) {
			final String path = cache.getString( key );
			if( new File( path).exists()) {
				cache.putState( key, ItemStatus.READY );
				final Intent alreadyInCache = new Intent();
				alreadyInCache.setAction( AudioCacheService.BROADCAST_ALREADY_IN_CACHE );
				alreadyInCache.addCategory( Intent.CATEGORY_DEFAULT);
				alreadyInCache.putExtra( AudioCacheService.EXTRA_FROM_URI, key );
				alreadyInCache.putExtra( AudioCacheService.EXTRA_TO_PATH, path );
				alreadyInCache.putExtra( AudioCacheService.EXTRA_AUTOPLAY, autoplay);
				sendBroadcast( alreadyInCache );
				return true;
			}
		}
		// With no network the method returns before touching the entry, so its state stays as it
		// was.
		if( !NetworkUtil.isAvailable(this))
			return false;
		// The entry is marked QUEUED before the downloader starts; FileDownloaderReceiver moves it
		// on to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
		cache.putState( key, ItemStatus.QUEUED);
		final File cacheDirectory = new File( cache.getCacheDirectory());
		// mkdirs makes sure the target folder exists before the downloader writes into it.
		cacheDirectory.mkdirs();
		final String title = cache.getTitle( key);
		cache.putString( key, title);
		final Intent download = new Intent( this, FileDownloader.class );
		download.putExtra( AudioCacheService.EXTRA_FROM_URI, key);
		// The target path extra is whatever getString returns for the key after the title has been
		// stored under it.
		download.putExtra( AudioCacheService.EXTRA_TO_PATH, cache.getString( key));
		download.putExtra( "com.mivorio.dev117207.app163584.extra.ACCEPT_HEADER", "audio/*");
		download.putExtra( AudioCacheService.EXTRA_AUTOPLAY, autoplay);
		// The downloader always receives overwrite false, whatever the caller passed in.
		download.putExtra( AudioCacheService.EXTRA_OVERWRITE, false);
		final ArrayList<String> mimeTypes = new ArrayList<String>();
		mimeTypes.add("text/html");
		download.putStringArrayListExtra( "com.mivorio.dev117207.app163584.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
		startService(download);
		return true;
	}

	/**
	 * Announces that the cached file for fromUri at toPath was deleted.
	 */
	final void broadcastDeleted(String fromUri, String toPath) {
		final Intent alreadyInCache = new Intent();
		alreadyInCache.setAction( AudioCacheService.BROADCAST_DELETED );
		alreadyInCache.addCategory( Intent.CATEGORY_DEFAULT);
		alreadyInCache.putExtra( AudioCacheService.EXTRA_FROM_URI, fromUri );
		alreadyInCache.putExtra( AudioCacheService.EXTRA_TO_PATH, toPath );
		sendBroadcast( alreadyInCache );
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		final Intent inProgress = new Intent();
		inProgress.setAction( AudioCacheService.BROADCAST_DOWNLOADING );
		inProgress.addCategory( Intent.CATEGORY_DEFAULT);
		inProgress.putExtra( AudioCacheService.EXTRA_FROM_URI, fromUri );
		inProgress.putExtra( AudioCacheService.EXTRA_TO_PATH, toPath );
		sendBroadcast( inProgress );
	}

	/**
	 * Carries the autoplay flag through from the original download request.
	 */
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		final Intent alreadyInCache = new Intent();
		alreadyInCache.setAction( BROADCAST_DOWNLOADED );
		alreadyInCache.addCategory( Intent.CATEGORY_DEFAULT);
		alreadyInCache.putExtra( AudioCacheService.EXTRA_FROM_URI, fromUri );
		alreadyInCache.putExtra( AudioCacheService.EXTRA_TO_PATH, toPath );
		alreadyInCache.putExtra( AudioCacheService.EXTRA_AUTOPLAY, autoplay);
		sendBroadcast( alreadyInCache );
	}

	/**
	 * The status is sent as the enum constant's name, and the key under EXTRA_FILE rather than
	 * EXTRA_FROM_URI.
	 */
	final void broadcastStatusChange(String key, ItemStatus status) {
		final Intent inProgress = new Intent();
		inProgress.setAction( AudioCacheService.BROADCAST_STATUS_CHANGE );
		inProgress.addCategory( Intent.CATEGORY_DEFAULT);
		inProgress.putExtra( AudioCacheService.EXTRA_STATUS, status.name());
		inProgress.putExtra( AudioCacheService.EXTRA_FILE, key );
		sendBroadcast( inProgress );
	}

	final void broadcastErrorWithMessage(String key, String message) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction( AudioCacheService.BROADCAST_ERROR );
		errorIntent.addCategory( Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra( AudioCacheService.EXTRA_ERROR_MESSAGE, message);
		errorIntent.putExtra( AudioCacheService.EXTRA_FILE, key );
		sendBroadcast( errorIntent );
	}

	/**
	 * Error broadcast with an empty file, used for loader and saver failures and for download
	 * errors without a message.
	 */
	final void broadcastError() {
		final Intent errorIntent = new Intent();
		errorIntent.setAction( AudioCacheService.BROADCAST_ERROR );
		errorIntent.addCategory( Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra( AudioCacheService.EXTRA_FILE, "");
		sendBroadcast( errorIntent );
	}

	/**
	 * Error broadcast naming the key but without a message extra.
	 */
	final void broadcastFileError(String key) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction( AudioCacheService.BROADCAST_ERROR );
		errorIntent.addCategory( Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra( AudioCacheService.EXTRA_FILE, key );
		sendBroadcast( errorIntent );
	}

	/**
	 * Returns false for a null cache, an empty uri, no network or an entry that is not ready;
	 * otherwise true, even when the stored path is empty and nothing is done.
	 */
	public final boolean deleteCachedFile(String uri) {
		if( cache == null || uri == null || uri.length() == 0 || !NetworkUtil.isAvailable(this) || !cache.isStateReady( uri))
			return false;
		final String		path = cache.getString( uri );
		if( path != null && path.length() > 0) {
			final File		file = new File( path );
			if( file.exists()) {
				/*
				 * Delete the file in a background task.
				 */
				new FileDeleteTask( new DeleteCallback( this, uri, path )).execute( new String[]{ path });
			} else {
				// The file is already missing, so the entry is updated at once with its flag false
				// and state READY instead of starting a delete task.
				cache.putBoolean( uri, false);
				cache.putState( uri, ItemStatus.READY );
			}
		}
		return true;
	}

	/**
	 * Hands the whole cache to AudioCacheSaver as a parcelable extra, so the cache must be an
	 * AudioCacheMap at this point. A second request for the file already being saved is ignored.
	 */
	final void saveCache(String filename) {
		if( filename == null || filename.length() == 0 || cache == null || filename.equals( savingFileName))
			return;
		final Intent		saveCache = new Intent( this, AudioCacheSaver.class );
		saveCache.putExtra( AudioCacheService.EXTRA_AUDIO_CACHE, (AudioCacheMap) cache );
		saveCache.putExtra( AudioCacheService.EXTRA_FILENAME, filename );
		saving = true;
		savingFileName = filename;
		startService( saveCache );
	}

	/**
	 * Starts AudioCacheLoader for the file; the loaded cache arrives later through
	 * AudioCacheLoaderReceiver, not as a return value.
	 */
	final void loadCache(String filename) {
		if( filename == null || filename.length() == 0 || cache == null || filename.equals( loadingFileName))
			return;
		final Intent		loadCache = new Intent( this, AudioCacheLoader.class );
		loadCache.putExtra( AudioCacheService.EXTRA_FILENAME, filename );
		loading = true;
		loadingFileName = filename;
		startService( loadCache );
		// Clears the pending name if this load is the one that was waiting, so the saver receiver
		// does not start it a second time.
		if( filename.equals( pendingFileName))
			pendingFileName = "";
	}

	final void broadcastSaved(String filename) {
		final Intent resume = new Intent();
		resume.setAction( AudioCacheService.BROADCAST_SAVED );
		resume.addCategory( Intent.CATEGORY_DEFAULT);
		resume.putExtra( AudioCacheService.EXTRA_FILENAME, filename );
		sendBroadcast( resume );
	}

	final void broadcastCancelled(String filename) {
		final Intent resume = new Intent();
		resume.setAction( AudioCacheService.BROADCAST_CANCELLED );
		resume.addCategory( Intent.CATEGORY_DEFAULT);
		resume.putExtra( AudioCacheService.EXTRA_FILENAME, filename );
		sendBroadcast( resume );
	}

	final void broadcastLoaded(String filename) {
		final Intent resume = new Intent();
		resume.setAction( AudioCacheService.BROADCAST_LOADED );
		resume.addCategory( Intent.CATEGORY_DEFAULT);
		resume.putExtra( AudioCacheService.EXTRA_FILENAME, filename );
		sendBroadcast( resume );
	}

	/**
	 * Loads the file directly when nothing is loaded yet; otherwise it saves the current file
	 * first and queues the new one. Example: loadedFileName "a.dat", playFile("b.dat") sets
	 * pendingFileName to "b.dat" and saves "a.dat"; the saver's result broadcast for "a.dat" then
	 * calls loadCache("b.dat"). Asking for the loaded file only clears any pending name.
	 */
	public final void playFile(String filename) {
		if( filename == null || filename.length() == 0)
			return;
		if( loadedFileName == null || loadedFileName.length() == 0) {
			loadCache( filename );
		} else {
			if( !filename.equals( loadedFileName )) {
				pendingFileName = filename;
				saveCache( loadedFileName );
			} else {
				pendingFileName = "";
			}
		}
	}

	/**
	 * Action names of the broadcasts this service sends to the rest of the app.
	 */
	public static final String		BROADCAST_DOWNLOADED = "com.mivorio.dev117207.app163584.AudioCache.broadcast.DOWNLOADED";	
	public static final String		BROADCAST_DOWNLOADING = "com.mivorio.dev117207.app163584.AudioCache.broadcast.DOWNLOADING";
	public static final String		BROADCAST_SAVED = "com.mivorio.dev117207.app163584.AudioCache.broadcast.SAVED";
	public static final String		BROADCAST_CANCELLED = "com.mivorio.dev117207.app163584.AudioCache.broadcast.CANCELLED";
	public static final String		BROADCAST_LOADED = "com.mivorio.dev117207.app163584.AudioCache.broadcast.LOADED";

	public static final String		BROADCAST_STATUS_CHANGE = "com.mivorio.dev117207.app163584.AudioCache.broadcast.STATUS_CHANGE";	

	public static final String		BROADCAST_ERROR = "com.mivorio.dev117207.app163584.AudioCache.broadcast.ERROR";	

	public static final String		BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev117207.app163584.AudioCache.broadcast.ALREADY_IN_CACHE";

	public static final String		BROADCAST_DELETED = "com.mivorio.dev117207.app163584.AudioCache.broadcast.DELETED";

	/**
	 * Action names accepted by onStartCommand.
	 */
	public static final String		ACTION_DOWNLOAD = "com.mivorio.dev117207.app163584.AudioCache.action.DOWNLOAD";

	public static final String		ACTION_DELETE = "com.mivorio.dev117207.app163584.AudioCache.action.DELETE";			

	public static final String		ACTION_SET_ITEM = "com.mivorio.dev117207.app163584.AudioCache.action.SET_ITEM";				

	public static final String		ACTION_START = "com.mivorio.dev117207.app163584.AudioCache.action.START";		

	public static final String		ACTION_SAVE_CACHE = "com.mivorio.dev117207.app163584.AudioCache.action.SAVE_CACHE";			

	public static final String		ACTION_LOAD_CACHE = "com.mivorio.dev117207.app163584.AudioCache.action.LOAD_CACHE";		
			
	/**
	 * Extra keys shared by this service's intents and those of its helper services.
	 */
	public static final String		EXTRA_STATUS = "com.mivorio.dev117207.app163584.extra.STATUS";			

	public static final String		EXTRA_TO_PATH = "com.mivorio.dev117207.app163584.extra.TO_PATH";

	public static final String		EXTRA_FROM_URI = "com.mivorio.dev117207.app163584.extra.FROM_URI";

	public static final String		EXTRA_AUDIO_CACHE = "com.mivorio.dev117207.app163584.extra.AUDIO_CACHE";				

	public static final String		EXTRA_ERROR_MESSAGE = "com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE";			

	public static final String		EXTRA_FILE = "com.mivorio.dev117207.app163584.extra.FILE";				

	public static final String		EXTRA_FILENAME = "com.mivorio.dev117207.app163584.extra.FILENAME";	
		
	public static final String		EXTRA_AUTOPLAY = "com.mivorio.dev117207.app163584.extra.AUTOPLAY";	
		
	public static final String		EXTRA_OVERWRITE = "com.mivorio.dev117207.app163584.extra.OVERWRITE";

	/**
	 * Handles AudioCacheLoader results; each branch acts only when the filename matches the load
	 * in flight, so results for other or stale requests are dropped.
	 */
	static class AudioCacheLoaderReceiver extends BroadcastReceiver {
	
		final AudioCacheService	service;
	
		AudioCacheLoaderReceiver(AudioCacheService service) {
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
				// The loaded cache replaces the service's cache object outright.
				service.cache = (AudioCacheMap) intent.getParcelableExtra( AudioCacheService.EXTRA_AUDIO_CACHE );
				if( filename.equals( service.pendingFileName)) {
					service.pendingFileName = "";
				}
				/*
				 * Register a listener on the newly loaded cache.
				 */
				service.cache.addCacheListener( new AudioCacheLoaderForwarder( this));
				// The loading flags are cleared only after the LOADED broadcast is sent.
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

	/**
	 * Handles AudioCacheSaver results. Every outcome, including cancel and error, ends the save
	 * and starts loading any pending file, so a switch queued by playFile goes ahead even if the
	 * save failed.
	 */
	static class AudioCacheSaverReceiver extends BroadcastReceiver {
	
		final AudioCacheService	service;
	
		AudioCacheSaverReceiver(AudioCacheService service) {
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
					// The pending name is cleared inside loadCache too; clearing it again here
					// also covers the case where loadCache returned early.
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

	/**
	 * Maps FileDownloader broadcasts onto entry states; keys that are empty or not in the cache
	 * are ignored.
	 */
	static class FileDownloaderReceiver extends BroadcastReceiver {
	
		final AudioCacheService	service;
	
		FileDownloaderReceiver(AudioCacheService service) {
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
			if( "com.mivorio.dev117207.app163584.FileDownloader.broadcast.DOWNLOADED".equals( action)) {
				final String	key = intent.getStringExtra( AudioCacheService.EXTRA_FROM_URI );
				if( key == null || key.length() <= 0 || !service.cache.containsKey( key))
					return;
				final String path = intent.getStringExtra( AudioCacheService.EXTRA_TO_PATH );
				// The entry's flag is set to true and its state to DOWNLOADED before the app is
				// told, so listeners read the final state.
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
				// The error message is forwarded when present; otherwise a generic error with an
				// empty file is broadcast.
				if( message != null && message.length() > 0) {
					service.broadcastErrorWithMessage( key, message);
				} else {
					service.broadcastError();
				}
			}
		}
	}
}
