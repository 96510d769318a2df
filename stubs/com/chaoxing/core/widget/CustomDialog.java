// Stand-in for the maker's core library (com.chaoxing.core), which no registry serves:
// a message dialog whose buttons run their listener and then close it.
package com.chaoxing.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomDialog extends AlertDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getText(textId), listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getText(textId), listener);
    }
}
