/*
 * Downloads one feed per intent on the IntentService worker thread and parses it into a FeedSink
 * built on the content resolver for the given channel. Each request is preceded by a FEED_STARTING
 * broadcast and followed by FEED_PROCESSED when the active-request count is back at zero. The
 * general path reads the first kilobyte to find an RDF, RSS or Atom root and picks element
 * handlers from it. The FLICKR_ACTIVITY path always uses RSS handlers with media. The running
 * parser is published in a static field so onDestroy can stop it, and errors are posted to a
 * Handler made on the main thread.
 */
package com.mivorio.dev117207.app163584;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.xmlfeed.parser.FeedParseException;
import com.xmlfeed.parser.FeedParser;
import com.xmlfeed.parser.handler.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
	/**
	 * Holds the parser of the intent in progress. It is volatile because onDestroy reads it on the
	 * main thread while the worker thread sets and clears it.
	 */
	private static volatile FeedParser feedParser = null;
	/**
	 * Raised before each download and lowered after it; FEED_PROCESSED is sent only when it is
	 * back at zero.
	 */
	private static int activeRequests = 0;
	private long channelId = -1;
	private String url = "";
	private WeakReference handlerRef = null;
	private Handler errorHandler;
	private FeedSink feedSink = null;
	private FeedParserFactory parserFactory = new FeedParserFactory();
  
	public RssService() {
		super("RssService");
	}

	/**
	 * Hands the message to an ErrorMessageRunnable posted on the main-thread handler, so it runs
	 * there rather than on the worker thread; nothing is posted if the handler is gone.
	 */
	private void postError(final String message) {
		if (handlerRef != null) {
        	final Handler handler = (Handler) handlerRef.get();        	
        	if (handler != null) {
	            handler.post(new ErrorMessageRunnable(this, message));
        	}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The Handler is created in onCreate, on the main thread, so ErrorMessageRunnable runs
		// there. The service holds it, so the weak reference stays set while the service lives.
		errorHandler = new Handler();
		handlerRef = new WeakReference(errorHandler);
	}
	
	@Override
	public void onDestroy() {
		// Stops the parse of the intent in progress, which is reachable only through the static
		// field. It is read once, since the worker thread may clear it meanwhile.
		final FeedParser parser = feedParser;
		if (parser != null) {
			parser.stop();
			feedParser = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PushbackInputStream in = null;

		final Bundle extras = intent.getExtras();
		url = "";
		
		if (extras != null) {
			// getLong gives 0 when CHANNEL_ID is missing.
			channelId = extras.getLong("CHANNEL_ID");
			url = extras.getString("URL");
			boolean bHasMedia = extras.getBoolean("MEDIA_SUPPORT");
			final boolean bFlickr = extras.getBoolean("FLICKR_ACTIVITY", false);
			final boolean bYouTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);
			
			// Make sure that YouTube feeds do not have media support
			if (bYouTubeFeed) { bHasMedia = false; }
			
			// FEED_STARTING with STARTING true goes out for every request that has extras, before
			// any network work.
			final Intent feedStatus = new Intent();
			feedStatus.setAction("com.mivorio.dev117207.app163584.intent.action.FEED_STARTING");
			feedStatus.addCategory(Intent.CATEGORY_DEFAULT);
			feedStatus.putExtra("URL", url);
			feedStatus.putExtra("STARTING", true);
			sendBroadcast(feedStatus);

			activeRequests++;

			if (!bFlickr) {
	            ContentResolver resolver = getContentResolver();
	            // URLs containing the Pinterest host get a sink with the last flag true. The third
	            // argument is true when media support or a YouTube feed was requested.
	            if (url != null && !url.equals("") && url.contains("www.pinterest.com")) {
	            	feedSink = new FeedSink(resolver, channelId, (bHasMedia || bYouTubeFeed), true);
	            }
	            else {
	            	feedSink = new FeedSink(resolver, channelId, (bHasMedia || bYouTubeFeed), false);
	            }

				// The user agent is set both as a JVM-wide system property and on this client's
				// params below.
				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev117207.app163584)");
				
				final DefaultHttpClient httpClient = new DefaultHttpClient();
				final HttpParams params = httpClient.getParams();
				
				try {
		            HttpGet httpGet = new HttpGet(url);
		            
		            // Sets a socket timeout of 10,000 ms. A read that waits longer fails with an
		            // IOException, which the catch blocks below report.
		            params.setParameter("http.socket.timeout", new Integer(10000));
					params.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev117207.app163584)");
					
		            HttpClientParams.setRedirecting(params, false); // Don't follow redirects

		            HttpResponse httpResponse = httpClient.execute(httpGet);
		            
		            InputStream inputStream = httpResponse.getEntity().getContent();

		            final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
		            // Only bodies labelled gzip are unwrapped; any other encoding reaches the
		            // parser as received.
		            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
		                inputStream = new GZIPInputStream(inputStream);
		            }

		            try {
		            	FeedInputStream feedInputStream = new FeedInputStream(inputStream);
			            in = new PushbackInputStream(feedInputStream, 1024);

			            byte buf[] = new byte[1024];
			            // One read may return fewer than 1024 bytes, or -1 at end of stream. The
			            // unread below pushes back only the bytes actually read.
			            int amountRead = in.read(buf);
			            // The whole buffer is decoded, but bytes past amountRead stay zero and do
			            // not affect the tag search. For example, input starting with an XML
			            // declaration followed by <rss sets only bRSS.
			            String firstBytes = new String(buf);
			            boolean bRDF = firstBytes.contains("<rdf:RDF");
			            boolean bAtom = firstBytes.contains("<feed");
			            boolean bRSS = firstBytes.contains("<rss");
			            
						// No known root element found, so try both RSS and Atom
						if (!bRDF && !bAtom && !bRSS) {
							bRSS = true;
							bAtom = true;
						}
			            
						// Push the sniffed bytes back so the parser reads the whole document
			            if (amountRead > 0) { in.unread(buf, 0, amountRead); }

				        // RDF input gets both the RDF feed handler and the RDF media handler.
				        // Input with no known root gets both the RSS and Atom handlers.
				        final ArrayList handlers = new ArrayList();
				        if (bRDF) {
					        parserFactory.addHandler(handlers, new RdfFeedHandler(), bHasMedia, bYouTubeFeed, true);
					        parserFactory.addHandler(handlers, new RdfMediaHandler(), bHasMedia, bYouTubeFeed, true);
				        }
				        
				        if (bRSS) { parserFactory.addHandler(handlers, new RssRules(bHasMedia), bHasMedia, bYouTubeFeed, true); }
				        if (bAtom) { parserFactory.addHandler(handlers, new AtomFeedHandler(), bHasMedia, bYouTubeFeed, true); }
				        FeedParser parser = new FeedParser((ElementHandler[])handlers.toArray(new ElementHandler[handlers.size()]));
				        // The parser is published before parse() so that onDestroy can stop this
				        // parse.
				        RssService.feedParser = parser;
				        parser.parse(in, feedSink);
			        } catch (FeedParseException e) {
			        	postError(getString(R.string.error_parsing_xml));
				    } catch (Exception e) {
				    	// Other read or parse failures are reported as a parse error too
				    	postError(getString(R.string.error_parsing_xml));
					} finally {
						// Both streams are closed on success and on failure; an IOException from a
						// close goes to the outer catch.
						if (in != null) { in.close(); }
						inputStream.close();
					}
				} catch (IllegalArgumentException e) {
					postError(e.getMessage());
				} catch (IllegalStateException e) {
					postError(getString(R.string.invalid_url_unable_to_process_data));
				} catch (UnknownHostException e) {
					postError(getString(R.string.unable_to_resolve_host));
				} catch (IOException e) {
					postError(e.getMessage());
				}
	        } else {
	        	final ContentResolver resolver = getContentResolver();
	        	// Flickr feeds always get a media-enabled sink without the Pinterest flag,
	        	// whatever MEDIA_SUPPORT said.
	        	feedSink = new FeedSink(resolver, channelId, true, false);
	        	System.setProperty("httpclient.useragent", "com.mivorio.dev117207.app163584");
	    		final DefaultHttpClient httpClient = new DefaultHttpClient();
	    		final HttpParams params = httpClient.getParams();
	    		try {
	    			final HttpGet httpGet = new HttpGet(url);
		            params.setParameter("http.socket.timeout", new Integer(10000));
		            HttpClientParams.setRedirecting(params, false); // Don't follow redirects
		            final HttpResponse httpResponse = httpClient.execute(httpGet);
		            InputStream inputStream = httpResponse.getEntity().getContent();
		            final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
		            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
		                inputStream = new GZIPInputStream(inputStream);
		            }
	                try {
	            		in = new PushbackInputStream(inputStream, 1024);

				        final ArrayList handlers = new ArrayList();
				        parserFactory.addHandler(handlers, new RssRules(true), true, false, false);
				        FeedParser parser = new FeedParser((ElementHandler[])handlers.toArray(new ElementHandler[handlers.size()]));
				        feedParser = parser;
				        parser.parse(in, feedSink);
				    } catch (FeedParseException e) {
				    	postError(getString(R.string.error_parsing_xml));
			        } catch (Exception e) {
			        	// Other read or parse failures are reported as a parse error too
			        	postError(getString(R.string.error_parsing_xml));
					} finally {
						if (in != null) { in.close(); }
						inputStream.close();
					}
	            } catch (IllegalArgumentException e) {
	                postError(e.getMessage());
	        	} catch (IllegalStateException e) {
	        		postError(getString(R.string.invalid_url_unable_to_process_data));
	        	} catch (UnknownHostException e) {
	            	postError(getString(R.string.unable_to_resolve_host));
	            } catch (IOException e) {
	        		postError(e.getMessage());
	            }
		    }

			// Lowered after success or any caught failure, so the FEED_PROCESSED check below runs
			// for this request.
			activeRequests--;

			if (activeRequests == 0) {
				final Intent processedStatus = new Intent();
				processedStatus.setAction("com.mivorio.dev117207.app163584.intent.action.FEED_PROCESSED");
				processedStatus.addCategory(Intent.CATEGORY_DEFAULT);
				processedStatus.putExtra("URL", url);
				processedStatus.putExtra("STARTING", false);
				sendBroadcast(processedStatus);
			}

			// Cleared so that a later onDestroy does not call stop() on a finished parser.
			if (feedParser != null) { feedParser = null; }
		}
  }
}
