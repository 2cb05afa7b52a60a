/*
 * Dismisses the AlertDialog held in a static field, and does nothing while that field is null.
 */
package com.fenbetor.android.utils;

import android.app.AlertDialog;

public final class DialogHelper {

    private static AlertDialog dialog;

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
