/*
 * Appends one text line for each callback to events, in call order, so a test can compare the
 * whole sequence at once. Each line starts with a word for the callback, followed by its
 * arguments.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/** A screen's listener that writes down what WebClient tells it. */
class RecordingCallback implements WebViewCallback {
    final List<String> events = new ArrayList<>();
    /**
     * The value onOverridUrlLoading returns; false by default, so links are not claimed.
     */
    boolean claimLinks;

    public void onPageStarted(WebView view, String url, Bitmap favicon) { events.add("started " + url); }
    public void onPageFinished(WebView view, String url) { events.add("finished " + url); }
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // String concatenation prints a null argument as "null", as the empty-url test expects.
        events.add("error " + errorCode + " " + description + " " + failingUrl);
    }
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { events.add("ssl " + error.getPrimaryError()); }
    public void onReceivedTitle(WebView view, String title) { events.add("title " + title); }
    public boolean onOverridUrlLoading(WebView view, String url) { events.add("link " + url); return claimLinks; }
    public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) { events.add("visited " + url); }
    public void onGoBackOrForward(int step) { events.add("step " + step); }
}
