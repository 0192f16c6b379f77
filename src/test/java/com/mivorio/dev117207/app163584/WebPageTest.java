/*
 * Robolectric tests of Facebook15965, reading its webView and showProgress fields directly. The
 * first test checks which URL is loaded: the string resource with no extras, or an asset path when
 * the NAVIGATION_PAGE extra is set. The second test drives one activity through the refresh item,
 * the back key, the chrome client's title and progress callbacks, and the download listener. The
 * item() helper builds the ActionBarSherlock menu items that the activity's onOptionsItemSelected
 * expects.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void loadsHomePageOrNamedAssetPage() {
        Facebook15965 home = Robolectric.buildActivity(Facebook15965.class).setup().get();
        assertEquals(home.getString(R.string.Facebook15965_webview_content),
                shadowOf(home.webView).getLastLoadedUrl());

        // The extra is appended after the activity's asset folder, so "/page.html" needs its
        // leading slash to give ".../Facebook15965/page.html".
        Intent intent = new Intent().putExtra("com.mivorio.dev117207.app163584.NAVIGATION_PAGE", "/page.html");
        Facebook15965 page = Robolectric.buildActivity(Facebook15965.class, intent).setup().get();
        assertEquals("file:///android_asset/Facebook15965/page.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void refreshBackTitleProgressAndDownload() {
        Facebook15965 activity = Robolectric.buildActivity(Facebook15965.class).setup().get();
        WebView webView = activity.webView;
        ShadowWebView shadow = shadowOf(webView);
        activity.invalidateOptionsMenu();

        // refresh reloads the page
        activity.onOptionsItemSelected(item(R.id.refresh));
        // The shadow counts reload() calls and loads nothing.
        assertEquals(1, shadow.getReloadInvocations());

        // back steps through the page history first, then leaves
        shadow.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // the page title becomes the screen title
        shadow.getWebChromeClient().onReceivedTitle(webView, "Served page");
        assertEquals("Served page", activity.getTitle().toString());

        // the progress indicator shows while loading and hides at 100
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(activity.showProgress);
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(activity.showProgress);

        // a download link opens a view intent
        shadow.getDownloadListener().onDownloadStart("http://127.0.0.1/file.mp3", "ua", "", "audio/mpeg", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/file.mp3", view.getDataString());
    }

    static MenuItem item(int id) {
        // RoboMenuItem carries just the id. MenuItemWrapper adapts that platform item to the
        // ActionBarSherlock MenuItem type that the activity's handler takes.
        return new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(id));
    }
}
