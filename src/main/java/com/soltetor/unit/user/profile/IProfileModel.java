/*
 * A profile source that fetches a user by uid and reports the User or an error code through the
 * given listeners.
 */
package com.soltetor.unit.user.profile;

import android.content.Context;

import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.unit.user.User;

public interface IProfileModel {

    void doGetProfileInfo(Context context, String uid, OnResponseListener<User> onResponseListener, OnErrorListener onErrorListener);

}
