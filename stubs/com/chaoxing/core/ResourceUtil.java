// Stand-in for the maker's core library (com.chaoxing.core), which no registry serves:
// looks up the app's own resources by type and name.
package com.chaoxing.core;

import android.content.Context;

public class ResourceUtil {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }
}
