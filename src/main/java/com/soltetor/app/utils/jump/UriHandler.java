/*
 * Opens the screen that a soltetor uri points to, with one static method per host that UriJumper
 * dispatches to. Each method reads query parameters from the uri and either packs them into a
 * Serializable bundle extra for the target activity or uses them to choose which activity to
 * start.
 */
package com.soltetor.app.utils.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.soltetor.app.pojo.WebParams;
import com.soltetor.unit.focus.Focus;
import com.soltetor.unit.focus.FocusDetailsActivity;
import com.soltetor.unit.user.message.ReplyListActivity;
import com.soltetor.unit.user.message.ThumbupListActivity;
import com.soltetor.unit.webview.WebViewActivity;

import lib.utils.ActivityUtils;

class UriHandler {

    static void onWebView(Context context, Uri uri){
        // Returns silently when the context is not an Activity, so a plain application context
        // opens nothing here.
        if(uri == null || context == null || !(context instanceof Activity)) {
            return ;
        }
        Bundle bundle = new Bundle();
        WebParams webParams = new WebParams();
        // A missing "url" parameter leaves webParams.url null, and the web view is still launched.
        webParams.url = uri.getQueryParameter("url");
        bundle.putSerializable("WebParams", webParams);
        ActivityUtils.launchActivity(context, WebViewActivity.class, bundle);
    }

    static void onFocusDetails(Context context, Uri uri){
        if(context == null || !(context instanceof Activity)) {
            return ;
        }
        Bundle bundle = new Bundle();
        Focus focus = new Focus();
        focus.setId(uri.getQueryParameter("id"));
        // The bundle key is the simple class name, "Focus".
        bundle.putSerializable(Focus.class.getSimpleName(), focus);
        ActivityUtils.launchActivity(context, FocusDetailsActivity.class, bundle);
    }

    static void onMessageList(Context context, Uri uri){
        // Unlike the other handlers, this one accepts a non-Activity context;
        // FLAG_ACTIVITY_NEW_TASK is what Android requires to start an activity from such a
        // context.
        if(context == null) {
            return ;
        }
        String type = uri.getQueryParameter("type");
        // Any other type, or no type at all, launches nothing; for example "type=like" falls
        // through both branches.
        if(!TextUtils.isEmpty(type) && type.equals("thumbup")) {
            ActivityUtils.launchActivity(context, ThumbupListActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
        }else if(!TextUtils.isEmpty(type) && type.equals("reply")) {
            ActivityUtils.launchActivity(context, ReplyListActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
