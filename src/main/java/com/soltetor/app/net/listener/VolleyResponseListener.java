/*
 * Adapter from Volley's success callback to the app's OnResponseListener: it closes the progress
 * dialog VolleyClient opened for the request, then passes the parsed result on unchanged.
 */
package com.soltetor.app.net.listener;

import com.android.volley.Response;
import com.soltetor.app.widget.ProgressDialog;

public class VolleyResponseListener<T> implements Response.Listener<T> {

    private boolean showProgress;
    private ProgressDialog progressDialog;
    private OnResponseListener<T> listener;

    public VolleyResponseListener(boolean showProgress, ProgressDialog progressDialog, OnResponseListener<T> listener) {
        this.showProgress = showProgress;
        this.progressDialog = progressDialog;
        this.listener = listener;
    }

    @Override
    public void onResponse(T response) {
        if (showProgress && progressDialog != null) {
            progressDialog.dismiss();
        }
        // Called without a null check, so every caller must supply a listener; the dialog is
        // already gone by the time it runs.
        listener.onResponse(response);
    }

}
