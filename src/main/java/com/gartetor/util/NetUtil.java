/*
 * Network helpers: a suffix for the WebView User-Agent, and a check for a connected active
 * network, which returns false when there is no connectivity service or no active network.
 */
package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressWarnings("deprecation")
public class NetUtil {

    /**
     * 追加到WebView的User-Agent之后
     */
    public static final String USER_AGENT = " gartetor/1.0";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
