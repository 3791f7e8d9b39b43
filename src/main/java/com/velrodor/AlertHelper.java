/*
 * Builds and immediately shows a modal dialog with one OK button, holding either plain text or
 * HTML rendered in a WebView. Both methods need a Context that can host a dialog. They return as
 * soon as the dialog is shown, without waiting for the user.
 */
package com.velrodor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

public class AlertHelper {

    public static void showAlert(Context context, String title, String message){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // The listener body is empty, so tapping OK only dismisses the dialog and runs nothing
        // else.
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialogBuilder.create().show();
    }


    public static void showHtmlAlert(Context context, String title, String message){

        // The message is loaded as HTML into an embedded WebView, which becomes the dialog's
        // content view, so markup is rendered rather than shown as raw text.
        WebView wv = new WebView(context);
        wv.loadData(message, "text/html", "utf-8");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        dialogBuilder.setTitle(title)
                .setView(wv)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialogBuilder.create().show();
    }
}
