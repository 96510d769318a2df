/*
 * Tests WebViewer as opened from a url extra, and provides the static helpers the other test
 * classes import. open builds and starts the activity and then idles. idle runs work posted to the
 * main looper. view finds a view by resource name, loaded reads the WebView's last loaded URL, and
 * load sends a URL through the viewer and waits for it. The @After method resets the static app
 * mode so a night-mode test does not affect later tests.
 */
package com.gartetor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.chaoxing.core.ResourceUtil;
import com.gartetor.Constants;
import com.gartetor.util.NetUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WebViewer as its Intent opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

    static WebViewer open(String url) {
        WebViewer viewer = Robolectric.buildActivity(WebViewer.class, new Intent().putExtra("url", url)).setup().get();
        // Work posted to the main looper, such as WebViewerHandler messages, runs only when this
        // drains it.
        idle();
        return viewer;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View view(WebViewer viewer, String id) {
        // Ids are looked up by name at run time through ResourceUtil.
        return viewer.findViewById(ResourceUtil.getId(viewer, id));
    }

    static String loaded(WebViewer viewer) {
        return shadowOf(viewer.webClient.getWebView()).getLastLoadedUrl();
    }

    static void load(WebViewer viewer, String url) {
        viewer.loadUrl(url);
        idle();
    }

    @After
    public void dayMode() {
        Constants.KEY_APP_MODE = 0;
    }

    @Test
    public void opensTheIntentUrlWithJavaScriptAndTheAppUserAgent() {
        WebViewer viewer = open("https://example.org/page");
        WebView webView = viewer.webClient.getWebView();
        assertEquals("https://example.org/page", loaded(viewer));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(NetUtil.USER_AGENT));
    }

    @Test
    public void emptyUrlLoadsNothingAndTellsTheListener() {
        WebViewer viewer = open("");
        RecordingCallback listener = new RecordingCallback();
        viewer.webClient.setListener(listener);
        // An empty URL loads nothing, hides the panel, and reports error -2 with "url is empty",
        // followed by the failing URL as given.
        load(viewer, "");
        assertNull(loaded(viewer));
        assertEquals(View.GONE, view(viewer, "pbWebClientWait").getVisibility());
        load(viewer, null);  // an Intent with no "url" extra
        assertNull(loaded(viewer));
        assertEquals(Arrays.asList("error -2 url is empty ", "error -2 url is empty null"), listener.events);
    }

    @Test
    public void offlineShowsTheToastAndReloadLinkButStillLoadsFiles() {
        ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so NetUtil reports offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        WebViewer viewer = open("https://example.org/");
        RecordingCallback listener = new RecordingCallback();
        viewer.webClient.setListener(listener);
        // An http URL is refused while offline: a toast, a hidden panel, a visible reload link,
        // and error -2 with the toast text.
        load(viewer, "http://example.org/other");

        String noNetwork = viewer.getString(ResourceUtil.getStringId(viewer, "message_no_network"));
        assertNull(loaded(viewer));
        assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(viewer, "pbWebClientWait").getVisibility());
        assertEquals(View.VISIBLE, view(viewer, "tvReload").getVisibility());
        assertEquals(Arrays.asList("error -2 " + noNetwork + " http://example.org/other"), listener.events);

        // file: URLs still load while offline.
        load(viewer, "file:///sdcard/page.html");
        assertEquals("file:///sdcard/page.html", loaded(viewer));
    }

    @Test
    public void nightModeMarksEachLoadedUrlOnce() {
        Constants.KEY_APP_MODE = 1;
        WebViewer viewer = open("https://example.org/a");
        // Night mode appends m_o_d_e=nightmode with ? or &, depending on whether a query is
        // present, and leaves a URL that already carries it unchanged.
        assertEquals("https://example.org/a?m_o_d_e=nightmode", loaded(viewer));
        load(viewer, "https://example.org/a?x=1");
        assertEquals("https://example.org/a?x=1&m_o_d_e=nightmode", loaded(viewer));
        load(viewer, "https://example.org/a?m_o_d_e=nightmode");
        assertEquals("https://example.org/a?m_o_d_e=nightmode", loaded(viewer));
    }

    @Test
    public void loadDataShowsTheHtml() {
        WebViewer viewer = open("https://example.org/");
        viewer.loadData("<p>hello</p>");
        idle();
        // The HTML reaches loadDataWithBaseURL unchanged.
        assertEquals("<p>hello</p>", shadowOf(viewer.webClient.getWebView()).getLastLoadDataWithBaseURL().data);
    }
}
