/*
 * Runs WebClient inside a freshly opened WebViewer. Each test calls the WebViewClient,
 * WebChromeClient or download listener that WebClient registered on the WebView, then checks the
 * views, the WebView's recorded calls and what a RecordingCallback heard. JUnit creates a new
 * instance for each test method, so the fields open a new viewer every time. ShadowPostingWebView
 * replaces the WebView shadow for the whole class so that posted requests can be read.
 */
package com.gartetor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.chaoxing.core.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.gartetor.ui.WebViewerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WebClient as WebViewer creates it, with the test playing the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebClientTest.ShadowPostingWebView.class)
public class WebClientTest {

    /** Robolectric's WebView does not record postUrl; this one does. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * The last post target and body; both are null until postUrl runs.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private final WebViewer viewer = open("https://example.org/");
    private final WebClient client = viewer.webClient;
    private final WebView webView = client.getWebView();
    /**
     * The WebViewClient that WebClient set on the WebView; tests call it directly in place of real
     * page loading.
     */
    private final WebViewClient engine = shadowOf(webView).getWebViewClient();
    private final RecordingCallback listener = new RecordingCallback();

    @Test
    public void postSendsTheParamsAsTheBody() {
        ShadowPostingWebView shadow = Shadow.extract(webView);
        // With 1 as the third argument, the load goes out through postUrl, and the params string
        // becomes the body bytes.
        client.loadUrlInternal("https://example.org/form", "", 1, "a=1&b=2");
        assertEquals("https://example.org/form", shadow.postedUrl);
        assertEquals("a=1&b=2", new String(shadow.postedData));
        // A null params string posts an empty body rather than null.
        client.loadUrlInternal("https://example.org/empty", "", 1, null);
        assertEquals("https://example.org/empty", shadow.postedUrl);
        assertEquals(0, shadow.postedData.length);
    }

    @Test
    public void historyMovesAndTellsTheListenerTheStep() {
        client.setListener(listener);
        // Three pushed entries leave entry 3 current.
        shadowOf(webView).pushEntryToHistory("https://example.org/1");
        shadowOf(webView).pushEntryToHistory("https://example.org/2");
        shadowOf(webView).pushEntryToHistory("https://example.org/3");
        // With history to go back to, a back press steps back and reports -1 instead of closing.
        viewer.onBackPressed();
        assertEquals("https://example.org/2", webView.getUrl());
        client.goForward();
        assertEquals("https://example.org/3", webView.getUrl());
        client.goToHistoryOffset(-1);
        // From entry 2, going to the first page is a single step and reports -1, so the events
        // read -1, 1, -1, -1.
        client.goToFirstPage();
        assertEquals("https://example.org/1", webView.getUrl());
        assertEquals(Arrays.asList("step -1", "step 1", "step -1", "step -1"), listener.events);
        assertFalse(viewer.isFinishing());
        // At the first entry, a back press finishes the activity.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void pageStartShowsTheLoadingPanelAndFinishHidesIt() {
        client.setListener(listener);
        View panel = view(viewer, "pbWebClientWait");
        TextView text = (TextView) view(viewer, "tvLoading");
        // Start shows the panel with the default loading text, and finish hides it.
        engine.onPageStarted(webView, "https://example.org/", null);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(viewer.getString(ResourceUtil.getStringId(viewer, "loading_data_please_wait")),
                text.getText().toString());
        engine.onPageFinished(webView, "https://example.org/");
        assertEquals(View.GONE, panel.getVisibility());
        // Shows the panel with custom text and sends the listener nothing, so events hold only
        // start and finish.
        client.showLoadingMessage("uploading");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("uploading", text.getText().toString());
        assertEquals(Arrays.asList("started https://example.org/", "finished https://example.org/"), listener.events);
    }

    @Test
    public void loadErrorShowsTheReloadLinkAndCacheMissReloadsOncePerUrl() {
        client.setListener(listener);
        View reloadLink = view(viewer, "tvReload");
        // An ordinary error shows the reload link and reaches the listener.
        engine.onReceivedError(webView, -6, "net::ERR_CONNECTION_REFUSED", "https://example.org/");
        assertEquals(View.VISIBLE, reloadLink.getVisibility());
        assertEquals(Arrays.asList("error -6 net::ERR_CONNECTION_REFUSED https://example.org/"), listener.events);

        // A cache miss is answered with a reload, at most once per failing URL, and is not
        // reported: a second miss for /a adds no reload, /b adds one, and events keep a single
        // entry.
        engine.onReceivedError(webView, -1, "net::ERR_CACHE_MISS", "https://example.org/a");
        engine.onReceivedError(webView, -1, "net::ERR_CACHE_MISS", "https://example.org/a");
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        engine.onReceivedError(webView, -1, "net::ERR_CACHE_MISS", "https://example.org/b");
        assertEquals(2, shadowOf(webView).getReloadInvocations());
        assertEquals(1, listener.events.size());

        // Without a reload listener, the link reloads the WebView; once a listener is set, it is
        // called instead of the reload.
        reloadLink.performClick();
        assertEquals(3, shadowOf(webView).getReloadInvocations());
        List<String> reloads = new ArrayList<>();
        client.setOnReloadListener(() -> reloads.add("reload"));
        reloadLink.performClick();
        assertEquals(3, shadowOf(webView).getReloadInvocations());
        assertEquals(Arrays.asList("reload"), reloads);
    }

    @Test
    public void sslErrorStopsTheLoadUnlessAListenerDecides() {
        List<String> answers = new ArrayList<>();
        // Records which of proceed and cancel the client calls.
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://example.org/");
        engine.onReceivedSslError(webView, handler, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text includes the primary error code.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("SSL错误码为：" + SslError.SSL_UNTRUSTED));
        // The positive button also ends in cancel, and nothing is reloaded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("cancel"), answers);  // a bad certificate is never accepted
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        engine.onReceivedSslError(webView, handler, error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("cancel", "cancel"), answers);

        client.setListener(listener);
        // With a listener set, the error goes to it alone: the handler gets no further call.
        engine.onReceivedSslError(webView, handler, error);
        assertEquals(Arrays.asList("ssl " + SslError.SSL_UNTRUSTED), listener.events);
        assertEquals(2, answers.size());
    }

    @Test
    public void javaScriptEventsRunInThePage() {
        // Each call loads a javascript: URL. With no arguments only the quoted event name is
        // passed, and arguments follow as raw JSON.
        client.triggerJsEvent("OPEN");
        assertEquals("javascript:jsBridge.trigger('OPEN')", loaded(viewer));
        client.triggerJsEventWithArgs("OPEN", "{\"id\":2}");
        assertEquals("javascript:jsBridge.trigger('OPEN', {\"id\":2})", loaded(viewer));
        client.sendRefreshEvent();
        assertEquals("javascript:jsBridge.trigger('CLIENT_REFRESH_EVENT')", loaded(viewer));
        client.evaluateJs("window.scrollTo(0, 0)");
        assertEquals("javascript:window.scrollTo(0, 0)", loaded(viewer));
    }

    @Test
    public void downloadOpensTheUrlInAViewingApp() {
        // Starting a download opens an ACTION_VIEW intent with the file URL as its data.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.org/f.pdf", "ua", "", "application/pdf", 10);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/f.pdf"), started.getData());
    }

    @Test
    public void titlesLinksAndHistoryReachTheListener() {
        client.setListener(listener);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onReceivedTitle(webView, "Page");
        // shouldOverrideUrlLoading returns the listener's answer: false at first, true once
        // claimLinks is set.
        assertFalse(engine.shouldOverrideUrlLoading(webView, "https://example.org/free"));
        listener.claimLinks = true;
        assertTrue(engine.shouldOverrideUrlLoading(webView, "https://example.org/claimed"));
        engine.doUpdateVisitedHistory(webView, "https://example.org/claimed", false);
        client.loadUrlWithBaseUrl("https://example.org/b", "https://example.org/");
        // After loadUrlWithBaseUrl this title does not reach the listener; the expected list ends
        // with the visited entry.
        chrome.onReceivedTitle(webView, "Hidden");
        assertEquals(Arrays.asList("title Page", "link https://example.org/free", "link https://example.org/claimed",
                "visited https://example.org/claimed"), listener.events);
    }

    @Test
    public void zoomTurnsOnAndOff() {
        // One switch sets both zoom support and the built-in zoom controls.
        client.setZoomEnabled(true);
        assertTrue(webView.getSettings().supportZoom());
        assertTrue(webView.getSettings().getBuiltInZoomControls());
        client.setZoomEnabled(false);
        assertFalse(webView.getSettings().supportZoom());
        assertFalse(webView.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void closingDestroysTheWebViewAndEmptiesThePage() {
        // Built with its own controller so the lifecycle can be run through to destroy.
        ActivityController<WebViewer> controller = Robolectric.buildActivity(WebViewer.class,
                new Intent().putExtra("url", "https://example.org/")).setup();
        WebViewer closing = controller.get();
        WebView closingView = closing.webClient.getWebView();
        // Destroying calls WebView.destroy and empties rlContent.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(closingView).wasDestroyCalled());
        assertEquals(0, ((android.view.ViewGroup) view(closing, "rlContent")).getChildCount());
    }
}
