/*
 * Runs WebViewer's loads on the main looper. MSG_LOAD_URL carries a URL for WebClient.loadUrl, and
 * MSG_LOAD_DATA carries an HTML string, shown as UTF-8 text/html with no base URL.
 */
package com.gartetor.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class WebViewerHandler extends Handler {

    private final WebViewer viewer;

    public WebViewerHandler(WebViewer viewer) {
        super(Looper.getMainLooper());
        this.viewer = viewer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WebViewer.MSG_LOAD_URL:
                viewer.webClient.loadUrl((String) msg.obj);
                break;
            case WebViewer.MSG_LOAD_DATA:
                viewer.webClient.getWebView().loadDataWithBaseURL(null, (String) msg.obj, "text/html", "utf-8", null);
                break;
        }
    }
}
