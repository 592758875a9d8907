/*
 * Wraps the push client: register starts registration with fixed app credentials, and setAlias or
 * unsetAlias bind the current user id from UserConfig as the alias. Each call is skipped for a
 * null context, and the alias calls are also skipped when the id is empty.
 */
package com.soltetor.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.soltetor.app.config.UserConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushUtils {

    public static void register(Context context) {
        if (context != null) {
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    public static void setAlias(Context context) {
        if (context != null) {
            if (!TextUtils.isEmpty(UserConfig.getUID())) {
                MiPushClient.setAlias(context, UserConfig.getUID(), null);
            }
        }
    }

    public static void unsetAlias(Context context) {
        if (context != null) {
            if (!TextUtils.isEmpty(UserConfig.getUID())) {
                MiPushClient.unsetAlias(context, UserConfig.getUID(), null);
            }
        }
    }
}
