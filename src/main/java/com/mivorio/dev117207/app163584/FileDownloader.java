package com.mivorio.dev117207.app163584;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. It downloads a file and reports
 * its state through broadcasts.
 */
public class FileDownloader extends IntentService {
	/** Action that cancels the running download: */
	public static final String ACTION_CANCEL_DOWNLOAD = "com.mivorio.dev117207.app163584.FileDownloader.action.CANCEL";
	/** File To download */
	public static final String EXTRA_FROM_URI = "com.mivorio.dev117207.app163584.extra.FROM_URI";
	/** Local path to save the downloaded file */
	public static final String EXTRA_TO_PATH = "com.mivorio.dev117207.app163584.extra.TO_PATH";
	/** If this extra is set, the value will be set as the "Accept" header in the HTTP request */
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev117207.app163584.extra.ACCEPT_HEADER";
	/** If this extra is set, and the "Content-Type" header matches one of the values specified here,
	 * then the download will be aborted with a broadcastError.
	 */
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev117207.app163584.extra.UNACCEPTABLE_MIME_TYPES";
	/** This extra is passed on with the downloaded broadcast. */
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev117207.app163584.extra.AUTOPLAY"; 
	/** If this extra is false, and an output file of the same name as {@link #EXTRA_TO_PATH} exists already,
	 * then no new download is started and the existing file is output. 
	 */
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev117207.app163584.extra.OVERWRITE";
    /** Byte count indicators for progress values: */
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev117207.app163584.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev117207.app163584.extra.TOTAL_BYTES";
    /** Broadcast error message */
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev117207.app163584.extra.ERROR_MESSAGE";
	/** Start downloading */
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev117207.app163584.FileDownloader.broadcast.DOWNLOADING";
	/** Progress in bytes */
	public static final String BROADCAST_PROGRESS = "com.mivorio.dev117207.app163584.FileDownloader.broadcast.PROGRESS";
	/** Finished with output to local file given by extra specified by key {@link #EXTRA_TO_PATH} */
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev117207.app163584.FileDownloader.broadcast.DOWNLOADED";
	/** Error occurred */
	public static final String BROADCAST_ERROR = "com.mivorio.dev117207.app163584.FileDownloader.broadcast.ERROR";
	/** The download was cancelled intentionally */
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev117207.app163584.FileDownloader.broadcast.CANCELLED";
	
	/** Helper variables for currently active download task: */
	private volatile String sourceUri;
	/**
	 * Written on the main thread by onStartCommand and onDestroy, read on the worker thread in
	 * onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelled;
	DownloadTask downloadTask;
	
	public FileDownloader() {
		super("FileDownloader");
	}

    /**
     * Downloads the specified file
     * 
     * @param fromUri
     *            the URL of the file to download
     * @param toPath
     *            the path to save the file to. This may also be a directory. In that case,
     *            a filename is guessed from the URL.
     * @param acceptHeader
     *            The "Accept" favoured by the application
     * @param unacceptableMimeTypes
     *            A set of forbidden content mime-types which will cause the download to
     * 			  be aborted if the Content-Type header matches one of the given values.
     * 			  If this collection is null, no content check is done.
     * @param overwrite
     * 			  If this flag is true, an existing file will be overwritten. Otherwise
     * 			  the existing file is output without downloading.
     * @return null in any error
     */
    private File download(String fromUri, String toPath, String acceptHeader, 
    		Collection<?> unacceptableMimeTypes, boolean overwrite) {
        // Returns null here without any error broadcast; onHandleIntent has already rejected these
        // cases.
        if (fromUri == null || toPath == null) {
            return null;
        }
        File outputFile = new File(toPath);
        // resolve URL-path to filename
        if (outputFile.isDirectory()) {
            String fileName = URLUtil.guessFileName(fromUri, null, null);
            if (fileName == null) {
                // IllegalArgumentException is not an IOException, so it passes the catch below and
                // leaves this method with no error broadcast.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            outputFile = new File(outputFile, fileName);
        }
        // An existing file is returned before any DOWNLOADING broadcast; the caller then reports
        // it as downloaded.
        if (!overwrite && outputFile.exists()) {
            // No need to overwrite this file, since it does already exist:
        	return outputFile;
        }
        // The Wi-Fi lock keeps Wi-Fi on while the transfer runs.
        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = manager.createWifiLock(
        		WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference-counted, so the single release in finally frees it however often
                // acquire ran.
                wifiLock.setReferenceCounted(false);
                try {
                	wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                	// The download goes on without the lock.
                    e.printStackTrace();
                }
            }

            String outputPath = outputFile.getAbsolutePath();
            // Inform target UI that a new download is starting.
            Intent intent = new Intent();
            intent.setAction(BROADCAST_DOWNLOADING);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FROM_URI, fromUri);
            intent.putExtra(EXTRA_TO_PATH, outputPath);
            this.sendBroadcast(intent);

            // Kept in a field so a cancel request or onDestroy can flag the running task.
            this.downloadTask = new DownloadTask(this, fromUri);
            DownloadTask task = this.downloadTask;
            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection connection = ConnectionHelper.openConnection(fromUri, acceptHeader, null,
            		30 * 1000, 60 * 1000);
            if (connection != null) {
                if (unacceptableMimeTypes != null
                		&& ConnectionHelper.hasContentType(connection, unacceptableMimeTypes)) {
                    // FileNotFoundException is an IOException, so it lands in the catch below and
                    // becomes an error broadcast.
                    connection.disconnect();
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                ConnectionHelper.writeToFile(connection, outputFile, task);
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
            return null;
        } finally {
        	// Checks isHeld because acquire may have failed or never run.
        	if ((wifiLock != null) && wifiLock.isHeld()) {
        		wifiLock.release();
        	}
        }
        // Also reached after a cancelled transfer; onHandleIntent checks the cancelled flag before
        // reporting success.
        return outputFile;
    }
	
    /** Broadcasting a cancel message */
    private void broadcastCancelled(String fromUri) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

	/** Broadcasting an error message */
    private void broadcastError(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        sendBroadcast(intent);
    }
	
	/** Helper method: broadcasting a progress message */
	final void broadcastProgress(final String fromUri, final long progressValue, final long totalValue) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressValue);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalValue);
		sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		// Flags both the service and the running task, so the transfer can see the stop.
		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancelled = true;
		}		
	    super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel request was handled in onStartCommand; queued here, it is no download.
		if (ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
			return;
		}
		sourceUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// With no OVERWRITE extra the file is downloaded again, since the default is true.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		if ((sourceUri == null) || (toPath == null)) {
			// Bad parameters:
			broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
			return;
		}
		
		File outputFile = download(sourceUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		// Checked before the result, so a cancelled run sends CANCELLED and never DOWNLOADED. A
		// null result sends nothing more, because download already broadcast the error.
		if (cancelled) {
			broadcastCancelled(sourceUri);
			return;
		}
		if (outputFile != null) {
			// Autoplay defaults to false and is only passed through to listeners.
			boolean autoplay = intent.getBooleanExtra(FileDownloader.EXTRA_AUTOPLAY, false); 
			String fromUri = sourceUri;
			String outputPath = outputFile.getAbsolutePath();

			Intent finishedIntent = new Intent();
			finishedIntent.setAction(FileDownloader.BROADCAST_DOWNLOADED);
			finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			finishedIntent.putExtra(FileDownloader.EXTRA_FROM_URI, fromUri);
			finishedIntent.putExtra(FileDownloader.EXTRA_TO_PATH, outputPath);
			finishedIntent.putExtra(FileDownloader.EXTRA_AUTOPLAY, autoplay);
			sendBroadcast(finishedIntent);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel request is seen while a
		// download is still running.
		if (intent != null) {
			String action = intent.getAction();
			if ((action != null) && action.equals(ACTION_CANCEL_DOWNLOAD)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				// A missing URI cancels whatever is running, an empty one cancels nothing, and any
				// other must match the current source URI.
				if ((fromUri == null) || ((fromUri.length() > 0) && (fromUri.equals(sourceUri)))) {
					cancelled = true;
					if (downloadTask != null) {
						downloadTask.cancelled = true;
					}
					// CANCELLED is broadcast once, by onHandleIntent when the transfer has stopped.
					// Force stopping the FileDownloader...
					stopSelf();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
