package com.privarix.lodggapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A plain dialog without a title bar.
 */
public class CustomizeDialog extends Dialog {

    public CustomizeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
