/*
 * Drives a WebViewer or a plain Activity with real touch sequences and direct WebChromeClient
 * calls, then checks what the screen does. drag sends a down event, four moves and an up event
 * through the activity's dispatchTouchEvent, then idles the main looper so that gesture detection,
 * pull-to-refresh and any posted work settle before the assertions run. The dialog tests take the
 * latest AlertDialog, click a button and idle so its listener runs. Covered: swipe back,
 * pull-to-refresh, JavaScript alert and confirm, geolocation prompts, file choosers and
 * full-screen video.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.chaoxing.core.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.gartetor.ui.WebViewerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Touches and dialogs through WebViewer and WebClient as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class TouchAndDialogTest {

    /** Sends a touch from (x0, y0) to (x1, y1) in a few moves, then lets go. */
    private static void drag(Activity activity, float x0, float y0, float x1, float y1) {
        // All events share one down time; moves are 10 ms apart and the up event comes at 50 ms,
        // so a 280 px swipe is fast enough to count as a fling.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            // Move i lies i quarters of the way along: from y 150 to 400 the moves are at 212.5,
            // 275, 337.5 and 400.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    @Test
    public void swipeRightGoesBackOrClosesWhileOtherTouchesReachThePage() {
        WebViewer viewer = open("https://example.org/");
        WebView webView = viewer.webClient.getWebView();
        List<Integer> pageTouches = new ArrayList<>();
        // Robolectric's WebView measures 0x0 and takes no touch: its container stands for the page
        ((View) webView.getParent()).setOnTouchListener((v, event) -> pageTouches.add(event.getActionMasked()));

        // A downward drag and a tap in place; neither is a right swipe, so both up events reach
        // the page and the screen stays open.
        drag(viewer, 150, 150, 150, 400);
        drag(viewer, 150, 300, 150, 300);
        assertEquals(2, java.util.Collections.frequency(pageTouches, MotionEvent.ACTION_UP));
        assertFalse(viewer.isFinishing());

        // After two pushed entries, entry 2 is current, so one back swipe lands on entry 1.
        shadowOf(webView).pushEntryToHistory("https://example.org/1");
        shadowOf(webView).pushEntryToHistory("https://example.org/2");
        // 280 px across and 10 px down passes the right-swipe test.
        drag(viewer, 20, 300, 300, 310);
        assertEquals("https://example.org/1", webView.getUrl());
        assertFalse(viewer.isFinishing());
        // With no earlier entry left, the same swipe finishes the activity.
        drag(viewer, 20, 300, 300, 310);
        assertTrue(viewer.isFinishing());
        // Still two up events: the releases of the swipes did not reach the page.
        assertEquals(2, java.util.Collections.frequency(pageTouches, MotionEvent.ACTION_UP));
    }

    @Test
    public void pullFromTheTopTriggersTheRefreshEventOnlyWhenRefreshIsOn() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(screen).inflate(
                ResourceUtil.getResourceId(screen, "layout", "webviewer"), null);
        screen.setContentView(root);
        // A WebClient built directly on a plain Activity with the flag true; in this setup, a pull
        // sends the refresh event.
        WebClient client = new WebClient(screen, root, true);
        idle();
        // The javascript: URL the client loads for a refresh pull.
        String refreshEvent = "javascript:jsBridge.trigger('CLIENT_TRIGGER_EVENT', {\"eventCode\":1})";
        for (int pull = 0; pull < 2; pull++) {
            // Reloading the page between pulls resets the last loaded URL, so the second assertion
            // passes only if the second pull fires the event again.
            client.loadUrl("https://example.org/");
            // 300 px of finger travel moves the child 150 px, which exceeds 64 dp when the density
            // is 1.
            drag(screen, 150, 150, 150, 450);
            assertEquals(refreshEvent, shadowOf(client.getWebView()).getLastLoadedUrl());
        }

        // The same pull in WebViewer leaves the page as the last loaded URL, so no refresh event
        // is sent there.
        WebViewer viewer = open("https://example.org/");
        drag(viewer, 150, 150, 150, 450);
        assertEquals("https://example.org/", loaded(viewer));
    }

    /**
     * Collects each JsResult's result in the order the results complete.
     */
    private static class Result implements JsResult.ResultReceiver {
        final List<Boolean> results = new ArrayList<>();

        public void onJsResultComplete(JsResult result) {
            results.add(result.getResult());
        }
    }

    @Test
    public void javaScriptAlertAndConfirmAnswerThroughADialog() {
        WebViewer viewer = open("https://example.org/");
        WebView webView = viewer.webClient.getWebView();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Result receiver = new Result();

        // Returning true means the client shows its own dialog, here with the page's message.
        assertTrue(chrome.onJsAlert(webView, "https://example.org/", "hello", new JsResult(receiver)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        chrome.onJsConfirm(webView, "https://example.org/", "sure?", new JsResult(receiver));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("sure?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Kept so the test can check that the negative button cancelled it.
        JsResult refused = new JsResult(receiver);
        chrome.onJsConfirm(webView, "https://example.org/", "sure?", refused);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(refused).wasCancelled());
        // Two entries, both true: the alert and the accepted confirm. The refused confirm is
        // checked through wasCancelled.
        assertEquals(Arrays.asList(true, true), receiver.results);
    }

    @Test
    public void locationPromptGrantsOrRefusesTheOrigin() {
        WebViewer viewer = open("https://example.org/");
        WebChromeClient chrome = shadowOf(viewer.webClient.getWebView()).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Records the origin and the allow flag for each answer; retain is not recorded.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow);
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            chrome.onGeolocationPermissionsShowPrompt("https://maps.example.org", callback);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The prompt's message starts with the origin followed by a newline.
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("https://maps.example.org\n"));
            dialog.getButton(button).performClick();
            idle();
        }
        // The positive button grants and the negative button refuses, in that order.
        assertEquals(Arrays.asList("https://maps.example.org true", "https://maps.example.org false"), answers);
    }

    @Test
    public void fileInputOpensTheChooserOfItsType() {
        WebViewer viewer = open("https://example.org/");
        WebClient client = viewer.webClient;
        ShadowActivity shadow = shadowOf(viewer);
        // Columns: chooser type, action of the content intent, its MIME type, and the number of
        // extra initial intents the chooser offers.
        String[][] expected = {
                {WebClient.TYPE_IMAGE, Intent.ACTION_PICK, null, "1"},
                {WebClient.TYPE_IMAGE_FILE, Intent.ACTION_GET_CONTENT, "image/*", "1"},
                {WebClient.TYPE_FILE, Intent.ACTION_GET_CONTENT, "*/*", "0"},
                {"other", Intent.ACTION_GET_CONTENT, "*/*", "3"}};
        for (String[] row : expected) {
            // A pending callback blocks a new chooser, as the final call shows, so each row clears
            // it and the camera path first.
            client.setFileChooserCallback(null);
            client.setCameraImagePath(null);
            client.setFileChooserType(row[0]);
            client.webChromeClient.openFileChooser(uri -> { });
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(WebViewer.REQUEST_CODE_CHOOSER, started.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
            Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(row[1], content.getAction());
            assertEquals(row[2], content.getType());
            android.os.Parcelable[] initial = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            assertEquals(Integer.parseInt(row[3]), initial.length);
            boolean camera = initial.length > 0 && MediaStore.ACTION_IMAGE_CAPTURE.equals(((Intent) initial[0]).getAction());
            // row[0] is only the failure message; the assertion requires a stored camera path
            // exactly when the first initial intent is an image capture, which holds only for the
            // two image types.
            assertEquals(row[0], camera, client.getCameraImagePath() != null);
        }
        // The last row's callback is still pending, so opening again starts nothing.
        client.webChromeClient.openFileChooser(uri -> { });
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void fullScreenVideoTakesTheWebViewsPlaceUntilHidden() {
        WebViewer viewer = open("https://example.org/");
        WebView webView = viewer.webClient.getWebView();
        ViewGroup container = (ViewGroup) webView.getParent();
        View title = view(viewer, "title");
        View video = new View(viewer);
        List<String> hidden = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        // Showing the custom view hides the title, forces landscape and puts the video in the
        // WebView's container in place of the WebView.
        chrome.onShowCustomView(video, () -> hidden.add("hidden"));
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        assertSame(container, video.getParent());
        assertNull(webView.getParent());

        // Hiding undoes each step, sets portrait, and calls the custom view callback exactly once.
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
        assertSame(container, webView.getParent());
        assertNull(video.getParent());
        assertEquals(Arrays.asList("hidden"), hidden);
    }
}
