/*
 * Volley error holding an app status code and message; VolleyErrorListener reports this code over
 * the HTTP status.
 */
package com.soltetor.app.net;

import com.android.volley.VolleyError;

public class StatusError extends VolleyError {
    public int code;
    public String msg;

    public StatusError(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }
}
