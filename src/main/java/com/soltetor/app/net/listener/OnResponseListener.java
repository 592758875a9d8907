/*
 * Callback that receives a request's parsed result of type T on success.
 */
package com.soltetor.app.net.listener;

public interface OnResponseListener<T> {

    void onResponse(T response);

}
