/*
 * Callback for a failed request, given a status code (0 when none) and a message.
 */
package com.soltetor.app.net.listener;

public interface OnErrorListener {

    void onError(int code, String msg);

}
