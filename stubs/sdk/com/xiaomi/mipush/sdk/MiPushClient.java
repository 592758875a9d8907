// Stand-in for the MiPush client: no push service here, so each command succeeds at once and its
// result is broadcast to the app's PushMessageReceiver (see there for the intent).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes((appId + context.getPackageName()).getBytes()).toString();
        sendResult(context, "register", regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        sendResult(context, "set-alias", alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        sendResult(context, "unset-alias", alias);
    }

    private static void sendResult(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                new MiPushCommandMessage(command, Collections.singletonList(argument), 0L, null));
        context.sendBroadcast(intent);
    }
}
