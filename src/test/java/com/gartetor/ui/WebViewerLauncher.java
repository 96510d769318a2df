package com.gartetor.ui;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.gartetor.ui.WebViewerTest.*;

/**
 * The program's start: opens WebViewer under Robolectric with the url given by -Durl and prints what it shows.
 * mvn -q test -Dtest=WebViewerLauncher -Durl=https://example.org/
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewerLauncher {

    @Test
    public void launch() {
        WebViewer viewer = open(System.getProperty("url", ""));
        System.out.println("loaded url:     " + loaded(viewer));
        System.out.println("user agent:     " + viewer.webClient.getWebView().getSettings().getUserAgentString());
        System.out.println("loading panel:  " + shown(viewer, "pbWebClientWait"));
        System.out.println("reload link:    " + shown(viewer, "tvReload"));
        System.out.println("latest toast:   " + ShadowToast.getTextOfLatestToast());
    }

    private static String shown(WebViewer viewer, String id) {
        return view(viewer, id).getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }
}
