// Stand-in for the maker's core library (com.chaoxing.core), which no registry serves:
// keeps the dialogs handed to it.
package com.chaoxing.core.util;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();

    private final List<Dialog> dialogs = new ArrayList<Dialog>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void register(Dialog dialog) {
        dialogs.add(dialog);
    }
}
