/*
 * Page events that WebClient forwards to its owner: load start and finish, load and SSL errors,
 * titles, link loads, visited history and history steps. The onGoBackOrForward step is a history
 * offset, for example -1 for a single step back.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * WebClient的回调，由使用它的页面实现
 */
public interface WebViewCallback {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    void onReceivedTitle(WebView view, String title);

    boolean onOverridUrlLoading(WebView view, String url);

    void onUpdateVisitedHistory(WebView view, String url, boolean isReload);

    void onGoBackOrForward(int step);
}
