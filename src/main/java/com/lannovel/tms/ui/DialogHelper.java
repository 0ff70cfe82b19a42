package com.lannovel.tms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class DialogHelper {

    /**
     * Shows an alert with a positive button and, when negativeText is given, a negative one. Each
     * button runs its listener (if any); dismissOnClick decides whether a button tap also closes
     * the dialog. The force-update dialog passes false with cancelable false, so it stays up until
     * the app is left; the product details alert passes true so its "OK" closes it.
     */
    public static void showCustomAlert(Context context, String title, String message,
                                       String positiveText, boolean cancelable,
                                       View.OnClickListener positiveListener,
                                       String negativeText,
                                       View.OnClickListener negativeListener,
                                       boolean dismissOnClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, null);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // set after show(): the builder's own button handling would always dismiss
        bind(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener, dismissOnClick);
        bind(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener, dismissOnClick);
    }

    private static void bind(final AlertDialog dialog, int which, final View.OnClickListener listener,
                             final boolean dismissOnClick) {
        dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
    }
}
