/*
 * Creates alert dialogs and builders that use the holo light theme on API level 14 and later, and
 * the platform default theme on older versions. The constructors of both the dialog and its
 * builder are private, so instances come only from the static create methods.
 */
package com.lannovel.tms.ui.customview;

import android.app.AlertDialog;
import android.content.Context;

public class LightAlertDialog extends AlertDialog {
    public static AlertDialog create(Context context) {
        AlertDialog dialog;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog = new LightAlertDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        else {
            dialog = new LightAlertDialog(context);
        }
        return dialog;
    }

    private LightAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    private LightAlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialog.Builder {
        public static LightAlertDialog.Builder create(Context context) {
            LightAlertDialog.Builder builder;
            // Same version check as the dialog factory, so a builder and a dialog made directly
            // get the same theme on a given device.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                builder = new LightAlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            }
            else {
                builder = new LightAlertDialog.Builder(context);
            }
            return builder;
        }

        private Builder(Context context) {
            super(context);
        }

        private Builder(Context context, int theme) {
            super(context, theme);
        }
    }
}
