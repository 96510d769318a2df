/*
 * Wraps a WebView that lives inside a pull-to-refresh container, wiring the loading and reload
 * views, the page and chrome callbacks, file chooser intents and JavaScript event dispatch around
 * it. Each constructor binds views, builds both client objects, then configures the WebView, in
 * that order, because configuration installs the clients on the bound view. Loads go through
 * loadUrlInternal, which checks the network, records currentUrl and may append a night-mode query
 * parameter before a GET or POST. Page events flow from the two inner clients into the
 * WebViewCallback listener when one is set, with local fallbacks when it is null.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.chaoxing.core.ResourceUtil;
import com.chaoxing.core.util.DialogManager;
import com.chaoxing.core.util.TextUtil;
import com.chaoxing.core.widget.CustomDialog;
import com.gartetor.Constants;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshWebView;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WebClient {
    /**
     * Values for fileChooserType; openFileChooser maps each to its own chooser intent, and any
     * other value falls back to the general chooser offering camera, camcorder and sound recorder.
     */
    public static final String TYPE_FILE = "file";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_IMAGE_FILE = "image_file";

    private ViewGroup contentLayout;
    protected View loadingView;
    private TextView reloadView;
    protected View titleView;
    protected WebView webView;
    PullToRefreshWebView refreshContainer;
    protected String currentUrl;
    protected Activity activity;
    protected WebViewCallback listener;
    protected MyWebViewClient webViewClient;
    protected MyWebChromeClient webChromeClient;
    /**
     * Read by configureWebView through setZoomEnabled, so a subclass that changes it must call
     * setZoomEnabled again after construction for the WebView to follow.
     */
    protected boolean zoomEnabled = false;

    private boolean refreshEnabled;

    /**
     * Upload callback of the chooser in progress; while it is non-null further chooser requests
     * are ignored, so the code handling the chooser result must clear it through
     * setFileChooserCallback.
     */
    private ValueCallback<Uri> fileChooserCallback;
    /**
     * Absolute path the last camera intent was told to write its photo to, replaced each time a
     * camera intent is built.
     */
    private String cameraImagePath;
    protected String fileChooserType = TYPE_IMAGE;
    /**
     * When set, reload() calls it instead of reloading the WebView, which also changes the reload
     * view's click and the cache-miss retry.
     */
    private OnReloadListener reloadListener;

    /**
     * Views are looked up in the activity's content, so its layout must already be set; webView
     * only exists after bindViews, which is why configureWebView runs last.
     */
    public WebClient(Activity activity) {
        this.activity = activity;
        bindViews(activity);
        webViewClient = new MyWebViewClient();
        webChromeClient = new MyWebChromeClient();
        configureWebView(webView);
    }

    public WebViewCallback getListener() {
        return listener;
    }

    public void setListener(WebViewCallback listener) {
        this.listener = listener;
    }

    public void setFileChooserType(String type) {
        this.fileChooserType = type;
    }

    /**
     * 绑定控件
     */
    protected void bindViews(Activity activity) {
        // Each view is found by resource name, so a layout without "refresh_container" leaves
        // refreshContainer null and the calls below fail; loading and reload views may be absent
        // and are null-checked later.
        contentLayout = activity.findViewById(ResourceUtil.getResourceId(this.activity, "id", "rlContent"));
        loadingView = activity.findViewById(ResourceUtil.getResourceId(this.activity, "id", "pbWebClientWait"));
        reloadView = activity.findViewById(ResourceUtil.getId(this.activity, "tvReload"));
        titleView = activity.findViewById(ResourceUtil.getResourceId(this.activity, "id", "title"));
        refreshContainer = activity.findViewById(ResourceUtil.getResourceId(this.activity, "id", "refresh_container"));
        // When reached from the one-argument constructor refreshEnabled has not been set yet, so
        // pull-to-refresh is disabled there.
        if (!refreshEnabled) {
            refreshContainer.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // The WebView used throughout is the one owned by the refresh container.
        webView = refreshContainer.getRefreshableView();
        refreshContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                try {
                    // A pull is forwarded to the page as jsBridge.trigger('CLIENT_TRIGGER_EVENT',
                    // {"eventCode":1}); the indicator is closed right after dispatch, without
                    // waiting for the page.
                    JSONObject obj = new JSONObject();
                    obj.put("eventCode", 1);
                    triggerJsEventWithArgs("CLIENT_TRIGGER_EVENT", obj.toString());
                    refreshContainer.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        if (reloadView != null) {
            hideReload();
            // The reload text is parsed as HTML, so the string resource may carry markup.
            reloadView.setText(Html.fromHtml(activity.getString(ResourceUtil.getStringId(activity, "webview_reload"))));
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }

    /**
     * The content layout is emptied before the WebView is destroyed, detaching it first; the
     * WebView cannot be used after this call.
     */
    public void destroyWebView() {
        contentLayout.removeAllViews();
        webView.clearCache(false);
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Same sequence as the activity constructor, but views are searched under rootView;
     * refreshEnabled stays false, so pull-to-refresh is disabled.
     */
    public WebClient(Activity activity, View rootView) {
        this.activity = activity;
        bindViews(rootView);
        webViewClient = new MyWebViewClient();
        webChromeClient = new MyWebChromeClient();
        configureWebView(webView);
    }

    /**
     * refreshEnabled is assigned before bindViews because bindViews reads it to decide whether to
     * disable the refresh container.
     */
    public WebClient(Activity activity, View rootView, boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        this.activity = activity;
        bindViews(rootView);
        webViewClient = new MyWebViewClient();
        webChromeClient = new MyWebChromeClient();
        configureWebView(webView);
    }

    /**
     * 绑定控件
     */
    protected void bindViews(View rootView) {
        // Same binding as the activity variant, but searched under rootView and with its context
        // used for the reload string.
        contentLayout = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "rlContent"));
        loadingView = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "pbWebClientWait"));
        reloadView = rootView.findViewById(ResourceUtil.getId(activity, "tvReload"));
        titleView = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "title"));
        refreshContainer = rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "refresh_container"));
        if (!refreshEnabled) {
            refreshContainer.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        webView = refreshContainer.getRefreshableView();
        refreshContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("eventCode", 1);
                    triggerJsEventWithArgs("CLIENT_TRIGGER_EVENT", obj.toString());
                    refreshContainer.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        if (reloadView != null) {
            hideReload();
            reloadView.setText(Html.fromHtml(rootView.getContext().getString(ResourceUtil.getStringId(rootView.getContext(), "webview_reload"))));
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }

    /**
     * 配置webView
     *
     * @param webView
     */
    protected void configureWebView(WebView webView) {
        // setZoomEnabled acts on the webView field rather than this parameter; the two are the
        // same object when called from the constructors.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        setZoomEnabled(zoomEnabled);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 缓存模式如下：
        // LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        // LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDomStorageEnabled(true);

        // The app's marker is appended to the default user agent, keeping the platform part
        // intact.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + NetUtil.USER_AGENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.WHITE);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Both clients were created by the constructor before this call; installing them here is
        // what routes page and chrome events to the inner classes.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Downloads are not handled in the WebView; the URL is handed to another app.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    public MyWebViewClient getWebViewClient() {
        return webViewClient;
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The URL is opened with ACTION_VIEW in a new task, leaving the download to whichever
            // app resolves it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public void showLoading() {
        hideReload();
        // A null message makes showLoadingMessage use the default loading string.
        showLoadingMessage(null);
    }

    public void showLoadingMessage(String message) {
        hideReload();
        if(loadingView!=null){
	        loadingView.setVisibility(View.VISIBLE);
	        TextView loadingTextView = loadingView.findViewById(ResourceUtil.getResourceId(activity, "id", "tvLoading"));
	        if (loadingTextView != null) {
	            // Null or empty messages show the "loading_data_please_wait" resource; the
	            // resource id is passed to setText, which resolves it as a string.
	            if (StringUtil.isEmpty(message)) {
	                loadingTextView.setText(ResourceUtil.getResourceId(activity, "string", "loading_data_please_wait"));
	            } else {
	                loadingTextView.setText(message);
	            }
	        }
        }
    }

    public void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    public void showReload() {
        if (reloadView != null)
            reloadView.setVisibility(View.VISIBLE);
    }

    public void hideReload() {
        if (reloadView != null)
            reloadView.setVisibility(View.GONE);
    }

    /**
     * @param url 目标路径
     */
    protected void loadUrlWith(WebView view, String url) {
        // Subclass hook for loading on a given WebView; it skips the network check and night-mode
        // handling of loadUrlInternal.
        loadUrlOn(view, url);
    }

    public void loadUrlOn(WebView view, String url) {
        view.loadUrl(url);
    }

    public void loadUrl(String url) {
        // An empty base URL leaves currentUrl empty, which is what lets onReceivedTitle pass page
        // titles on to the listener.
        loadUrlWithBaseUrl(url, "");
    }

    public void loadUrlWithBaseUrl(String url, String baseUrl) {
        loadUrlInternal(url, baseUrl, 0, null);
    }

    public void loadUrlInternal(String url, String baseUrl, int httpMethod, String params) {
        if (url == null || !url.startsWith("file://")) {
            // Offline takes priority over an empty URL: the toast, hidden spinner, reload view and
            // an ERROR_HOST_LOOKUP report to the listener happen before the empty check.
            if (!NetUtil.isNetworkAvailable(activity)) {
                ToastUtil.showNoNetwork(activity);
                loadingView.setVisibility(View.GONE);
                showReload();
                if (listener != null) {
                    listener.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, activity.getString(ResourceUtil.getResourceId(activity, "string", "message_no_network")), url);
                }
                return;
            }
            if(TextUtil.isEmpty(url)) {
                loadingView.setVisibility(View.GONE);
                if(listener!=null){

                    listener.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "url is empty", url);
                }
                return;
            }
        }
        // currentUrl records the base URL, not the loaded one.
        setCurrentUrl(baseUrl);
        postOrLoad(url, httpMethod, params);
    }

    /**
     * 加载url
     */
    private void postOrLoad(String url, int httpMethod, String params) {
        //判断当前是否是夜间模式
        url = applyNightMode(url);
        // httpMethod 1 means a POST with params as the body (empty when null); every other value
        // is a plain GET load.
        if (httpMethod == 1) {
            if (params == null) {
                params = "";
            }
            webView.postUrl(url,EncodingUtils.getBytes(params, "base64"));
        } else {
            webView.loadUrl(url);
        }
    }

    private String applyNightMode(String url) {
        // Blank input becomes "", which is then loaded as is.
        if (StringUtil.isBlank(url)) {
            url = "";
        } else {
            // In night mode the marker is added once with the right separator, e.g. "page?id=3"
            // becomes "page?id=3&m_o_d_e=nightmode" and "page" becomes "page?m_o_d_e=nightmode"; a
            // URL already containing it is unchanged.
            if(Constants.KEY_APP_MODE==1) {
                if (url.contains("?")) {
                    if (!url.contains("m_o_d_e=nightmode")) {
                        url =  url + "&m_o_d_e=nightmode";
                    }
                } else {
                    if (!url.contains("m_o_d_e=nightmode")) {
                        url = url + "?m_o_d_e=nightmode";
                    }
                }
            }
        }
        return url;
    }

    public void triggerJsEvent(String eventCode) {
        // The event code is placed inside single quotes, so it must not contain a quote itself.
        evaluateJs(String.format("jsBridge.trigger('%s')", eventCode));
    }

    public void triggerJsEventWithArgs(String eventCode, String args) {
        // args is inserted unquoted and must be a valid JavaScript expression, such as a JSON
        // object string.
        evaluateJs(String.format("jsBridge.trigger('%s', %s)", eventCode, args));
    }

    public void evaluateJs(String js) {
        // Script runs by loading a javascript: URL in the current page.
        webView.loadUrl("javascript:" + js);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goBack() {
        webView.goBack();
        if (listener != null) {
            // The listener hears the step after the WebView is asked to move; no check is made
            // that the move was possible.
            listener.onGoBackOrForward(-1);
        }
    }

    public void goToFirstPage() {
        // The current history index is the number of steps back to the first entry, e.g. index 3
        // gives goBackOrForward(-3); at index 0 nothing happens and the listener is not called.
        int backStep = webView.copyBackForwardList().getCurrentIndex();
        if (backStep > 0) {
            webView.goBackOrForward(-backStep);
            if (listener != null) {
                listener.onGoBackOrForward(-backStep);
            }
        }
    }

    public void goForward() {
        webView.goForward();
        if (listener != null) {
            listener.onGoBackOrForward(1);
        }
    }

    public void goToHistoryOffset(int offset) {
        webView.goBackOrForward(offset);
        if (listener != null) {
            listener.onGoBackOrForward(offset);
        }
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * One flag drives zoom support, built-in controls, wide viewport and overview mode together;
     * when zoom is on the on-screen controls are hidden, by reflection below Honeycomb and by
     * setDisplayZoomControls otherwise.
     */
    @SuppressLint("NewApi")
    public void setZoomEnabled(boolean flag) {
        zoomEnabled = flag;
        // During construction webView is already bound when this runs, but a call after
        // setWebView(null) only stores the flag.
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(flag);
            webSettings.setBuiltInZoomControls(flag);
            webSettings.setUseWideViewPort(flag);
            webSettings.setLoadWithOverviewMode(flag);
            if (flag) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    hideZoomControls(webView);
                } else {
                    webView.getSettings().setDisplayZoomControls(false);
                }
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    class MyWebChromeClient extends WebChromeClient {

        /**
         * Holds the full-screen view and its callback while one is shown; both are null otherwise.
         */
        private View myView = null;
        private CustomViewCallback myCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A request arriving while a callback is held only ends the current one and returns,
            // leaving the new view unshown.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }
            titleView.setVisibility(View.GONE);
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The WebView is swapped out of its own parent for the full-screen view, with a black
            // background and landscape orientation; onHideCustomView reverses each step.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.setBackgroundColor(Color.BLACK);
            parent.removeView(webView);
            parent.addView(view);
            myView = view;
            myCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // Only acts when a full-screen view is present; the callback is notified before the
            // WebView is put back into the same parent.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }
                titleView.setVisibility(View.VISIBLE);
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.setBackgroundColor(Color.WHITE);
                parent.removeView(myView);
                parent.addView(webView);
                myView = null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Dialogs use the parent activity when this one is embedded in another, falling back
            // to the activity itself.
            Activity mainActivity = activity.getParent();
            if (mainActivity == null) {
                mainActivity = activity;
            }
            CustomDialog dialog = new CustomDialog(mainActivity);
            dialog.setMessage(message);
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
            // Returning true tells the WebView the alert is handled, and the page waits until OK
            // calls confirm.
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            // Only the first request is served while fileChooserCallback is set; later ones are
            // dropped without answering their callback.
            if (fileChooserCallback == null) {
                fileChooserCallback = uploadFile;
                Intent intent;
                // acceptType is not consulted; fileChooserType alone chooses the intent, and the
                // result comes back to the activity under REQUEST_CODE_CHOOSER.
                if (fileChooserType.equals(TYPE_IMAGE)) {
                    intent = creatImageChooserIntent();
                } else if (fileChooserType.equals(TYPE_IMAGE_FILE)) {
                    intent = createImageFileOpenableIntent();
                } else if (fileChooserType.equals(TYPE_FILE)) {
                    intent = createFileOpenableIntent();
                } else {
                    intent = createDefaultOpenableIntent();
                }
                activity.startActivityForResult(intent, WebViewer.REQUEST_CODE_CHOOSER);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            // Both shorter and longer overloads funnel into the two-argument form; capture is
            // ignored.
            openFileChooser(uploadFile, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            openFileChooser(uploadFile, acceptType);
        }

        private Intent createDefaultOpenableIntent() {
            // Any type may be picked from openable content, with camera, camcorder and sound
            // recorder offered as extra choices.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(),
                    createSoundRecorderIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            return chooser;
        }

        private Intent createImageFileOpenableIntent() {
            // Openable images only, with the camera as an extra choice.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            Intent chooser = createChooserIntent(createCameraIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            return chooser;
        }

        private Intent createFileOpenableIntent() {
            // Any openable content, with no extra capture choices.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            Intent chooser = createChooserIntent();
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            return chooser;
        }

        private Intent creatImageChooserIntent() {
            // Picks from the shared image store instead of openable content, with the camera as an
            // extra choice.
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            Intent chooser = createChooserIntent(createCameraIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            return chooser;
        }

        private Intent createChooserIntent(Intent... intents) {
            // The intents passed in become the initial choices, and the picker set later as
            // EXTRA_INTENT is the main one.
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            return chooser;
        }

        private Intent createCameraIntent() {
            // Building this intent has side effects: it creates the "browser-photos" folder under
            // DCIM and replaces cameraImagePath with a new "<current millis>.jpg" path there.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File externalDataDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                    File.separator + "browser-photos");
            cameraDataDir.mkdirs();
            setCameraImagePath(cameraDataDir.getAbsolutePath() +
                    File.separator + System.currentTimeMillis() + ".jpg");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(getCameraImagePath())));
            return cameraIntent;
        }

        private Intent createCamcorderIntent() {
            return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }

        private Intent createSoundRecorderIntent() {
            return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber,
                                     String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // The dialog cannot be cancelled, so the page waits until OK confirms or No cancels
            // the result.
            Activity mainActivity = activity.getParent();
            if (mainActivity == null) {
                mainActivity = activity;
            }
            CustomDialog dialog = new CustomDialog(mainActivity);
            dialog.setMessage(message);
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            Activity mainActivity = activity.getParent();
            if (mainActivity == null) {
                mainActivity = activity;
            }
            // The user's answer is passed for this origin only and with retain false, so it is not
            // remembered for later requests.
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            AlertDialog dialog = builder.setMessage(origin + "\n请求获取您的位置信息，是否允许？")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    }).setCancelable(false).create();
            dialog.show();
            DialogManager.getInstance().register(dialog);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (StringUtil.isEmpty(currentUrl) && !StringUtil.isEmpty(title) && listener != null) {
                listener.onReceivedTitle(view, title);
            }
        }

    }

    public class MyWebViewClient extends WebViewClient {

        /**
         * Remember the last URL that failed with a cache miss and how many page finishes have
         * passed since, so each such URL is retried once.
         */
        private int mMissCount;
        private String mMissCacheUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (listener != null) {
                if (listener.onOverridUrlLoading(view, url)) {
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        private boolean mLoadError;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset for every new page so isLoadError reflects only the current load.
            mLoadError = false;
            super.onPageStarted(view, url, favicon);
            showLoading();
            if (listener != null) {
                listener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
            if (listener != null) {
                listener.onPageFinished(view, url);
            }

            // Counting from 1 set at the miss, the count goes to 2, then 3, and the third finish
            // clears the URL, so a later cache miss on it can retry again.
            if (mMissCacheUrl != null) {
                if (mMissCount > 2) {
                    mMissCacheUrl = null;
                    mMissCount = 0;
                } else {
                    mMissCount ++;
                }
            }
        }

        public boolean isLoadError() {
            return mLoadError;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A cache miss on a new URL triggers one reload with no reload view or listener
            // report; a repeat on the stored URL is silently dropped.
            mLoadError = true;
            // on a cache miss, reload once per failing url
            if (StringUtil.isEqual(description, "net::ERR_CACHE_MISS")) {
                if (!StringUtil.isEqual(failingUrl, mMissCacheUrl)) {
                    mMissCacheUrl = failingUrl;
                    mMissCount = 1;
                    reload();  // retry
                }
            } else {
                // Other errors show the reload view and go to the listener, or to the default
                // handling when none is set.
                showReload();
                if (listener != null) {
                    listener.onReceivedError(view, errorCode, description,
                            failingUrl);
                } else {
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                }
            }

        }

        @Override
        public void onReceivedSslError(final WebView view,
                                       final SslErrorHandler handler, final SslError error) {
            // Without a listener the user is told the certificate is not trusted, and either
            // button cancels the load.
            showReload();
            if (listener != null) {
                listener.onReceivedSslError(view, handler, error);
            } else {
                Activity mainActivity = activity.getParent();
                if (mainActivity == null) {
                    mainActivity = activity;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                AlertDialog dialog = builder.setTitle("SslError Dialog")
                        .setMessage("SSL错误码为：" + error.getPrimaryError() + "\n证书不可信，已停止加载。")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        }).setCancelable(false).create();
                dialog.show();
                DialogManager.getInstance().register(dialog);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (listener != null) {
                listener.onUpdateVisitedHistory(view, url, isReload);
            }
        }
    }

    /**
     * Lets the owner replace the WebView reload used by reload().
     */
    public interface OnReloadListener {

        void onReload();

    }

    /**
     * Replaces the WebView's private zoom controller field with a new controller whose controls
     * are hidden; any failure is printed and ignored, leaving the default controls.
     */
    public void hideZoomControls(WebView webview) {
        try {
            Field mZoomButtonsController = WebView.class
                    .getDeclaredField("mZoomButtonsController");
            mZoomButtonsController.setAccessible(true);
            ZoomButtonsController mZoomButtonsControllerObj = new ZoomButtonsController(
                    webview);
            mZoomButtonsControllerObj.getZoomControls().setVisibility(View.GONE);
            try {
                mZoomButtonsController.set(webview, mZoomButtonsControllerObj);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ValueCallback<Uri> getFileChooserCallback() {
        return fileChooserCallback;
    }

    public void setFileChooserCallback(ValueCallback<Uri> fileChooserCallback) {
        this.fileChooserCallback = fileChooserCallback;
    }

    public String getCameraImagePath() {
        return cameraImagePath;
    }

    public void setCameraImagePath(String cameraImagePath) {
        this.cameraImagePath = cameraImagePath;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Used by the reload view and the cache-miss retry, so a set reload listener takes over both.
     */
    public void reload() {
        if (reloadListener != null) {
            reloadListener.onReload();
        } else {
            webView.reload();
        }
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.reloadListener = listener;
    }

    public void sendRefreshEvent() {
        // Sends "CLIENT_REFRESH_EVENT" to the page's jsBridge with no arguments.
        triggerJsEvent("CLIENT_REFRESH_EVENT");
    }

    public void scrollTo(int x, int y) {
        webView.scrollTo(x, y);
    }

}
