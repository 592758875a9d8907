/*
 * Routes custom-scheme links: a uri is accepted only when its scheme is exactly "soltetor", and
 * its host then picks which UriHandler method opens a screen. String callers go through Uri.parse
 * before the same check.
 */
package com.soltetor.app.utils.jump;

import android.content.Context;
import android.net.Uri;

import lib.utils.LogUtils;

public class UriJumper {

    private static boolean isSupported(Uri uri) {
        return uri != null && hasScheme(uri.getScheme());
    }

    private static boolean hasScheme(String scheme) {
        // The comparison is case-sensitive and null-safe, so "Soltetor" or a uri with no scheme is
        // rejected.
        if(!"soltetor".equals(scheme)){
            return false;
        }
        return true;
    }

    public static boolean handle(Context context, String uriString) {
        return handle(context, Uri.parse(uriString));
    }

    static boolean handle(Context context, Uri uri) {
        // Stays false only when the uri is null or its scheme is not supported.
        boolean handled = false;
        if(isSupported(uri)){
            LogUtils.d("UriJumper", "Uri: "+uri);
            // A link without a host, e.g. "soltetor:foo", matches no case.
            switch(String.valueOf(uri.getHost())){
                case "webView":
                    UriHandler.onWebView(context,uri);
                    break;
                case "focusDetails":
                    UriHandler.onFocusDetails(context,uri);
                    break;
                case "messageList":
                    UriHandler.onMessageList(context,uri);
                    break;
            }
            // Any uri with a supported scheme counts as handled, even with an unknown host
            handled = true;
        }
        return handled;
    }
}
