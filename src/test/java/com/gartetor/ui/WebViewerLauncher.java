package com.gartetor.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: opens WebViewer under Robolectric with the url given by -Durl and prints what it shows.
 * mvn -q test -Dtest=WebViewerLauncher -Durl=https://example.org/
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewerLauncher {

    @Test
    public void launch() {
        Intent intent = new Intent().putExtra("url", System.getProperty("url", ""));
        WebViewer viewer = Robolectric.buildActivity(WebViewer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebClient client = viewer.webClient;
        System.out.println("loaded url:     " + shadowOf(client.getWebView()).getLastLoadedUrl());
        System.out.println("user agent:     " + client.getWebView().getSettings().getUserAgentString());
        System.out.println("loading panel:  " + shown(viewer, "pbWebClientWait"));
        System.out.println("reload link:    " + shown(viewer, "tvReload"));
        System.out.println("latest toast:   " + ShadowToast.getTextOfLatestToast());
    }

    private static String shown(WebViewer viewer, String id) {
        View view = viewer.findViewById(viewer.getResources().getIdentifier(id, "id", viewer.getPackageName()));
        return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }
}
