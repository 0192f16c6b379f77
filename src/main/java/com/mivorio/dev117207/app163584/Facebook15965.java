/*
 * Hosts a WebView that shows one of three things: an asset page named in the launching intent, a
 * restored history, or a start address from string resources. onCreate configures the WebView and
 * installs two handlers. WebChromeHandler feeds page progress into the showProgress flag and the
 * refresh menu item, and that item exists only after onCreateOptionsMenu has run. Lifecycle
 * callbacks report to SessionTracker, and they pause or resume the WebView and cookie syncing in
 * step with the activity.
 */
package com.mivorio.dev117207.app163584;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Facebook15965 extends SherlockActivity {
	WebView webView;
	private MenuItem refreshItem;
	
	/** Initial/last actionBarMode of this SherlockActivity */
	int actionBarMode = -1;

	/**
	 * Looks up a public no-argument WebView method by name and calls it reflectively; a missing
	 * method or a failing call is swallowed, and without a WebView nothing is tried.
	 */
	private void invokeWebViewMethod(String methodName) {
	    if (webView != null) {
	        try {
	            @SuppressWarnings("rawtypes")
				Class[] noParams = {};
	            Method m = WebView.class.getMethod(methodName, noParams);
	            Object[] args = {};
	            m.invoke(webView, args);
	        } catch (NoSuchMethodException ignore) {
	        } catch (IllegalAccessException ignore) {
	        } catch (InvocationTargetException ignore) {
	        }
	    }
	}
	
	/**
	 * Replaces the refresh item's view with an indeterminate progress layout; before the menu
	 * exists refreshItem is null and this does nothing.
	 */
	protected final void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	/**
	 * Clearing the action view gives the item back its normal look.
	 */
	protected final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	boolean unusedFlag = false;
	/** If this flag is set, a progressbar will be displayed in the action bar*/
	boolean showProgress = false;
	private int progressVisibility = -1;
	/** Switch for geolocation API */
	boolean geolocationEnabled = false;
	/** Switch for zoom controls: */
	private boolean zoomEnabled = true;

	@Override
	public void onBackPressed() {
		SessionTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook15965);

		/* Get the actionBarMode and apply it */
		if (actionBarMode == -1) {
			// -1 marks a mode not read yet, so the helper is asked once per instance; onStart
			// reapplies the stored value.
			actionBarMode = ActionBarHelper.getActionBarMode(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false);
			ActionBarHelper.setActionBarMode(actionBar, actionBarMode);
		}
		
		// The manager must exist before onPause and onResume call getInstance on it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeHandler());
		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new WebViewClientHandler());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name, so a package "a.b" keeps its databases under
		// /data/data/a.b/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Plugin state is only set above ECLAIR_MR1.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// One flag drives all four zoom-related settings together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new DownloadHandler(this));
		
		String url = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			url = intent.getStringExtra("com.mivorio.dev117207.app163584.NAVIGATION_PAGE");
		}
		
		if ((url != null) && (!url.equals(""))) {
			url = "file:///android_asset/Facebook15965" + url;
			// Load the asset page named in the intent
			webView.loadUrl(url);
		} else {
			if (savedInstanceState != null) {
				// Restore existing webView content from saved instance
				webView.restoreState(savedInstanceState);
			} else {
				// Load initial webView content:
				String homeURL = getString(R.string.Facebook15965_webview_content);
				webView.loadUrl(homeURL);
			}
		}
		
		
		SessionTracker.onCreate();
		StartupHelper.start(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    // Id 0 builds the about dialog; other ids get the default handling.
	    switch(id) {
	    case 0: // About dialog
	    	dialog = AboutDialogFactory.createAboutDialog(this);
	        break;
	    default:
	    	dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addMenuItems(inflater, menu, false);

		// If a page began loading before the menu existed, showProgress replays the indicator on
		// the item just found.
		refreshItem = menu.findItem(R.id.refresh);
		
		if (showProgress) {
			showProgressIndicator();
		}

    	return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		SessionTracker.onDestroy();
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back first steps through the page history and is consumed; only with no history left
    	// does it reach the default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
    		webView.goBack();
	        return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	    // Refresh reloads the current page; other items go to ActionBarHelper, then to the
	    // superclass.
	    case R.id.refresh:
	    	if (webView != null) {
	    		webView.reload();
	    	}
	        return true;
        default:
			if (ActionBarHelper.handleMenuItem(this, item)) {
				return true;
			}
        }
		return super.onOptionsItemSelected(item);
    }
        
    @Override
    protected void onPause() {
		SessionTracker.pauseSession();
		SessionTracker.onPause();
        super.onPause();
        // The WebView is paused after the activity, and cookie syncing stops until onResume
        // restarts it.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }
    
   	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	}
   	
    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause in reverse order, with the session tracker told last.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
		SessionTracker.onResume(this);
    }
    
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the WebView history that onCreate restores when the intent names no asset page.
        webView.saveState(outState);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		SessionTracker.onStart();
		
		/* Set the actionbar mode again */
		ActionBarHelper.restoreActionBarMode(this.getSupportActionBar(), actionBarMode);
	}    	
	
	@Override
	protected void onStop() {
		super.onStop();
		SessionTracker.onStop();
	}


	/** Shows the loading progress in the action bar and takes over the page title. */
	private class WebChromeHandler extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
	    	// 100 means the page finished; any lower value shows the spinner and sets showProgress
	    	// for a menu created mid-load.
	    	if (progress == 100) {
				progressVisibility = android.view.Window.PROGRESS_VISIBILITY_OFF;
				showProgress = false;
				hideProgressIndicator();
	    	} else {
	    		// progress < 100
				progressVisibility = android.view.Window.PROGRESS_VISIBILITY_ON;
				showProgress = true;
				showProgressIndicator();

	    	}
		}
		
        @Override
        public void onReceivedTitle(WebView view, String title) {	
    		// A null title is skipped, so the activity keeps its previous one.
    		if (title != null) {
    			Facebook15965.this.setTitle(title);
    		}
        }
	}

	/**
	 * Setting any WebViewClient, even one overriding nothing, keeps clicked links loading in this
	 * WebView instead of passing them to another app.
	 */
	private class WebViewClientHandler extends WebViewClient {
	}
}
