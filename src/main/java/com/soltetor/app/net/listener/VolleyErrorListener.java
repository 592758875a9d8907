/*
 * Turns a Volley failure into a call to the app's OnErrorListener. It closes the request's
 * progress dialog and picks a code; for two StatusError codes it also signs the user out and shows
 * a dialog leading to SignInActivity. The caller's listener is still called afterwards in that
 * case too.
 */
package com.soltetor.app.net.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soltetor.R;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.StatusError;
import com.soltetor.app.widget.ProgressDialog;
import com.soltetor.unit.welcome.Mode;
import com.soltetor.unit.welcome.SignInActivity;

import lib.utils.ActivityUtils;
import lib.utils.Finder;

public class VolleyErrorListener implements Response.ErrorListener {

    private Context activity;
    private boolean showProgress;
    private ProgressDialog progressDialog;
    private OnErrorListener listener;

    public VolleyErrorListener(Context activity, boolean showProgress, ProgressDialog progressDialog, OnErrorListener listener) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.progressDialog = progressDialog;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is closed first so that it goes away on every failure, including
        // VolleyClient's bad-URL path.
        if (showProgress && progressDialog != null) {
            progressDialog.dismiss();
        }
        // Code precedence: 0 by default, then the HTTP status when a response exists, with
        // StatusError.code above both; a plain 404 error gives 404.
        int code = 0;
        if (error.networkResponse != null) {
            code = error.networkResponse.statusCode;
        }
        if (error instanceof StatusError) {
            StatusError statusError = (StatusError) error;
            // Token失效时退出登录并提示重新登录
            if (activity != null && (statusError.code == 50012 || statusError.code == 50011)) {
                // Sign-out runs before the dialog appears, so the session is cleared even if the
                // user never taps confirm.
                UserConfig.signout(activity);
                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setMessage(Finder.findString(R.string.token_invalid))
                        .setPositiveButton(Finder.findString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens SignInActivity with the Mode key set to 1 in its extras
                                // bundle.
                                Bundle bundle = new Bundle();
                                bundle.putInt(Mode.class.getSimpleName(), 1);
                                ActivityUtils.launchActivity(activity, SignInActivity.class, bundle);
                            }
                        }).create();
                dialog.show();
            }
            code = statusError.code;

        }
        if (listener != null) {
            listener.onError(code, error.getMessage());
        }
    }

}
