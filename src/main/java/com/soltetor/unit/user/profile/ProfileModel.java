/*
 * Fetches one user's profile with a GET to /user/profile/details, sending only the uid, and lets
 * VolleyClient parse the reply into a User for the given listeners.
 */
package com.soltetor.unit.user.profile;

import android.content.Context;
import android.text.TextUtils;

import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.unit.user.User;

import java.util.HashMap;

public class ProfileModel implements IProfileModel {

    @Override
    public void doGetProfileInfo(Context activity, String uid, OnResponseListener<User> onResponseListener, OnErrorListener onErrorListener) {
        // An empty or null uid sends no request and calls neither listener, so the caller gets no
        // success or error reply.
        if (!TextUtils.isEmpty(uid)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);
            VolleyClient.getInstance().doGet(User.class, activity, false, "/user/profile/details",
                    params, onResponseListener, onErrorListener);
        }
    }
}
