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
	private static volatile FeedParser feedParser = null;
	/**
	 * Static and shared across instances. FEED_PROCESSED is sent only when it drops back to 0.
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
			channelId = extras.getLong("CHANNEL_ID");
			url = extras.getString("URL");
			boolean bHasMedia = extras.getBoolean("MEDIA_SUPPORT");
			final boolean bFlickr = extras.getBoolean("FLICKR_ACTIVITY", false);
			final boolean bYouTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);
			
			// Make sure that YouTube feeds do not have media support
			if (bYouTubeFeed) { bHasMedia = false; }
			
			final Intent feedStatus = new Intent();
			feedStatus.setAction("com.mivorio.dev117207.app163584.intent.action.FEED_STARTING");
			feedStatus.addCategory(Intent.CATEGORY_DEFAULT);
			feedStatus.putExtra("URL", url);
			feedStatus.putExtra("STARTING", true);
			sendBroadcast(feedStatus);

			activeRequests++;

			FeedParser oldParser = RssService.feedParser;

			if (!bFlickr) {
	        	String s = url;
	            ContentResolver resolver = getContentResolver();
	            if (s != null && !s.equals("") && s.contains("www.pinterest.com")) {
	            	// YouTube feeds still give the sink media support, even though bHasMedia was
	            	// cleared for the handlers.
	            	feedSink = new FeedSink(resolver, channelId, (bHasMedia || bYouTubeFeed), true);
	            }
	            else {
	            	feedSink = new FeedSink(resolver, channelId, (bHasMedia || bYouTubeFeed), false);
	            }

				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev117207.app163584)");
				
				final DefaultHttpClient httpClient = new DefaultHttpClient();
				final HttpParams params = httpClient.getParams();
				
				try {
		            HttpGet httpGet = new HttpGet(s);
		            
		            // The socket read timeout is 10000 ms, which is 10 seconds.
		            params.setParameter("http.socket.timeout", new Integer(10000));
					params.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev117207.app163584)");
					
		            // A 3xx reply is not followed, and its body is what gets parsed.
		            HttpClientParams.setRedirecting(params, false); // Don't follow redirects

		            HttpResponse httpResponse = httpClient.execute(httpGet);
		            
		            InputStream inputStream = httpResponse.getEntity().getContent();

		            final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
		            // The body is unwrapped here only when the server declares gzip.
		            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
		                inputStream = new GZIPInputStream(inputStream);
		            }

		            try {
		            	FeedInputStream feedInputStream = new FeedInputStream(inputStream);
			            in = new PushbackInputStream(feedInputStream, 1024);

			            // Up to 1024 bytes are sniffed to pick handlers. The pushback buffer above
			            // must be at least this size, or unread() throws. One read may return
			            // fewer bytes, so a root element past the first chunk is missed and both
			            // RSS and Atom are tried.
			            byte buf[] = new byte[1024];
			            int amountRead = in.read(buf);
			            String s1 = new String(buf);
			            final String firstBitMessage = "Fist bit is: " + s1;
			            final String amountReadMessage = "Amount read is: " + amountRead;
			            boolean bRDF = s1.contains("<rdf:RDF");
			            boolean bAtom = s1.contains("<feed");
			            boolean bRSS = s1.contains("<rss");
			            final String rdfMessage = "bRDF: " + bRDF;
			            final String atomMessage = "bAtom: " + bAtom;
			            final String rssMessage = "bRSS: " + bRSS;
			            
						// No known root element found, so try both RSS and Atom
						if (!bRDF && !bAtom && !bRSS) {
							bRSS = true;
							bAtom = true;
						}
			            
						// Push the sniffed bytes back so the parser reads the whole document
			            if (amountRead > 0) { in.unread(buf, 0, amountRead); }

				        final Object exp = FeedParser.DEFAULTS;
				        final FeedParserFactory factory = parserFactory;
				        final ArrayList localList = new ArrayList();
				        // RDF feeds get two handlers: one for the feed and one for media.
				        if (bRDF) {
					        factory.addHandler(localList, new RdfFeedHandler(), bHasMedia, bYouTubeFeed, true);
					        factory.addHandler(localList, new RdfMediaHandler(), bHasMedia, bYouTubeFeed, true);
				        }
				        
				        if (bRSS) { factory.addHandler(localList, new RssRules(bHasMedia), bHasMedia, bYouTubeFeed, true); }
				        if (bAtom) { factory.addHandler(localList, new AtomFeedHandler(), bHasMedia, bYouTubeFeed, true); }
				        final ElementHandler[] arrayOfHandler = (ElementHandler[])localList.toArray(new ElementHandler[localList.size()]);
				        FeedParser localParserImpl = new FeedParser(arrayOfHandler);
				        final FeedParser parser = RssService.feedParser;
				        // Published in the static field so onDestroy can stop this parse.
				        RssService.feedParser = localParserImpl;
				        localParserImpl.parse(in, feedSink);
			        } catch (FeedParseException e) {
			        	postError(getString(R.string.error_parsing_xml));
			        	e.getMessage();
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
	        } else {
	        	// This branch does no sniffing. It always parses as RSS with media enabled and
	        	// sends a user agent without the Mozilla prefix.
	        	String s = url;
	        	long l = channelId;
	        	final ContentResolver resolver = getContentResolver();
	        	feedSink = new FeedSink(resolver, l, true, false);
	        	System.setProperty("httpclient.useragent", "com.mivorio.dev117207.app163584");
	    		final DefaultHttpClient httpClient = new DefaultHttpClient();
	    		final HttpParams params = httpClient.getParams();
	    		try {
	    			final HttpGet httpGet = new HttpGet(s);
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

				        final Object localObjectMapper = FeedParser.DEFAULTS;
				        final FeedParserFactory factory = parserFactory;
				        final ArrayList localList = new ArrayList();
				        factory.addHandler(localList, new RssRules(true), true, false, false);
				        final ElementHandler[] arrayOfHandler = (ElementHandler[])localList.toArray(new ElementHandler[localList.size()]);
				        FeedParser localParserImpl = new FeedParser(arrayOfHandler);
				        feedParser = localParserImpl;
				        localParserImpl.parse(in, feedSink);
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

			// Decremented after both branches, whatever the outcome, so the count returns to its
			// value before this intent.
			activeRequests--;

			if (activeRequests == 0) {
				final Intent feedStatus2 = new Intent();
				feedStatus2.setAction("com.mivorio.dev117207.app163584.intent.action.FEED_PROCESSED");
				feedStatus2.addCategory(Intent.CATEGORY_DEFAULT);
				feedStatus2.putExtra("URL", url);
				feedStatus2.putExtra("STARTING", false);
				sendBroadcast(feedStatus2);
			}

			// Cleared so onDestroy does not stop a parser that has already finished.
			if (feedParser != null) { feedParser = null; }
		}
  }
}
