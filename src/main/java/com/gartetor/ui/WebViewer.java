/*
 * Activity that hosts a WebClient and loads the URL passed in its "url" intent extra. onCreate
 * sets the layout first so WebClient can find its views, with onPreInit before and onInitExtras
 * after WebClient is built as subclass hooks. Loads are posted as messages to WebViewerHandler
 * rather than run directly.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.chaoxing.core.ResourceUtil;
import com.gartetor.util.LogUtil;

public class WebViewer extends com.chaoxing.core.BaseActivity {

    private final String TAG = WebViewer.class.getSimpleName();
    protected static final int FLAGS_DEFAULT = 1026561;

    protected static final int MSG_LOAD_URL = 1;
    protected static final int MSG_LOAD_DATA = 2;

    /**
     * Request code WebClient's file chooser starts with, so results should be matched against it.
     */
    public static final int REQUEST_CODE_CHOOSER = 12;

    protected String url;
    public WebClient webClient;

    protected GestureDetector gestureDetector;

    protected Handler handler = new WebViewerHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
        onPreInit();
        // WebClient looks up its views in this activity, so initLayout must run first.
        webClient = new WebClient(this);
        onInitExtras();
        initGestureDetector();

        loadIntentUrl();
    }

    public void onInitExtras() {

    }

    public void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new WebViewerGestureListener(this, this));
    }

    protected void initLayout() {
        setContentView(ResourceUtil.getResourceId(this, "layout", "webviewer"));
    }

    protected void loadIntentUrl() {
        url = getIntent().getStringExtra("url");
        loadUrl(url);
    }

    public void loadUrl(String url) {
        // The URL is posted with MSG_LOAD_URL, so it is handled by WebViewerHandler after onCreate
        // returns.
        handler.obtainMessage(MSG_LOAD_URL, url).sendToTarget();
    }

    protected void loadData(String data) {
        handler.obtainMessage(MSG_LOAD_DATA, data).sendToTarget();
    }

    protected void onPreInit() {

    }

    protected void goBackOrFinish() {
        if (webClient.canGoBack()) {
            webClient.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.log(TAG, "onResume");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the gesture detector consumes an event it is not dispatched to the views.
        return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    protected void onDestroy() {
        LogUtil.log(TAG, "onDestroy");
        super.onDestroy();
        // The WebView is destroyed after the base class's own teardown.
        webClient.destroyWebView();
    }

}
