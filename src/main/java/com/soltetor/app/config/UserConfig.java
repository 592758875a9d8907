/*
 * Keeps the signed-in user in a static field backed by a JSON string stored under "current_user",
 * loaded lazily on the first read. signin stores the user and then registers push. signout
 * unregisters push, clears the user and posts an empty NewMsgCount event. The token and id getters
 * go through getCurrentUser, so the stored value is loaded before the field is read.
 */
package com.soltetor.app.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.soltetor.app.utils.MiPushUtils;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.message.NewMsgCount;

import org.greenrobot.eventbus.EventBus;

public class UserConfig extends BaseConfig {
    private static User currentUser;

    // 获取当前登陆用户的信息
    public static User getCurrentUser() {
        if (currentUser == null) {
            String json = getString("current_user", null);
            if (!TextUtils.isEmpty(json)) {
                UserConfig.currentUser = new Gson().fromJson(json, User.class);
                return UserConfig.currentUser;
            }
        }
        return UserConfig.currentUser;
    }

    // 设置当前用户信息
    public static void setCurrentUser(User userInfo) {
        // A null user is stored as the JSON text "null", which Gson parses back to null, so a
        // later load still finds no user.
        putString("current_user", new Gson().toJson(userInfo));
        UserConfig.currentUser = userInfo;
    }

    public static String getToken() {
        // The getCurrentUser call fills currentUser first, which is why the field can be read
        // directly afterwards.
        return getCurrentUser() != null ? currentUser.getToken() : null;
    }

    public static String getUID() {
        return getCurrentUser() != null ? currentUser.getId() : null;
    }

    public static boolean isSigninSuccess() {
        // Signed in only when both the token and the id are non-empty.
        return !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getUID());
    }

    public static void clear() {
        setCurrentUser(null);
        UserConfig.currentUser = null;
    }

    public static void signin(Context context, User record) {
        setCurrentUser(record);
        //注册推送别名
        MiPushUtils.register(context);
    }

    public static void signout(Context context) {
        //取消注册推送服务
        MiPushUtils.unsetAlias(context);
        clear();
        //红点消息清空
        EventBus.getDefault().post(new NewMsgCount());
    }
}
