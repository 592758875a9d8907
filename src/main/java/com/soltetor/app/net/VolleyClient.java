/*
 * Sends the app's HTTP requests through one shared Volley queue, turning a path relative to the
 * configured server into a full URL. doGet and doGetArray append params to the URL as an encoded
 * query string and parse the reply as one object or as a list; doPost hands params to GsonRequest
 * instead. Each call may show a progress dialog that the paired response or error listener closes,
 * and tags the request with the caller's context or activity so cancel can drop it. A URL that is
 * not http or https never reaches the queue and is reported through the error listener instead.
 */
package com.soltetor.app.net;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.soltetor.MainApplication;
import com.soltetor.app.config.AppConfig;
import com.soltetor.app.debug.DebugConfig;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.net.listener.VolleyErrorListener;
import com.soltetor.app.net.listener.VolleyResponseListener;
import com.soltetor.app.net.request.GsonArrayRequest;
import com.soltetor.app.net.request.GsonRequest;
import com.soltetor.app.widget.ProgressDialog;

import java.util.List;
import java.util.Map;

import lib.utils.LogUtils;

/**
 * 用于解决应用内所有请求的发送
 */
public class VolleyClient {
    /**
     * Created once with the application context, so it is not tied to any activity; all three
     * request methods add to this one queue.
     */
    private RequestQueue requestQueue;

    private VolleyClient() {
        requestQueue = Volley.newRequestQueue(MainApplication.getInstance());
    }

    /**
     * Lazy holder idiom: INSTANCE is built when InstanceHolder is first loaded, so the first call
     * creates the queue, and class initialisation runs only once even across threads.
     */
    public static VolleyClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据请求的Tag取消所有请求
     */
    public void cancel(Object context) {
        // The do* methods tag each request with the context or activity passed in, so passing that
        // same object here drops every request of it that is still pending.
        requestQueue.cancelAll(context);
    }

    private String getBaseIP() {
        // Debug builds take the address from DebugConfig; other builds read the soltetor.server
        // system property and fall back to the built-in address when it is unset.
        return AppConfig.isDebug() ? DebugConfig.getIP() : System.getProperty("soltetor.server", "http://203.0.113.10:8989/soltetor");
    }

    /**
     * 构建完整的URL
     */
    private String buildFullURL(String bizURL) {
        //具体业务URL路径在各自的实现中拼接到BaseIP后面
        String baseIP = getBaseIP();
        // Plain concatenation with no separator added, so bizURL is expected to start with a
        // slash: base + "/qiniu/upload_token" gives base/qiniu/upload_token.
        StringBuilder builder = new StringBuilder();
        builder.append(baseIP);
        builder.append(bizURL);
        return builder.toString();
    }

    /**
     * A progress dialog is shown only for an Activity context, because the dialog is built from an
     * Activity; any other context, or null, still sends the request but without a dialog.
     */
    public <Data> void doGet(Class<Data> clazz, Context context, boolean showProgress, String url, Map<String, String> params,
                             OnResponseListener<Data> onResponseListener, OnErrorListener onErrorListener) {

        final String fullUrl = buildFullURL(url);
        ProgressDialog progressDialog = null;
        if (showProgress && context != null && context instanceof Activity) {
            progressDialog = new ProgressDialog((Activity) context);
            progressDialog.show();
        }
        if (URLUtil.isNetworkUrl(fullUrl)) {
            StringBuilder urlSB = new StringBuilder();
            String paramsUrl = "";
            // Keys are appended as given and only values are encoded; entries follow the map's
            // iteration order, which a HashMap does not fix.
            if (params != null && params.size() > 0) {
                urlSB.append("?");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String k = entry.getKey();
                    String v = entry.getValue();
                    urlSB.append(k);
                    urlSB.append("=");
                    urlSB.append(Uri.encode(v));   // URL-encoded: "a b&c" -> "a%20b%26c"
                    urlSB.append("&");
                }
                String tempUrl = urlSB.toString();
                // Drops the trailing "&" the loop leaves: {page=2, q="a b"} builds
                // "?page=2&q=a%20b&" and becomes "?page=2&q=a%20b"; null or empty params leave
                // paramsUrl empty.
                paramsUrl = tempUrl.substring(0, tempUrl.length()-1);
            }
            String requestUrl = fullUrl + paramsUrl;
            LogUtils.d(VolleyClient.class.getSimpleName(), "GET url: " + requestUrl);
            // Both wrappers get the same dialog, so whichever callback fires closes it.
            GsonRequest<Data> request = new GsonRequest<>(clazz, Request.Method.GET, requestUrl,
                    new VolleyResponseListener(showProgress, progressDialog, onResponseListener),
                    new VolleyErrorListener(context, showProgress, progressDialog, onErrorListener));
            request.setTag(context);    //以Context为Tag，便于按Context取消请求
            requestQueue.add(request);
        } else {
            failLater(new VolleyErrorListener(context, showProgress, progressDialog, onErrorListener), fullUrl);
        }
    }

    /**
     * Same flow as doGet, except that GsonArrayRequest parses the body into a List of clazz, so
     * the response listener receives List<Data>.
     */
    public <Data> void doGetArray(Class<Data> clazz, Context context, boolean showProgress, String url, Map<String, String> params,
                             OnResponseListener<List<Data>> onResponseListener, OnErrorListener onErrorListener) {

        final String fullUrl = buildFullURL(url);
        ProgressDialog progressDialog = null;
        if (showProgress && context != null && context instanceof Activity) {
            progressDialog = new ProgressDialog((Activity) context);
            progressDialog.show();
        }
        if (URLUtil.isNetworkUrl(fullUrl)) {
            StringBuilder urlSB = new StringBuilder();
            String paramsUrl = "";
            if (params != null && params.size() > 0) {
                urlSB.append("?");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String k = entry.getKey();
                    String v = entry.getValue();
                    urlSB.append(k);
                    urlSB.append("=");
                    urlSB.append(Uri.encode(v));   // URL-encoded: "a b&c" -> "a%20b%26c"
                    urlSB.append("&");
                }
                String tempUrl = urlSB.toString();
                paramsUrl = tempUrl.substring(0, tempUrl.length()-1);
            }
            String requestUrl = fullUrl + paramsUrl;
            LogUtils.d(VolleyClient.class.getSimpleName(), "GET url: " + requestUrl);
            GsonArrayRequest<Data> request = new GsonArrayRequest<>(clazz, Request.Method.GET, requestUrl,
                    new VolleyResponseListener<List<Data>>(showProgress, progressDialog, onResponseListener),
                    new VolleyErrorListener(context, showProgress, progressDialog, onErrorListener));
            request.setTag(context);    //以Context为Tag，便于按Context取消请求
            requestQueue.add(request);
        } else {
            failLater(new VolleyErrorListener(context, showProgress, progressDialog, onErrorListener), fullUrl);
        }
    }

    /**
     * Takes an Activity directly, so the dialog needs only a non-null activity and showProgress;
     * params go to GsonRequest rather than into the URL, so the logged URL does not show them.
     */
    public <Data> void doPost(Class<Data> clazz, Activity activity, boolean showProgress, String url, Map<String, String> params,
                              OnResponseListener<Data> onResponseListener, OnErrorListener onErrorListener) {

        String fullUrl = buildFullURL(url);
        ProgressDialog progressDialog = null;
        if (activity != null && showProgress) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.show();
        }
        if (URLUtil.isNetworkUrl(fullUrl)) {
            LogUtils.d(VolleyClient.class.getSimpleName(), "POST url: " + fullUrl);
            GsonRequest<Data> request = new GsonRequest<>(clazz, Request.Method.POST, fullUrl, params,
                    new VolleyResponseListener(showProgress, progressDialog, onResponseListener),
                    new VolleyErrorListener(activity, showProgress, progressDialog, onErrorListener));
            request.setTag(activity);
            requestQueue.add(request);
        } else {
            failLater(new VolleyErrorListener(activity, showProgress, progressDialog, onErrorListener), fullUrl);
        }
    }

    /**
     * A URL that is not http(s), e.g. an address saved without "http://", fails like a request:
     * on the main thread, through the error listener, which also closes the progress dialog.
     */
    private void failLater(final VolleyErrorListener errorListener, final String url) {
        // Posting instead of calling directly makes the error arrive after the do* method has
        // returned, in the same order a queued request would report.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This VolleyError has no networkResponse and is not a StatusError, so the
                // caller's OnErrorListener receives code 0 and the message "Bad URL " followed by
                // the URL.
                errorListener.onErrorResponse(new VolleyError("Bad URL " + url));
            }
        });
    }

    private static class InstanceHolder {
        final static VolleyClient INSTANCE = new VolleyClient();
    }

}
