/*
 * Shows a short toast with the message_no_network string, whose id is looked up by name at run
 * time.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

import com.chaoxing.core.ResourceUtil;

public class ToastUtil {

    public static void showNoNetwork(Context context) {
        Toast.makeText(context, ResourceUtil.getStringId(context, "message_no_network"), Toast.LENGTH_SHORT).show();
    }
}
