/*
 * Opens the server's customer-chat page for an order inside a dialog. The chat address gets the
 * order id and both phone numbers as query parameters, and a WebView built on the spot loads it.
 */
package com.lannovel.tms.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannovel.tms.framework.network.utils.AppUrls;

/**
 * The chat with the customer of an order: the server's chat page for that order, shown in a
 * WebView.
 */
public class ChatUtils {

    public static void openChatWithCustomerWebview(Activity activity, Long clientRefId, String driverMobile, String buyerMobile) {
        // appendQueryParameter percent-encodes each value, and String.valueOf turns a null
        // clientRefId into the text "null".
        String url = Uri.parse(AppUrls.CHAT_WITH_CUSTOMER).buildUpon()
                .appendQueryParameter("clientRefId", String.valueOf(clientRefId))
                .appendQueryParameter("driverMobile", driverMobile)
                .appendQueryParameter("buyerMobile", buyerMobile).build().toString();
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        new AlertDialog.Builder(activity).setView(webView).setNegativeButton("Close", null).show();
    }
}
